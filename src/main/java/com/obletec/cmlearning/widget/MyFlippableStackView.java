/*
 * Turns an oriented ViewPager into a card stack. initStack sets the pager orientation from the
 * stack orientation, installs a MyStackPageTransformer with the given scales, overlap and gravity,
 * and keeps enough neighbouring pages alive to draw the stacked cards. setAdapter always starts
 * the stack at the first page.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * stack view control class, binds together viewpager and stack transformer
 */
public class MyFlippableStackView extends MyOrientedViewPager {

    public MyFlippableStackView(Context context) {
        super(context);
    }

    public MyFlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initialize view stack
     *
     * @param numberOfStacked how many views should be visible as stacked
     */
    public void initStack(int numberOfStacked) {
        // Defaults: vertical, front card at scale 0.8, deepest stacked card at 0.7, overlap factor
        // 0.4, centred gravity.
        initStack(numberOfStacked, MyStackPageTransformer.Orientation.VERTICAL, 0.8f, 0.7f, 0.4f, MyStackPageTransformer.Gravity.CENTER);
    }

    /**
     * initialize view stack
     *
     * @param numberOfStacked how many views should be visible as stacked
     * @param orientation     stacked view should be transformed horizontally or vertically
     */
    public void initStack(int numberOfStacked, MyStackPageTransformer.Orientation orientation) {
        initStack(numberOfStacked, orientation, 0.8f, 0.7f, 0.4f, MyStackPageTransformer.Gravity.CENTER);
    }

    /**
     * initialize view stack
     *
     * @param numberOfStacked  how many views should be visible as stacked
     * @param orientation      stacked view should be transformed horizontally or vertically
     * @param currentPageScale scaling of the current top page
     * @param topStackedScale  scaling of the total top stacked element (= last visible stacked item)
     * @param overlapFactor    relative value of overlap compared to page size -> the higher the value, the more space between two stacked elements
     * @param gravity          where the stacked elements should be located in relation to the top item
     */
    public void initStack(final int numberOfStacked, final MyStackPageTransformer.Orientation orientation, final float currentPageScale, final float topStackedScale, final float overlapFactor, final MyStackPageTransformer.Gravity gravity) {
        setOrientation(orientation.getViewPagerOrientation());
        // true reverses the drawing order, so earlier pages are drawn over later ones and the
        // front card covers the cards stacked behind it.
        setPageTransformer(true, new MyStackPageTransformer(numberOfStacked, orientation, currentPageScale, topStackedScale, overlapFactor, gravity));
        // Keeps numberOfStacked + 1 pages on each side attached; e.g. 3 stacked gives a limit of
        // 4, so every visible stacked card exists to be transformed.
        setOffscreenPageLimit(numberOfStacked + 1);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Each new adapter resets the stack to its first card.
        setCurrentItem(0);
    }
}
