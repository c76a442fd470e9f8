/*
 * Carries the settings that CashierManager.init reads: the Android context, the TzPayImpl hook,
 * the cashier web URL, the WeChat app and mini-program ids and type, an optional PageRouter and a
 * production flag. Values are collected on the nested Builder and copied into a new config by
 * builder(). Setters on the config can still change them afterwards.
 */
package com.dalrozo.uniplugin_cashier;

import android.content.Context;

public class PayRequestConfig {

    private Context mContext;
    private TzPayImpl mTzPay;
    private String mCashierWebUrl;
    private String mWXAppId;
    private String mWXMiniProgramId;
    /**
     * -1 is the value when no mini-program type is set. The Builder uses the same default, and the
     * constructor overwrites this one with the Builder's value.
     */
    private int mWXMiniProgramType = -1;
    private PageRouter mPageRouter;
    /**
     * Defaults to production. PayModule passes env == 0, so any other env makes this false.
     */
    private boolean mIsProdEnv = true;

    /**
     * Copies each Builder field once, so later Builder changes do not reach this config.
     */
    public PayRequestConfig(Builder builder) {
        this.mContext = builder.mContext;
        this.mTzPay = builder.mTzPay;
        this.mCashierWebUrl = builder.mCashierWebUrl;
        this.mWXAppId = builder.mWXAppId;
        this.mWXMiniProgramId = builder.mWXMiniProgramId;
        this.mWXMiniProgramType = builder.mWXMiniProgramType;
        this.mPageRouter = builder.mPageRouter;
        this.mIsProdEnv = builder.mIsProdEnv;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public TzPayImpl getTzPay() {
        return mTzPay;
    }

    public void setTzPay(TzPayImpl mTzPay) {
        this.mTzPay = mTzPay;
    }

    public String getCashierWebUrl() {
        return mCashierWebUrl;
    }

    public void setCashierWebUrl(String mCashierWebUrl) {
        this.mCashierWebUrl = mCashierWebUrl;
    }

    public String getWXAppId() {
        return mWXAppId;
    }

    public void setWXAppId(String mWXAppId) {
        this.mWXAppId = mWXAppId;
    }

    public String getWXMiniProgramId() {
        return mWXMiniProgramId;
    }

    public void setWXMiniProgramId(String mWXMiniProgramId) {
        this.mWXMiniProgramId = mWXMiniProgramId;
    }

    public int getWXMiniProgramType() {
        return mWXMiniProgramType;
    }

    public void setWXMiniProgramType(int mWXMiniProgramType) {
        this.mWXMiniProgramType = mWXMiniProgramType;
    }


    public PageRouter getPageRouter() {
        return mPageRouter;
    }

    public void setPageRouter(PageRouter pageRouter) {
        this.mPageRouter = pageRouter;
    }

    public boolean isProdEnv() {
        return mIsProdEnv;
    }

    public void setProdEnv(boolean prodEnv) {
        this.mIsProdEnv = prodEnv;
    }

    /**
     * Public fields and chaining setters that each return this, so calls can be strung together
     * before builder().
     */
    public static class Builder {

        public Context mContext;
        public TzPayImpl mTzPay;
        public String mCashierWebUrl;
        public String mWXAppId;
        public String mWXMiniProgramId;
        public int mWXMiniProgramType = -1;
        public PageRouter mPageRouter;
        public boolean mIsProdEnv = true;

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setTzPay(TzPayImpl tzPay) {
            this.mTzPay = tzPay;
            return this;
        }

        public Builder setCashierWebUrl(String cashierWebUrl) {
            this.mCashierWebUrl = cashierWebUrl;
            return this;
        }

        public Builder setWXAppId(String wxAppId) {
            this.mWXAppId = wxAppId;
            return this;
        }

        public Builder setWXMiniProgramId(String wxMiniProgramId) {
            this.mWXMiniProgramId = wxMiniProgramId;
            return this;
        }

        public Builder setWXMiniProgramType(int wxMiniProgramType) {
            this.mWXMiniProgramType = wxMiniProgramType;
            return this;
        }

        public Builder setPageRouter(PageRouter pageRouter) {
            this.mPageRouter = pageRouter;
            return this;
        }

        public Builder setProdEnv(boolean prodEnv) {
            this.mIsProdEnv = prodEnv;
            return this;
        }

        /**
         * Each call returns a new config from the Builder's current values. Nothing is validated
         * here, and a null TzPayImpl is rejected only when CashierManager.init runs.
         */
        public PayRequestConfig builder() {
            return new PayRequestConfig(this);
        }

    }

}
