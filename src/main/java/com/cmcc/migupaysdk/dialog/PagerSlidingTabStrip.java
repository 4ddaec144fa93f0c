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
 * wallet screen sets its fields: a is the listener it puts on the pager, b the screen's own pager
 * listener that it tells on, c the pager, d the bar colour, e the colour of the line under all
 * tabs, f whether the tabs share the width, g the bar height, h the line height, i the text size,
 * j the text colour, k the current tab's text colour, l the tabs' background. a() builds the tabs
 * from the pager's titles, b() applies the style to them.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public final ViewPager.OnPageChangeListener a = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            current = position;
            offset = positionOffset;
            invalidate();
            if (b != null) {
                b.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            offset = 0;
            b();
            if (b != null) {
                b.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (b != null) {
                b.onPageScrollStateChanged(state);
            }
        }
    };
    public ViewPager.OnPageChangeListener b;
    public ViewPager c;
    public int d;
    public int e;
    public boolean f;
    public int g;
    public int h;
    public int i;
    public int j;
    public int k;
    public int l;

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private int current;
    private float offset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void a() {
        tabs.removeAllViews();
        for (int n = 0; n < c.getAdapter().getCount(); n++) {
            final int page = n;
            TextView tab = new TextView(getContext());
            tab.setText(c.getAdapter().getPageTitle(n));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        current = c.getCurrentItem();
        b();
    }

    public void b() {
        for (int n = 0; n < tabs.getChildCount(); n++) {
            TextView tab = (TextView) tabs.getChildAt(n);
            tab.setLayoutParams(f ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
            tab.setTextColor(n == current ? k : j);
            if (l != 0) {
                tab.setBackgroundResource(l);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(e);
        canvas.drawRect(0, height - h, tabs.getWidth(), height, paint);
        View tab = tabs.getChildAt(current);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(current + 1);
        if (next != null && offset > 0) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        paint.setColor(d);
        canvas.drawRect(left, height - g, right, height, paint);
    }
}
