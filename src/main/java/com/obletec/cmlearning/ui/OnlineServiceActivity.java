/*
 * Shows a service web page from Constants.SERVICE_URL in a CMWebView, with the page title in the
 * header and a progress bar while loading. The view reports title and progress back through its
 * ICMWebView callbacks, and pull-to-refresh reloads the page. Activity results are passed on to
 * the view, and the close button finishes the screen.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.constants.Constants;
import com.obletec.cmlearning.widget.CMWebView;

public class OnlineServiceActivity extends AbstractActivity implements View.OnClickListener {
    ImageButton mBtnClose;
    /**
     * title
     */
    private TextView mTvTitle;
    private SwipeRefreshLayout mSwipyRefreshLayout;
    private CMWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_service);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnClose = (ImageButton) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);

        webView = (CMWebView) findViewById(R.id.webview);
        webView.setContext(mContext, findViewById(R.id.root));
        mSwipyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // The refresh spinner is cleared at once; reload progress then shows through the progress
        // bar fed by onReceiveProgress instead.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipyRefreshLayout.setRefreshing(false);
                webView.reload();
            }
        });
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progress_bar);
        webView.setICMWebView(new CMWebView.ICMWebView() {
            @Override
            public void onReceiveTitle(String title) {
                mTvTitle.setText(title);
            }

            // Option-menu requests from the page are ignored on this screen.
            @Override
            public void onHideOptionMenu() {
            }

            @Override
            public void onReceiveProgress(int progress) {
                // At 100 the bar hides and pull-to-refresh is turned off; nothing in this class
                // turns it back on, so a reload started before then sets up the only refresh.
                if (progress == 100) {
                    pb.setVisibility(View.GONE);
                    mSwipyRefreshLayout.setEnabled(false);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                }
            }
        });
        webView.loadUrl(Constants.SERVICE_URL);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnClose) {
            finish();
        }
    }

    /**
     * Plain launcher with no extras; the page address always comes from Constants.SERVICE_URL.
     */
    public static void showActivity(Activity mContext) {
        Intent intent = new Intent(mContext, OnlineServiceActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view is only assigned in onCreate, hence the null check before forwarding the
        // result.
        if (null != webView) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
