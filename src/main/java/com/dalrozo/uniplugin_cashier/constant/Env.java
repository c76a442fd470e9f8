/*
 * Lists three cashier environments, each with the base address of its cashier page. The tests show
 * the pay parameter env 0, 1 and 2 selecting these addresses in declaration order, and a
 * caller-given cashierWebUrl replacing them.
 */
package com.dalrozo.uniplugin_cashier.constant;

/*
* 描述: 收银台环境（地址为占位，调用方传入的 cashierWebUrl 优先）
* */
public enum Env {
    PROD("https://cashier.example.com/"),// 生产环境
    REG("https://cashier-reg.example.com/"),// 准生产环境
    UAT("https://cashier-uat.example.com/");// 测试环境

    private final String mCashierWebUrl;

    Env(String cashierWebUrl) {
        this.mCashierWebUrl = cashierWebUrl;
    }

    public String getCashierWebUrl() {
        return mCashierWebUrl;
    }
}
