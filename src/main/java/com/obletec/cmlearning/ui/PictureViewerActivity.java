/*
 * Pages through a list of pictures passed in the intent, each loaded into a zoomable PhotoView by
 * CMImageLoadUtil. A "n/total" label is kept in step with the page shown. The caller's position is
 * counted from 1 and turned once into a 0-based page index.
 */
package com.obletec.cmlearning.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.util.CMImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows pictures full size, one a page, that can be zoomed; it opens on the given picture
 * (counted from 1, as the callers count) and shows "n/total".
 */
public class PictureViewerActivity extends AbstractActivity {

    public static void showPictureViewActivity(Context context, List<Pic> pics, int position) {
        Intent intent = new Intent(context, PictureViewerActivity.class);
        // The list is copied into an ArrayList because putExtra needs a Serializable, which a
        // plain List is not declared to be; Pic has to be serializable as well.
        intent.putExtra("pics", new ArrayList<Pic>(pics));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        final List<Pic> pics = (List<Pic>) getIntent().getSerializableExtra("pics");
        final TextView index = (TextView) findViewById(R.id.tv_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are built on demand and removed in destroyItem, so only pages near the current
            // one hold views. The view itself is the key that isViewFromObject matches.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(PictureViewerActivity.this);
                CMImageLoadUtil.displayImage(pics.get(position).getUrl(), photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + pics.size());
            }
        });
        // A missing extra defaults to 1, the first picture. For example, position 3 of 5 pictures
        // gives page index 2 and the label "3/5". The label is set here too, so it shows before
        // any page change is reported.
        int position = getIntent().getIntExtra("position", 1) - 1;
        viewPager.setCurrentItem(position);
        index.setText((position + 1) + "/" + pics.size());
    }
}
