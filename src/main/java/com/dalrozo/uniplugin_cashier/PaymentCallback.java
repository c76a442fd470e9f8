/*
 * Callback that receives a payment result as a string.
 */
package com.dalrozo.uniplugin_cashier;

public interface PaymentCallback {

    void paymentResult(String result);
}
