/*
 * Hosts the cashier web page in a WebView and bridges it to native payment channels. onCreate
 * reads the launch JSON given to jumpShowCashier and registers the pay-result receiver, and
 * initData appends that JSON's fields as query parameters to the cashier URL from CashierManager's
 * shared PayRequestConfig, falling back to Env.PROD. The page then calls postMessage on the
 * "cashRegister" bridge, whose "method" picks WeChat app or mini-program pay, UnionPay SDK or form
 * pay, card pay, or a PageRouter screen. Bridge messages count only while the loaded page shares
 * scheme, host and port with the cashier URL. Outcomes come back through the broadcast receiver or
 * onActivityResult and are pushed into the page with evaluateJavascript.
 */
package com.dalrozo.uniplugin_cashier;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalrozo.uniplugin_cashier.constant.Env;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

import uni.UNI7839458.wxapi.WXPayEntryActivity;

/*
* 描述: 收银台
* */
public class ShowCashierActivity extends AppCompatActivity {

    public static final String TAG = "ShowCashierActivity";

    /**
     * Request code for YinlianWebActivity; onActivityResult tells the page updateOrderStatus('1')
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST = 1;

    /**
     * Launch JSON from the "jsonStr" extra; initData reads orderFlowNo, businessCstNo,
     * platMerCstNo, subAppId and payReturnUrl from it, and a null or empty value means no page is
     * ever loaded.
     */
    private String mJsonStr;
    private WebView mShowWb;
    /**
     * Starts hidden; showCloseBtnIfNeeded only ever makes it visible and never hides it again.
     */
    private Button mCloseBtn;
    // 当前加载的页面，cashRegister只接受收银台页面的消息
    private volatile String mPageUrl;

    /**
     * The JSON string travels as the "jsonStr" extra and is parsed only later in initData, so
     * malformed JSON still opens the activity, just with a blank WebView.
     */
    public static void jumpShowCashier(Context context, String jsonStr) {
        Intent intent = new Intent(context,ShowCashierActivity.class);
        intent.putExtra("jsonStr", jsonStr);
        context.startActivity(intent);
    }

    /**
     * Stays null unless regToWx found a WeChat app id; both WeChat pay methods return without
     * doing anything while it is null.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_cashier);
        // Registers with ActivityController, the registry that YinlianWebActivity calls
        // finishAllActivity on when its page closes the cashier.
        ActivityController.getInstance().addActivity(this);
        // 获取传递过来的json字符串
        mJsonStr = getIntent().getStringExtra("jsonStr");
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // 微信支付结果
        intentFilter.addAction(WXPayEntryActivity.PAY_ACTION);
        // 小程序支付结果
        intentFilter.addAction("callBack");
        // 结果只在本应用内广播，不接收其他应用的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
            // two-argument overload.
            registerReceiver(payBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payBroadcastReceiver, intentFilter);
        }

        // Order matters: the WebView must exist before initData calls loadUrl on it, and api stays
        // null until regToWx runs last.
        setupView();
        initData();
        regToWx();
    }

    /**
     * Reads the app id from the shared config at creation time only; a missing config or empty id
     * leaves api null, which disables WeChat app and mini-program pay for this activity.
     */
    private void regToWx(){
        // 向微信注册App ID
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        if(mPayRequestConfig == null || TextUtils.isEmpty(mPayRequestConfig.getWXAppId())){
            return;
        }
        String wxAppId = mPayRequestConfig.getWXAppId();
        api = WXAPIFactory.createWXAPI(this, wxAppId,true);
        api.registerApp(wxAppId);
    }

    private void setupView() {
        initCloseBtn();
        initWebView();
    }

    // 创建一个内部类广播接收者，接收支付结果
    public BroadcastReceiver payBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WXPayEntryActivity.PAY_ACTION)) {
                // A missing errCode extra yields 985, which falls into the non-cancel branch like
                // any other code.
                int paymentResult = intent.getIntExtra("errCode", 985);

                // 此处无论是回调成功还是失败，都把结果回传给前端
                String orderStatus;
                // Only -2 maps to "80"; 0, -1 or the 985 default all send "60", e.g. errCode -1
                // gives appCallback('60').
                if (paymentResult == -2) {
                    //说明用户手动取消支付
                    orderStatus = "80"; //80：用户取消支付
                } else {
                    orderStatus = "60"; //60：微信支付完成
                }
                // orderStatus is one of two fixed literals, so it is placed between single quotes
                // without escaping.
                String  js= "javascript:appCallback('" + orderStatus + "')";
                mShowWb.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });

            } else if (action.equals("callBack")) {
                // Mini-program result text; a missing or empty extra is dropped and the page is
                // not called.
                String result = intent.getStringExtra("result");
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                Log.e("TAG", "接收的回调结果: " + result);

                // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes
                // and control characters, so any result becomes one JavaScript string, e.g. ab"c
                // arrives as appCallback("ab\"c").
                String  js= "javascript:appCallback(" + JSONObject.quote(result) + ")";
                mShowWb.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });

            }
        }
    };

    /**
     * The click only calls finish(); the payment callback is reached afterwards in onStop, where
     * finishIfNeeded reports "60" if the current URL still matches the close-button patterns.
     */
    private void initCloseBtn(){
        mCloseBtn = findViewById(R.id.closeBtn);
        mCloseBtn.setVisibility(View.GONE);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Configures the WebView, binds CheckoutPlug as "cashRegister" and routes every navigation
     * through filter; onPageStarted feeds mPageUrl for the bridge's origin check and
     * onPageFinished decides on the close button.
     */
    private void initWebView() {
        mShowWb = findViewById(R.id.showWb);
        WebSettings settings = mShowWb.getSettings();
        // 开启javascript
        settings.setJavaScriptEnabled(true);
        // 自动设置文件加载的图片路径
        settings.setBlockNetworkImage(false);
        // 混合加载模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 运行javascript打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 存储
        settings.setDomStorageEnabled(true);
        // Together these lay the page out at its declared viewport width and zoom out so it fits
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 取消长按屏幕的反应
        mShowWb.setHapticFeedbackEnabled(false);

        WebView.setWebContentsDebuggingEnabled(true);
        // 调用方法，添加映射 ：将wv的和plug的绑定
        mShowWb.addJavascriptInterface(new CheckoutPlug(), "cashRegister");
        // Older platform releases call only the String overload and newer ones the
        // WebResourceRequest one, so both delegate to filter to behave the same.
        mShowWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ShowCashierActivity.this.filter(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                return ShowCashierActivity.this.filter(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set when loading starts, so the bridge's origin check follows a new page from
                // its first moment; the field is volatile because postMessage reads it on the
                // WebView's bridge thread.
                mPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showCloseBtnIfNeeded(url);
            }
        });
    }

    /**
     * Plain substring test: a URL under either Alipay prefix, or any URL carrying
     * showCloseBtn=true such as a query ending in &showCloseBtn=true, makes the button visible;
     * finishIfNeeded uses the same three patterns.
     */
    private void showCloseBtnIfNeeded(String url) {
        Log.d(TAG, "showCloseBtnIfNeeded url:" + url);
        if (!TextUtils.isEmpty(url) && mCloseBtn != null) {
            if (url.contains("https://d.alipay.com") ||
                    url.contains("https://render.alipay.com/p/s/i") ||
                    url.contains("showCloseBtn=true")) {
                mCloseBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // 页面是否与收银台同源（协议、域名、端口相同）
    static boolean isCashierPage(String url) {
        // Uses the configured cashier URL when set, else Env.PROD, the same choice initData makes
        // for the page it loads. Example: cashier and page both https, hosts differing only in
        // letter case and neither with an explicit port (getPort is -1 on both) match; the same
        // host over http, or with a port given on one side only, does not.
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        String cashierUrl = Env.PROD.getCashierWebUrl();
        if(mPayRequestConfig != null && !TextUtils.isEmpty(mPayRequestConfig.getCashierWebUrl())){
            cashierUrl = mPayRequestConfig.getCashierWebUrl();
        }
        Uri cashier = Uri.parse(cashierUrl);
        // A null url is parsed as an empty string, whose scheme is null, so it never matches a
        // cashier URL that has a scheme.
        Uri page = Uri.parse(url == null ? "" : url);
        // Without a host in the cashier URL every page is rejected; the null check also keeps
        // equalsIgnoreCase from running on null.
        return cashier.getHost() != null && TextUtils.equals(cashier.getScheme(), page.getScheme())
                && cashier.getHost().equalsIgnoreCase(page.getHost()) && cashier.getPort() == page.getPort();
    }

    /**
     * Every branch returns true, so the WebView never navigates on its own: Alipay schemes go to
     * an outside app, http(s) .apk links go to the system viewer, other http(s) pages are reloaded
     * here, and any other scheme, e.g. tel:, is silently dropped.
     */
    private boolean filter(WebView view, String url) {
        if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            } else {
                // The extension comes from the URL's path, e.g. a link ending in app.apk yields
                // "apk" and the package-archive type; when none is found the MIME type is null and
                // the page loads in place.
                String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
                String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                if ("application/vnd.android.package-archive".equals(fileMimeType)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    // Loading it explicitly and returning true keeps the page in this WebView;
                    // onPageStarted still fires and updates mPageUrl.
                    view.loadUrl(url);
                    return true;
                }
            }
        } else {
            // startActivity throws when no installed app handles the scheme; that case offers the
            // download page in a dialog instead of crashing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                new AlertDialog.Builder(this).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                        ShowCashierActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                    }
                }).setNegativeButton("取消", null).show();
            }

            return true;
        }
    }

    /**
     * Builds the cashier URL from the launch JSON and loads it. optString gives "" for absent
     * keys, so each parameter is always present, possibly empty; sceneNo is fixed at "01" and
     * orderFlowNo is sent as orderNoList. Malformed JSON is only logged and nothing is loaded.
     */
    private void initData() {
        if (!TextUtils.isEmpty(mJsonStr)) {
            try {
                JSONObject reqJson = new JSONObject(mJsonStr);

                PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;

                // 默认为生产环境
                String finalUrl = Env.PROD.getCashierWebUrl();
                if(mPayRequestConfig != null && !TextUtils.isEmpty(mPayRequestConfig.getCashierWebUrl())){
                    finalUrl = mPayRequestConfig.getCashierWebUrl();
                }

                // Uri.encode percent-escapes each value, e.g. orderFlowNo "A 1&2" becomes
                // orderNoList=A%201%262, so a value cannot split into or add parameters.
                String cashierParams
                        = "?orderNoList=" + Uri.encode(reqJson.optString("orderFlowNo"))
                        + "&businessCstNo=" + Uri.encode(reqJson.optString("businessCstNo"))
                        + "&platMerCstNo=" + Uri.encode(reqJson.optString("platMerCstNo"))
                        + "&sceneNo=" + "01"
                        + "&subAppId=" + Uri.encode(reqJson.optString("subAppId"))
                        + "&frontBackUrl=" + Uri.encode(reqJson.optString("payReturnUrl"));

                // The parameters start with "?", so the base URL is expected to carry no query
                // string of its own.
                mShowWb.loadUrl(finalUrl + cashierParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * tn is the cashierPayId sent by the page. Server mode is "00" unless a config exists and
     * isProdEnv() is false, so with no config at all payment goes to the production server; the
     * outcome comes back through onActivityResult to handleUPPayResultIfNeeded.
     */
    private void launchUPPay(String tn) {
        // tn为交易流水号， 对应后台的TN流水号
        // * @param serverMode //"00"连接正式环境   "01"连接测试环境
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        String serverMode = "00";
        if(mPayRequestConfig != null && !mPayRequestConfig.isProdEnv()){
            serverMode = "01";
        }
        UPPayAssistEx.startPay(this, null, null, tn, serverMode);
    }

    /**
     * Runs for every activity result, not only UnionPay's; the empty intent that
     * YinlianWebActivity returns has no extras and exits at the first check. Known results show a
     * toast, and any non-empty result, known or not, is lowercased and passed to Ylpay_result,
     * e.g. "SUCCESS" becomes Ylpay_result('success').
     */
    private void handleUPPayResultIfNeeded(int requestCode, int resultCode, Intent data){
        if(data == null || data.getExtras() == null){
            return;
        }
        String result = data.getExtras().getString("pay_result");
        if(TextUtils.isEmpty(result)){
            return;
        }
        if (result.equalsIgnoreCase("success")) {
            Toast.makeText(getApplicationContext(), "支付成功！", Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("fail")) {
            Toast.makeText(getApplicationContext(), "支付失败！", Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("cancel")) {
            Toast.makeText(getApplicationContext(), "你已取消了本次订单的支付！", Toast.LENGTH_SHORT).show();
        }
        String code = result.toLowerCase();
        String js = "javascript:Ylpay_result('" + code + "')";

        mShowWb.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });

    }

    /**
     * Launches a WeChat mini program for payment, using the message's "content" as the page query.
     * It needs api set and a WeChat API level at or above the threshold below; a null config skips
     * the app-id check and falls back to built-in defaults.
     */
    private void openMiniProgramPay(JSONObject jsonObject){
        if(jsonObject == null || api == null){
            return;
        }
        //判断微信SDK版本是否支持拉起小程序
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Compared with getWXAppSupportAPI(); a lower level gets a toast and no request is sent.
        int TIMELINE_SUPPORTED_MINIPROGRAM = 620823808;
        if (wxSdkVersion < TIMELINE_SUPPORTED_MINIPROGRAM){
            Toast.makeText(getApplicationContext(), "not support", Toast.LENGTH_SHORT).show();
            return;
        }
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        // The config is read again here, so an app id emptied after regToWx stops the launch; a
        // null config passes this check.
        if(mPayRequestConfig != null && TextUtils.isEmpty(mPayRequestConfig.getWXAppId())){
            Toast.makeText(getApplicationContext(), "PayRequestConfig.mWXAppId has not been set yet!", Toast.LENGTH_SHORT).show();
            return;
        }

        String miniInfo = jsonObject.optString("content");

        //拉起微信小程序
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // A configured mini-program id wins; otherwise the built-in id is used.
        req.userName = (mPayRequestConfig != null && !TextUtils.isEmpty(mPayRequestConfig.getWXMiniProgramId()))? mPayRequestConfig.getWXMiniProgramId(): "gh_dc8f341e206f"; //小程序原始id
        // Content "a=1&b=2" becomes path "?a=1&b=2"; empty content leaves path null.
        req.path = TextUtils.isEmpty(miniInfo) ? null : "?" + miniInfo;            //传给微信小程序的页面参数
        // A value of -1 from the config means not set and selects the release type.
        req.miniprogramType = (mPayRequestConfig != null && mPayRequestConfig.getWXMiniProgramType() != -1) ? mPayRequestConfig.getWXMiniProgramType(): WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);//调用微信SDK拉起微信小程序
    }

    /**
     * Starts WeChat app payment from the message's "content", a JSON string of the prepared order.
     * It needs api set; unparseable or absent content (optString gives "", which JSONObject
     * rejects) shows "orderJson Error" and stops. payBroadcastReceiver listens for the result
     * under WXPayEntryActivity.PAY_ACTION.
     */
    private void openWechatAppPay(JSONObject jsonObject){
        if(jsonObject == null || api == null){
            return;
        }
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        if(mPayRequestConfig != null && TextUtils.isEmpty(mPayRequestConfig.getWXAppId())){
            Toast.makeText(getApplicationContext(), "PayRequestConfig.mWXAppId has not been set yet!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String orderInfoStr = jsonObject.optString("content");
        JSONObject orderJson = null;
        try {
            orderJson = new JSONObject(orderInfoStr);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "orderJson Error", Toast.LENGTH_SHORT).show();
        }
        if (orderJson == null) {
            return;
        }

        // orderJson is assigned twice and so is not effectively final; this copy lets the
        // anonymous Runnable capture it.
        final JSONObject finalOrderJson = orderJson;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                // Keys map by name, except "package" to packageValue and "paySign" to sign; absent
                // keys become empty strings.
                req.appId = finalOrderJson.optString("appId"); //appId
                req.partnerId = finalOrderJson.optString("partnerId"); //商户号
                req.prepayId = finalOrderJson.optString("prepayId");//预支付交易会话ID
                req.packageValue = finalOrderJson.optString("package");//扩展字段
                req.nonceStr = finalOrderJson.optString("nonceStr");//随机字符串
                req.timeStamp = finalOrderJson.optString("timeStamp");//时间戳
                req.sign = finalOrderJson.optString("paySign");//签名


                api.sendReq(req);
            }
        };

        // 在子线程中发起支付请求
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Hands control to the host's PageRouter; with no config or no router it does nothing.
     */
    private void openLargePayment(){
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        if(mPayRequestConfig == null || mPayRequestConfig.getPageRouter() == null){
            return;
        }
        mPayRequestConfig.getPageRouter().navigation(PageRouter.TYPE_LARGE_PAYMENTS);
    }

    /**
     * Same delegation as openLargePayment, with the TYPE_E_CNY route.
     */
    private void openECNY(){
        PayRequestConfig mPayRequestConfig = CashierManager.getInstance().mPayRequestConfig;
        if(mPayRequestConfig == null || mPayRequestConfig.getPageRouter() == null){
            return;
        }
        mPayRequestConfig.getPageRouter().navigation(PageRouter.TYPE_E_CNY);
    }

    // 银联表单页及银联SDK回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // YinlianWebActivity finishes with RESULT_OK from both its close control and the back key,
        // so returning from it tells the page updateOrderStatus('1').
        if (requestCode == REQUEST) {
            if (resultCode == RESULT_OK) {
                // 通知前端WebView
                mShowWb.evaluateJavascript("javascript:updateOrderStatus('1')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        }
        // Called for every result, including the one above; it returns early when the intent has
        // no pay_result.
        handleUPPayResultIfNeeded(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the activity leaves the foreground, e.g. when an outside payment app
        // opens, so a page matching the close-button patterns ends the cashier at that point.
        finishIfNeeded();
    }

    /**
     * Uses the same three URL patterns as showCloseBtnIfNeeded, tested against the WebView's
     * current URL. On a match the payment callback gets "60" when one is set, and the activity
     * finishes either way; any other page, or no page, leaves it open.
     */
    private void finishIfNeeded() {
        if (mShowWb == null || TextUtils.isEmpty(mShowWb.getUrl())) {
            return;
        }
        String url = mShowWb.getUrl();
        if (url.contains("https://d.alipay.com") ||
                url.contains("https://render.alipay.com/p/s/i") ||
                url.contains("showCloseBtn=true")) {
            PaymentCallback callback = CashierManager.getInstance().mPaymentCallback;
            if(callback != null){
                callback.paymentResult("60");
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; each instance registers once and
        // unregisters once.
        unregisterReceiver(payBroadcastReceiver);
    }

    /**
     * JavaScript bridge exposed as "cashRegister". postMessage runs on the WebView's bridge
     * thread, not the main thread; it drops messages unless mPageUrl passes isCashierPage, then
     * dispatches on the JSON "method", ignoring unknown methods and logging malformed JSON.
     */
    public class CheckoutPlug {
        // 提供给javaScript调用的接口
        @JavascriptInterface
        public void postMessage(String jsonStr) {
            Log.e("TAG", "closeCashRegister: " + jsonStr);
            if (!isCashierPage(mPageUrl)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // 订单状态
                String dataStr = jsonObject.optString("orderStatus");
                String action = jsonObject.optString("method");
                if (TextUtils.equals(action, "closeCashRegister")) {
                    // E.g. {"method":"closeCashRegister","orderStatus":"60"} finishes this
                    // activity and reports "60" to the payment callback; a missing orderStatus
                    // reports "".
                    ShowCashierActivity.this.finish();

                    CashierManager.getInstance().mPaymentCallback.paymentResult(dataStr);
                }
                // 银联--- 通过webView加载的的form表单--跳转Webview打开银联
                else if (TextUtils.equals(action, "openUnionPay")){
                    // 表单的数据
                    String htmlStr = jsonObject.optString("htmlString");
                    // 跳转WebView
                    Intent webIntent = new Intent(ShowCashierActivity.this, YinlianWebActivity.class);
                    webIntent.putExtra("htmlStr", htmlStr);
                    // REQUEST makes onActivityResult notify the page when the form screen closes.
                    startActivityForResult(webIntent, REQUEST);
                }
                // 银行卡支付
                else if (TextUtils.equals(action, "openTzPay")){
                    // The whole message goes to the card-pay handler held by CashierManager.
                    CashierManager.getInstance().getTzPay().goTzCardPay(jsonObject);
                    Log.e("TAG", "接收的回调结果:openTzPay");
                }else if(TextUtils.equals(action, "app_cashierPayId")){
                    // Used as the UnionPay tn; a missing field gives an empty string.
                    String cashierPayId = jsonObject.optString("cashierPayId");
                    launchUPPay(cashierPayId);
                } else if(TextUtils.equals(action,"openMiniProgramPay")){ //openMiniProgramPay
                    openMiniProgramPay(jsonObject);
                } else if(TextUtils.equals(action,"openWechatAppPay")){ //openWechatAppPay
                    openWechatAppPay(jsonObject);
                } else if(TextUtils.equals(action,"openLargePayment")){ //openLargePayment
                    openLargePayment();
                } else if(TextUtils.equals(action,"openECNY")){ //openECNY
                    openECNY();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
