/*
 * Exposes methods to uni-app JS. pay reads its settings from the JS data object and builds a
 * PayRequestConfig. It then sets up the shared CashierManager, starts the cashier and returns the
 * order status to JS through the callback. The env number picks both the default cashier URL and
 * the production flag.
 */
package com.dalrozo.uniplugin_cashier;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalrozo.uniplugin_cashier.constant.Env;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PayModule extends UniModule {
    /**
     * Returns code 0 and the sum of a and b. Under fastjson's getIntValue a missing key counts as
     * 0.
     */
    @UniJSMethod
    public void add(JSONObject data, UniJSCallback callback) {
        final int a = data.getIntValue("a");
        final int b = data.getIntValue("b");
        // 调用回调函数返回信息
        callback.invoke(new JSONObject() {
            {
                put("code", 0);
                put("result", a + b);
            }
        });
    }

    @UniJSMethod
    public void pay(final JSONObject data, final UniJSCallback callback) {

        // Without an Activity context the call returns quietly and the callback is never invoked.
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        final Activity context = (Activity) mUniSDKInstance.getContext();
        // A missing env reads as 0, which means production here.
        int env = data.getIntValue("env");
        String cashierWebUrl = data.getString("cashierWebUrl");
        String wxAppId = data.getString("wxAppId");
        String wxMiniProgramId = data.getString("wxMiniProgramId");
        int wxMiniProgramType = data.getIntValue("wxMiniProgramType");

        String orderJson = parseAsOrderJsonString(data, wxAppId);

        PayRequestConfig payRequestConfig = new PayRequestConfig.Builder()
                .setContext(context)
                .setCashierWebUrl(getCashierWebUrlApplied(cashierWebUrl, env))
                .setWXAppId(wxAppId)
                .setWXMiniProgramId(wxMiniProgramId)
                .setWXMiniProgramType(wxMiniProgramType)
                .setProdEnv(env == 0)
                .setTzPay(new TzPayImpl() {
                    // Empty body; it exists so that init's non-null TzPayImpl check passes.
                    @Override
                    public void goTzCardPay(org.json.JSONObject object) {

                    }
                })
                .builder();

        CashierManager.getInstance().init(payRequestConfig);
        CashierManager.getInstance().launchPayment(orderJson, new PaymentCallback() {
            @Override
            public void paymentResult(final String status) {
                if (null != callback) {
                    callback.invoke(new JSONObject() {
                        {
                            put("orderStatus", status);
                        }
                    });
                }
            }
        });
    }

    /**
     * An explicit URL wins. Otherwise env 0, 1 and 2 map to PROD, REG and UAT, and any other value
     * falls back to PROD. For example, an empty URL with env 2 gives the UAT URL.
     */
    private String getCashierWebUrlApplied(String cashierWebUrl, int env) {
        if (!TextUtils.isEmpty(cashierWebUrl)) {
            return cashierWebUrl;
        }

        if (env == 0) { // 0: 生产环境
            return Env.PROD.getCashierWebUrl();
        } else if (env == 1) { // 1：准生产环境
            return Env.REG.getCashierWebUrl();
        } else if (env == 2) { // 2：测试环境
            return Env.UAT.getCashierWebUrl();
        }

        return Env.PROD.getCashierWebUrl();
    }

    /**
     * Builds the order JSON for the cashier, renaming frontBackUrl to payReturnUrl and adding the
     * WeChat app id as subAppId. A null data gives an empty object.
     */
    private String parseAsOrderJsonString(JSONObject data, String subAppId) {
        JSONObject paramObj = new JSONObject();
        if (data != null) {
            String orderFlowNo = data.getString("orderFlowNo");// 订单流水号
            String businessCstNo = data.getString("businessCstNo");// 商家客户号
            String platMerCstNo = data.getString("platMerCstNo");// 平台客户号
            String frontBackUrl = data.getString("frontBackUrl"); // 前端返回地址
            paramObj.put("orderFlowNo", orderFlowNo);
            paramObj.put("businessCstNo", businessCstNo);
            paramObj.put("platMerCstNo", platMerCstNo);
            paramObj.put("payReturnUrl", frontBackUrl);
            paramObj.put("subAppId", subAppId);
        }

        return paramObj.toJSONString();
    }

}
