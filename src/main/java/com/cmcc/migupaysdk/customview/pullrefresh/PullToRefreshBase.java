/*
 * A vertical layout that stacks a header above the content view supplied by the subclass.
 * Pull-down is detected in onInterceptTouchEvent and drawn in onTouchEvent, which resizes the
 * header and calls the listener on release. The shared loading flag blocks new pulls and new loads
 * until the owner calls onPullDownRefreshComplete or onPullUpRefreshComplete. The footer is only
 * created here; subclasses place it and start the load-more.
 */
package com.cmcc.migupaysdk.customview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pay.core.ResourceUtil;

/**
 * A view that refreshes when pulled down from its top (layout pull_to_refresh_header) and loads
 * more when scrolled to its end (layout pull_to_load_footer). The listener does the loading and
 * says when it is done.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final View header;
    private final TextView headerHint;
    private final View headerProgress;
    private final int threshold;
    private final T refreshableView;
    protected final FooterLoadingLayout footer;
    protected OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled;
    protected boolean scrollLoadEnabled;
    protected boolean hasMoreData = true;
    /**
     * Set when a refresh or a load starts and cleared only by the two complete methods. While it
     * is true, neither a pull-down nor a load-more can begin.
     */
    protected boolean loading;
    /**
     * Stays at -1 until the first ACTION_DOWN; every distance is measured from this value.
     */
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "pull_to_refresh_header"), this, false);
        headerHint = (TextView) header.findViewById(ResourceUtil.getId(context, "pull_to_refresh_header_hint_textview"));
        headerProgress = header.findViewById(ResourceUtil.getId(context, "pull_to_refresh_header_progressbar"));
        // The release point is 60dp in pixels; at density 2.0, for example, that is 120 px.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        footer = new FooterLoadingLayout(context);
        // The subclass override runs during this constructor, before the subclass's own
        // constructor body, so it must not rely on fields of the subclass.
        refreshableView = createRefreshableView(context);
        // The header starts with height 0, so it is hidden until pulled. With weight 1 the content
        // view takes all the remaining height.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the content is at its top, so that a pull down means refresh. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public FooterLoadingLayout getFooterLoadingLayout() {
        return footer;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // Moves the footer to idle, or to its no-more-data text, so the footer matches the new
        // flag at once.
        footer.setState(hasMoreData ? FooterLoadingLayout.IDLE : FooterLoadingLayout.NO_MORE_DATA);
    }

    /**
     * Call this when the listener's pull-down work ends; otherwise loading stays true and every
     * later pull is refused.
     */
    public void onPullDownRefreshComplete() {
        loading = false;
        setHeaderHeight(0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        // When there is no more data, the footer keeps the no-more-data text that setHasMoreData
        // put there.
        if (hasMoreData) {
            footer.setState(FooterLoadingLayout.IDLE);
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_DOWN is never intercepted, so the child still receives the start of the gesture;
        // only its y position is recorded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        // Takes over the gesture only on a move more than 10 px below the down point, with refresh
        // enabled, nothing loading and the content at its top. For example, a drag from y=100 to
        // y=115 is intercepted, but a drag to y=105 is not.
        return pullRefreshEnabled && !loading && event.getAction() == MotionEvent.ACTION_MOVE
                && event.getY() - downY > 10 && isReadyForPullDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The header grows at half the finger distance. A 300 px drag gives 150 px, which passes a
        // 120 px threshold.
        float pulled = (event.getY() - downY) / 2;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Clamped at 0, so dragging back above the start point collapses the header instead of
            // giving it a negative height.
            setHeaderHeight((int) Math.max(0, pulled));
            headerProgress.setVisibility(GONE);
            headerHint.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // When released past the threshold with a listener set, the header stays at threshold
            // height showing progress while the listener works. Otherwise it collapses and nothing
            // is loaded.
            if (pulled > threshold && listener != null) {
                loading = true;
                setHeaderHeight(threshold);
                headerProgress.setVisibility(VISIBLE);
                headerHint.setText("正在刷新...");
                listener.onPullDownToRefresh(this);
            } else {
                setHeaderHeight(0);
            }
        }
        // Always claims the event, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
