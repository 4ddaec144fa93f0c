/*
 * Holds what is needed to play a lesson: a media address or the parameters of a live room, plus
 * the server's status. It checks whether either is present and picks the player fragment that
 * matches the lesson type, passing itself on so the fragment gets these addresses.
 */
package com.obletec.cmlearning.bean;

import android.text.TextUtils;

import com.obletec.cmlearning.ui.player.AbstractLessonFragment;
import com.obletec.cmlearning.ui.player.AudioLessonFragment;
import com.obletec.cmlearning.ui.player.LiveLessonFragment;
import com.obletec.cmlearning.ui.player.VideoLessonFragment;

import java.io.Serializable;

/**
 * 音视频和直播课时的播放地址: readUrl plays the media, webcastUrlParamInfo joins a live room.
 */
public class UrlInfo implements Serializable {

    private String readUrl;
    private WebcastUrlParamInfo webcastUrlParamInfo;
    private Result.ResultInfo resultInfo;

    /**
     * Valid when there is a play address or the parameters of a live room.
     */
    public boolean isValid() {
        // Either one is enough, so a live lesson with no readUrl is still valid; an empty readUrl
        // counts as no address.
        return !TextUtils.isEmpty(readUrl) || webcastUrlParamInfo != null;
    }

    /**
     * Live lessons open the live fragment, audio lessons the audio fragment, and video or any
     * other lesson the video fragment.
     */
    public AbstractLessonFragment getPlayerFragment(ContentInfo contentInfo, LessonInfo lessonInfo) {
        // lessonInfo must not be null. The constants are the receivers, so a null lesson type does
        // not throw: it fails both checks and falls through to the video fragment.
        if (LessonInfo.LESSON_TYPE_LIVE.equals(lessonInfo.getLessonType())) {
            return LiveLessonFragment.newInstance(contentInfo, lessonInfo, this);
        } else if (LessonInfo.LESSON_TYPE_AUDIO.equals(lessonInfo.getLessonType())) {
            return AudioLessonFragment.newInstance(contentInfo, lessonInfo, this);
        }
        return VideoLessonFragment.newInstance(contentInfo, lessonInfo, this);
    }

    public String getReadUrl() {
        return readUrl;
    }

    public WebcastUrlParamInfo getWebcastUrlParamInfo() {
        return webcastUrlParamInfo;
    }

    public Result.ResultInfo getResultInfo() {
        return resultInfo;
    }
}
