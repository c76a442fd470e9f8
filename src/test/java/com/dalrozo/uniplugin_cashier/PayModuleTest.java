/*
 * Robolectric tests of PayModule used as a uni-app host would use it. Each module gets a
 * UniSDKInstance wrapping a host activity. pay starts the cashier from that host, and the tests
 * build the cashier from the started intent and read the address it loaded. They check add's
 * answer, the query the cashier address is built with, which environment is chosen, and the answer
 * sent when the page closes.
 */
package com.dalrozo.uniplugin_cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    private final List<Object> answers = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private PayModule module() {
        PayModule module = new PayModule();
        // Set directly, as the host runtime would set it, so that pay has the host to start the
        // cashier from.
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    private ShowCashierActivity pay(String json) {
        module().pay(JSONObject.parseObject(json), answers::add);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ShowCashierActivity.class, intent).setup().get();
    }

    /**
     * Package-visible and static so other tests in this package can read a cashier's first loaded
     * address.
     */
    static String loadedUrl(Activity cashier) {
        return shadowOf((WebView) cashier.findViewById(R.id.showWb)).getLastLoadedUrl();
    }

    @Test
    public void addAnswersTheSum() {
        module().add(JSONObject.parseObject("{\"a\":2,\"b\":3}"), answers::add);
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(0, answer.getIntValue("code"));
        // add answers a JSON object with code 0 and result a+b, so 2 and 3 give 5.
        assertEquals(5, answer.getIntValue("result"));
    }

    @Test
    public void payOpensTheCashierPageAndAnswersWhenItCloses() {
        // The query is built in a fixed order: orderNoList from orderFlowNo, businessCstNo,
        // platMerCstNo, a fixed sceneNo of 01, subAppId from wxAppId, then frontBackUrl.
        // frontBackUrl is percent-encoded so that its own colon, slashes, ? and & become %3A, %2F,
        // %3F and %26. It therefore stays a single parameter.
        ShowCashierActivity cashier = pay("{\"env\":2,\"orderFlowNo\":\"NO1\",\"businessCstNo\":\"B2\","
                + "\"platMerCstNo\":\"P3\",\"frontBackUrl\":\"https://shop/back?from=app&id=7\",\"wxAppId\":\"wxapp\"}");
        assertEquals("https://cashier-uat.example.com/?orderNoList=NO1&businessCstNo=B2&platMerCstNo=P3"
                + "&sceneNo=01&subAppId=wxapp&frontBackUrl=https%3A%2F%2Fshop%2Fback%3Ffrom%3Dapp%26id%3D7", loadedUrl(cashier));

        WebView webView = cashier.findViewById(R.id.showWb);
        // The start of the loaded address is reported first, so the close request counts as coming
        // from the cashier page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loadedUrl(cashier), null);
        ((ShowCashierActivity.CheckoutPlug) shadowOf(webView).getJavascriptInterface("cashRegister"))
                .postMessage("{\"method\":\"closeCashRegister\",\"orderStatus\":\"30\"}");
        assertTrue(cashier.isFinishing());
        // The answer holds only orderStatus, taken from the page's message.
        assertEquals("{\"orderStatus\":\"30\"}", answers.get(0).toString());
    }

    @Test
    public void pageAddressComesFromEnvUnlessTheCallerGivesOne() {
        // env 0 and 1 choose their environment's address. A given cashierWebUrl replaces the env 2
        // address, and the query still follows a "?".
        assertTrue(loadedUrl(pay("{\"env\":0}")).startsWith("https://cashier.example.com/?orderNoList="));
        assertTrue(loadedUrl(pay("{\"env\":1}")).startsWith("https://cashier-reg.example.com/?"));
        assertTrue(loadedUrl(pay("{\"env\":2,\"cashierWebUrl\":\"https://mine.test/pay\"}"))
                .startsWith("https://mine.test/pay?orderNoList="));
    }
}
