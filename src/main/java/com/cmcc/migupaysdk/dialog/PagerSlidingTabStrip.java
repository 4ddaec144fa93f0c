/*
 * Pages the owner's ViewPager by tab clicks and follows the pager's movement through pageListener.
 * pageListener records the current page and scroll offset, and onDraw uses them to slide the
 * indicator between tabs. Style fields are public and read only in updateTabStyles and onDraw, so
 * changes take effect at the next call or redraw. The pager and its adapter must be set before
 * notifyDataSetChanged runs.
 */
package com.cmcc.migupaysdk.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of page titles above the wallet's record pages, with a bar under the current one. The
 * wallet screen sets its fields; notifyDataSetChanged() builds the tabs from the pager's titles,
 * updateTabStyles() applies the style to them.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The strip never registers this listener itself. The owner must set it on the pager, and put
     * any listener of its own in delegatePageListener so that one still gets every event.
     */
    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            current = position;
            offset = positionOffset;
            // Redraws so the indicator follows the finger on every scroll step.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            // The selected page is settled, so the indicator sits exactly under its tab and text
            // colours are redone.
            offset = 0;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
    public ViewPager.OnPageChangeListener delegatePageListener;
    public ViewPager pager;
    public int indicatorColor;
    public int underlineColor;
    public boolean shouldExpand;
    public int indicatorHeight;
    public int underlineHeight;
    public int tabTextSize;
    public int tabTextColor;
    public int selectedTabTextColor;
    /**
     * 0 means no background resource is applied, so the tabs keep their default background.
     */
    public int tabBackgroundResId;

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private int current;
    private float offset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tab row stretch to the strip's width when the tabs are narrower,
        // which the expand mode needs.
        setFillViewport(true);
        // A scroll view skips onDraw by default; clearing this flag lets the underline and
        // indicator be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void notifyDataSetChanged() {
        // All tabs are rebuilt from scratch, so calling this again after an adapter change cannot
        // leave stale or duplicate tabs.
        tabs.removeAllViews();
        for (int n = 0; n < pager.getAdapter().getCount(); n++) {
            // Final copy of the index for the click listener, so each tab pages to its own
            // position.
            final int page = n;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(n));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        // Syncs with the pager, since it may already sit on a later page.
        current = pager.getCurrentItem();
        updateTabStyles();
    }

    public void updateTabStyles() {
        for (int n = 0; n < tabs.getChildCount(); n++) {
            TextView tab = (TextView) tabs.getChildAt(n);
            // In expand mode every tab gets width 0 and weight 1, so all tabs share the width
            // equally. Otherwise each tab is as wide as its text.
            tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The size is taken in pixels, so tabTextSize must already be converted from dp or sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTextColor(n == current ? selectedTabTextColor : tabTextColor);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the full tab row along the bottom edge. The indicator is drawn
        // afterwards, over it.
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        View tab = tabs.getChildAt(current);
        // Null when no tabs exist yet or current is past the last tab; then only the underline is
        // drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(current + 1);
        if (next != null && offset > 0) {
            // Blends linearly towards the next tab. With the current tab at 0–100, the next at
            // 100–250 and offset 0.5, the bar spans 50 to 175.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
