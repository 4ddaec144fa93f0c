/*
 * Makes the pull-to-refresh base concrete over a plain ListView. The base's footer becomes a list
 * footer, and the list's scroll callbacks start a load-more when scrolling stops at the end of the
 * list.
 */
package com.cmcc.migupaysdk.customview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A list that refreshes when pulled down and loads its next page when scrolled to its end. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added here rather than in the base, because only here is the view known to
        // be a ListView. Passing false makes the footer unselectable.
        getRefreshableView().addFooterView(footer, null, false);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // Ready when the list has no children, or when position 0 is visible and its top sits at
        // or below the top padding, meaning the list is not scrolled into its first row.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position visible. Because getCount
        // includes the footer, seeing the footer is what triggers the load. Setting loading first
        // blocks repeat calls until onPullUpRefreshComplete.
        if (scrollLoadEnabled && hasMoreData && !loading && listener != null
                && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            loading = true;
            footer.setState(FooterLoadingLayout.LOADING);
            listener.onPullUpToRefresh(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
