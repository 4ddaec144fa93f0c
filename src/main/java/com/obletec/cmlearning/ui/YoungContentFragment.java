/*
 * Shows one of two fixed web pages, chosen by the TYPE argument, in a CMWebView with a title, a
 * search button, a progress bar and pull-to-refresh. initUI wires the views and callbacks first,
 * then initData loads the page, so the web view and its progress callback exist before any URL is
 * loaded.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;
import com.obletec.cmlearning.widget.CMWebView;

public class YoungContentFragment extends AbstractFragment {

    public static final String TAG = YoungContentFragment.class.getSimpleName();

    /**
     * The page loaded for TYPE_CHOSEN; CATEGORY_URL is loaded for TYPE_CATEGORY.
     */
    public final String CHOSEN_URL = "http://m.learning.example/client/p/a_young_new.jsp";
    public final String CATEGORY_URL = "http://m.learning.example/client/p/a_zt_kcfl.jsp";

    public static final String TYPE = "type";
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_CHOSEN = "chosen";

    TextView mTvTitle;
    CMWebView mCMWebView;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipyRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_young_content, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view together with the fragment so it does not outlive it.
        mCMWebView.destroy();
    }

    private void initUI(View view) {

        view.findViewById(R.id.ibtn_search)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LessonSearchActivity.showLessonSearchActivity(getActivity());
                    }
                });

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        mSwipyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);

        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once, and reload progress is shown by the
                // progress bar instead.
                mSwipyRefreshLayout.setRefreshing(false);
                mCMWebView.reload();
            }
        });

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mCMWebView = (CMWebView) view.findViewById(R.id.webview);
        mCMWebView.setSwipyRefreshLayout(mSwipyRefreshLayout);
        mCMWebView.setOpenInNewActivity(true);
        mCMWebView.setICMWebView(new CMWebView.ICMWebView() {
            @Override
            public void onReceiveTitle(String title) {
            }

            @Override
            public void onReceiveProgress(int newProgress) {
                // At 100 the page is done and the bar hides. Any lower value shows it again, so a
                // reload brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onHideOptionMenu() {

            }
        });
    }

    private void initData() {

        // Any other TYPE, or none, loads no page and leaves the title as the layout set it.
        if (TYPE_CATEGORY.equals(getArguments().getString(TYPE))) {
            mCMWebView.loadUrl(CATEGORY_URL);
            mTvTitle.setText(R.string.category);
        } else if (TYPE_CHOSEN.equals(getArguments().getString(TYPE))) {
            mCMWebView.loadUrl(CHOSEN_URL);
            mTvTitle.setText(R.string.chosen_class);
        }
    }
}
