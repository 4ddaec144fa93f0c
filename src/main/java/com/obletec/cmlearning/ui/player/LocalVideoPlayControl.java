/*
 * Drives the bottom control bar of a local video player: play-next and speed buttons, a seek bar,
 * and current and total time labels. The fragment calls initialView and then initialData, which
 * leaves the seek bar disabled. onPrepared enables it with the duration as maximum and attaches
 * the fragment's seek listener; onMediaPause disables and detaches it again. notifyVideoProgress
 * pushes progress and time text, and button taps are routed back to the fragment.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.widget.VideoPlayerSpeedMenu;

public class LocalVideoPlayControl implements View.OnClickListener {

    protected final Activity mContext;
    protected final LocalVideoLessonFragment root;
    protected final View view;

    private TextView mTvVideoCurrentTime, mTvVideoTotalTime;
    private SeekBar seekBar; // 控制进度条
    private View mVideoPlayNext;
    private View videoSpeedBody;
    private TextView mTvVideoSpeed;// 倍速
    private VideoPlayerSpeedMenu videoPlayerSpeedMenu;

    protected LocalVideoPlayControl(Activity mContext, LocalVideoLessonFragment root, View view) {

        this.mContext = mContext;
        this.root = root;
        this.view = view;
    }

    protected void initialView() {

        mVideoPlayNext = view.findViewById(R.id.ibtn_video_play_next);
        mVideoPlayNext.setOnClickListener(this);

        mTvVideoCurrentTime = (TextView) view.findViewById(R.id.float_video_currentTime);
        mTvVideoTotalTime = (TextView) view.findViewById(R.id.float_video_totalTime);
        seekBar = (SeekBar) view.findViewById(R.id.float_video_seekBar);// 控制进度条

        videoSpeedBody = view.findViewById(R.id.video_speed_body);
        mTvVideoSpeed = (TextView) view.findViewById(R.id.video_speed);// 倍速

        // When the fragment reports that speed changes are unsupported, the speed button is
        // hidden, although its click listener is still attached below.
        if (!root.canPlaybackSpeed()) {

            videoSpeedBody.setVisibility(View.GONE);
        }

        videoSpeedBody.setOnClickListener(this);
    }

    protected void initialData() {

        seekBar.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == mVideoPlayNext) {

            root.playNext();
        } else if (v == videoSpeedBody) {
            if (videoPlayerSpeedMenu == null) {

                // The menu is built once, on the first tap. A chosen speed is shown as, for
                // example, "1.5X"; playback is started if it is paused, and then the speed is
                // applied.
                videoPlayerSpeedMenu = new VideoPlayerSpeedMenu(mContext, new VideoPlayerSpeedMenu.SpeedChooseListener() {
                    @Override
                    public void onChoose(float speed) { // 选择播放速度时响应

                        mTvVideoSpeed.setText(speed + "X");
                        if (!root.isPlaying()) {

                            root.doPlay(true);
                        }
                        root.setPlaybackSpeed(speed);
                    }
                });
            }
            videoPlayerSpeedMenu.showAtLocation(mTvVideoSpeed);
        }
    }

    public void onPrepared(int durtion, SeekBar.OnSeekBarChangeListener seekBarChangeListener) {

        seekBar.setEnabled(true);
        // Values later passed to notifyVideoProgress are measured against this maximum, so they
        // must use the same unit as the duration.
        seekBar.setMax(durtion);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    protected void onMediaPause() {

        seekBar.setEnabled(false);
        // With the listener detached, no seek callbacks reach the fragment while playback is
        // paused.
        seekBar.setOnSeekBarChangeListener(null);
    }

    /**
     * 更新进度、时间等控件
     * @param percent
     * @param currentTime
     * @param totalTime
     */
    public void notifyVideoProgress(int percent, String currentTime, String totalTime) {

        seekBar.setProgress(percent);
        mTvVideoCurrentTime.setText(currentTime);
        // The total label gets a leading slash, so "01:20" becomes "/01:20" and the two labels
        // read as current/total.
        mTvVideoTotalTime.setText("/" + totalTime);
    }

    public void hidePopupWindow() {

        if (videoPlayerSpeedMenu != null) {

            videoPlayerSpeedMenu.dissmiss();
        }
    }
}
