/*
 * The state is two flags. loading is set when a request starts and cleared by onLoadMoreComplete.
 * loadAll is set by onLoadAll. onScroll asks for a page only when neither is set, and showFooter
 * picks the footer's look from the same two flags. The screen must call onLoadMoreComplete after
 * each page arrives, or no further page is ever asked for.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when its last row comes into
 * view. The footer shows "loading" while a page is on its way and "all loaded" at the end. The
 * screen reports the state: onLoadMoreStart / onLoadMoreComplete around a request, and
 * onLoadAll(true) when nothing more is left (onLoadAll(false) allows loading again).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a page is requested until onLoadMoreComplete. It stops onScroll from
     * asking twice.
     */
    private boolean loading;
    /**
     * While true, no page is requested, whether or not a load is in progress.
     */
    private boolean loadAll;
    private View footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // 10 dp converted to pixels.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        layout.addView(footerProgress);
        layout.addView(footerText);
        footer = layout;
        // Not selectable, so a tap on it never reaches the screen's item click handler.
        addFooterView(footer, null, false);
        // Starts hidden but stays in the list as a footer, so it always counts in
        // getFooterViewsCount.
        footer.setVisibility(GONE);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreStart() {
        loading = true;
        showFooter();
    }

    public void onLoadMoreComplete() {
        loading = false;
        showFooter();
    }

    /** Also called from a request's thread (LessonSearchActivity): the footer changes on the UI thread. */
    public void onLoadAll(boolean all) {
        loadAll = all;
        // The footer's views may only change on the main thread, so a call from another thread
        // posts the update.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showFooter();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showFooter();
                }
            });
        }
    }

    private void showFooter() {
        // loadAll wins over loading, so "all loaded" shows even if a request was still marked as
        // running.
        if (loadAll) {
            footer.setVisibility(VISIBLE);
            footerProgress.setVisibility(GONE);
            footerText.setText(R.string.load_more_all);
        } else if (loading) {
            footer.setVisibility(VISIBLE);
            footerProgress.setVisibility(VISIBLE);
            footerText.setText(R.string.load_more_loading);
        } else {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Data rows only, without header and footer positions, so a list with no data never
        // triggers a load.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // The counts include header and footer positions, so this holds once the last position is
        // on screen. Example: 20 rows plus a footer make 21 positions, and first 15 plus 6 visible
        // reaches 21.
        if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !loading && !loadAll && onLoadMoreListener != null) {
            // loading is set before the listener runs, so further onScroll calls during the same
            // fling do nothing.
            onLoadMoreStart();
            onLoadMoreListener.onLoadMore();
        }
    }
}
