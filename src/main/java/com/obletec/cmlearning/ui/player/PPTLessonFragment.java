/*
 * Shows a lesson made of slide images as a swipeable pager, with a "page/total" title and a lesson
 * action bar. newInstance packs the content, lesson and URL info into the fragment arguments.
 * onViewCreated binds the views, creates the LessonActionControl and fills the pager from
 * mLMSUrlInfo's image list. It also keeps the title in step with the selected page. Learn-status
 * and join-lesson events are passed on to the action control.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.util.CMImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PPTLessonFragment extends AbstractLessonFragment
{

    private ViewPager mViewPager;

    private TextView lessonTitle;

    private View lessonActionRoot;

    /**
     * Created in onViewCreated, so events that arrive before the view exists would find it null.
     */
    protected LessonActionControl lessonActionControl;

    public static PPTLessonFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, LMSUrlInfo lmsUrlInfo) {
        PPTLessonFragment fragment = new PPTLessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("lmsUrlInfo", lmsUrlInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_ppt_lesson;
    }

    @Override
    public void onEventMainThread(LearnStatusEvent event) {
        // Only status events for this lesson reach the control, and event.getLessonId() must not
        // be null. Join events below are passed on unfiltered.
        if (event.getLessonId().equals(mLessonInfo.getLessonId()))
        lessonActionControl.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(JoinMyLessonEvent event) {
        lessonActionControl.onEventMainThread(event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        lessonTitle = (TextView) view.findViewById(R.id.lesson_title);

        lessonActionRoot = view.findViewById(R.id.lesson_action_root);
        // The control's initialView runs before its initialData, with the pager set up between the
        // two calls.
        lessonActionControl = new  LessonActionControl(mContext, this, lessonActionRoot);

        lessonActionControl.initialView();
        mViewPager.setAdapter(new PPTAdapter(mLMSUrlInfo.getImages()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the first page reads 1/N.
                lessonTitle.setText((position + 1) + "/" + mLMSUrlInfo.getImages().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        lessonActionControl.initialData();

        // ViewPager does not call onPageSelected for the initial page, so the first title is set
        // here.
        lessonTitle.setText("1/" + mLMSUrlInfo.getImages().size());
    }

    class PPTAdapter extends PagerAdapter
    {

        /**
         * Replaced by the constructor's list, which is used as given, so the page count follows
         * that list.
         */
        List<String> mUrls = new ArrayList<>();

        public PPTAdapter(List<String> urls) {
            mUrls = urls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View) object);
        }

        public String getItem(int position) {
            return mUrls.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new zoomable PhotoView, and the slide image is loaded into it by
            // URL.
            PhotoView photoView = new PhotoView(getActivity());
            CMImageLoadUtil.displayImage(getItem(position), photoView);
            container.addView(photoView);
            return photoView;
        }
    }
}
