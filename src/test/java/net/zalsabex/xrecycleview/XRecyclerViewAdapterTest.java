/*
 * Tests XRecyclerViewAdapter's endless footer with a small PagedAdapter inside a 480 × 800
 * XRecyclerView. PagedAdapter counts its onLoadMore calls, and page() adds three rows to answer
 * one. layout() runs a measure and layout pass between looper idles; a pass that shows the footer
 * is what asks for the next page. The test follows one cycle: a request, a repeat pass that asks
 * for nothing, autoLoadingFinish to allow the next request, and removeEndlessView to stop all
 * requests.
 */
package net.zalsabex.xrecycleview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The paged lists (group topics, comments, notices, My lessons, ...) rest on this: while a page is
 * on its way, the footer in view asks for no second one, and once all is loaded it asks for none;
 * the screens' own tests stay within one page.
 */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewAdapterTest {
    private XRecyclerView list;
    private PagedAdapter adapter;

    /** A list of numbered rows that appends a page of 3 rows on each load, like the screens do. */
    private static class PagedAdapter extends XRecyclerViewAdapter<XRecyclerViewHolder> {
        final List<Integer> rows = new ArrayList<>();
        /**
         * Number of onLoadMore calls the adapter has received.
         */
        int loads;

        @Override
        public int getWrappedItemCount() {
            return rows.size();
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        @Override
        public XRecyclerViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Rows are 40 px tall. Even nine rows (360 px) plus the header leave the footer inside
            // the 800 px list.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new XRecyclerViewHolder(view, this);
        }

        @Override
        public void onBindWrappedViewHolder(XRecyclerViewHolder holder, int position, int itemViewType) {
            ((TextView) holder.itemView).setText("row " + rows.get(position));
        }

        @Override
        public void onLoadMore() {
            loads++;
        }

        /**
         * Appends the next three numbers after the last row, for example 0–2 on the first call and
         * 3–5 on the second. notifyDataSetChanged then refreshes the wrapping adapter.
         */
        void page() {
            int start = rows.size();
            for (int i = 0; i < 3; i++) {
                rows.add(start + i);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        adapter = new PagedAdapter();
        list.setAdapter(adapter);
    }

    private void layout() {
        // Idles before the pass so pending adapter updates are applied first, and after it so that
        // anything posted during layout, such as the load request, has run.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void footerInViewLoadsTheNextPageOnceUntilTheLoadFinishes() {
        adapter.addHeaderView(new TextView(list.getContext()));
        adapter.addEndlessView(list, new ProgressBar(list.getContext()), true);
        adapter.page();
        layout();
        assertEquals(1, adapter.loads);

        layout(); // still loading: no second request
        assertEquals(1, adapter.loads);

        // The page is added before autoLoadingFinish, like a reply that arrives and then ends the
        // load.
        adapter.page();
        adapter.autoLoadingFinish();
        // Six rows take 240 px, so the footer is still in view and the next request goes out,
        // bringing the count to 2.
        layout(); // the short page left the footer in view: the next page is asked for
        assertEquals(2, adapter.loads);

        adapter.autoLoadingFinish();
        // The footer is removed before the last page arrives, so the layout that follows asks for
        // nothing.
        adapter.removeEndlessView(); // all loaded
        adapter.page();
        layout();
        assertEquals(2, adapter.loads);
        // 1 header plus 9 rows gives 10. The removed footer no longer counts as an item.
        assertEquals(1 + 9, adapter.getItemCount());
    }
}
