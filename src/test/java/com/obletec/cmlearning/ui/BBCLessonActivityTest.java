/*
 * Walks from LessonSearchActivity to BBCLessonActivity: it submits a search, waits for a single
 * result row, clicks it, then builds the started screen from the captured Intent and waits until
 * its WebView has loaded HTML. Robolectric does not start the next activity itself, so the Intent
 * is taken with getNextStartedActivity and handed to buildActivity.
 */
package com.obletec.cmlearning.ui;

import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A partner's lesson, found by search, opens its own page with the content of its first lesson. */
@RunWith(RobolectricTestRunner.class)
public class BBCLessonActivityTest {

    @Test
    public void aPartnerLessonFromSearchOpensThePartnerPageWithItsContent() throws Exception {
        StandIns.start();
        LessonSearchActivity search = Robolectric.buildActivity(LessonSearchActivity.class).setup().get();
        AutoCompleteTextView query = search.findViewById(R.id.et_search);
        query.setText("动画");
        // onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search key.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_lesson);
        // The list's adapter wraps the result adapter with a header, so the count comes from the
        // wrapped adapter; in the outer adapter the header holds position 0, so the first result
        // is position 1.
        waitFor(() -> ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount() == 1);
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("少儿英文动画", ((TextView) row.findViewById(R.id.tv_lesson_name)).getText().toString());
        results.performItemClick(row, 1, 0);

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BBCLessonActivity.class.getName(), next.getComponent().getClassName());
        BBCLessonActivity partner = Robolectric.buildActivity(BBCLessonActivity.class, next).setup().get();
        WebView page = partner.findViewById(R.id.web_view);
        // The page arrives through loadDataWithBaseURL, not a URL, so the shadow's record of that
        // call shows when the content has loaded.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The cow says moo."));
        assertEquals("BBC", ((TextView) partner.findViewById(R.id.tv_title)).getText().toString());
    }
}
