/*
 * Opens a full-screen activity that hosts a PushScreenFragment for the given content, lesson and
 * URL info. The Bundle overload reads the same keys that the other overload writes as intent
 * extras. onCreate switches to full screen only when the screen is not already full screen, and
 * onDestroy switches back only in that case.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.util.UIUtils;

public class PushScreenActivity extends AbstractActivity
{

    /**
     * True only if this activity turned full screen on itself, so it never undoes a mode it did
     * not set.
     */
    private boolean isRotate;

    public static void showActivity(Activity mContext, Bundle args) {
        // Each value must be of the cast type, or this throws ClassCastException.
        showActivity(mContext,
                (ContentInfo) args.getSerializable("contentInfo"),
                (LessonInfo) args.getSerializable("lessonInfo"),
                (UrlInfo) args.getSerializable("urlInfo"));
    }

    public static void showActivity(Activity mContext, ContentInfo mContentInfo, LessonInfo mLessonInfo, UrlInfo urlInfo) {
        Intent intent = new Intent(mContext, PushScreenActivity.class);
        intent.putExtra("contentInfo", mContentInfo);
        intent.putExtra("lessonInfo", mLessonInfo);
        intent.putExtra("urlInfo", urlInfo);
        intent.putExtra("urlInfo", urlInfo);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UIUtils.isFullScreen(mContext)) {
            // Recorded before switching so that onDestroy can restore the smaller screen.
            isRotate = true;
            UIUtils.switchFullScreen(mContext);
        }
        Intent intent = getIntent();
        ContentInfo mContentInfo = (ContentInfo) intent.getSerializableExtra("contentInfo");
        LessonInfo mLessonInfo = (LessonInfo) intent.getSerializableExtra("lessonInfo");
        // The extras are read back with the keys written in showActivity, and a missing key gives
        // null.
        UrlInfo urlInfo = (UrlInfo) intent.getSerializableExtra("urlInfo");
        setContentView(R.layout.activity_push_screen);
        PushScreenFragment pushScreenFragment = PushScreenFragment.newInstance(mContentInfo, mLessonInfo, urlInfo);
        // commitAllowingStateLoss does not throw if the state is already saved, but the replace
        // can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pushScreenFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and only when onCreate made the switch.
        if (isRotate)
        UIUtils.switchSmallScreen(mContext);
    }
}
