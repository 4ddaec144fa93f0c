/*
 * Shows a text notice instead of playback for a lesson the app cannot play, and shows the lesson
 * action bar. Two factories fill the arguments. One passes LMS URL info, whose type names the
 * unsupported format. The other passes a ready-made message. initUI shows the message when there
 * is one and otherwise builds the notice from the upper-cased type.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LMSUrlInfo;
import com.obletec.cmlearning.bean.LessonInfo;

public class UnsupportPlayerFragment extends AbstractPlayerFragment {

    /**
     * Sets no message argument, so initUI builds the notice from the type of the LMS URL info.
     */
    public static UnsupportPlayerFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, LMSUrlInfo mLMSUrlInfo){
        UnsupportPlayerFragment fragment = new UnsupportPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentInfo",contentInfo);
        bundle.putSerializable("lessonInfo",lessonInfo);
        bundle.putSerializable("lmsUrlInfo",mLMSUrlInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores msg under the message key so initUI shows it as it is, instead of the built notice.
     */
    public static UnsupportPlayerFragment newMsgInstance(ContentInfo contentInfo, LessonInfo lessonInfo,String msg){
        UnsupportPlayerFragment fragment = new UnsupportPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contentInfo",contentInfo);
        bundle.putSerializable("lessonInfo",lessonInfo);
        bundle.putSerializable("message",msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initUI(view);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        mTvUnsupport.setVisibility(View.VISIBLE);
        mIvPlay.setVisibility(View.GONE);
        mRlytPlayControl.setVisibility(View.GONE);

        mLLytLessonAction.setVisibility(View.VISIBLE);
        // An absent or empty message falls back to the template, where %1$s takes the upper-cased
        // type; for example, a type of pdf is shown as PDF.
        if(TextUtils.isEmpty(getArguments().getString("message")))
            mTvUnsupport.setText(String.format("暂不支持%1$s播放\n \n请访问PC端学习\n \nhttp://www.learning-portal.example",mLMSUrlInfo.getType().toUpperCase()));
        else
            mTvUnsupport.setText(getArguments().getString("message"));

    }
}
