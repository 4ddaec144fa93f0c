/*
 * Shows a web-based lesson in a CMWebView inside the live lesson layout, with a
 * LessonActionControl for lesson actions. newInstance packs the content, lesson and LMS URL info
 * into the arguments bundle. onViewCreated loads the LMS URI when one is present, otherwise it
 * adds a style block to the LMS HTML content and loads that as a page. Learning-status events are
 * forwarded to the action control only for this lesson, and join events are forwarded as they
 * arrive.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.widget.CMWebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebLessonFragment extends AbstractLessonFragment {
    private View lessonActionRoot;
    private LessonActionControl lessonActionControl;
    private CMWebView mCMWebView;

    public static WebLessonFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo,
                                                LMSUrlInfo lmsUrlInfo) {
        WebLessonFragment fragment = new WebLessonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentInfo", contentInfo);
        bundle.putSerializable("lessonInfo", lessonInfo);
        bundle.putSerializable("lmsUrlInfo", lmsUrlInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_live_lesson;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCMWebView =  (CMWebView) view.findViewById(R.id.web_view);
        mCMWebView.setVisibility(View.VISIBLE);
        lessonActionRoot = view.findViewById(R.id.lesson_action_root);
        lessonActionControl=new LessonActionControl(mContext,this,lessonActionRoot);
        lessonActionControl.initialView();
        lessonActionControl.initialData();

        if (mLMSUrlInfo != null) {
            // A URI takes priority over inline content, and with neither the web view stays empty.
            if (!TextUtils.isEmpty(mLMSUrlInfo.getUri())) {
                mCMWebView.loadUrl(mLMSUrlInfo.getUri());
            } else if (!TextUtils.isEmpty(mLMSUrlInfo.getContent())) {
                Document document = Jsoup.parseBodyFragment(mLMSUrlInfo.getContent());
                // The injected CSS caps images at the view width and wraps long words so inline
                // content fits the screen.
                document.head().append("<style>img{max-width:100%;} p{word-wrap:break-word;}</style>");
                // Loaded with a fixed base URL string, so relative links in the content resolve
                // against it.
                mCMWebView.loadDataWithBaseURL("www.baidu.com", document.html(), "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Navigating to a blank page first halts the current page's content before the view is
        // destroyed, and the field is nulled so it is not used again.
        mCMWebView.loadUrl("about:blank");
        mCMWebView.destroy();
        mCMWebView = null;
    }

    @Override
    public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
        // Events for other lessons are dropped, while join events below are passed on without any
        // filter.
        if (learnStatusEvent.getLessonId().equals(mLessonInfo.getLessonId())) {
            lessonActionControl.onEventMainThread(learnStatusEvent);
        }
    }

    @Override
    public void onEventMainThread(JoinMyLessonEvent joinMyLessonEvent) {
        lessonActionControl.onEventMainThread(joinMyLessonEvent);
    }

}
