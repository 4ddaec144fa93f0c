/*
 * Shows a BBC lesson as locally built HTML in a CMWebView. The activity is started with a
 * ContentInfo extra and first asks the server for that content's navigation entries. It then
 * requests the play data of the first entry's lesson and wraps the returned HTML with styling and
 * top and bottom banner images. The result is loaded as a string and kept in mContent, so the back
 * button can reload it after the user follows links inside the page. A progress dialog covers the
 * load and is dismissed when the page is shown or when the navigation request ends empty, with an
 * error or with a failure.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * bbc详情
 */
public class BBCLessonActivity extends AbstractActivity {

    /**
     * Read from the intent by initExtra; initData dereferences it without a null check.
     */
    private ContentInfo mContentInfo;
    private CMWebView mCMWebView;
    /**
     * Built HTML of the lesson; set in a network callback and null until the lesson has loaded.
     */
    private String mContent;

    /**
     * Launcher. Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
     * context that is not an Activity, so the flag is added only in that case.
     */
    public static void showBBCLessonDetailActivity(Context context, ContentInfo contentInfo) {
        Intent intent = new Intent(context, BBCLessonActivity.class);
        intent.putExtra(ContentInfo.class.getSimpleName(), contentInfo);
        if (!(context instanceof Activity || context instanceof FragmentActivity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbc_lesson);
        // initExtra and initUI must come before initData, which reads mContentInfo and whose
        // callbacks use mCMWebView.
        initExtra();
        initUI();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initExtra() {
        mContentInfo = (ContentInfo) getIntent().getSerializableExtra(ContentInfo.class.getSimpleName());
    }

    private void initUI() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCMWebView = (CMWebView) findViewById(R.id.web_view);
        mCMWebView.setContext(mContext, findViewById(R.id.root));
        mCMWebView.hideLoadingView();
    }

    private void initData() {
        showProgressDialog("加载中...");
        // Only the first navigation entry's lesson is loaded. An empty or null list returns early
        // after dismissing the progress dialog.
        CMRequestManager.getContentNavigation(mContentInfo.getContentId(), new CMRequestManager.ContentNavigationCallback() {
            @Override
            public void onResult(List<ContentNavInfo> contentNavInfoList) {
                if (contentNavInfoList == null || contentNavInfoList.isEmpty()) {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    return;
                }

                // Only the first navigation entry is used; any further entries are ignored.
                CMRequestManager.getLessonPlay(contentNavInfoList.get(0).getLessonInfo().getLessonId(), new CMCallback() {
                    @Override
                    public void onResponse(String strResult) {
                        LMSUrlInfo lmsUrlInfo = GsonUtil.fromJson(strResult, new TypeToken<LMSUrlInfo>() {
                        }.getType());
                        // A result that is not OK shows the server message and closes the activity
                        // without showing a page.
                        if (!lmsUrlInfo.getResultInfo().isResultOK()) {
                            UIUtils.showLongToast(lmsUrlInfo.getResultInfo().getResultMsg());
                            finish();
                        } else {
                            Document document = Jsoup.parseBodyFragment(lmsUrlInfo.getContent());
                            document.head().append("<style>img{max-width:100%;} p{word-wrap:break-word;}</style>");
                            document.body().prepend("<img src=\"file:///android_res/drawable/ic_bbc_lesson_top\"/>");
                            document.body().append("<img src=\"file:///android_res/drawable/ic_bbc_lesson_bottom\"/>");

                            mContent = document.html();
                            runOnUiThreadWithStateCheck(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.tv_title)).setText("BBC");
                                    // A null base URL and null history URL are used, so the page
                                    // is loaded from the string alone.
                                    mCMWebView.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                UIUtils.showShortToast(resultInfo.getResultMsg());
            }

            @Override
            public void onFailure(Request request, IOException throwable) {
                super.onFailure(request, throwable);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after super.onDestroy to release it along with the activity.
        mCMWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Does not step back through history. Instead it reloads the original lesson HTML, and
        // when that load reaches 100 percent it clears the history so canGoBack becomes false and
        // the next back press leaves through super. The listener then removes itself, so later
        // loads do not clear history again.
        if (mCMWebView.canGoBack()) {
            mCMWebView.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null);

            mCMWebView.setICMWebView(new CMWebView.ICMWebView() {
                @Override
                public void onReceiveTitle(String title) {

                }

                @Override
                public void onReceiveProgress(int progress) {
                    if(progress == 100){
                        mCMWebView.clearHistory();
                        mCMWebView.setICMWebView(null);
                    }
                }

                @Override
                public void onHideOptionMenu() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
