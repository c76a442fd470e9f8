/*
 * Acts as the uni-app host for a single run. It creates PayModule with a UniSDKInstance and calls
 * add and pay, printing each answer. It then opens the cashier from the intent pay started and
 * prints the address it loaded. Finally it posts a message as the cashier page would, so a close
 * message prints pay's answer.
 */
package com.dalrozo.uniplugin_cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.UniSDKInstance;

/*
* 描述: 代替 uni-app 运行时做宿主：创建 PayModule，调用 add 与 pay，再像收银台网页一样回传消息
* 运行: mvn -q test -Dtest=UniAppHostExample -Dpay='{...}' -Dpage='{...}'
* */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    @Test
    public void run() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        PayModule module = new PayModule();
        module.mUniSDKInstance = new UniSDKInstance(app);

        module.add(JSONObject.parseObject("{\"a\":2,\"b\":3}"), data -> System.out.println("add -> " + data));
        // Used when no pay system property is given, so the run works without arguments.
        String pay = System.getProperty("pay", "{\"env\":2,\"orderFlowNo\":\"202612110001\",\"businessCstNo\":\"B001\","
                + "\"platMerCstNo\":\"P001\",\"frontBackUrl\":\"https://shop.example.com/back\",\"wxAppId\":\"wx0001\"}");
        module.pay(JSONObject.parseObject(pay), data -> System.out.println("pay -> " + data));

        // Depends on pay having started the cashier from the host activity.
        ShowCashierActivity cashier = Robolectric.buildActivity(ShowCashierActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = cashier.findViewById(R.id.showWb);
        System.out.println("cashier page -> " + shadowOf(page).getLastLoadedUrl());
        // The default close message with orderStatus 60 finishes the cashier and triggers the pay
        // callback above.
        String message = System.getProperty("page", "{\"method\":\"closeCashRegister\",\"orderStatus\":\"60\"}");
        System.out.println("page posts -> " + message);
        // The page start is reported with the loaded address first, otherwise the cashier would
        // not take the message as coming from its own page.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        ((ShowCashierActivity.CheckoutPlug) shadowOf(page).getJavascriptInterface("cashRegister")).postMessage(message);
    }
}
