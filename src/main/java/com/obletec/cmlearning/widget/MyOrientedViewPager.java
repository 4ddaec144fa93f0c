/*
 * The orientation field is read on every transform and touch, so it can change at run time. In
 * vertical mode the pages are moved only by the wrapping transformer, so a page transformer must
 * be set for the pages to stand in a column. Touches are converted through swapXY so the pager's
 * horizontal drag logic sees a vertical swipe as a horizontal one.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages horizontally or vertically. Vertically, the pages are moved from their
 * places in the row to places in a column before the page transformer runs (the transformer's own
 * translations add to that), and vertical swipes are read as horizontal ones.
 */
public class MyOrientedViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;

    public MyOrientedViewPager(Context context) {
        super(context);
    }

    public MyOrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        // A null transformer is passed through as it is, and no wrapper is made.
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (orientation != Orientation.VERTICAL) {
                    transformer.transformPage(page, position);
                    return;
                }
                // ViewPager places a page position × width along the row; this cancels that shift.
                // Example: on a 400 × 800 pager, the page at position 1 gets x −400 here and later
                // y +800.
                page.setTranslationX(-position * page.getWidth());
                // Resets y so the transformer starts from 0 and its own vertical translation adds
                // on top.
                page.setTranslationY(0);
                transformer.transformPage(page, position);
                page.setTranslationY(page.getTranslationY() + position * page.getHeight());
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation != Orientation.VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        // The same event object goes on to the children, so its coordinates are swapped back after
        // the pager has looked at it.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation != Orientation.VERTICAL) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /** Exchanges the event's x and y, scaled to the other side's length. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero. The event is left unchanged then, so there is no
        // division by zero.
        if (width > 0 && height > 0) {
            // Example: on a 400 × 800 view, (100, 400) becomes (400 / 800 × 400, 100 / 400 × 800)
            // = (200, 200). Swapping a second time gives back the original point.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }
}
