/*
 * Wraps a WebView so every tapped link is routed: with openInNewActivity false, http(s) links load
 * in place, and all other links, or every link when it is true, go through checkUrl, whose false
 * answer lets the WebView load the link itself. Each page start clears the share data and shows
 * the loading view; each finish hides it, reads the share data asynchronously with SHARE_SCRIPT,
 * and tells the host to hide its share menu for non-web pages. setContext supplies the activity
 * and the root for the loading view, and the view listens for RefreshWebViewEvent while attached
 * to a window.
 */
package com.obletec.cmlearning.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.event.RefreshWebViewEvent;
import com.obletec.cmlearning.ui.CMWebViewActivity;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.util.CMSchemeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app's web view. Links go through {@link #checkUrl}: the app's own links open their screens,
 * and web links open in a new web screen or, when not opening new screens, in this view. It tells
 * its ICMWebView the page title and loading progress, shows a loading view in its root while a
 * page loads, lets a swipe-to-refresh layout start only at the top of the page, reloads after
 * login or a post (RefreshWebViewEvent), passes activity results to its JavaScript bridges, and
 * reads a finished page's share data (Open Graph tags, else the first picture).
 */
public class CMWebView extends WebView {
    private static final String TAG = CMWebView.class.getSimpleName();

    /** Scheme of the app's own links, e.g. {@code miguxue://view_page?page=photo&&src=<picture url>}. */
    public static final String SCHEME = "miguxue";
    /**
     * Compared as part of a lower-cased prefix, so the scheme and host match in any case.
     */
    private static final String HOST_VIEW_PAGE = "view_page";
    /** Pages of view_page: a picture (src), a lesson's detail (contentId). */
    private static final String PAGE_PHOTO = "photo";
    private static final String PAGE_LESSON = "lesson";

    /** Reads the share data of a page; answers a JSON object. */
    private static final String SHARE_SCRIPT = "(function(){function m(p){var e=document.querySelector("
            + "'meta[property=\"og:'+p+'\"],meta[name=\"og:'+p+'\"]');return e?e.getAttribute('content'):'';}"
            + "var d=m('description');if(!d){var e=document.querySelector('meta[name=\"description\"]');"
            + "d=e?e.getAttribute('content'):'';}var i=m('image');if(!i){var g=document.querySelector('img');"
            + "i=g?g.src:'';}return {title:m('title'),desc:d,link:m('url'),img:i};})()";

    /** What a host screen hears of the page. */
    public interface ICMWebView {
        void onReceiveTitle(String title);

        void onReceiveProgress(int progress);

        /** The page has nothing to share (it was not loaded from a web address). */
        void onHideOptionMenu();
    }

    /**
     * A JavaScript bridge object (added with addJavascriptInterface) that acts on its screen; it
     * gets the screen's activity results.
     */
    public static abstract class WebViewJavaScrip {
        protected Activity context;
        /**
         * Both stay null until setRoot is called.
         */
        protected CMWebView webView;

        public void setRoot(Activity context, CMWebView webView) {
            this.context = context;
            this.webView = webView;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    private Activity activity;
    private ICMWebView icmWebView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * False by default, so web links load in this view.
     */
    private boolean openInNewActivity;
    private View loadingView;
    /**
     * Once set by hideLoadingView it is never cleared, and setContext then adds no loading view.
     */
    private boolean loadingViewHidden;
    private final List<WebViewJavaScrip> javaScrips = new ArrayList<WebViewJavaScrip>();
    /**
     * The four share values start empty and are reset to empty at each page start.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareLink = "";
    private String shareImgUrl = "";

    public CMWebView(Context context) {
        super(context);
        init();
    }

    public CMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // activity stays null when the view is built with a non-activity context; links then open
        // from that context until setContext supplies an activity.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; http(s) is matched
                // case-sensitively here.
                if (!openInNewActivity && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                // If checkUrl does not handle the link it answers false and the WebView loads it.
                return checkUrl(activity != null ? activity : getContext(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared so the getters never give the previous page's data while a new page
                // loads or when the script yields nothing.
                shareTitle = shareDesc = shareLink = shareImgUrl = "";
                showLoadingView(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoadingView(false);
                // The script runs asynchronously, so the share getters may still give empty
                // strings right after onPageFinished.
                readShareData();
                // A null or non-http address counts as a page with nothing to share.
                if (icmWebView != null && (url == null || !url.startsWith("http"))) {
                    icmWebView.onHideOptionMenu();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (icmWebView != null) {
                    icmWebView.onReceiveTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (icmWebView != null) {
                    icmWebView.onReceiveProgress(newProgress);
                }
            }
        });
    }

    /**
     * Opens the screen a link names and answers whether it did: an http(s) address a web screen,
     * {@code miguxue://view_page?page=photo&&src=<url>} the picture,
     * {@code miguxue://view_page?page=lesson&contentId=<id>} the lesson's detail, and
     * {@code CMLearning://showtopic?topicId=<id>} / {@code CMLearning://showcomment?commentId=<id>}
     * the topic or comment (through CMSchemeUtil). Anything else (empty, another scheme or page) is
     * left to the caller.
     */
    public static boolean checkUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lower-cased only for prefix tests; values are taken from the original url so the case of
        // a picture address or id is kept.
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            CMWebViewActivity.showCMWebViewActivity(context, url);
            return true;
        }
        Uri uri = Uri.parse(url);
        // Uri.getScheme keeps the case as written, so the scheme must equal SCHEME_CMLEARNING
        // exactly.
        if (CMSchemeUtil.SCHEME_CMLEARNING.equals(uri.getScheme())) {
            // The authority is the part after "://" and before any path or query, e.g. showtopic.
            String path = uri.getAuthority();
            if (CMSchemeUtil.PATH_SHOWTOPIC.equals(path) || CMSchemeUtil.PATH_SHOWCOMMENT.equals(path)) {
                CMSchemeUtil.handleHref(context, url);
                return true;
            }
            // Any other link with this scheme is not handled.
            return false;
        }
        if (!lower.startsWith(SCHEME + "://" + HOST_VIEW_PAGE)) {
            return false;
        }
        String page = parameter(url, "page");
        if (PAGE_PHOTO.equals(page)) {
            // The picture address is the rest of the link, as it was appended unencoded.
            int start = url.indexOf("src=");
            if (start < 0) {
                return false;
            }
            Pic pic = new Pic();
            pic.setUrl(url.substring(start + 4));
            List<Pic> pics = new ArrayList<Pic>();
            pics.add(pic);
            PictureViewerActivity.showPictureViewActivity(context, pics, 1);
            return true;
        }
        if (PAGE_LESSON.equals(page)) {
            String contentId = parameter(url, "contentId");
            // A lesson link without contentId, or with it empty, is not handled.
            if (TextUtils.isEmpty(contentId)) {
                return false;
            }
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setContentId(contentId);
            LessonDetailActivity.showLessonDetailActivity(context, contentInfo);
            return true;
        }
        return false;
    }

    /** A query parameter of the link; the links may separate parameters with "&&". */
    private static String parameter(String url, String name) {
        // Pieces are split on single &, so "page=photo&&src=x" gives page=photo, an empty piece
        // and src=x, and the empty piece never matches. Matching name plus "=" keeps page from
        // matching pageSize=. The first match wins and the value is returned undecoded; no query
        // or no match gives null.
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Removes the cookies of all web pages (at logout). */
    @SuppressWarnings("deprecation")
    public static void removeCookie(Context context) {
        // API 21 and up removes cookies asynchronously with no callback; older versions need the
        // sync manager created before use and synced so the removal is written out.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The screen that links are opened from, and the view that holds the loading view while a
     * page loads.
     */
    public void setContext(Activity activity, View root) {
        this.activity = activity;
        // An earlier loading view is taken out first, so calling this again never leaves two
        // progress bars.
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
        if (!(root instanceof ViewGroup) || loadingViewHidden) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(getContext());
        ViewGroup.LayoutParams params;
        // Layout params match the root's type so the bar is centred; a plain ViewGroup gets no
        // centring.
        if (root instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relative.addRule(RelativeLayout.CENTER_IN_PARENT);
            params = relative;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Hidden until a page starts loading.
        progressBar.setVisibility(GONE);
        ((ViewGroup) root).addView(progressBar, params);
        loadingView = progressBar;
    }

    /** No loading view from now on (the screen shows its own). */
    public void hideLoadingView() {
        // The flag is set before showLoadingView so the current bar is hidden at once too.
        loadingViewHidden = true;
        showLoadingView(false);
    }

    private void showLoadingView(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show && !loadingViewHidden ? VISIBLE : GONE);
            if (loadingView.getVisibility() == VISIBLE) {
                // Brought to the front so it draws over the web view and the root's other
                // children.
                loadingView.bringToFront();
            }
        }
    }

    public void setICMWebView(ICMWebView icmWebView) {
        this.icmWebView = icmWebView;
    }

    /** The layout may start a refresh only while the page is scrolled to its top. */
    public void setSwipyRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Starts from the current scroll; onScrollChanged keeps it in step afterwards.
        swipeRefreshLayout.setEnabled(getScrollY() == 0);
    }

    /** Whether a tapped web link opens a new web screen (true) or loads in this view (false). */
    public void setOpenInNewActivity(boolean openInNewActivity) {
        this.openInNewActivity = openInNewActivity;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    private void readShareData() {
        // evaluateJavascript exists from API 19; below it the share values stay empty.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        evaluateJavascript(SHARE_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    // value is the JSON text of the script's result; a text that is no JSON
                    // object, such as "null", throws JSONException and leaves the values empty,
                    // and optString gives an empty string for a missing key.
                    JSONObject json = new JSONObject(value);
                    shareTitle = json.optString("title");
                    shareDesc = json.optString("desc");
                    shareLink = json.optString("link");
                    shareImgUrl = json.optString("img");
                } catch (JSONException | NullPointerException e) {
                    Log.w(TAG, "no share data: " + value);
                }
            }
        });
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        // Every object is added to the page, but only WebViewJavaScrip ones are kept to get
        // activity results; adding the same one twice makes it get each result twice.
        if (object instanceof WebViewJavaScrip) {
            javaScrips.add((WebViewJavaScrip) object);
        }
    }

    /** Hands an activity result (e.g. a picture a bridge asked for) to the bridges. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each bridge gets every result, in the order they were added, so each must check
        // requestCode itself.
        for (WebViewJavaScrip javaScrip : javaScrips) {
            javaScrip.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(RefreshWebViewEvent event) {
        // Delivered on the main thread by EventBus because of the onEventMainThread name.
        reload();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked because EventBus throws when an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered on detach so a view no longer in a window does not reload on refresh
        // events.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            // t is the new vertical scroll; refresh is allowed only at 0, so pulling down inside a
            // scrolled page scrolls the page instead.
            swipeRefreshLayout.setEnabled(t == 0);
        }
    }
}
