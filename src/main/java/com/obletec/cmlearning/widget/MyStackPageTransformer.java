/*
 * Places each pager page by its position relative to the current page so that the pages read as a
 * stack of cards. Position 0 is the front card at currentPageScale, positions up to
 * numberOfStacked are cards behind it that shrink step by step and shift by an overlap offset, and
 * negative positions are cards being swiped off. It also switches the cardx_bg, bottom and img
 * children so that only the front card shows content, and it tints the background of cards further
 * back between two fixed colours. Size-dependent values are computed from the first page
 * transformed and cached, so all pages are assumed to share that size.
 */
package com.obletec.cmlearning.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.ValueInterpolator;

public class MyStackPageTransformer implements ViewPager.PageTransformer {

    private int mNumberOfStacked;
    private float mAlphaFactor;
    private float mZeroPositionScale;
    /**
     * Scale lost per stack step; e.g. 0.8 and 0.7 with 3 stacked gives 0.0333, so position 3
     * reaches 0.7.
     */
    private float mStackedScaleFactor;
    private float mOverlapFactor;
    /**
     * Derived from the page size in calculateInitialValues, not from the constructor.
     */
    private float mOverlap;
    /**
     * Set by gravity in calculateInitialValues; used as the extra travel of a card being swiped
     * away.
     */
    private float mAboveStackSpace;
    private float mBelowStackSpace;
    private Orientation mOrientation;
    private Gravity mGravity;
    /**
     * Makes calculateInitialValues run only once, on the first transformPage call.
     */
    private boolean mInitialValuesCalculated = false;
    /**
     * Each channel interpolator is built over the range 1 to mNumberOfStacked with that channel's
     * start and end values; map(position) supplies the channel for a stacked card's tint.
     */
    private final ValueInterpolator interpolatorR;
    private final ValueInterpolator interpolatorG;
    private final ValueInterpolator interpolatorB;

    public MyStackPageTransformer(int numberOfStacked, Orientation orientation, float currentPageScale, float topStackedScale, float overlapFactor, Gravity gravity) {
        // Validates first, so invalid arguments throw before any field is set.
        MyStackPageTransformer.this.validateValues(currentPageScale, topStackedScale, overlapFactor);

        mNumberOfStacked = numberOfStacked;
        mAlphaFactor = 1f / (mNumberOfStacked + 1);
        mZeroPositionScale = currentPageScale;
        mStackedScaleFactor = (currentPageScale - topStackedScale) / mNumberOfStacked;
        mOverlapFactor = overlapFactor;
        mOrientation = orientation;
        mGravity = gravity;
        int startColor = Color.parseColor("#6f7c8c");
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);
        int endColor = Color.parseColor("#949ba5");
        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);
        interpolatorR = new ValueInterpolator(1f, mNumberOfStacked, startR, endR);
        interpolatorG = new ValueInterpolator(1f, mNumberOfStacked, startG, endG);
        interpolatorB = new ValueInterpolator(1f, mNumberOfStacked, startB, endB);
    }

    @Override
    public void transformPage(View view, float position) {
        // dimen is the page size along the stacking axis.
        int dimen = 0;
        switch (mOrientation) {
            case VERTICAL:
                dimen = view.getHeight();
                break;
            case HORIZONTAL:
                dimen = view.getWidth();
                break;
        }

        if (!mInitialValuesCalculated) {
            mInitialValuesCalculated = true;
            // Later pages reuse the values computed from this first page's size.
            MyStackPageTransformer.this.calculateInitialValues(dimen);
        }

        switch (mOrientation) {
            case VERTICAL:
                // Clears any rotation and centres the pivot, so scaling shrinks the card toward
                // its middle.
                view.setRotationX(0);
                view.setPivotY(dimen / 2f);
                view.setPivotX(view.getWidth() / 2f);
                break;
            case HORIZONTAL:
                view.setRotationY(0);
                view.setPivotX(dimen / 2f);
                view.setPivotY(view.getHeight() / 2f);
                break;
        }

        // Every page layout must contain an ImageView cardx_bg with a GradientDrawable background
        // plus views with ids bottom and img; otherwise these casts and calls throw.
        ImageView img = (ImageView) view.findViewById(R.id.cardx_bg);
        GradientDrawable shape = (GradientDrawable) img.getBackground();
        View bottom = view.findViewById(R.id.bottom);
        View top = view.findViewById(R.id.img);
        // Pages deeper than the stack are hidden and held at the deepest scale and offset.
        if (position > mNumberOfStacked) {
            // position is beyond the card stack
            bottom.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            // The pager lays pages out side by side, so a translation of -position * dimen pulls
            // the page back over the front card's slot.
            float baseTranslation = -mNumberOfStacked * dimen;
            float scale = mZeroPositionScale - mNumberOfStacked * mStackedScaleFactor;
            float shiftTranslation = MyStackPageTransformer.this.calculateShiftForScale(mNumberOfStacked, scale, dimen);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationY(baseTranslation - shiftTranslation);
        } else if (position >= 0) {
            // position belongs to currently visible stacked cards
            if (position >= 1) {
                // Cards fully behind the front show only their tinted background.
                img.setVisibility(View.VISIBLE);
                img.setAlpha(1f);
                bottom.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                int argb = Color.rgb((int) interpolatorR.map(position), (int) interpolatorG.map(position), (int) interpolatorB.map(position));
                shape.setColor(argb);
            } else if (position > 0) {
                bottom.setVisibility(View.VISIBLE);
                top.setVisibility(View.VISIBLE);
                img.setVisibility(View.VISIBLE);
                // A cubic fade: position 0.5 gives alpha 0.125, so the background only covers the
                // content late as the card recedes.
                img.setAlpha(position * position * position);
            } else {
                bottom.setVisibility(View.VISIBLE);
                top.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
            }

            // e.g. 0.8 - 0.0333 * 1.5 = 0.75 for a card halfway between the second and third
            // slots.
            final float scale = mZeroPositionScale - mStackedScaleFactor * position;//缩小
            final float baseTranslation = -position * dimen;
            final float shiftTranslation = MyStackPageTransformer.this.calculateShiftForScale(position, scale, dimen);
            view.setScaleX(scale);
            view.setScaleY(scale);
            switch (mOrientation) {
                case VERTICAL:
                    view.setTranslationY(baseTranslation - shiftTranslation);
                    break;
                case HORIZONTAL:
                    view.setTranslationX(baseTranslation - shiftTranslation);
                    break;
            }
        } else if (position > -1) {
            // The front card being swiped off keeps full scale and moves an extra position *
            // mAboveStackSpace beyond the pager's own motion.
            bottom.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            // this is the page which is swiped away (top stacked card)
            float shiftTranslation = position * mAboveStackSpace;
            switch (mOrientation) {
                case VERTICAL:
                    view.setScaleX(mZeroPositionScale);
                    view.setScaleY(mZeroPositionScale);
                    view.setTranslationY(-shiftTranslation);
                    break;
                case HORIZONTAL:
                    view.setScaleX(mZeroPositionScale);
                    view.setScaleY(mZeroPositionScale);
                    view.setTranslationX(-shiftTranslation);
                    break;
            }
        } else if (position == -1) {
            bottom.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            // this page is behind the top stacked card
            view.setTranslationY(-mAboveStackSpace);
            view.setScaleX(mZeroPositionScale);
            view.setScaleY(mZeroPositionScale);
        } else {
            bottom.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            // this pages are not visible
            view.setScaleX(mZeroPositionScale);
            view.setScaleY(mZeroPositionScale);
        }
    }

    /**
     * Example: dimen 1000, scale 0.8, overlap factor 0.4 gives scaledDimen 800, mOverlap (200 *
     * 0.4) / 2 = 40, and availableSpaceUnit 0.5 * 1000 * 0.6 * 0.2 = 60.
     */
    private void calculateInitialValues(int dimen) {
        float scaledDimen = dimen * mZeroPositionScale;

        mOverlap = (dimen - scaledDimen) * mOverlapFactor / 2f;
        float availableSpaceUnit = 0.5f * dimen * (1 - mOverlapFactor) * (1 - mZeroPositionScale);

        // CENTER splits the free space 60/60, TOP puts all 120 below the stack, and BOTTOM puts
        // all 120 above it.
        switch (mGravity) {
            case TOP:
                mAboveStackSpace = 0;
                mBelowStackSpace = 2f * availableSpaceUnit;
                break;
            case CENTER:
                mAboveStackSpace = availableSpaceUnit;
                mBelowStackSpace = availableSpaceUnit;
                break;
            case BOTTOM:
                mAboveStackSpace = 2f * availableSpaceUnit;
                mBelowStackSpace = 0;
        }
    }

    /**
     * The shift is mOverlap * (1 - ((n+1-p)/(n+1))^2) plus half the size lost to scaling. With
     * n=3, p=1, overlap 40, scales 0.8 and 0.7667 and dimen 1000, that is 40 * 0.4375 + 16.67 ≈
     * 34.2. At p=0 both terms are 0.
     */
    private float calculateShiftForScale(float position, float scale, int dimen) {
        float result = mOverlap * (1f - (mNumberOfStacked + 1 - position) / (mNumberOfStacked + 1) * (mNumberOfStacked + 1 - position) / (mNumberOfStacked + 1)) + (mZeroPositionScale - scale) * dimen / 2f;
        return result;
    }

    /**
     * all the parameters validation
     */
    private void validateValues(float currentPageScale, float topStackedScale, float overlapFactor) {
        // Accepted ranges: currentPageScale in (0,1], topStackedScale in (0,currentPageScale],
        // overlapFactor in [0,1].
        if (currentPageScale <= 0 || currentPageScale > 1) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + ": Current page scale not correctly defined. Be sure to set it to value from (0, 1].");
        } else if (topStackedScale <= 0 || topStackedScale > currentPageScale) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + ": Top stacked page scale not correctly defined. Be sure to set it to value from (0, currentPageScale].");
        } else if (overlapFactor < 0 || overlapFactor > 1) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + ": Overlap factor not correctly defined. Be sure to set it to value from [0, 1].");
        }
    }

    /**
     * stack view orientations enum
     */
    public static enum Orientation {
        /**
         * Each stack orientation carries the pager orientation that initStack applies.
         */
        VERTICAL(MyOrientedViewPager.Orientation.VERTICAL), HORIZONTAL(MyOrientedViewPager.Orientation.HORIZONTAL);

        private final MyOrientedViewPager.Orientation mOrientation;

        private Orientation(MyOrientedViewPager.Orientation orientation) {
            mOrientation = orientation;
        }

        public MyOrientedViewPager.Orientation getViewPagerOrientation() {
            return mOrientation;
        }
    }

    /**
     * relative stack position value enum
     */
    public static enum Gravity {
        /**
         * Chooses where the free space computed from the page size goes relative to the front
         * card.
         */
        TOP, CENTER, BOTTOM
    }
}
