/*
 * Hosts a CMWebView full screen. Static launchers pack the URL, a share-button flag and an
 * optional bridge class name with its script name into an Intent; onCreate builds the views, then
 * reads those extras and loads the page. The web view reports titles, load progress and a
 * hide-menu request through an ICMWebView callback, which drives the title bar, the progress bar
 * and the share button. Each title is pushed on mTitleStack and back navigation pops it, so the
 * header follows web history. The share button gathers the page's share fields into HtmlTitleUrl
 * and opens a ShareMenu.
 */
package com.obletec.cmlearning.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.widget.CMWebView;
import com.obletec.cmlearning.widget.ShareMenu;

import java.util.Stack;

public class CMWebViewActivity extends AbstractActivity {

    CMWebView mCMWebView;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipyRefreshLayout;
    TextView mTvTitle;
    ImageButton mBtnClose;
    View mBtnShare;

    String mUrl;
    /**
     * Read from the "hide_share_btn" extra; false when the extra is missing.
     */
    private boolean hideShareBtn;
    /**
     * Titles in the order the web view reported them; the top one is on screen.
     */
    Stack<String> mTitleStack;

    public static void showCMWebViewActivity(Context context, String url) {
        showCMWebViewActivity(context, url, false);
    }

    public static void showCMWebViewActivity(Context context, String url, boolean hideShareBtn) {
        showCMWebViewActivity(context, url, hideShareBtn, null, null);
    }

    public static void showCMWebViewActivity(Context context, String url, @Nullable String className, @Nullable String javaScript) {
        showCMWebViewActivity(context, url, false, className, javaScript);
    }

    /**
     * An empty or null className or javaScript is left out of the intent, and initExtra then
     * registers no bridge.
     */
    public static void showCMWebViewActivity(Context context, String url, boolean hideShareBtn,
                                             @Nullable String className, @Nullable String javaScript) {
        Intent intent = new Intent(context, CMWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hide_share_btn", hideShareBtn);
        // Only a non-activity context, such as an application context, gets
        // FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside one; an
        // activity launches into its own task unchanged.
        if (context instanceof Activity || context instanceof FragmentActivity) {

        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(javaScript)) {
            intent.putExtra("javaScript", javaScript);
        }
        if (!TextUtils.isEmpty(className)) {
            intent.putExtra("className", className);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_webview);
        // initUI must run before initExtra, because initExtra hides mBtnShare and loads the URL
        // into mCMWebView, and both are found in initUI.
        initUI();
        initExtra();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCMWebView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("JavascriptInterface")
    private void initExtra() {
        mUrl = getIntent().getStringExtra("url");
        hideShareBtn = getIntent().getBooleanExtra("hide_share_btn", false);
        if (hideShareBtn) {
            mBtnShare.setVisibility(View.GONE);
        }

        String javaScript = getIntent().getStringExtra("javaScript");
        String className = getIntent().getStringExtra("className");

        // A bridge is added only when both extras are present.
        if (!TextUtils.isEmpty(javaScript) && !TextUtils.isEmpty(className)) {
            try {
                // Loads the class by name without running its static initializers; it is
                // instantiated only if it implements WebViewJavaScrip, through its no-argument
                // constructor.
                Class<?> bridgeClass = Class.forName(className, false, getClassLoader());
                if (CMWebView.WebViewJavaScrip.class.isAssignableFrom(bridgeClass)) {
                    CMWebView.WebViewJavaScrip object = (CMWebView.WebViewJavaScrip) bridgeClass.newInstance();
                    object.setRoot(mContext, mCMWebView);
                    // Exposes the object to page scripts under the name held in javaScript; it is
                    // added before loadUrl so the first page loaded can already reach it.
                    mCMWebView.addJavascriptInterface(object, javaScript);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        mCMWebView.loadUrl(mUrl);
    }

    private void initUI() {
        mBtnClose = (ImageButton) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(mOnClickListener);
        mBtnShare = (View) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mOnClickListener);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; reload progress is then shown by mProgressBar
                // instead.
                mSwipyRefreshLayout.setRefreshing(false);
                mCMWebView.reload();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCMWebView = (CMWebView) findViewById(R.id.webview);
        mCMWebView.setSwipyRefreshLayout(mSwipyRefreshLayout);
        mCMWebView.setOpenInNewActivity(false);
        mCMWebView.setContext(mContext, findViewById(R.id.root));
        mCMWebView.setICMWebView(new CMWebView.ICMWebView() {
            @Override
            public void onReceiveTitle(String title) {
                // Every report is pushed, so a page that reports its title twice leaves two
                // entries on the stack.
                mTitleStack.push(title);
                mTvTitle.setText(title);
            }

            @Override
            public void onReceiveProgress(int progress) {
                // 100 means loading finished and hides the bar; any other value shows it at that
                // value, for example 40 fills the bar to 40.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onHideOptionMenu() {
                mBtnShare.setVisibility(View.GONE);
            }
        });
        // Created at the end of initUI, but still before initExtra calls loadUrl.
        mTitleStack = new Stack<>();
    }

    @Override
    public void onBackPressed() {
        // Back walks web history while there is any, keeping the title in step; only at the first
        // page does back leave the activity.
        if (mCMWebView.canGoBack()) {
            try {
                // Drops the current title and shows the one beneath it. With one title left, peek
                // throws EmptyStackException; with none, pop does. The catch swallows either, and
                // the header keeps its text.
                mTitleStack.pop();
                mTvTitle.setText(mTitleStack.peek());
            } catch (Exception e) {
            }
            mCMWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initialized with the instance, before onCreate runs, so initUI can attach it to both
     * buttons.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnClose) {
                finish();
            } else if (v == mBtnShare) {
                HtmlTitleUrl htmlTitleUrl = new HtmlTitleUrl();
                // A non-empty share title from the page wins over the document title; the same
                // choice is made between the share link and the current URL.
                if (mCMWebView.getShareTitle().length() > 0) {
                    htmlTitleUrl.setTitle(mCMWebView.getShareTitle());
                } else {
                    htmlTitleUrl.setTitle(mCMWebView.getTitle());
                }
                if (mCMWebView.getShareLink().length() > 0) {
                    htmlTitleUrl.setUrl(mCMWebView.getShareLink());
                } else {
                    htmlTitleUrl.setUrl(mCMWebView.getUrl());
                }
                htmlTitleUrl.setDes(mCMWebView.getShareDesc());
                htmlTitleUrl.setImgUrl(mCMWebView.getShareImgUrl());
                new ShareMenu<HtmlTitleUrl>(mContext, htmlTitleUrl).show();
            }
        }
    };

    /**
     * Carries what ShareMenu shares; this activity fills title, url, des and imgUrl but never
     * imgData.
     */
    public static class HtmlTitleUrl {
        String title;
        String url;
        String des;

        String imgUrl;
        byte[] imgData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public byte[] getImgData() {
            return imgData;
        }

        public void setImgData(byte[] imgData) {
            this.imgData = imgData;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips forwarding if initUI has not yet assigned the web view.
        if (mCMWebView != null) {
            mCMWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
