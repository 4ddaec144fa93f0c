/*
 * Shows a live lesson in a web view above a lesson action bar. The static factory stores content,
 * lesson and URL info as fragment arguments. onViewCreated finds the web view, builds and
 * initialises the action control, then loads the read URL when one is present. Learn-status and
 * join events are forwarded to the action control. The web view is paused, resumed and destroyed
 * along with the fragment's lifecycle.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMWebView;

public class LiveLessonFragment extends AbstractLessonFragment{

    private CMWebView mCMWebView;


    protected LessonActionControl lessonActionControl;
    private View lessonActionRoot;

    public static LiveLessonFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {

        LiveLessonFragment fragment = new LiveLessonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentInfo", contentInfo);
        bundle.putSerializable("lessonInfo", lessonInfo);
        bundle.putSerializable("urlInfo", urlInfo);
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

        mCMWebView = (CMWebView) view.findViewById(R.id.web_view);

        lessonActionRoot = view.findViewById(R.id.lesson_action_root);
        // The control is built here because both event handlers forward to it. Its initialView
        // must run before initialData, which fills the views it binds.
        lessonActionControl = new LessonActionControl(mContext, this, lessonActionRoot);
        lessonActionControl.initialView();
        lessonActionControl.initialData();
        initData();
    }

    private void initData() {
        // With no usable URL info, or with an empty read URL, the loading indicator is hidden so
        // the page does not sit in a loading state. Only the empty-URL case also shows a toast.
        if (mUrlInfo != null && mUrlInfo.isValid()) {
            String readUrl = mUrlInfo.getReadUrl();
            if (TextUtils.isEmpty(readUrl)) {
                UIUtils.showShortToast("未获取到课时地址");
                mCMWebView.hideLoadingView();
            } else {
                mCMWebView.loadUrl(readUrl);
                mCMWebView.setContext(getActivity(), getActivity().findViewById(R.id.root));
            }
        } else {
            mCMWebView.hideLoadingView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is switched to a blank page before it is destroyed. The field is then
        // cleared.
        mCMWebView.loadUrl("about:blank");
        mCMWebView.destroy();
        mCMWebView = null;
    }

    @Override
    public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
        // Status events for other lessons are ignored; only those whose lesson id matches this
        // fragment's lesson reach the action control. Join events below are forwarded without this
        // filter.
        if (learnStatusEvent.getLessonId().equals(mLessonInfo.getLessonId())) {
            lessonActionControl.onEventMainThread(learnStatusEvent);
        }
    }
    @Override
    public void onEventMainThread(JoinMyLessonEvent joinMyLessonEvent) {

        lessonActionControl.onEventMainThread(joinMyLessonEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCMWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCMWebView.onResume();
    }


}
