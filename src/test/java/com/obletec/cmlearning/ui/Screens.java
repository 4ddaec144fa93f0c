/*
 * Holds only static helpers, and the private constructor keeps the class from being instantiated.
 */
package com.obletec.cmlearning.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the screen tests share: waiting for the stand-in's answers, reading and laying out views. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (30 s at most, for a busy machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before every round, so one that already holds returns without
        // sleeping; each round sleeps so background threads can answer, then idles the main looper
        // so the callbacks they posted run.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // One last check after the loop: if the condition still fails, the assertion fails the
        // test, and an exception thrown by the condition ends the test as well.
        assertTrue(condition.call());
    }

    public static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** Measures and lays out a view on a 480 pixel wide screen, as a list is before its rows show. */
    public static void layout(View view) {
        // A height spec of 0 means UNSPECIFIED, so the view reports its own natural height at the
        // fixed 480 pixel width.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        // A view that measures 0 pixels tall is laid out 3000 pixels tall instead, so a list still
        // has room to create its rows.
        view.layout(0, 0, 480, view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : 3000);
    }
}
