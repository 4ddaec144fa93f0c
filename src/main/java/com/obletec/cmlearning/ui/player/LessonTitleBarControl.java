/*
 * Drives a lesson player's title bar: initialView binds the back and share buttons and the lesson
 * name label, then initialData fills in the name from the root fragment's lesson info, so
 * initialView must run first. Back delegates to the root fragment. Share stops the root's pending
 * auto-hide, hides its floating window and shows a share menu.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.widget.ShareMenu;

public class LessonTitleBarControl extends LessonControl implements View.OnClickListener{

    private TextView lessonName;
    private View back, share;
    private ShareMenu shareMenu;

    protected LessonTitleBarControl(Activity mContext, AbstractLessonFragment root, View view) {
        super(mContext, root, view);
    }

    @Override
    public void initialView() {

        back = view.findViewById(R.id.ibtn_lesson_back);
        back.setOnClickListener(this);
        share = view.findViewById(R.id.ibtn_share);
        share.setOnClickListener(this);
        lessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
    }

    @Override
    public void initialData() {
        lessonName.setText(root.mLessonInfo.getLessonName());
    }

    @Override
    public void onClick(View v) {
        if (v == back) {

            root.goBack();
        } else if (v == share) {

            ((AbstractMediaLessonFragment)root).cancelDelayHide();
            ((AbstractMediaLessonFragment)root).hideFloatWindow();//隐藏悬浮窗

            // The menu is built on the first share tap from the content info at that moment, and
            // later taps reuse it.
            if (shareMenu == null) {
                shareMenu = new ShareMenu(mContext, root.mContentInfo);
            }
            shareMenu.show();
        }
    }
}
