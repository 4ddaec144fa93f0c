/*
 * Shows a charge payment page in a WebView and turns the page's arrival at the recharge success
 * URL into a launch of MiGuChargePayResultActivity. onCreate reads url, chargeAmount, passId and
 * entrance_type from the launching intent, configures the WebView, and installs a client that
 * keeps all navigation inside the view. The pageOpen flag is shared between that client and the
 * back handler: once the success page is reached or the user cancels, it is cleared so later page
 * starts no longer show the loading dialog.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pay.core.LoadingDialog;
import pay.core.PayPreferences;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;

/**
 * 充值账单支付的 mWebView
 */
@SuppressLint("NewApi")
public class ChargeMiGuCMCCPayActivity extends BaseActivity {


    protected static final String tag = ChargeMiGuCMCCPayActivity.class.getSimpleName();
    protected WebView webView;
    protected String url;
    /**
     * Set to true in onCreate and cleared on success or cancel; onPageStarted shows the loading
     * dialog only while it is true.
     */
    boolean pageOpen;

    String passId;
    String chargeAmount;
    int entranceType;
    /**
     * Captures the activity itself, so the anonymous WebViewClient below can reach it where its
     * own this would be the client.
     */
    Context context = this;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_webview"));
        pageOpen = true;

        url = getIntent().getStringExtra("url");
        chargeAmount = getIntent().getStringExtra("chargeAmount");
        passId = getIntent().getStringExtra("passId");
        // Defaults to 0 when the extra is absent, and is forwarded unchanged to the result screen.
        entranceType = getIntent().getIntExtra("entrance_type", 0);

        //初始化webvidew
        webView = (WebView) findViewById(ResourceUtil.getId(context, "mWebView"));
        webView.setScrollBarStyle(0);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);

        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Keeps the WebView from offering to store passwords typed into the payment form.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= 19) {
            // Every load goes to the network, so the payment page is never served from cache; this
            // is applied only from API 19.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, plain HTTP resources inside an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setAppCacheEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            private LoadingDialog progressDialog;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLogger.debug(tag, "shouldOverrideUrlLoading.url = " + url);
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Matches by substring on host plus path, so a success URL with a query string
                // still matches; on a match the result screen starts and no dialog is shown.
                if (url.contains(PayPreferences.getUrlHost(context)+"/recharge/success.html")) {// 如果是支付成功的回调
                    pageOpen = false;
                    Intent intent = new Intent(context, MiGuChargePayResultActivity.class);
                    intent.putExtra("isSucess", true);
                    intent.putExtra("passId",passId);
                    intent.putExtra("chargeAmount", chargeAmount);
                    intent.putExtra("entrance_type",entranceType);
                    startActivity(intent);
                    return;
                }
                // Created once on the first page start and then reused for every later page.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context);
                }
                if (pageOpen) {
                    // 显示请求进度条
                    progressDialog.show(ResourceUtil.getStringId(context, "app_progress_msg"));
                } else {
                    SdkLogger.debug(tag,"webView is closed");
                }
            }

            public void onPageFinished(WebView view, String url) {
                // 取消进度条
                progressDialog.dismiss();
            }

        });
        webView.loadUrl(url);
        SdkLogger.debug(tag, "loadUrl.url = " + url);

    }

    /**
     * 返回键：网页可回退则回退，否则取消支付
     */
    @Override
    public void onBackPressed() {
        // Steps back through page history first; only on the first page does back cancel and
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
            pageOpen = false;
            finish();
        }
    }
}
