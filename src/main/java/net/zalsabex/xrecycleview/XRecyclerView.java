/*
 * A RecyclerView subclass that only passes its three standard constructors to the parent, so it
 * can be inflated from layout XML with or without a style. All list behaviour comes from the
 * adapter and layout manager set on it.
 */
package net.zalsabex.xrecycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of the xrecycleview library. Headers, the load-more footer and item clicks live in
 * {@link XRecyclerViewAdapter}; this view is where the adapter is shown.
 */
public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
