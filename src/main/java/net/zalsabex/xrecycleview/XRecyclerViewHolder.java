/*
 * Turns row taps into item callbacks on the adapter. attach installs click and long-click
 * listeners on itemView once, and each tap converts the holder's current adapter position to the
 * wrapped index before calling the adapter.
 */
package net.zalsabex.xrecycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a wrapped item: a tap or long tap on the row goes to the adapter's
 * onWrappedItemClick / onWrappedItemLongClick with the item's index (header rows not counted).
 */
public class XRecyclerViewHolder extends RecyclerView.ViewHolder {

    private XRecyclerViewAdapter adapter;

    public XRecyclerViewHolder(View itemView, XRecyclerViewAdapter adapter) {
        super(itemView);
        // A null adapter leaves the holder unattached until the adapter's onCreateViewHolder
        // attaches it.
        if (adapter != null) {
            attach(adapter);
        }
    }

    /** Sends the row's taps to adapter; done by the adapter for a holder made without one. */
    void attach(final XRecyclerViewAdapter adapter) {
        // Attaching again does nothing, so the first adapter keeps the listeners.
        if (this.adapter != null) {
            return;
        }
        this.adapter = adapter;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at bind time, so rows inserted above are counted. During a
                // pending layout the position is NO_POSITION and the tap is dropped.
                int position = adapter.getWrappedPosition(getAdapterPosition());
                if (position >= 0) {
                    adapter.onWrappedItemClick(v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = adapter.getWrappedPosition(getAdapterPosition());
                // False for a header, footer or unknown position, so the long press is not
                // consumed.
                return position >= 0 && adapter.onWrappedItemLongClick(v, position);
            }
        });
    }
}
