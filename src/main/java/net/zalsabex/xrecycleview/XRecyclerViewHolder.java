package net.zalsabex.xrecycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a wrapped item: a tap or long tap on the row goes to the adapter's
 * onWrappedItemClick / onWrappedItemLongClick with the item's index (header rows not counted).
 */
public class XRecyclerViewHolder extends RecyclerView.ViewHolder {

    public XRecyclerViewHolder(View itemView, final XRecyclerViewAdapter adapter) {
        super(itemView);
        if (adapter == null) {
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                return position >= 0 && adapter.onWrappedItemLongClick(v, position);
            }
        });
    }
}
