/*
 * Lets a caller route to a page by its type name.
 */
package com.dalrozo.uniplugin_cashier;

public interface PageRouter {
    String TYPE_E_CNY = "E_CNY";//数字人民币
    String TYPE_LARGE_PAYMENTS = "LargePayments";//大额支付

    void navigation(String type);
}
