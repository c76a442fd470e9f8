package com.dalrozo.uniplugin_cashier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 描述: 通过银联form表单跳转H5（云闪付）
* */
public class YinlianWebActivity extends AppCompatActivity {

    private TextView mCloseTv;
    private WebView mShowWeb;

    /**
     * Form HTML from the "htmlStr" extra, loaded once in initWebView with no base URL.
     */
    private String mHtmlStr;
    // 当前加载的页面，cashRegister只接受收银台页面的消息
    private volatile String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinlian_web);
        // Registered with ActivityController, the registry that postMessage's finishAllActivity
        // call works on.
        ActivityController.getInstance().addActivity(this);
        mHtmlStr = getIntent().getStringExtra("htmlStr");

        mCloseTv = findViewById(R.id.closeTv);
        mShowWeb = findViewById(R.id.showWeb);
        initWebView();

        // Always returns RESULT_OK with an empty intent, so the caller's UnionPay handler finds no
        // pay_result and only updateOrderStatus('1') runs.
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                YinlianWebActivity.this.setResult(RESULT_OK, intent);
                YinlianWebActivity.this.finish();

            }
        });

    }

    // 安卓返回键监听
    @Override
    public void onBackPressed() {
        // The default back action would finish with RESULT_CANCELED; returning RESULT_OK here
        // makes the back key act like the close control.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * The bridge and client are installed before loadDataWithBaseURL, so the first page already
     * reports through onPageStarted.
     */
    public void initWebView() {
        WebSettings webSettings = mShowWeb.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 取消长按屏幕的反应
        mShowWeb.setHapticFeedbackEnabled(false);
        // 调用方法，添加映射 ：将wv的和plug的绑定
        mShowWeb.addJavascriptInterface(new CheckoutPlug(), "cashRegister");

        webSettings.setBlockNetworkImage(false);//自动设置文件加载的图片路径
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebView.setWebContentsDebuggingEnabled(true);
        mShowWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    // 如果识别到是云闪付就自动跳转
                    if (url.startsWith("upwrp://"))
                    {
                        Intent ylIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // 页面跳转
                        startActivity(ylIntent);
                    }
                    // http(s)链接在当前WebView中加载（API 24以下只回调此方法）
                    else if (url.startsWith("http")) {
                        view.loadUrl(url);
                    }
                    return true;
                }catch(Exception e){
                    return false;
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try{
                    // http(s)链接在当前WebView中加载
                    if (String.valueOf(request.getUrl()).startsWith("http") || String.valueOf(request.getUrl()).startsWith("https")) {
                        view.loadUrl(String.valueOf(request.getUrl()));
                        return true;
                    }
                }catch(Exception e){
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Volatile because postMessage reads it on the bridge thread.
                mPageUrl = url;
            }
        });
        Log.e("拼接后的表单", "initDate: " + mHtmlStr);
        // With a null base URL the form page's URL is about:blank, which fails isCashierPage, so
        // the bridge ignores messages until a cashier-origin page loads.
        mShowWeb.loadDataWithBaseURL(null, mHtmlStr, "text/html", "utf-8", null);


    }

    /**
     * Accepts only closeCashRegister: it calls finishAllActivity and then reports orderStatus to
     * the payment callback, or "" when absent; other methods are ignored.
     */
    public class CheckoutPlug {
        // 提供给javaScript调用的接口
        @JavascriptInterface
        public void postMessage(String jsonStr) {
            Log.e("TAG", "closeCashRegister: " + jsonStr);
            if (!ShowCashierActivity.isCashierPage(mPageUrl)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String dataStr = jsonObject.optString("orderStatus");
                String action = jsonObject.optString("method");
                if (TextUtils.equals(action, "closeCashRegister")) {
                    ActivityController.getInstance().finishAllActivity();

                    CashierManager.getInstance().mPaymentCallback.paymentResult(dataStr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
