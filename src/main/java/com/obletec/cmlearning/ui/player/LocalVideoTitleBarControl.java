/*
 * Drives the title bar of the local video player. Back finishes the hosting activity, and the
 * directory button opens a menu that lists the fragment's lessons. initialView binds the views and
 * must run before initialData, which shows the current lesson's name. Picking a menu entry hands
 * its media and position to the fragment's setPlayLesson.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.widget.LocalLessonDirectoryMenu;

public class LocalVideoTitleBarControl implements View.OnClickListener {

    protected final Activity mContext;
    protected final LocalVideoLessonFragment root;
    protected final View view;

    private TextView lessonName;
    private View back, directory;
    private LocalLessonDirectoryMenu lessonDirectoryMenu;

    protected LocalVideoTitleBarControl(Activity mContext, LocalVideoLessonFragment root, View view) {

        this.mContext = mContext;
        this.root = root;
        this.view = view;
    }

    public void initialView() {

        back = view.findViewById(R.id.ibtn_lesson_back);
        back.setOnClickListener(this);
        directory = view.findViewById(R.id.ibtn_directory);
        directory.setOnClickListener(this);
        lessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
    }

    public void initialData() {

        lessonName.setText(root.lessonMedia.getLessonName());
    }

    @Override
    public void onClick(View v) {
        if (v == back) {

            mContext.finish();
        } else if (v == directory) {

            // The menu is built once, from the list as it is at the first tap. Each opening marks
            // the current lesson as selected, shows the menu over the fragment view, stops the
            // pending auto-hide and hides the floating window.
            if (lessonDirectoryMenu == null) {
                lessonDirectoryMenu = new LocalLessonDirectoryMenu(mContext, root.getLessonDirectory(), new LocalLessonDirectoryMenu.LocalLessonDirectoryListener() {
                    @Override
                    public void onSelected(LessonMedia lessonMedia, int positon) {

                        root.setPlayLesson(lessonMedia, positon);
                    }
                });
            }
            lessonDirectoryMenu.setSelectedlesson(root.lessonMedia.getLessonId());
            lessonDirectoryMenu.show(root.view);
            root.cancelDelayHide();
            root.hideFloatWindow();//隐藏悬浮窗
        }
    }
}
