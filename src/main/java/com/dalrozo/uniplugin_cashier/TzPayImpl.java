/*
 * Card-payment handler that ShowCashierActivity calls with the page's whole openTzPay JSON
 * message.
 */
package com.dalrozo.uniplugin_cashier;

import org.json.JSONObject;

public interface TzPayImpl {

    void goTzCardPay(JSONObject json);

}
