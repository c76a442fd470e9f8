/*
 * Robolectric tests that drive ShowCashierActivity through the native entry point. launch
 * initialises CashierManager on a host activity, calls launchPayment, then builds the cashier page
 * from the intent the host started. post imitates the web page calling the cashRegister JavaScript
 * interface, and lastJs reads what the page was told in return. results collects launchPayment
 * answers, and reached collects what the bank card and page-router callbacks receive. The tests
 * cover close-button handling, link routing, UnionPay by form and by app, bank card pay, page
 * routing and the WeChat app and mini-program answers.
 */
package com.dalrozo.uniplugin_cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import uni.UNI7839458.wxapi.WXEntryActivity;
import uni.UNI7839458.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class CashierPageTest {

    /**
     * Field initialisers run again for each test method, so every test gets a fresh host and empty
     * lists.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    private final List<Object> reached = new ArrayList<>();
    /**
     * Fully qualified because this package has its own ActivityController, which would otherwise
     * shadow Robolectric's.
     */
    private org.robolectric.android.controller.ActivityController<ShowCashierActivity> controller;
    private ShowCashierActivity cashier;
    private WebView webView;
    /**
     * The first address the cashier loaded, saved before any navigation. post uses it so that
     * messages count as coming from the cashier page.
     */
    private String cashierUrl;

    // 原生接入：CashierManager.init + launchPayment，然后打开收银台
    private void launch(PayRequestConfig.Builder builder) {
        // The host is set as the context because the cashier is started from it, and the next line
        // reads the started intent from the host.
        CashierManager.getInstance().init(builder.setContext(host).setTzPay(reached::add).builder());
        CashierManager.getInstance().launchPayment("{\"orderFlowNo\":\"NO1\"}", results::add);
        // Depends on launchPayment having started the cashier from the host.
        controller = Robolectric.buildActivity(ShowCashierActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        cashier = controller.get();
        webView = cashier.findViewById(R.id.showWb);
        cashierUrl = shadowOf(webView).getLastLoadedUrl();
    }

    // 收银台的页面调用 cashRegister
    private void post(WebView page, String json) {
        post(page, cashierUrl, json);
    }

    // 页面 pageUrl 开始加载后调用 cashRegister
    private static void post(WebView page, String pageUrl, String json) {
        // The page start is reported first because messages depend on the current address. A
        // closeCashRegister sent after another address started is ignored, as the link test shows.
        shadowOf(page).getWebViewClient().onPageStarted(page, pageUrl, null);
        Object plug = shadowOf(page).getJavascriptInterface("cashRegister");
        // Both the UnionPay form page and the cashier register an interface under this name with
        // different CheckoutPlug classes, so the instance type decides which one is called.
        if (plug instanceof YinlianWebActivity.CheckoutPlug) {
            ((YinlianWebActivity.CheckoutPlug) plug).postMessage(json);
        } else {
            ((ShowCashierActivity.CheckoutPlug) plug).postMessage(json);
        }
    }

    private String lastJs() {
        // Running the queued main-looper work first lets any script still waiting to be evaluated
        // reach the WebView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void stopAnswers60OnlyOnAlipayOrCloseButtonPages() {
        launch(new PayRequestConfig.Builder().setCashierWebUrl("https://mine.test/pay"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View closeBtn = cashier.findViewById(R.id.closeBtn);
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(View.GONE, closeBtn.getVisibility());
        controller.pause().stop();
        assertFalse(cashier.isFinishing());
        assertTrue(results.isEmpty());

        // The activity is brought back to resumed so that the second pause and stop run as real
        // lifecycle steps.
        controller.restart().resume();
        // An ordinary link loads in the same WebView, so the following getUrl returns the
        // showCloseBtn address.
        client.shouldOverrideUrlLoading(webView, "https://mine.test/next?showCloseBtn=true");
        client.onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, closeBtn.getVisibility());
        controller.pause().stop();
        assertTrue(cashier.isFinishing());
        assertEquals("[60]", results.toString());
    }

    @Test
    public void linksOpenAlipayApksOrLoadInThePage() {
        launch(new PayRequestConfig.Builder());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An alipays link returns true and is handed to a VIEW intent with the same data string.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp"));
        Intent view = shadowOf(cashier).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("alipays://platformapi/startApp", view.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.test/next"));
        assertEquals("https://pay.test/next", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(cashier).getNextStartedActivity());
        // The page is now on a different address than the cashier's first one, so this close
        // request is ignored.
        post(webView, "https://pay.test/next", "{\"method\":\"closeCashRegister\",\"orderStatus\":\"60\"}");
        assertFalse(cashier.isFinishing());
        assertTrue(results.isEmpty());

        // A link to an apk file also goes out as an activity intent instead of loading in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://dl.test/app.apk"));
        assertEquals("https://dl.test/app.apk", shadowOf(cashier).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that nothing resolves fails, as it would
        // with no Alipay app installed. The cashier then shows this alert instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp"));
        assertEquals("未检测到支付宝客户端，请安装后重试。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unionPayFormReturnsToThePageAndClosesEveryCashierPage() {
        launch(new PayRequestConfig.Builder());
        post(webView, "{\"method\":\"openUnionPay\",\"htmlString\":\"<form>yl</form>\"}");
        ShadowActivity.IntentForResult form = shadowOf(cashier).getNextStartedActivityForResult();
        YinlianWebActivity yinlian = Robolectric.buildActivity(YinlianWebActivity.class, form.intent).setup().get();
        WebView formWeb = yinlian.findViewById(R.id.showWeb);
        // The form arrives as HTML data, not as a URL to load.
        assertEquals("<form>yl</form>", shadowOf(formWeb).getLastLoadDataWithBaseURL().data);

        shadowOf(formWeb).getWebViewClient().shouldOverrideUrlLoading(formWeb, "upwrp://pay?tn=1");
        assertEquals("upwrp://pay?tn=1", shadowOf(yinlian).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(formWeb).getWebViewClient().shouldOverrideUrlLoading(formWeb, "https://pay.test/next"));
        assertEquals("https://pay.test/next", shadowOf(formWeb).getLastLoadedUrl());
        post(formWeb, "https://pay.test/next", "{\"method\":\"closeCashRegister\",\"orderStatus\":\"1\"}");
        assertFalse(yinlian.isFinishing());
        assertTrue(results.isEmpty());

        yinlian.findViewById(R.id.closeTv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yinlian).getResultCode());
        shadowOf(cashier).receiveResult(form.intent, Activity.RESULT_OK, new Intent());
        // Feeding the RESULT_OK back to the cashier makes it evaluate updateOrderStatus('1') on
        // its page.
        assertEquals("javascript:updateOrderStatus('1')", lastJs());

        YinlianWebActivity back = Robolectric.buildActivity(YinlianWebActivity.class, form.intent).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());

        YinlianWebActivity closing = Robolectric.buildActivity(YinlianWebActivity.class, form.intent).setup().get();
        // post uses the cashier's address here, so the form page accepts this close request,
        // unlike the one above.
        post(closing.findViewById(R.id.showWeb), "{\"method\":\"closeCashRegister\",\"orderStatus\":\"1\"}");
        assertTrue(closing.isFinishing());
        assertTrue(cashier.isFinishing());
        assertEquals("[1]", results.toString());
    }

    @Test
    public void unionPayAppGetsTheTnAndModeAndReportsItsResult() {
        launch(new PayRequestConfig.Builder().setProdEnv(false));
        post(webView, "{\"method\":\"app_cashierPayId\",\"cashierPayId\":\"TN1\"}");
        Intent pay = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals("TN1", pay.getStringExtra("tn"));
        assertEquals("01", pay.getStringExtra("mode"));
        shadowOf(cashier).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "Cancel"));
        assertEquals("javascript:Ylpay_result('cancel')", lastJs());
        assertEquals("你已取消了本次订单的支付！", ShadowToast.getTextOfLatestToast());

        launch(new PayRequestConfig.Builder());
        post(webView, "{\"method\":\"app_cashierPayId\",\"cashierPayId\":\"TN2\"}");
        assertEquals("00", shadowOf(cashier).getNextStartedActivityForResult().intent.getStringExtra("mode"));
    }

    @Test
    public void bankCardPayReachesTheAppAndItsResultReachesThePage() {
        launch(new PayRequestConfig.Builder());
        post(webView, "{\"method\":\"openTzPay\",\"orderNo\":\"NO1\"}");
        // The tz pay callback gets the page's message as a JSONObject.
        assertEquals("NO1", ((JSONObject) reached.get(0)).optString("orderNo"));
        CashierManager.getInstance().setTzCardPayForResult("{\"orderStatus\":\"60\"}");
        // Only orderStatus is forwarded, and it is wrapped in double quotes.
        assertEquals("javascript:appCallback(\"60\")", lastJs());
    }

    @Test
    public void largePaymentAndEcnyReachThePageRouter() {
        launch(new PayRequestConfig.Builder().setPageRouter(reached::add));
        post(webView, "{\"method\":\"openLargePayment\"}");
        post(webView, "{\"method\":\"openECNY\"}");
        // The router receives one value per message, in the order they were posted.
        assertEquals("[LargePayments, E_CNY]", reached.toString());
    }

    // 微信把支付结果交给 WXPayEntryActivity
    private String payAnswer(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return lastJs();
    }

    @Test
    public void appPayAnswerReachesThePage() {
        launch(new PayRequestConfig.Builder().setWXAppId("wxapp"));
        // The cashier's own pay receiver must be registered as not exported.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(receiver ->
                receiver.broadcastReceiver == cashier.payBroadcastReceiver && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
        // content is a JSON object encoded as a string inside the message, so it is escaped twice.
        post(webView, "{\"method\":\"openWechatAppPay\",\"content\":\"{\\\"appId\\\":\\\"wxapp\\\",\\\"prepayId\\\":\\\"p1\\\"}\"}");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:appCallback('80')", payAnswer(-2));
        assertEquals("javascript:appCallback('60')", payAnswer(0));

        // Content that is not JSON is reported by a toast, and no payment starts.
        post(webView, "{\"method\":\"openWechatAppPay\",\"content\":\"not json\"}");
        assertEquals("orderJson Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramPayAnswerReachesThePage() {
        launch(new PayRequestConfig.Builder().setWXAppId("wxapp"));
        // The page asks for mini-program pay, which only shows a toast. A mini-program response
        // still reaches the page through WXEntryActivity's "callBack" broadcast as
        // appCallback("paid").
        post(webView, "{\"method\":\"openMiniProgramPay\",\"content\":\"orderNo=NO1\"}");
        assertEquals("not support", ShadowToast.getTextOfLatestToast());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "paid";
        entry.onResp(resp);
        assertEquals("javascript:appCallback(\"paid\")", lastJs());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(cashier.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
