/*
 * A footer view with three states. Idle shows nothing, loading shows the progress bar and the hint
 * "正在加载..." (loading), and no-more-data shows the text given to setNoMoreDataText. Its views are
 * found by resource name through ResourceUtil.
 */
package com.cmcc.migupaysdk.customview.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import pay.core.ResourceUtil;

/** The end of a pull-to-refresh list (layout pull_to_load_footer): loading, or no more data. */
public class FooterLoadingLayout extends FrameLayout {
    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int NO_MORE_DATA = 2;

    private final TextView hintView;
    private final android.view.View progressBar;
    /**
     * Starts empty, so NO_MORE_DATA shows a blank hint until setNoMoreDataText is called. A later
     * call only takes effect at the next setState.
     */
    private String noMoreDataText = "";

    public FooterLoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "pull_to_load_footer"), this);
        hintView = (TextView) findViewById(ResourceUtil.getId(context, "pull_to_load_footer_hint_textview"));
        progressBar = findViewById(ResourceUtil.getId(context, "pull_to_load_footer_progressbar"));
        setState(IDLE);
    }

    public void setNoMoreDataText(String text) {
        noMoreDataText = text;
    }

    void setState(int state) {
        progressBar.setVisibility(state == LOADING ? VISIBLE : GONE);
        // IDLE and any unlisted state value both clear the hint, and every state except LOADING
        // hides the progress bar.
        hintView.setText(state == LOADING ? "正在加载..." : state == NO_MORE_DATA ? noMoreDataText : "");
    }
}
