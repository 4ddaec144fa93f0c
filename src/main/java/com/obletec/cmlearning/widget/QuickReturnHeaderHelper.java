/*
 * The helper holds the page's views and does nothing until initView, which registers it with a
 * ListViewScrollObserver and wires the drawer bar's tap. The observer's callbacks then drive two
 * things: onScrollUpDownChanged moves the header by each scroll step, and onHeadViewShow shows or
 * hides the drawer. showHeader lets the page snap the header open or closed with an animation.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * "Quick return" for a list page: the header above the list (e.g. the tab row) slides away while
 * the list scrolls down and comes back when it scrolls up. Once the list's own header row (the
 * filters) has scrolled off, a drawer bar shows in its place; a tap on the bar opens the drawer
 * body with the filters, another closes it.
 */
public class QuickReturnHeaderHelper implements ListViewScrollObserver.OnListViewScrollListener {
    private final ListView listView;
    private final View headView;
    private final View drawerBody;
    private final View drawerHead;
    private final View drawer;
    private final AbsListView.OnScrollListener onScrollListener;

    public QuickReturnHeaderHelper(Context context, ListView listView, View headView, View drawerBody,
                                   View drawerHead, View drawer, AbsListView.OnScrollListener onScrollListener) {
        this.listView = listView;
        this.headView = headView;
        this.drawerBody = drawerBody;
        this.drawerHead = drawerHead;
        this.drawer = drawer;
        this.onScrollListener = onScrollListener;
    }

    /** Starts watching the list (the page's scroll listener keeps getting its calls). */
    public void initView() {
        // The helper itself receives the up/down and header-row callbacks.
        new ListViewScrollObserver(listView, onScrollListener).setOnScrollUpAndDownListener(this);
        // Drawer and body stay hidden until onHeadViewShow(true).
        drawer.setVisibility(View.GONE);
        drawerBody.setVisibility(View.GONE);
        drawerHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the body between shown and gone.
                drawerBody.setVisibility(drawerBody.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Brings the header back (true) or slides it away (false). */
    public void showHeader(boolean show) {
        if (headView != null) {
            // −height puts the header entirely above its own place.
            headView.animate().translationY(show ? 0 : -headView.getHeight());
        }
    }

    @Override
    public void onScrollUpDownChanged(int upOrDown, int scrollX, boolean isScrollIdle) {
        // The header is optional; a zero step changes nothing.
        if (headView == null || upOrDown == 0) {
            return;
        }
        // Clamped between fully hidden (−height) and in place (0); a negative step moves the
        // header up. Example: height 120, current −100, step −40 gives −120; step +30 gives −70.
        float translation = Math.max(-headView.getHeight(), Math.min(0, headView.getTranslationY() + upOrDown));
        headView.setTranslationY(translation);
    }

    @Override
    public void onScrollIdle() {
    }

    @Override
    public void onHeadViewShow(boolean show) {
        // "show" is true once the list's header row has scrolled off.
        drawer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            // The body is closed along with the bar, so the drawer opens closed next time.
            drawerBody.setVisibility(View.GONE);
        }
    }
}
