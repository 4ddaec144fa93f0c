/*
 * Shows the lesson home page in a web view for one of five categories, chosen from a stored
 * preference. onViewCreated loads the id and name arrays first, binds the views second and
 * resolves the URL last, since that step reads both. The title opens a category popup, the home
 * button returns to the first category, and the search and capture buttons open search and a
 * barcode scan. Pull to refresh and the popup callbacks reload the page, and mUrl keeps the
 * address that refresh reloads.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;
import com.obletec.cmlearning.widget.CMWebView;
import com.google.zxing.integration.android.IntentIntegrator;

public class ChosenLessonFragment extends AbstractFragment {
    public static final String TAG = ChosenLessonFragment.class.getSimpleName();

    /**
     * Each page has a release and a debug address; the constants below pick one per category.
     */
    public static final String RELEASE_SYNTHETIC_URL = "http://m.lessons.example/client/p/hp_a.jsp";
    public static final String DEBUG_SYNTHETIC_URL = "http://203.0.113.182:9100/client/p/test_ios.jsp";
    public static final String RELEASE_ENGLISH_URL = "http://m.lessons.example/client/p/channel_yy_new_a.jsp";
    public static final String DEBUG_ENGLISH_URL = "http://203.0.113.182:9100/client/p/test_yywy.jsp";
    public static final String RELEASE_SCHOOL_URL = "http://m.lessons.example/client/p/channel_mp_a.jsp";
    public static final String DEBUG_SCHOOL_URL = "http://203.0.113.182:9100/client/p/test_zxx.jsp";
    public static final String RELEASE_CAREER_URL = "http://m.lessons.example/client/p/channel_zyts_a.jsp";
    public static final String DEBUG_CAREER_URL = "http://203.0.113.182:9100/client/p/test_zyjy.jsp";
    public static final String RELEASE_KID_URL = "http://m.lessons.example/client/p/channel_ce1an.jsp";
    public static final String DEBUG_KID_URL = "http://203.0.113.182:9100/client/p/test_yejy.jsp";

    /**
     * Resolved when the class is initialized, from CMRequestManager.DEBUG.
     */
    public static final String SYNTHETIC_URL = CMRequestManager.DEBUG ? DEBUG_SYNTHETIC_URL
            : RELEASE_SYNTHETIC_URL;
    public static final String ENGLISH_URL = CMRequestManager.DEBUG ? DEBUG_ENGLISH_URL
            : RELEASE_ENGLISH_URL;
    public static final String SCHOOL_URL = CMRequestManager.DEBUG ? DEBUG_SCHOOL_URL
            : RELEASE_SCHOOL_URL;
    public static final String CAREER_URL = CMRequestManager.DEBUG ? DEBUG_CAREER_URL
            : RELEASE_CAREER_URL;
    public static final String KID_URL = CMRequestManager.DEBUG ? DEBUG_KID_URL : RELEASE_KID_URL;

    private ImageButton mIbtnSearch;
    private ImageButton mIbtnHome;
    private CMWebView mWebView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private Button mBtnCapture;
    /**
     * Address of the page on show, reused by pull to refresh.
     */
    private String mUrl;
    private TextView mTvTitle;
    /**
     * Parallel arrays read from resources: index 0 is the synthetic page, then English, school,
     * career and kid, in the same order as the URLs chosen in initURL and the popup callbacks.
     */
    private String[] mCategoryId;
    private String[] mCategoryName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_chosen_lesson, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCategory();
        initUI(view);
        initURL();
    }

    /**
     * Maps the stored category id to its URL, title and home-button state, then loads the page and
     * may show the first-run hint; the first category hides the home button since home already
     * leads there.
     */
    private void initURL() {
        String categoryId = CMPreferenceManager.getInstance().getLessonCategory();
        if (!TextUtils.isEmpty(categoryId)) {
            if (categoryId.equals(mCategoryId[0])) {
                mUrl = SYNTHETIC_URL;
                mTvTitle.setText(mCategoryName[0]);
                mIbtnHome.setVisibility(View.GONE);
            } else if (categoryId.equals(mCategoryId[1])) {
                mUrl = ENGLISH_URL;
                mTvTitle.setText(mCategoryName[1]);
                mIbtnHome.setVisibility(View.VISIBLE);
            } else if (categoryId.equals(mCategoryId[2])) {
                mUrl = SCHOOL_URL;
                mTvTitle.setText(mCategoryName[2]);
                mIbtnHome.setVisibility(View.VISIBLE);
            } else if (categoryId.equals(mCategoryId[3])) {
                mUrl = CAREER_URL;
                mTvTitle.setText(mCategoryName[3]);
                mIbtnHome.setVisibility(View.VISIBLE);
            } else if (categoryId.equals(mCategoryId[4])) {
                mUrl = KID_URL;
                mTvTitle.setText(mCategoryName[4]);
                mIbtnHome.setVisibility(View.VISIBLE);
            }
            mWebView.loadUrl(mUrl);
            ChosenHintActivity.showChosenHintActivity(getActivity());
        } else {
            // With no stored category, stores the first id and calls itself again, and that call
            // then takes the branch above.
            CMPreferenceManager.getInstance().setLessonCategory(mCategoryId[0]);
            initURL();
        }
    }

    private void initCategory() {
        // The id set depends on the stored debug-platform flag, separate from the DEBUG flag that
        // picks URLs; both id sets share one name array.
        if (CMPreferenceManager.getInstance().getDebugPlatform()) {
            mCategoryId = getResources().getStringArray(R.array.debug_lesson_category_id);
        } else {
            mCategoryId = getResources().getStringArray(R.array.release_lesson_category_id);
        }

        mCategoryName = getResources().getStringArray(R.array.lesson_category_name);
    }

    private void initUI(View view) {
        mIbtnSearch = (ImageButton) view.findViewById(R.id.ibtn_search);
        mIbtnSearch.setOnClickListener(mOnClickListener);

        mIbtnHome = (ImageButton) view.findViewById(R.id.ibtn_home);
        mIbtnHome.setOnClickListener(mOnClickListener);

        mBtnCapture = (Button) view.findViewById(R.id.btn_capture);
        mBtnCapture.setOnClickListener(mOnClickListener);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page and stops the spinner at once rather than when the load
                // finishes.
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(mUrl);
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        mWebView = (CMWebView) view.findViewById(R.id.webview);
        // Hands the refresh layout to the web view and has it open links in a new activity.
        mWebView.setSwipyRefreshLayout(mSwipyRefreshLayout);
        mWebView.setOpenInNewActivity(true);

        mWebView.setICMWebView(new CMWebView.ICMWebView() {
            @Override
            public void onReceiveTitle(String title) {
            }

            @Override
            public void onReceiveProgress(int progress) {
                // At 100 the bar is hidden; any lower value shows it and sets its progress, so
                // each new load brings it back.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onHideOptionMenu() {
            }
        });

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setOnClickListener(mOnClickListener);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnSearch) {
                LessonSearchActivity.showLessonSearchActivity(getActivity());
            } else if (v == mTvTitle) {
                showChooseCategory();
            } else if (v == mIbtnHome) {
                // Home stores the first category, clears the web view's history before loading
                // that page, and hides itself.
                CMPreferenceManager.getInstance().setLessonCategory(mCategoryId[0]);
                mUrl = SYNTHETIC_URL;
                mWebView.clearHistory();
                mWebView.loadUrl(mUrl);
                mTvTitle.setText(mCategoryName[0]);
                mIbtnHome.setVisibility(View.GONE);
            } else if (v == mBtnCapture) {
                // Starts a ZXing scan with BarcodeCaptureActivity as the capture screen and
                // rotation allowed.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setCaptureActivity(BarcodeCaptureActivity.class);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
        }
    };

    private void showChooseCategory() {
        // Passes the stored id as the current choice; each callback loads its category's page with
        // history cleared and sets the title and home button, but none of them writes the
        // preference here.
        ChooseCategoryPopupWindow.showChooseCategory(getActivity(), mTvTitle,
                CMPreferenceManager.getInstance().getLessonCategory(),
                new ChooseCategoryPopupWindow.IChooseCategory() {
                    @Override
                    public void onChooseSynthetic() {
                        mUrl = SYNTHETIC_URL;
                        mWebView.clearHistory();
                        mWebView.loadUrl(mUrl);
                        mTvTitle.setText(mCategoryName[0]);
                        mIbtnHome.setVisibility(View.GONE);
                    }

                    @Override
                    public void onChooseEnglish() {
                        mUrl = ENGLISH_URL;
                        mWebView.clearHistory();
                        mWebView.loadUrl(mUrl);
                        mTvTitle.setText(mCategoryName[1]);
                        mIbtnHome.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onChooseSchool() {
                        mUrl = SCHOOL_URL;
                        mWebView.clearHistory();
                        mWebView.loadUrl(mUrl);
                        mTvTitle.setText(mCategoryName[2]);
                        mIbtnHome.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onChooseCareer() {
                        mUrl = CAREER_URL;
                        mWebView.clearHistory();
                        mWebView.loadUrl(mUrl);
                        mTvTitle.setText(mCategoryName[3]);
                        mIbtnHome.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onChooseKid() {
                        mUrl = KID_URL;
                        mWebView.clearHistory();
                        mWebView.loadUrl(mUrl);
                        mTvTitle.setText(mCategoryName[4]);
                        mIbtnHome.setVisibility(View.VISIBLE);
                    }
                }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 10000 and RESULT_OK rereads the stored category through
        // initURL, reloading the page and possibly showing the hint.
        if (requestCode == 10000
                && resultCode == Activity.RESULT_OK) {
            initURL();
        }
    }
}
