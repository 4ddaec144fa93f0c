/*
 * Runs a web payment page in a WebView, starting from the "url" extra. Each page start is checked
 * against the return URL in payRequestParams. When it matches, a success PayResultParams is filled
 * and handed to PayResultLauncher, and the activity finishes. The system back key first walks the
 * WebView history; with no history left, it delivers a cancel result (code 6001) the same way.
 * pageOpen goes false once a result is delivered, so later page starts no longer show the loading
 * dialog.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pay.core.LoadingDialog;
import pay.core.PayAskResponseParams;
import pay.core.PayRequestParams;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;

public class WebActivity extends BaseActivity
{
    
    protected static final String TAG = WebActivity.class.getSimpleName();
    
    Context context = this;
    
    protected String url;
    
    LoadingDialog loadingDialog;
    
    /**
     * True from onCreate until a result is delivered. While true, each non-return page start shows
     * the loading dialog.
     */
    boolean pageOpen;
    
    protected WebView webView;
    
    protected PayRequestParams payRequestParams;
    
    protected PayAskResponseParams payAskResponseParams;
    
    /**
     * A single result object, filled by either the success path or the cancel path just before
     * launch.
     */
    PayResultParams orderResult;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(context, "activity_webview"));
        pageOpen = true;
        this.url = getIntent().getStringExtra("url");
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this);
        }
        orderResult = new PayResultParams();
        // Both parameter objects are required. Their getters are called without null checks on the
        // return, success and cancel paths, and getExtras() must not be null either.
        this.payRequestParams =
                (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        this.payAskResponseParams =
                (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");
        this.webView =
                (WebView) findViewById(ResourceUtil.getId(context, "mWebView"));
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.requestFocus();
        // 设置参数
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Removes any objects registered under these three interface names, so page JavaScript
        // cannot reach them.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.getSettings().setSavePassword(false);
        
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        // Pages are always fetched from the network instead of the HTTP cache, on API 19 and
        // above.
        if (Build.VERSION.SDK_INT >= 19)
        {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        
        if (Build.VERSION.SDK_INT >= 19)
        {
            // Disables remote debugging of WebView contents for the whole app process.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        
        if (Build.VERSION.SDK_INT >= 21)
        {
            // On API 21 and above, a secure page may not load insecure subresources.
            this.webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        
        this.webView.getSettings().setAppCacheEnabled(false);
        
        this.webView.setWebViewClient(new WebViewClient()
        {
            // Every navigation is loaded in this same WebView and reported as handled, so links
            // never leave to an external app. Each URL therefore also passes through onPageStarted
            // and the return-URL check.
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                SdkLogger.debug(TAG,
                        "shouldOverrideUrlLoading.url = " + url);
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Matching is by substring: a page URL that embeds the return URL, for example
                // with "?orderId=…" appended, also counts as completion.
                if (url.contains(payRequestParams.getReturnUrl()))
                {
                    // 支付完成回调
                    loadingDialog.dismiss();
                    // Cleared before launching the result, so any later onPageStarted while
                    // finishing does not show the loading dialog again.
                    pageOpen = false;
                    orderResult.setOrderId(payAskResponseParams.getOrderId());
                    orderResult.setTransactionID(payRequestParams.getTransactionId());
                    // Success is reported as order result "1" with code "200". The total price is
                    // copied into otherPrice as well.
                    orderResult.setOrderResult("1");
                    orderResult.setCode("200");
                    orderResult.setMessage("支付成功");
                    orderResult.setOtherType("1");
                    orderResult.setBizEXT(payRequestParams.getBizEXT());
                    orderResult.setTotalPrice(payRequestParams.getTotalPrice());
                    orderResult.setOtherPrice(payRequestParams.getTotalPrice());
                    PayResultLauncher payResultLauncher =
                            PayResultLauncher.getInstance();
                    payResultLauncher.launch(context, orderResult);
                    finish();
                }
                else
                {
                    if (pageOpen)
                    {
                        // Shown for every page start while the page is open; onPageFinished and
                        // onStop dismiss it.
                        loadingDialog.show(ResourceUtil.getString(context,
                                "app_progress_msg"));
                    }
                    else
                    {
                        SdkLogger.debug(TAG,
                                "webView is closed");
                    }
                }
            }
            
            @Override
            public final void onPageFinished(WebView view, String url)
            {
                loadingDialog.dismiss();
            }
        });
        this.webView.loadUrl(url);
        SdkLogger.debug(TAG, "loadUrl.url = " + url);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Closes the dialog when the activity stops, so it does not stay up while the page is not
        // visible.
        loadingDialog.dismiss();
    }
    
    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack())
        {
            // The back key first moves back through the WebView history; a cancel is reported only
            // when there is no page to go back to.
            webView.goBack(); // goBack()表示返回WebView的上一页面
        }
        else
        {
            loadingDialog.dismiss();
            pageOpen = false;
            orderResult.setOrderId(payAskResponseParams.getOrderId());
            orderResult.setTransactionID(payRequestParams.getTransactionId());
            // Cancellation is reported as order result "2" with code "6001", with the other fields
            // filled as on the success path.
            orderResult.setOrderResult("2");
            orderResult.setCode("6001");
            orderResult.setMessage("用户中途取消");
            orderResult.setOtherType("1");
            orderResult.setBizEXT(payRequestParams.getBizEXT());
            orderResult.setTotalPrice(payRequestParams.getTotalPrice());
            orderResult.setOtherPrice(payRequestParams.getTotalPrice());
            PayResultLauncher payResultLauncher =
                    PayResultLauncher.getInstance();
            payResultLauncher.launch(context, orderResult);
            finish();
        }
    }
}
