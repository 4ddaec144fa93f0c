/*
 * Binds the video player's bottom controls to the lesson fragment root: initialView looks up
 * widgets and wires clicks, initialData sets their starting state from the root's media, download
 * task and enrollment, and event-bus callbacks keep them current afterward. The seek bar stays
 * disabled until onPrepared hands it a duration and listener, and onMediaPause disables it again,
 * while notifyVideoProgress pushes position and time text. Clicks route back to the root (play
 * next, mark learned, join, speed, quality), and the speed and quality popups are built once and
 * reused. The vLoad overlay acts both as a download status display and as a tap-to-download
 * button.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.DialogUtil;
import com.obletec.cmlearning.util.LessonMediaDownloadUtil;
import com.obletec.cmlearning.widget.VideoPlayerSpeedMenu;
import com.obletec.cmlearning.widget.VideoQualityMenu;
import com.lansalix.filedownloader.download.DownLoadService;
import com.lansalix.filedownloader.download.TaskInfo;

public class VideoPlayControl extends LessonControl implements View.OnClickListener {

    private View mVideoPlayNext;

    private TextView mTvLearned;

    /**
     * Button that joins the lesson; its container joinbody is what gets shown or hidden by
     * enrollment state.
     */
    private View join;
    private View joinbody;

    private TextView videoQuality;
    private View videoSpeedBody;
    /**
     * Overlay shown while no local media exists; ivLoad inside it shows either a running loading
     * animation or a tap-to-download icon.
     */
    private View vLoad;
    private ImageView ivLoad;

    private TextView mTvVideoSpeed;
    private SeekBar seekBar;
    private TextView mTvVideoCurrentTime;
    private TextView mTvVideoTotalTime;

    /**
     * Both menus are created on first click and kept for reuse; hidePopupWindow dismisses
     * whichever exist.
     */
    private VideoPlayerSpeedMenu videoPlayerSpeedMenu;
    private VideoQualityMenu videoQualityMenu;

    protected VideoPlayControl(Activity context, AbstractLessonFragment root, View view) {
        super(context, root, view);
    }

    @Override
    protected void initialView() {

        vLoad = view.findViewById(R.id.v_load);
        ivLoad= (ImageView) view.findViewById(R.id.iv_load);

        mVideoPlayNext = view.findViewById(R.id.ibtn_video_play_next);
        mVideoPlayNext.setOnClickListener(this);

        mTvVideoCurrentTime = (TextView) view.findViewById(R.id.float_video_currentTime);
        mTvVideoTotalTime = (TextView) view.findViewById(R.id.float_video_totalTime);


        mTvLearned = (TextView) view.findViewById(R.id.tv_video_learned);
        mTvLearned.setOnClickListener(this);

        joinbody = view.findViewById(R.id.llyt_video_join);

        join = view.findViewById(R.id.btn_video_join);
        join.setOnClickListener(this);

        seekBar= (SeekBar) view.findViewById(R.id.float_video_seekBar);

        videoSpeedBody = view.findViewById(R.id.video_speed_body);
        // The cast requires root to be an AbstractMediaLessonFragment; when it cannot change
        // playback speed the speed control is hidden, though its click listener is still set.
        if(!((AbstractMediaLessonFragment)root).canPlaybackSpeed()){
            videoSpeedBody.setVisibility(View.GONE);
        }
        videoSpeedBody.setOnClickListener(this);
        mTvVideoSpeed = (TextView) view.findViewById(R.id.video_speed);

        videoQuality= (TextView) view.findViewById(R.id.video_quality);
        videoQuality.setOnClickListener(this);
        // The label comes from the saved resolution preference: "54" and "56" each map to their
        // own label and any other value falls back to the third, so an unknown code still shows a
        // label.
        String resolution= CMPreferenceManager.getInstance().getVideoResolution();
        if (resolution.equals("54")) {
          videoQuality.setText("流畅");
        } else  if (resolution.equals("56")) {
          videoQuality.setText("高清");
        } else{
          videoQuality.setText("标清");
        }
    }

    @Override
    protected void initialData() {
        // No media loaded yet: show the overlay, animated if a download task for this lesson is
        // already running, or as a tap-to-download icon otherwise.
        if(((AbstractMediaLessonFragment)root).lessonMedia==null){
            vLoad.setVisibility(View.VISIBLE);
            // Download tasks are keyed as contentId + "_" + lessonId, e.g. content "c1" and lesson
            // "7" give "c1_7".
            TaskInfo taskInfo = DownLoadService.getDownLoadManager().getTaskInfo(root.mContentInfo.getContentId() + "_" + root.mLessonInfo.getLessonId());
            if (taskInfo != null && DownLoadService.getDownLoadManager().isTaskdownloading(taskInfo.getTaskID())) {
                ivLoad.setImageResource(R.drawable.ic_file_loading2);
                // The cast holds only if ic_file_loading2 is an animation-list drawable, and the
                // animation does not run until start is called.
                AnimationDrawable animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
                animationDrawable.start();

            } else {
                ivLoad.setImageResource(R.drawable.ic_loading_21);
                vLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping to download needs login first, then enrollment; users who are
                        // not enrolled get the download limit dialog instead.
                        if (!UserManager.getInstance().isLogin()) {
                            DialogUtil.showLoginDialog(mContext);
                        } else if (root.onIsMyLesson()) {
                            LessonMediaDownloadUtil.getInstance().addQuery(
                                    mContext,
                                    root.mContentInfo
                                            .getContentId(),
                                    root.mContentInfo
                                            .getBigLogoUrl(),
                                    root.mContentInfo
                                            .getContentName(),
                                    root.mContentInfo
                                            .getDescription(),
                                    root.mLessonInfo);
                        } else {
                            DialogUtil.showDialog(mContext,
                                    0, R.string.download_limit, R.string.confirm, null,
                                    0, null);
                        }
                    }
                });
            }
        }else{
            vLoad.setVisibility(View.GONE);
        }


        // Seeking stays off until onPrepared supplies the duration and listener.
        seekBar.setEnabled(false);

        // Enrolled users see the next and learned controls; others see only the join area.
        if(root.onIsMyLesson()){
            mVideoPlayNext.setVisibility(View.VISIBLE);
            mTvLearned.setVisibility(View.VISIBLE);
            joinbody.setVisibility(View.GONE);
        }else{
            mVideoPlayNext.setVisibility(View.GONE);
            mTvLearned.setVisibility(View.GONE);
            joinbody.setVisibility(View.VISIBLE);
        }

        // Only the exact status "finished" selects the learned marker; any other value, null
        // included, clears it.
        if ("finished".equals(root.onGetLessonStatus())) { // 已学完
            mTvLearned.setSelected(true);
        } else {
            mTvLearned.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by identity against the stored views; clicks from any other view do
        // nothing.
        if (v == mVideoPlayNext) {
            root.playNext();

        } else if (v == mTvLearned) {
            root.setLessonStatus(root.mLessonInfo, true);

        } else if (v == join) {
            root.joinMyLesson();

        } else if (v == videoSpeedBody) {
            if (videoPlayerSpeedMenu == null) {
                videoPlayerSpeedMenu = new VideoPlayerSpeedMenu(mContext, new VideoPlayerSpeedMenu.SpeedChooseListener() {
                    @Override
                    public void onChoose(float speed) {
                        mTvVideoSpeed.setText(speed+"X");
                        // Choosing a speed resumes playback first when paused, then applies the
                        // speed.
                        if(!((AbstractMediaLessonFragment)root).isPlaying()){
                            ((AbstractMediaLessonFragment)root).doPlay(true);
                        }
                        ((AbstractMediaLessonFragment)root).setPlaybackSpeed(speed);
                    }
                });
            }
            videoPlayerSpeedMenu.showAtLocation(mTvVideoSpeed);
        }else if (v == videoQuality) {
            if(videoQualityMenu==null){
                videoQualityMenu=new VideoQualityMenu(mContext, new VideoQualityMenu.QualityChooseListener() {
                    @Override
                    public void onChoose(String quality, String desc) {
                        videoQuality.setText(desc);
                        // The chosen quality is saved before switching, so initialView shows the
                        // matching label next time.
                        CMPreferenceManager.getInstance().setVideoResolution(quality);
                        ((AbstractMediaLessonFragment)root).switchVideoQuality(quality);
                    }
                });
            }
            videoQualityMenu.showAtLocation(videoQuality);
        }
    }

    public void onEventMainThread(JoinMyLessonEvent event) {
        // Only events whose content ID matches this one, ignoring case, change the enrollment
        // controls, using the same layout rules as initialData.
        if (event.getCid().equalsIgnoreCase(
                root.mContentInfo.getContentId())) {
            if (event.isMyLesson()) {
                mVideoPlayNext.setVisibility(View.VISIBLE);
                mTvLearned.setVisibility(View.VISIBLE);
                joinbody.setVisibility(View.GONE);
            } else {
                mVideoPlayNext.setVisibility(View.GONE);
                mTvLearned.setVisibility(View.GONE);
                joinbody.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(LearnStatusEvent learnStatusEvent) {
        String status = learnStatusEvent.getStatus();
        // The marker changes only for forced events; unforced events leave it as it is.
        if (learnStatusEvent.isForceChange()) {
            if (status.equals("finished")) { // 已学习完,显示已学完标志
                mTvLearned.setSelected(true);
            } else {
                mTvLearned.setSelected(false);
            }
        }
    }

    /**
     * Enables seeking and attaches the fragment's listener; onMediaPause removes it again so drags
     * while paused have no effect.
     */
    public void onPrepared(int duration, SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setEnabled(true);
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    protected void  onMediaPause(){
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(null);
    }

    public void notifyVideoProgress(int percent,String currentTime,String totalTime) {
        // Total time gets a slash prefix, e.g. "01:23" and "10:00" render as "01:23" and "/10:00".
        seekBar.setProgress(percent);
        mTvVideoCurrentTime.setText(currentTime);
        mTvVideoTotalTime.setText("/" + totalTime);
    }

    public void hidePopupWindow(){
        if (videoPlayerSpeedMenu != null) {
            videoPlayerSpeedMenu.dissmiss();
        }
        if (videoQualityMenu != null) {
            videoQualityMenu.dissmiss();
        }
    }

    /**
     * Success hides the overlay, error or stop restores the tap-to-download state, and any other
     * event shows the running animation with the tap handler removed so taps do nothing
     * mid-download.
     */
    public void onEventMainThread(FileLoadingEvent fileLoadingEvent) {
        if(fileLoadingEvent.getEvent()=="Success"){
            vLoad.setVisibility(View.GONE);
        }else if(fileLoadingEvent.getEvent()=="Error"||fileLoadingEvent.getEvent()=="Stop"){
            vLoad.setVisibility(View.VISIBLE);
            ivLoad.setImageResource(R.drawable.ic_loading_21);
            vLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the handler set in initialData, this one skips the enrollment check
                    // and queues the download for any logged-in user.
                    if (!UserManager.getInstance().isLogin()) {
                        DialogUtil.showLoginDialog(mContext);
                    } else {
                        LessonMediaDownloadUtil.getInstance().addQuery(
                                mContext,
                                root.mContentInfo
                                        .getContentId(),
                                root.mContentInfo
                                        .getBigLogoUrl(),
                                root.mContentInfo
                                        .getContentName(),
                                root.mContentInfo
                                        .getDescription(),
                                root.mLessonInfo);
                    }
                }
            });
        }else{
            vLoad.setVisibility(View.VISIBLE);
            vLoad.setOnClickListener(null);
            ivLoad.setImageResource(R.drawable.ic_file_loading2);
            AnimationDrawable animationDrawable = (AnimationDrawable)ivLoad.getDrawable();
            animationDrawable.start();
        }

    }
}
