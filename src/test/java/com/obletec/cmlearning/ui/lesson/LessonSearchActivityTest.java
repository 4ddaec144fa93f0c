/*
 * Runs the search screen against the server started by StandIns.start. Three hot words load, and
 * an empty query is refused with a toast while the empty view stays. Typing fetches two
 * suggestions, and searching lists two courses under a count header; tapping a course opens
 * LessonDetailActivity with its ContentInfo. The query is kept as history, which a new instance of
 * the screen reads back, and tapping it there searches again.
 */
package com.obletec.cmlearning.ui.lesson;

import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Hot words, suggestions while typing, results, history; an empty query is refused. */
@RunWith(RobolectricTestRunner.class)
public class LessonSearchActivityTest {

    @Test
    public void hotWordsSuggestionsResultsAndHistory() throws Exception {
        StandIns.start();
        LessonSearchActivity search = Robolectric.buildActivity(LessonSearchActivity.class).setup().get();
        ViewGroup hotWords = search.findViewById(R.id.flow_search_key);
        // Hot words arrive asynchronously; the wait is for all three views in the flow layout.
        waitFor(() -> hotWords.getChildCount() == 3);
        assertEquals("口语", ((TextView) hotWords.getChildAt(1)).getText().toString());

        AutoCompleteTextView query = search.findViewById(R.id.et_search);
        // The search action with no text does not search: it toasts and leaves the empty view
        // showing.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyview).getVisibility());

        query.setText("英语");
        // Suggestions come from the server after the text changes, so the adapter may still be
        // null on the first polls.
        waitFor(() -> query.getAdapter() != null && query.getAdapter().getCount() == 2);
        assertEquals("英语口语入门", query.getAdapter().getItem(0));

        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_lesson);
        waitFor(() -> lessons(results) == 2);
        // Position 0 is the header row carrying the count. The first course is therefore at
        // position 1, and lessons() counts through the wrapped adapter to leave the header out.
        assertEquals("共找到 2 门课程", ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
        View first = results.getAdapter().getView(1, null, results);
        assertEquals("英语口语入门", ((TextView) first.findViewById(R.id.tv_lesson_name)).getText().toString());
        // The click at position 1 opens the first course, whose content id is c1.
        results.performItemClick(first, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c1", ((ContentInfo) detail.getSerializableExtra(ContentInfo.class.getSimpleName())).getContentId());

        // Clearing the text returns to the empty view with the history list, the last query at the
        // top.
        query.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyview).getVisibility());
        ListView history = search.findViewById(R.id.lv_history);
        assertEquals("英语", history.getAdapter().getItem(0));
        // the history stays for the next search, where a tap searches again
        LessonSearchActivity again = Robolectric.buildActivity(LessonSearchActivity.class).setup().get();
        // A second instance of the screen reads the stored history, so it outlives the first
        // activity.
        ListView kept = again.findViewById(R.id.lv_history);
        assertEquals(1, kept.getAdapter().getCount());
        kept.performItemClick(kept.getAdapter().getView(0, null, kept), 0, 0);
        ListView found = again.findViewById(R.id.lv_lesson);
        waitFor(() -> lessons(found) == 2);
    }

    /**
     * Unwraps the HeaderViewListAdapter that ListView uses once a header is added, so the count
     * excludes the header row. The cast fails if no header was added.
     */
    private static int lessons(ListView results) {
        return ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount();
    }
}
