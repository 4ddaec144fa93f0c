// Stand-in for com.bigkoo.convenientbanner.view.CBLoopViewPager (see ConvenientBanner): the pager
// inside the banner, found by the id R.id.cbLoopViewPager.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CBLoopViewPager extends ViewPager {

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
