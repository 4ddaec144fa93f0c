/*
 * Callbacks for a click or a long click on an item, given its position.
 */
package net.zalsabex.xrecycleview;

import android.view.View;

public interface XRecyclerItemClickListener {
    public void onWrappedItemClick(View view, int position);
    public boolean onWrappedItemLongClick(View view, int position);
}
