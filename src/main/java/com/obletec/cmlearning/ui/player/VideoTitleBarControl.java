/*
 * Extends the lesson title bar with a lesson directory popup and a push-to-screen button, and each
 * popup is created on first click and then reused. Picking a directory entry asks the root to play
 * that lesson, and choosing a TV device opens PushScreenActivity with the root's arguments.
 * release frees the device search view if one was created.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.widget.LessonDirectoryMenu;
import com.obletec.cmlearning.widget.SearchTvDeviceView;

public class VideoTitleBarControl  extends LessonTitleBarControl implements IPushScreen {

    private View directory;
    private View pushScreen;
    private LessonDirectoryMenu lessonDirectoryMenu;
    private SearchTvDeviceView searchTvDeviceView;

    protected VideoTitleBarControl(Activity context, AbstractLessonFragment root, View view) {
        super(context, root, view);
    }

    @Override
    public void initialView() {
        super.initialView();

        directory = view.findViewById(R.id.ibtn_directory);
        directory.setOnClickListener(this);

        pushScreen = view.findViewById(R.id.btn_push_screen);
        pushScreen.setSelected(false);
        pushScreen.setOnClickListener(this);
    }

    @Override
    public void initialData() {
        super.initialData();
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own buttons first, so the shared title bar actions keep working.
        super.onClick(v);
        if (v == directory) {
            if(lessonDirectoryMenu==null){
                lessonDirectoryMenu=new LessonDirectoryMenu(mContext, root.getLessonDirectory(), new LessonDirectoryMenu.LessonDirectoryListener() {
                    @Override
                    public void onSelected(ContentNavInfo contentNavInfo) {
                        root.setPlayLesson(contentNavInfo);
                    }
                });
            }
            // The current lesson is marked each time the menu opens, not only when it is built,
            // since the playing lesson can change between opens.
            lessonDirectoryMenu.setSelectedlesson(root.mLessonInfo.getLessonId());
            // After the directory shows, the float window's pending hide is cancelled and it is
            // hidden at once; root must implement IFloatWindow.
            lessonDirectoryMenu.show(root.view);
            ((IFloatWindow) root).cancelDelayHide();
            ((IFloatWindow) root).hideFloatWindow();

        }else if(v==pushScreen){
            if(null==searchTvDeviceView){
                searchTvDeviceView=new SearchTvDeviceView(mContext, this);
            }
            searchTvDeviceView.show(view);
        }
    }

    @Override
    public void onPushScreen(boolean sameUDN) {
        // sameUDN is not used here; the activity always opens with the fragment's arguments
        // bundle.
        PushScreenActivity.showActivity(mContext,root.getArguments());
    }

    public void release(){
        if(searchTvDeviceView!=null){
            searchTvDeviceView.release();
        }
    }
}
