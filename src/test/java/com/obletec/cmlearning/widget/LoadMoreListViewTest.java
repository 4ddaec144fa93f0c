/*
 * Tests LoadMoreListView's paging, which is driven by its footer. A layout pass that shows the end
 * of the list calls the OnLoadMoreListener once. No further call comes until onLoadMoreComplete,
 * and none comes while onLoadAll(true) is in force. The second test calls onLoadAll from a
 * background thread. It checks that nothing is thrown there and that the footer shows the
 * all-loaded text once the main looper has run.
 */
package com.obletec.cmlearning.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obletec.cmlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {
    /**
     * Counts the onLoadMore calls within one test.
     */
    private int loads;

    @Test
    public void reachingTheEndLoadsOnePageAtATimeUntilAllAreLoaded() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadMoreListView list = new LoadMoreListView(activity);
        final List<String> rows = new ArrayList<>();
        rows.add("1");
        rows.add("2");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // At 480 × 800 the rows fit with room to spare, so the footer is in view at every layout
        // below.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));

        layout(list); // the short list shows its end: the next page is asked for
        assertEquals(1, loads);
        layout(list); // the page is still on its way
        assertEquals(1, loads);

        adapter.add("3");
        list.onLoadMoreComplete();
        list.onLoadAll(true); // the server had no more
        // Three rows still leave the footer in view, but the all-loaded flag stops the request, so
        // the count stays at 1.
        layout(list);
        assertEquals(1, loads);

        list.onLoadAll(false); // e.g. a reload from the first page
        layout(list);
        // Clearing the flag lets the visible footer ask again, so the count goes from 1 to 2.
        assertEquals(2, loads);
    }

    @Test
    public void aReplyOnARequestsThreadMarksAllLoadedOnTheScreensThread() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadMoreListView list = new LoadMoreListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        layout(list);

        // Keeps any exception from the reply thread, because one thrown on another thread would
        // not fail the test by itself.
        final Throwable[] thrown = new Throwable[1];
        Thread reply = new Thread(() -> {
            try {
                list.onLoadAll(true); // as LessonSearchActivity's search reply does
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        reply.start();
        reply.join();
        // Runs whatever onLoadAll posted to the main thread before the footer is checked.
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        // The footer is the adapter's last item. Its second child holds the status text.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(activity.getString(R.string.load_more_all), ((TextView) footer.getChildAt(1)).getText().toString());
    }

    /**
     * Measures and lays out the list at the content size by hand. The load-more check runs during
     * this pass, which is why loads changes after each call.
     */
    private static void layout(LoadMoreListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
