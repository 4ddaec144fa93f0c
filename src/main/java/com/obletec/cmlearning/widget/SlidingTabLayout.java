/*
 * setCustomTabView must come before setViewPager, because the tabs are inflated and filled using
 * its ids. The selected page and scroll fraction live in TabStrip's position and offset fields.
 * select and pagerListener write them, and TabStrip.onDraw reads them to place the indicator.
 * Nothing is drawn until a TabColorizer is set. Page events reach the optional pageChangeListener
 * only after the tabs have updated.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs for a ViewPager, one per page title. Each tab is the custom tab layout;
 * it holds the title twice, in a view shown when the tab is selected and in one shown otherwise.
 * Under the selected tab an indicator line is drawn, and between tabs divider lines, in the
 * colours of the TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * The scroll view's only child; every tab is a child of this strip.
     */
    private final TabStrip tabStrip;
    /**
     * The layout and title view ids come from setCustomTabView; they stay 0 until it is called.
     */
    private int tabViewLayoutId;
    private int tabViewSelectedTextId;
    private int tabViewNormalTextId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width when the tabs are few.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int selectedTextViewId, int normalTextViewId) {
        tabViewLayoutId = layoutResId;
        tabViewSelectedTextId = selectedTextViewId;
        tabViewNormalTextId = normalTextViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The strip reads the colorizer on each draw, so a redraw applies it at once.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /** Gets the pager's page changes too, as the tabs follow the pager. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Builds one tab per page of the pager (again after its pages changed). */
    public void setViewPager(ViewPager pager) {
        // Old tabs are cleared and the listener is removed from the previous pager, so a repeat
        // call rebuilds the tabs without duplicating them or listening twice.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        // Without a pager or adapter, the row stays empty and no listener is added.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pagerListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Inflated against the strip for its layout params but not attached; addView below
            // attaches it.
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            CharSequence title = adapter.getPageTitle(i);
            ((TextView) tab.findViewById(tabViewSelectedTextId)).setText(title);
            ((TextView) tab.findViewById(tabViewNormalTextId)).setText(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the field, i.e. the pager attached when the tap happens.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        select(pager.getCurrentItem(), 0);
    }

    /** Selects the page and its tab. */
    public void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        // Runs even with no pager attached, so the tab row can be driven on its own.
        select(position, 0);
    }

    /**
     * position and offset go into the strip for the indicator. Only the tab at position shows its
     * selected title.
     */
    private void select(int position, float offset) {
        tabStrip.position = position;
        tabStrip.offset = offset;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.findViewById(tabViewSelectedTextId).setVisibility(selected ? VISIBLE : GONE);
            tab.findViewById(tabViewNormalTextId).setVisibility(selected ? GONE : VISIBLE);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Keeps the selected tab in view, about in the middle.
            smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
        tabStrip.invalidate();
    }

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While swiping, only the indicator moves. Titles and scrolling change in
            // onPageSelected.
            tabStrip.position = position;
            tabStrip.offset = positionOffset;
            tabStrip.invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position, 0);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The row of tabs; draws the indicator under the selected tab and the dividers. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density;
        TabColorizer colorizer;
        /**
         * Index of the tab the indicator starts from.
         */
        int position;
        /**
         * Fraction, from 0 up to 1, of the way toward the next tab.
         */
        float offset;

        TabStrip(Context context) {
            super(context);
            // Needed because a LinearLayout without a background otherwise skips onDraw.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Also covers a position left over from a longer tab row.
            if (colorizer == null || getChildCount() == 0 || position >= getChildCount()) {
                return;
            }
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (offset > 0 && position + 1 < getChildCount()) {
                View next = getChildAt(position + 1);
                // Moves each edge partway toward the next tab. Example: tab 0–100, next 100–220,
                // offset 0.5 gives 50–160.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            // 2 dp bar along the bottom edge.
            canvas.drawRect(left, getHeight() - 2 * density, right, getHeight(), paint);
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                // 1 dp line at each tab's right edge, except the last tab's, over the middle half
                // of the height.
                canvas.drawRect(child.getRight(), getHeight() / 4f, child.getRight() + density, getHeight() * 3 / 4f, paint);
            }
        }
    }
}
