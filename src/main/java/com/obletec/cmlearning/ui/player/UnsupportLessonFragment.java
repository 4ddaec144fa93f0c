/*
 * Shows a fallback screen for a lesson that this player cannot play, with either a caller-supplied
 * message or a generated notice built from the lesson's URL type, plus the shared lesson action
 * panel. The factory methods put the content, the lesson and either the URL info or the message
 * into the fragment arguments. onViewCreated reads the "message" argument to choose the text, then
 * builds a LessonActionControl over the action area. Learn-status events reach that control only
 * when they match this lesson, while join-lesson events are always forwarded.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;

public class UnsupportLessonFragment extends AbstractLessonFragment {
    private TextView mTvUnsupport;

    /**
     * Created in onViewCreated; both event handlers below dereference it, so they expect the view
     * to have been created first.
     */
    private LessonActionControl lessonActionControl;

    private View lessonActionRoot;

    /**
     * Stores the URL info under "lmsUrlInfo" and no message, so onViewCreated takes the
     * generated-notice branch.
     */
    public static UnsupportLessonFragment newInstance(ContentInfo contentInfo,
                                                      LessonInfo lessonInfo, LMSUrlInfo urlInfo) {
        UnsupportLessonFragment fragment = new UnsupportLessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("lmsUrlInfo", urlInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 信息提示的方法，有些情况下只需要信息提示且已经知道不能播放的原因
     */
    public static UnsupportLessonFragment newMsgInstance(ContentInfo contentInfo,
                                                         LessonInfo lessonInfo, String msg) {
        // No URL info is stored here; when msg is non-empty, it alone decides the text that is
        // shown.
        UnsupportLessonFragment fragment = new UnsupportLessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("message", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_unsupport_lesson;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTvUnsupport = (TextView) view.findViewById(R.id.tv_upsupport);
        // TextUtils.isEmpty treats both a missing key (null) and "" as empty, so only a non-empty
        // message replaces the generated notice. The notice's placeholder gets the LMS URL type in
        // upper case, e.g. a type of "scorm" is shown as "SCORM".
        if (TextUtils.isEmpty(getArguments().getString("message"))){
            mTvUnsupport.setText(String.format(
                    "暂不支持%1$s播放\n \n请访问PC端学习\n \nhttp://www.learning-center.example",
                    mLMSUrlInfo.getType().toUpperCase()));
        }else{
            mTvUnsupport.setText(getArguments().getString("message"));
        }

        lessonActionRoot = view.findViewById(R.id.lesson_action_root);

        // Built only after the text is set, over the lesson_action_root area, and then given
        // initialView followed by initialData.
        lessonActionControl = new LessonActionControl(mContext,
                this, lessonActionRoot);

        lessonActionControl.initialView();
        lessonActionControl.initialData();
    }

    @Override
    public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
        // Learn-status events for other lessons are ignored; equals is called on the event's
        // lesson id, so that id is expected to be non-null.
        if (learnStatusEvent.getLessonId().equals(mLessonInfo.getLessonId())) {
            lessonActionControl.onEventMainThread(learnStatusEvent);
        }
    }

    @Override
    public void onEventMainThread(JoinMyLessonEvent event) {
        lessonActionControl.onEventMainThread(event);
    }

}
