/*
 * Builds a bottom popup with four share buttons for one item of generic type T, and sends a click
 * to SMS, Weibo, WeChat friend chat or WeChat timeline sharing. Each share method branches on the
 * item's runtime class (ContentInfo, HtmlTitleUrl, Topic, UserActivityInfo) to build the text, the
 * link and the image. When a remote image is needed, it is loaded asynchronously through
 * CMImageLoadUtil, and the request is sent only from the listener's completion callback. One
 * shared progress dialog is shown or dismissed on the UI thread by those callbacks. show() either
 * pops the window and dims the activity, or on one manufacturer skips the popup and goes straight
 * to a system ACTION_SEND intent through shareMsg. The constructor must run before any other
 * method, because it wires the buttons and creates the popup and the dialog that every path uses.
 */
package com.obletec.cmlearning.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.bean.UserActivityInfo;
import com.obletec.cmlearning.ui.CMWebViewActivity.HtmlTitleUrl;
import com.obletec.cmlearning.ui.ig.TopicDetailActivity;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 接入客户端分享功能
 * 接入微信或微博
 */
public class ShareMenu<T>
{
    /**
     * Host activity: it supplies the inflater, the content root the popup is anchored to, the
     * window whose alpha is dimmed, and the context for the intents, SDK calls and resources.
     */
    private Activity activity;
    /**
     * The item being shared. Its runtime class, not T, picks the branch in each share method. If
     * it matches no branch, show's direct path, shareWeibo and shareWX send nothing, while
     * shareSms still opens the composer with no body.
     */
    private T content;
    private View view;
    private Button btnSms;
    private Button btnWeibo;
    private Button btnSession;
    private Button btnTimeline;
    /**
     * Focusable popup holding the four buttons. It is created once in the constructor and reused
     * for every show() and dismiss() call.
     */
    private PopupWindow popupWindow;
    
    /**
     * One loading dialog shared by all image listeners. Each callback checks isShowing before show
     * or dismiss, so overlapping callbacks do not toggle it twice.
     */
    private final ProgressDialog mProgressDialog;
    
    public static final String LESSON_URL_PREFIX_BASIC = "http://m.learning.example/emall/p/share.jsp?cid=";
    public static final String LESSON_URL_PREFIX_YOUNG = "http://m.learning.example/emall/p/enjoy.jsp?cid=";
    public static final String LESSON_URL_PREFIX = LESSON_URL_PREFIX_YOUNG;
    
    public static final String DOWNLOAD_URL_BASIC = "http://m.learning.example/emall/p/download.jsp";
    public static final String DOWNLOAD_URL_YOUNG = "http://m.learning.example/emall/p/young.jsp";
    /**
     * Download link in use; it is the third placeholder of SHARE_DESCRIPTION.
     */
    public static final String DOWNLOAD_URL = DOWNLOAD_URL_YOUNG;
    
    /**
     * Same text as the YOUNG variant. The share methods prepend this literal inline rather than
     * reading the constant.
     */
    public static final String SHARE_URL_DESCRIPTION = "#和学堂·青春版#。";
    public static final String SHARE_URL_DESCRIPTION_BASIC = "#和学堂#。";
    public static final String SHARE_URL_DESCRIPTION_YOUNG = "#和学堂·青春版#。";

    public static final String SHARE_DESCRIPTION = "我正在用 #和学堂·青春版# 学习《%1$s》。课程网址：%2$s 和学堂·青春版下载地址：%3$s";
    public static final String SHARE_DESCRIPTION_BASIC = "我正在用 #和学堂# 学习《%1$s》。课程网址：%2$s 和学堂下载地址：%3$s";
    public static final String SHARE_DESCRIPTION_YOUNG = "我正在用 #和学堂·青春版# 学习《%1$s》。课程网址：%2$s 和学堂·青春版下载地址：%3$s";
    public static final String SHARE_TOPIC = "http://www.learning.example/group/share/topic?tid=";

	/**
	 * Fixed page shared for UserActivityInfo items; unlike the other prefixes, nothing is appended
	 * to it.
	 */
	public static final String SHARE_SIGN_ACTIVITY = "http://m.learning.example/p/signin_share.jsp";

    /**
     * Inflates the popup layout, binds all four buttons to one shared listener, configures the
     * popup, and prepares the dialog. Nothing is shown until show() is called.
     */
    public ShareMenu(Activity activity, T t)
    {
        this.activity = activity;
        this.content = t;
        // Inflating with a null parent means the layout root's own layout attributes are not
        // applied. The PopupWindow's width and height below size the view instead.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_share_popupwindow, null);
        btnSms = (Button) view.findViewById(R.id.btn_sms);
        // The onClickListener field is initialised at its declaration, and Java runs field
        // initialisers before the constructor body, so it is non-null here even though it is
        // declared lower in the class.
        btnSms.setOnClickListener(onClickListener);
        btnWeibo = (Button) view.findViewById(R.id.btn_weibo);
        btnWeibo.setOnClickListener(onClickListener);
        btnSession = (Button) view.findViewById(R.id.btn_session);
        btnSession.setOnClickListener(onClickListener);
        btnTimeline = (Button) view.findViewById(R.id.btn_timeline);
        btnTimeline.setOnClickListener(onClickListener);

        // 初始化PopupWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window above is full width, content height and focusable (last argument true), so it
        // receives the back key. This style supplies its enter and exit animation.
        popupWindow.setAnimationStyle(R.style.ios_style_popup_animation);

        // 设置成点击空白处消失
        popupWindow.setOutsideTouchable(true);

        // On older platform versions, a PopupWindow closes on outside touch or back only when it
        // has a background drawable. An empty BitmapDrawable meets that rule without drawing
        // anything.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // The dialog is tied to the activity context, so it has to be shown and dismissed on the
        // UI thread. That is why every listener goes through runOnUiThread.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
    }

    /**
     * Doing nothing when the popup is already hidden lets onClick call this after every share
     * action.
     */
    public void dismiss(){
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The normal path pops the chooser window. The other path picks a share immediately from the
     * content type, without showing any buttons.
     */
    public void show(){
        // String.equals is case-sensitive, so only an exact manufacturer string selects the
        // direct-share path.
        if (!Build.MANUFACTURER.equals("Amazon")) {
            View rootview = activity.findViewById(android.R.id.content);
            int location[] = new int[2];
            rootview.getLocationOnScreen(location);
            location[1] += rootview.getHeight();
            // Bottom gravity with zero offsets places the popup flush against the bottom edge of
            // the content root.
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            // The listener restores full opacity whenever the popup closes, whether by an outside
            // touch, back, or dismiss(). This pairs with the 0.5 dimming applied right after
            // showing.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    //设置popupWindow背景透明度
                    backgroundAlpha(1f);
                }
            });
            // 设置popupWindow背景透明度
            backgroundAlpha(0.5f);
        } else {
            // Direct path: build one text message, and attach an image only when a logo can be
            // fetched into the disk cache.
            if (content instanceof ContentInfo) {
                // Fills SHARE_DESCRIPTION with the name, the lesson URL (prefix plus content id)
                // and the download URL, in that order.
                final String shareMsgStr = String.format(SHARE_DESCRIPTION, ((ContentInfo) content)
                        .getContentName(), LESSON_URL_PREFIX
                        + ((ContentInfo) content).getContentId(), DOWNLOAD_URL);
                // An empty big-logo URL sends the text at once with an empty image path. Otherwise
                // the small logo is loaded first.
                final String logoUrl = ((ContentInfo) content).getBigLogoUrl();
                if (!TextUtils.isEmpty(logoUrl)) {
                    // Sharing happens only in onLoadingComplete. A failed or cancelled load just
                    // dismisses the dialog and shows a load-failure toast.
                    CMImageLoadUtil.loadImage(((ContentInfo) content).getSmallLogoUrl(), new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Each callback acts only when AbstractActivity.checkState(activity)
                            // returns true, so nothing touches the activity's UI otherwise.
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // The isShowing test keeps a second start callback from
                                        // stacking another show() call.
                                        if (!mProgressDialog.isShowing()) {
                                            mProgressDialog.show();
                                        }
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        UIUtils.showShortToast(R.string.load_fail);
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                });
                                // The disk-cache file for the loaded URI is looked up so its path
                                // can be handed to shareMsg. shareMsg attaches it only if that
                                // file exists.
                                File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
                                String path = file.getPath();
                                // Activity title and subject are left empty; only the text and the
                                // image path affect the intent.
                                shareMsg(activity, "", "", shareMsgStr, path);
                            }
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        UIUtils.showShortToast(R.string.load_fail);
                                    }
                                });
                            }
                            
                        }
                    });
                } else {
                    // No logo, so the text goes out alone; shareMsg treats an empty path as text
                    // only.
                    shareMsg(activity, "", "", shareMsgStr, "");
                }
            } else if (content instanceof HtmlTitleUrl) {
                final HtmlTitleUrl htmlTitleUrl = (HtmlTitleUrl) content;
                final String shareUrl = "#和学堂·青春版#。" + htmlTitleUrl.getUrl();
                final String imageUrl = htmlTitleUrl.getImgUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    CMImageLoadUtil.loadImage(imageUrl, new ImageLoadingListener() {
                        
                        // This start callback is empty, so the dialog is never shown for this
                        // load. The dismiss calls in the other callbacks then find it already
                        // hidden.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        UIUtils.showShortToast(R.string.load_fail);
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                });
                                // Same approach as the ContentInfo path: the cached file's path
                                // becomes the attached image.
                                File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
                                String path = file.getPath();
                                shareMsg(activity, "", "", shareUrl, path);
                            }
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (AbstractActivity.checkState(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        UIUtils.showShortToast(R.string.load_fail);
                                    }
                                });
                            }
                            
                        }
                    });

                }else{
                    shareMsg(activity, "", "", shareUrl, "");
                }
                
            } else if (content instanceof Topic) {
                // A Topic is shared as its bare topic URL, with no image and no load step.
                shareMsg(activity, "", "", SHARE_TOPIC + ((Topic) content).getId(), "");
            }

        }

        
        
    }

    //分享到微博
    public void shareWeibo() {

        // A new Weibo API instance is created and registered on each call, before the install and
        // support checks.
        final IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity,
                "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();

        // Both checks must pass; otherwise only a toast is shown and nothing is built.
        if (weiboShareAPI.isWeiboAppInstalled() && weiboShareAPI.isWeiboAppSupportAPI()) {
            // The message, image and text holders are final so the async listener below can fill
            // and send them after the image arrives.
            final WeiboMultiMessage weibo = new WeiboMultiMessage();
            final ImageObject imageObject = new ImageObject();
            final TextObject textObject = new TextObject();
            if (content instanceof ContentInfo) {
                
                // Same three-part SHARE_DESCRIPTION text used by the SMS and direct-share paths.
                textObject.text = String.format(SHARE_DESCRIPTION, ((ContentInfo) content)
                        .getContentName(), LESSON_URL_PREFIX + ((ContentInfo) content).getContentId(),
                        DOWNLOAD_URL);
                // The big logo is loaded here, and the decoded Bitmap itself goes into the message
                // rather than a file path.
                CMImageLoadUtil.loadImage(((ContentInfo) content).getBigLogoUrl(), new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (!mProgressDialog.isShowing()) {
                                        mProgressDialog.show();
                                    }
                                }
                            });
                        }
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    UIUtils.showShortToast(R.string.load_fail);
                                }
                            });  
                        }
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
                            // The request is assembled only now, so a failed or cancelled load
                            // sends nothing to Weibo.
                            imageObject.setImageObject(loadedImage);
                            weibo.mediaObject = imageObject;
                            weibo.textObject = textObject;
                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            request.multiMessage = weibo;
                            // The transaction id is the current time in milliseconds as a string,
                            // e.g. 123456 becomes "123456".
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            weiboShareAPI.sendRequest(activity, request);    
                        }
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    UIUtils.showShortToast(R.string.load_fail);
                                }
                            });
                            
                        }
                    }
                });

            } else if (content instanceof HtmlTitleUrl) {
                // HTML pages are sent at once with the bundled launcher icon as the image. No
                // download is made, so no dialog is needed.
                textObject.text = "#和学堂·青春版#。" + ((HtmlTitleUrl) content).getUrl();
                imageObject.setImageObject(BitmapFactory.decodeResource(
                        activity.getResources(), R.drawable.ic_migu_launcher));
                weibo.mediaObject = imageObject;
                weibo.textObject = textObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.multiMessage = weibo;
                request.transaction = String.valueOf(System.currentTimeMillis());
                weiboShareAPI.sendRequest(activity, request);
            } else if (content instanceof Topic) {
                // A Topic is shared as its bare URL, with the same bundled icon.
                textObject.text =  SHARE_TOPIC + ((Topic) content).getId();
                imageObject.setImageObject(BitmapFactory.decodeResource(
                        activity.getResources(), R.drawable.ic_migu_launcher));
                weibo.mediaObject = imageObject;
                weibo.textObject = textObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.multiMessage = weibo;
                request.transaction = String.valueOf(System.currentTimeMillis());
                weiboShareAPI.sendRequest(activity, request);
            } else if (content instanceof UserActivityInfo) {
                // The fixed promotional text is joined directly to SHARE_SIGN_ACTIVITY, with no
                // space between them.
                textObject.text = "签到送好礼，奖品赢不停！和学堂签到活动开始啦~" + SHARE_SIGN_ACTIVITY;
                imageObject.setImageObject(BitmapFactory.decodeResource(
                        activity.getResources(), R.drawable.ic_migu_launcher));
                weibo.mediaObject = imageObject;
                weibo.textObject = textObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.multiMessage = weibo;
                request.transaction = String.valueOf(System.currentTimeMillis());
                weiboShareAPI.sendRequest(activity, request);
            }
        } else {
            UIUtils.showShortToast(R.string.weibo_not_install_or_support);
        }

    }

    //分享到微信
    public void shareWX(final int scene) {

        // Created with the application context from CMLearningApplication rather than the
        // activity, then registered under the same id.
        final IWXAPI api = WXAPIFactory.createWXAPI(CMLearningApplication.getContext(), "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            // One request and one webpage object per call, final so the listeners and worker
            // thread below can fill them in later.
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            final WXWebpageObject webpage = new WXWebpageObject();
            if (content instanceof ContentInfo) {
                webpage.webpageUrl = LESSON_URL_PREFIX + ((ContentInfo) content).getContentId();
                final WXMediaMessage msg = new WXMediaMessage();
                // The title depends on the scene: timeline gets "和学堂 - " before the name, a chat
                // gets the bare name. Any other scene leaves the title unset.
                if (scene == SendMessageToWX.Req.WXSceneTimeline) {
                    msg.title = "和学堂 - " + ((ContentInfo) content).getContentName();
                } else if (scene == SendMessageToWX.Req.WXSceneSession) {
                    msg.title = ((ContentInfo) content).getContentName();
                }
                msg.description = ((ContentInfo) content).getDescription();
                // The small logo becomes the thumbnail. ImageUtils.resizeWXShareThumb turns the
                // loaded Bitmap into the thumbData bytes.
                CMImageLoadUtil.loadImage(((ContentInfo) content).getSmallLogoUrl(), new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (!mProgressDialog.isShowing()) {
                                        mProgressDialog.show();
                                    }
                                }
                            });
                        }
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    UIUtils.showShortToast(R.string.load_fail);
                                }
                            });
                        }
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });
                            msg.thumbData = ImageUtils.resizeWXShareThumb(loadedImage);
                            // The transaction id starts with "timeline" whatever the scene, e.g.
                            // "timeline123456".
                            req.transaction = "timeline" + System.currentTimeMillis();
                            msg.mediaObject = webpage;
                            req.message = msg;
                            req.scene = scene;
                            api.sendReq(req);
                        }
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (AbstractActivity.checkState(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    UIUtils.showShortToast(R.string.load_fail);
                                }
                            });
                        }
                    }
                });
            } else if (content instanceof HtmlTitleUrl) {
                // The dialog is shown before the worker starts and is dismissed by a load callback
                // or by the no-image path.
                mProgressDialog.show();
                // Fields are read and the load is started off the UI thread. Any exception thrown
                // inside run() is caught and printed, and no request is sent.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final String url = ((HtmlTitleUrl) content).getUrl();
                            final String title = ((HtmlTitleUrl) content).getTitle();
                            final String des = ((HtmlTitleUrl) content).getDes();
                            String imgUrl = ((HtmlTitleUrl) content).getImgUrl();
                            // With an image URL, the send waits for the load. Without one, it is
                            // sent at once with the bundled icon.
                            if(!TextUtils.isEmpty(imgUrl)){
                                CMImageLoadUtil.loadImage(imgUrl, new ImageLoadingListener() {
                                    
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }
                                    
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        if (AbstractActivity.checkState(activity)) {
                                            activity.runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    if (mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                    UIUtils.showShortToast(R.string.load_fail);
                                                }
                                            });
                                        }
                                    }
                                    
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (AbstractActivity.checkState(activity)) {
                                            activity.runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    if (mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                }
                                            });
                                            // The page URL is set only after the image arrives, so
                                            // a failed load leaves the request unsent.
                                            webpage.webpageUrl = url;
                                            final WXMediaMessage msg = new WXMediaMessage();
                                            msg.title = title;
                                            if (((HtmlTitleUrl) content).getDes().length() > 0)
                                            {
                                                msg.description = ((HtmlTitleUrl) content).getDes();
                                            }
                                            else
                                            {
                                                msg.description = TextUtils.isEmpty(des) ? URI.create(url).getHost() : des;
                                            }
                                            msg.thumbData = ImageUtils.resizeWXShareThumb(loadedImage);
                                            req.transaction = "timeline" + System.currentTimeMillis();
                                            msg.mediaObject = webpage;
                                            req.message = msg;
                                            req.scene = scene;
                                            api.sendReq(req);                            
                                        }
                                    }
                                    
                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        if (AbstractActivity.checkState(activity)) {
                                            activity.runOnUiThread(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    if (mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                    UIUtils.showShortToast(R.string.load_fail);
                                                }
                                            });
                                        }
                                    }
                                });

                            }else{
                                // No image URL, so the activity is checked once, the dialog is
                                // dismissed on the UI thread, and the request is built right away
                                // on this worker thread.
                                if (AbstractActivity.checkState(activity)) {
                                    activity.runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                        }
                                    });
                                    
                                    webpage.webpageUrl = url;
                                    final WXMediaMessage msg = new WXMediaMessage();
                                    msg.title = title;
                                    if (((HtmlTitleUrl) content).getDes().length() > 0)
                                    {
                                        msg.description = ((HtmlTitleUrl) content).getDes();
                                    }
                                    else
                                    {
                                        // URI.create throws IllegalArgumentException for a
                                        // malformed URL. Here it falls into the catch below, and
                                        // nothing is sent.
                                        msg.description = TextUtils.isEmpty(des) ? URI.create(url).getHost() : des;
                                    }
                                    // The launcher icon is decoded from resources so the message
                                    // still carries a thumbnail.
                                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
                                            R.drawable.ic_migu_launcher);
                                    msg.thumbData = ImageUtils.resizeWXShareThumb(thumb);  
                                    req.transaction = "timeline" + System.currentTimeMillis();
                                    msg.mediaObject = webpage;
                                    req.message = msg;
                                    req.scene = scene;
                                    api.sendReq(req);                                
                                }
                            }
                            

                        }
                        catch (Exception e)
                        {
                            // Failures are only logged. The dialog has already been dismissed on
                            // the no-image path before any send step can fail.
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else if (content instanceof Topic) {
                // The Topic branch runs synchronously on the caller's thread and does not use the
                // dialog.
                webpage.webpageUrl = SHARE_TOPIC + ((Topic) content).getId();
                final WXMediaMessage msg = new WXMediaMessage();
                msg.title = ((Topic) content).getTitle();
                String desc = ((Topic) content).getContent();
                // Jsoup parses the content as HTML and keeps only the body text, which is cut to
                // 30 UTF-16 units. For example, "<p>Hello <b>world</b></p>" becomes "Hello world",
                // and a 45-character text keeps characters 0 to 29.
                Document doc = Jsoup.parse(desc);
                desc = doc.body().text();
                if (desc.length() > 30) {
                    desc = desc.substring(0, 30);
                }
                msg.description = desc;

                // Only the first picture can become the thumbnail, and only if it is already in
                // the disk cache. Nothing is downloaded here.
                List<Pic> pictures = ((Topic) content).getPicList();
    
                if (pictures != null && pictures.size() > 0) {
                    Pic pic = pictures.get(0);
                    ImageRequest request = ImageRequest.fromUri(Uri
                            .parse(pic.getUrl()));
                    // The encoded cache key is derived from an ImageRequest for the picture URI,
                    // so it finds images cached under that URI's default key.
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                            .getEncodedCacheKey(request, activity);
                    // ImageUtils.getCachedImageOnDisk returns a File or null. A null result sends
                    // the message without thumbData.
                    File file = ImageUtils.getCachedImageOnDisk(cacheKey);
                    if (file != null) {
                        msg.thumbData = ImageUtils.resizeWXShareThumb(file);
                        req.transaction = "timeline" + System.currentTimeMillis();
                        msg.mediaObject = webpage;
                        req.message = msg;
                        req.scene = scene;
                        api.sendReq(req);
                    } else {
                        req.transaction = "timeline" + System.currentTimeMillis();
                        msg.mediaObject = webpage;
                        req.message = msg;
                        req.scene = scene;
                        api.sendReq(req);
                    }
                } else {
                    req.transaction = "timeline" + System.currentTimeMillis();
                    msg.mediaObject = webpage;
                    req.message = msg;
                    req.scene = scene;
                    api.sendReq(req);
                }
            } else if (content instanceof UserActivityInfo) {
                // Appending an empty string leaves the same URL. The title is the activity name,
                // the description is fixed, and there is no thumbnail.
                webpage.webpageUrl = SHARE_SIGN_ACTIVITY + "";
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = ((UserActivityInfo) content).getActivityName();
                msg.description = "签到送好礼，奖品赢不停！和学堂签到活动开始啦~";
                req.transaction = "timeline" + System.currentTimeMillis();
                msg.mediaObject = webpage;
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        } else {
            // WeChat is missing or does not support the API, so only a toast is shown.
            UIUtils.showShortToast(R.string.wx_not_install_or_support);
        }
    }

    //发送到短信
    public void shareSms() {
        // "smsto:" with no number opens the SMS composer with no recipient. The text is passed in
        // the "sms_body" extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                smsToUri);

        // Uses the same SHARE_DESCRIPTION text as the other ContentInfo paths.
        if (content instanceof ContentInfo) {
            String shareMsgStr = String.format(SHARE_DESCRIPTION, ((ContentInfo) content)
                    .getContentName(), LESSON_URL_PREFIX + ((ContentInfo) content).getContentId(),
                    DOWNLOAD_URL);
            intent.putExtra("sms_body", shareMsgStr);
        } else if (content instanceof HtmlTitleUrl) {
        	// Inside a topic detail screen, the HTML item uses the topic invitation wording with
        	// its title in 《》. Elsewhere it gets the hashtag prefix plus URL.
        	if (activity instanceof TopicDetailActivity) {
        		//如果是话题详情页，链接形式进行特殊处理
        		intent.putExtra("sms_body", "我在#和学堂#发现了一个超精彩的话题，快来围观吧~ "
        		        + "《" + ((HtmlTitleUrl) content).getTitle() + "》" + ((HtmlTitleUrl) content).getUrl());
        	} else {
                intent.putExtra("sms_body", "#和学堂·青春版#。" + ((HtmlTitleUrl) content).getUrl());
        	}
        } else if (content instanceof Topic) {
            intent.putExtra("sms_body", "我在#和学堂#发现了一个超精彩的话题，快来围观吧~ 《" + ((Topic) content).getTitle() + "》" + SHARE_TOPIC + ((Topic) content).getId());
        } else if (content instanceof UserActivityInfo) {
            intent.putExtra("sms_body", "签到送好礼，奖品赢不停！和学堂签到活动开始啦~ 《" + ((UserActivityInfo) content).getActivityName() + "》" + SHARE_SIGN_ACTIVITY);
        }

        // The intent starts even when no body was set. With no SMS app, startActivity throws
        // ActivityNotFoundException, which onClick catches and reports with a toast.
        activity.startActivity(intent);
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 1f is opaque, 0.5f half transparent. The
        // popup has its own window and is not dimmed.
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 系统分享
     * imgPath可以为 null 纯文本分享
     * msgTitle 邮件标题
     */
    public void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
            String imgPath)
    {
        // Builds a plain ACTION_SEND intent. It starts no chooser, so the platform decides how to
        // resolve it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Text only by default; the type changes only when a real image file is attached.
        intent.setType("text/plain"); // 纯文本
        // An image is attached only when the path is non-empty and names an existing regular file.
        // Any other path leaves the intent as text only.
        if (!TextUtils.isEmpty(imgPath)) {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg;text/plain");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        // msgTitle goes in as EXTRA_SUBJECT even when empty, as it is on every internal call.
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context as well as from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 分享方式监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {

        // SMS works without a network. Weibo and WeChat require one. Each dispatched share
        // dismisses the popup; when offline, the popup stays open and a long toast is shown.
        @Override
        public void onClick(View v)
        {
            // Network state is read once before branching, including for SMS, where it is not
            // used.
            boolean isNetworkAvaliable = NetworkUtil.isNetworkAvailable();
            if (v == btnSms) {
                try {
                    // If no SMS handler exists, the exception is turned into a toast instead of
                    // propagating out of the click.
                    shareSms();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtils.showShortToast("该设备不支持短信功能");
                }
                // Dismissed whether or not the SMS intent could be started.
                dismiss();
            } else if (isNetworkAvaliable) {
                if (v == btnWeibo) {
                    shareWeibo();
                    dismiss();
                } else if (v == btnSession) { //发给微信好友
                    // Friend chat scene; the ContentInfo title then has no "和学堂 - " prefix.
                    shareWX(SendMessageToWX.Req.WXSceneSession);
                    dismiss();
                } else if (v == btnTimeline) { //分享到微信朋友圈
                    // Timeline scene; the ContentInfo title gets the "和学堂 - " prefix.
                    shareWX(SendMessageToWX.Req.WXSceneTimeline);
                    dismiss();
                }
            } else {
            	UIUtils.showLongToast(R.string.network_exception);
            }
        }
    };

}
