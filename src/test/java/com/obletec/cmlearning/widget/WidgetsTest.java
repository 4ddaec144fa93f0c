package com.obletec.cmlearning.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void flowLayoutStartsANewRowWhenAChildDoesNotFit() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FlowLayout flow = new FlowLayout(activity);
        View[] words = new View[3];
        for (int i = 0; i < words.length; i++) {
            words[i] = new View(activity);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(120, 30);
            lp.leftMargin = 10;
            flow.addView(words[i], lp);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        assertEquals(60, flow.getMeasuredHeight());
        assertEquals(140, words[1].getLeft());
        assertEquals(10, words[2].getLeft());
        assertEquals(30, words[2].getTop());
    }

    @Test
    public void clearButtonEmptiesTheField() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClearEditText field = new ClearEditText(activity);
        activity.setContentView(field, new ViewGroup.LayoutParams(400, 80));
        field.requestFocus();
        field.setText("英语");
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 400, 80);

        long now = SystemClock.uptimeMillis();
        float x = 400 - field.getPaddingRight() - 2;
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 40, 0));
        assertEquals("英语", field.getText().toString());
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 40, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void appBarStatesAreReportedOnceWhenReached() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<AppBarStateChangeListener.State> states = new ArrayList<>();
        AppBarLayout appBar = new AppBarLayout(activity);
        AppBarLayout.LayoutParams header = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        header.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        appBar.addView(new View(activity), header);
        appBar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        appBar.layout(0, 0, 300, 200);
        AppBarStateChangeListener listener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                states.add(state);
            }
        };
        for (int offset : new int[]{0, 0, -50, -120, -200, -200, 0}) {
            listener.onOffsetChanged(appBar, offset);
        }
        assertEquals("[EXPANDED, IDLE, COLLAPSED, EXPANDED]", states.toString());
    }
}
