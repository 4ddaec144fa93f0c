/*
 * Tracks how far and in which direction a ListView scrolls by comparing the first visible child's
 * index, top and height against the values kept from the previous onScroll call. Each call passes
 * the pixel change, a running total and whether whole rows were passed over to the registered
 * listener, and reports whether the list has scrolled past its header views. An optional extra
 * OnScrollListener receives every event first, since the observer takes over the list's single
 * scroll listener slot.
 */
package com.obletec.cmlearning.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView 上下滚动方向辅助类
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener extraOnScrollListener;

    /**
     * 滑动方向监听接口
     */
    public interface OnListViewScrollListener {
        /**
         * 每次滑动监听回调
         * 如果isScrollIdle=true 表示发生了中间的有变化过的项（可能是列表项过多，存在列表项被复用的情况）
         *
         * @param upOrDown     滑动变化差值
         * @param scrollX      累计滑动值
         * @param isScrollIdle 是否跨越了中间的列表项
         */
        public void onScrollUpDownChanged(int upOrDown, int scrollX, boolean isScrollIdle);

        /**
         * 当滚动停止时的回调
         */
        public void onScrollIdle();

        /**
         * head view的监听方式
         */
        void onHeadViewShow(boolean show);
    }


    private OnListViewScrollListener listener;
    /**
     * State from the previous onScroll call; all start at 0, so the first call measures against
     * row 0 with a top of 0.
     */
    private int lastFirstVisibleItem;
    private int lastTop;
    private int lastHeight;
    /**
     * Sum of the reported changes; it decreases as the list content moves up.
     */
    private int scrollPosition;//累计滚动值

    public ListViewScrollObserver(ListView listView,
                                  AbsListView.OnScrollListener onScrollListener) {
        extraOnScrollListener = onScrollListener;
        listView.setOnScrollListener(this);
    }

    public ListViewScrollObserver(ListView listView) {
        listView.setOnScrollListener(this);
    }

    /**
     * 接口监听
     *
     * @param listener
     */
    public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
        this.listener = listener;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (extraOnScrollListener != null)
            extraOnScrollListener.onScrollStateChanged(view, scrollState);

        if (listener != null) {
            if (scrollState == SCROLL_STATE_IDLE) {
                listener.onScrollIdle();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (extraOnScrollListener != null)
            extraOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        View firstView = view.getChildAt(0);

        if (firstView == null) {
            return;
        }
        int top = firstView.getTop();
        int height = firstView.getHeight();
        // Number of rows passed over between two calls; their heights are estimated with the
        // current first row's height.
        int disFirstVisibleItem = 0;
        int lastFinalTop = 0;

        if (lastFirstVisibleItem == firstVisibleItem) {
            // Same first row: the change is how far its top moved, e.g. lastTop -10 and top -30
            // give 20.
            lastFinalTop = lastTop - top;
        } else if (firstVisibleItem > lastFirstVisibleItem) {//down
            disFirstVisibleItem = firstVisibleItem - lastFirstVisibleItem - 1;
            // Moving forward: the rest of the old first row plus skipped rows plus the part of the
            // new row already off screen. Example: lastHeight 100, lastTop -80, next row with top
            // -5 gives 100 - 80 + 0 + 5 = 25.
            lastFinalTop = lastHeight + lastTop + disFirstVisibleItem * height - top;
        } else {//up
            disFirstVisibleItem = lastFirstVisibleItem - firstVisibleItem - 1;
            // Moving back, the same sum comes out negative: old first row at top -10, new first
            // row with top -90 and height 100 gives -(-90 + 100) - 10 = -20.
            lastFinalTop = -(top + disFirstVisibleItem * height + height) + lastTop;
        }

        boolean scrollIdle = disFirstVisibleItem > 0;

        scrollPosition -= lastFinalTop;
        if (listener != null) {
            listener.onScrollUpDownChanged(-lastFinalTop, scrollPosition, scrollIdle);
            // True when the first visible position is at or past the header count, so every header
            // has scrolled off the top; the cast requires the view to be a ListView.
            if (firstVisibleItem >= ((ListView) view).getHeaderViewsCount()) {
                listener.onHeadViewShow(true);
            }else{
                listener.onHeadViewShow(false);
            }
        }


        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        lastHeight = firstView.getHeight();
    }
}
