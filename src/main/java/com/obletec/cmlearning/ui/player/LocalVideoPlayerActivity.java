/*
 * Full-screen activity that plays the cached videos of one content item. showActivity passes a
 * content id and a lesson id. onCreate loads the lesson cover for that content from the local
 * database, takes its media list and opens the fragment for the matching lesson. Each fragment
 * gets a callback through which it can play the next video, read the whole list or jump to a
 * chosen entry. Every switch replaces the fragment in the container and updates currentPosition.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonCover;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.util.UIUtils;

import java.util.List;

public class LocalVideoPlayerActivity extends AbstractActivity {

    private String contentId;
    private LessonCover lessonCover;
    private List<LessonMedia> lessonMedias;
    /**
     * Index in lessonMedias of the video now shown; playNext reads and advances it, and
     * setPlayLesson overwrites it.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(contentId)) {

            // The window is made full-screen before the content view is set, and onDestroy clears
            // the flag again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_container);
            contentId = getIntent().getStringExtra("contentId");
            List<LessonCover> lessonCovers = GreenDaoDBManager.getInstance().getLessonCover(contentId);
            // A missing or empty cover list shows a toast and finishes the activity; the return
            // stops onCreate from reading index 0.
            if (lessonCovers == null || lessonCovers.size() == 0) {

                UIUtils.showShortToast("缓存视频不存在");
                finish();
                return;
            }
            lessonCover = lessonCovers.get(0);
            lessonMedias = lessonCover.getLessonMedias();

            String lessonId = getIntent().getStringExtra("lessonId");
            // The loop does not break, so if several entries share the lesson id, the last one
            // wins and replaces the earlier fragments. If none matches, no fragment is shown.
            for (int i = 0; i < lessonMedias.size(); i++) {

                LessonMedia lessonMedia = lessonMedias.get(i);
                boolean selected = lessonMedia.getLessonId().equals(lessonId);
                if (selected) {

                    this.currentPosition = i;
                    setCurrentFragment(lessonMedia);
                }
            }
        }
    }

    // 待处理横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

        }
    }

    private void setCurrentFragment(LessonMedia lessonMedia) {

        LocalVideoLessonFragment fragment = new LocalVideoLessonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lessonMedia", lessonMedia);
        fragment.setArguments(bundle);
        fragment.setIPlayer(new LocalVideoLessonFragment.IPlayer() {
            @Override
            public void playNext() {
                // With 3 videos and currentPosition 1, the next index is 2. At index 2, 3 is not
                // below 3, so only the toast appears.
                if (currentPosition + 1 < lessonMedias.size()) {

                    currentPosition++;
                    setCurrentFragment(lessonMedias.get(currentPosition));
                } else {

                    UIUtils.showShortToast("已经是最后一个视频");
                }
            }

            @Override
            public List<LessonMedia> getLessonDirectory() {

                return lessonMedias;
            }

            @Override
            public void setPlayLesson(LessonMedia lessonMedia, int position) {

                currentPosition = position;
                setCurrentFragment(lessonMedia);
            }
        });
        // replace removes the previous lesson's fragment. commitAllowingStateLoss lets the switch
        // go through even after state has been saved, but then the switch is not restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showActivity(Activity mContext, LessonMedia lessonMedia) {

        Intent intent = new Intent(mContext, LocalVideoPlayerActivity.class);
        intent.putExtra("contentId", lessonMedia.getContentId());
        intent.putExtra("lessonId", lessonMedia.getLessonId());
        mContext.startActivity(intent);
    }

}
