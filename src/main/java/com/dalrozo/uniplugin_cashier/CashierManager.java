/*
 * Holds one process-wide cashier state. init copies the context and TzPayImpl out of a
 * PayRequestConfig, and launchPayment then stores the caller's PaymentCallback and opens the
 * cashier screen with the order JSON. init must run before launchPayment and
 * setTzCardPayForResult, because both use the stored context. A card payment result is kept as raw
 * text, and its orderStatus is sent again as a broadcast inside this app's package.
 */
package com.dalrozo.uniplugin_cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierManager {

    private Context mContext;
    PaymentCallback mPaymentCallback;
    TzPayImpl mTzPay;
    private static volatile CashierManager sCashierManager;
    private String tzCardPayForResult;
    public PayRequestConfig mPayRequestConfig;

    private CashierManager() {

    }

    /**
     * Double-checked locking. The volatile field lets threads that skip the lock still see the
     * instance built inside it.
     */
    public static CashierManager getInstance() {
        if (sCashierManager == null) {
            synchronized (CashierManager.class) {
                if (sCashierManager == null) {
                    sCashierManager = new CashierManager();
                }
            }
        }
        return sCashierManager;
    }

    public void init(PayRequestConfig payRequestConfig) {
        this.mPayRequestConfig = payRequestConfig;
        mContext = payRequestConfig.getContext();
        mTzPay = payRequestConfig.getTzPay();
        if (mTzPay == null) {
            throw new RuntimeException("请在调用的时候需实现TzPayImpl接口来完成一些功能");
        }
    }

    public void launchPayment(String orderJson, PaymentCallback paymentCallback) {
        if (mContext == null) {
            throw new RuntimeException("请先调用初始化(init())方法");
        }
        this.mPaymentCallback = paymentCallback;
        ShowCashierActivity.jumpShowCashier(mContext, orderJson);
    }

    public String getTzCardPayForResult() {
        return tzCardPayForResult;
    }

    /**
     * Keeps the raw string, then broadcasts only its orderStatus under the "callBack" action,
     * limited to this app's package. Text that is not a JSON object is logged and sends no
     * broadcast.
     */
    public void setTzCardPayForResult(String tzCardPayForResult) {
        this.tzCardPayForResult = tzCardPayForResult;
        try {
            JSONObject jsonObject = new JSONObject(tzCardPayForResult);
            Intent intent = new Intent("callBack");
            Bundle bundle = new Bundle();
            bundle.putString("result", jsonObject.optString("orderStatus"));
            intent.putExtras(bundle);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TzPayImpl getTzPay() {
        return mTzPay;
    }

    public JSONObject getTzCardPayForResult(JSONObject obj) {
        return obj;
    }
}
