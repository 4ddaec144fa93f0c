/*
 * Plays a video lesson by splitting its screen among four controls, each bound to its own root
 * view: a title bar, small-screen media controls, a lesson action bar and full-screen video
 * controls. It switches their visibility between the full-screen and small-screen layouts. Player
 * callbacks inherited from AbstractMediaLessonFragment (onPrepared, onPlayerStatusChange and
 * notifyVideoProgress) are fanned out to the media and video controls. A screenshot feature grabs
 * the frame at the current position on a background task and shows it for confirmation, then saves
 * it as a PNG and posts it as a note. isPrepared gates the play, pause and screenshot clicks, and
 * isShoting keeps a single capture in flight from the grab until it is uploaded or cancelled.
 */
package com.obletec.cmlearning.ui.player;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.FileLoadingEvent;
import com.obletec.cmlearning.event.JoinMyLessonEvent;
import com.obletec.cmlearning.event.LearnStatusEvent;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.note.NotePoster;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.CMProgressLayout;
import com.rallavia.media.FrameGrabber;

import java.io.IOException;
import java.util.ArrayList;

public class VideoLessonFragment extends AbstractMediaLessonFragment {
    // 截屏参数
    private View screenShot;
    private View screenShotBody;
    private ImageView screenShotImg;
    private View uploadNote;
    private View cancelShot;
    private View screenLock;
    /**
     * Created lazily on the first capture and reused for later ones; released in onDestroy.
     */
    private FrameGrabber frameGrabber;
    /**
     * Written by the background grab and read back on the UI thread; it is recycled after a save,
     * after a failed save and on cancel.
     */
    private Bitmap bitmap;
    /**
     * Set when a capture starts and reset by upload, save failure, cancel or a failed grab; while
     * it is true, further screenshot clicks start no new grab.
     */
    private boolean isShoting;

    /**
     * Set in onPrepared and cleared in onPause; the play, pause and screenshot clicks check it
     * before acting.
     */
    private boolean isPrepared;

    /**
     * Overlay that single taps toggle; hideFloatWindow hides it together with the popup and the
     * lock icon.
     */
    private View floatWindow;

    private View videoTitleBarRoot;
    private VideoTitleBarControl videoTitleBarControl;

    private View mediaPlayRoot;
    private MediaPlayControl mediaPlayControl;

    private View lessonActionRoot;
    private LessonActionControl lessonActionControl;

    private View videoPlayRoot;
    private VideoPlayControl videoPlayControl;
    private View play;
    private ImageView pause;

    private CMProgressLayout mProgressLayout;
    private LinearLayout mLlytHint;

    public static VideoLessonFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {

        // Stores the URL info under "urlInfo", whose read URL later feeds the frame grabber.
        VideoLessonFragment fragment = new VideoLessonFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("urlInfo", urlInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_lesson;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floatWindow = view.findViewById(R.id.float_window);

        videoTitleBarRoot = view.findViewById(R.id.video_title_bar_root);
        // Each control is built over its own root and then initialised. videoPlayControl only gets
        // initialView here, and its initialData is deferred to onActivityCreated.
        videoTitleBarControl = new VideoTitleBarControl(mContext, this, videoTitleBarRoot);
        videoTitleBarControl.initialView();
        videoTitleBarControl.initialData();

        mediaPlayRoot = view.findViewById(R.id.media_play_root);
        mediaPlayControl = new MediaPlayControl(mContext, this, mediaPlayRoot);
        mediaPlayControl.initialView();
        mediaPlayControl.initialData();

        lessonActionRoot = view.findViewById(R.id.lesson_action_root);
        lessonActionControl = new LessonActionControl(mContext, this, lessonActionRoot);
        lessonActionControl.initialView();
        lessonActionControl.initialData();

        videoPlayRoot = view.findViewById(R.id.video_play_root);
        videoPlayControl = new VideoPlayControl(mContext, this, videoPlayRoot);
        videoPlayControl.initialView();
        play = view.findViewById(R.id.iv_play);
        play.setOnClickListener(this);
        pause = (ImageView)view.findViewById(R.id.iv_pause);
        pause.setOnClickListener(this);

        screenShot = view.findViewById(R.id.ibtn_shot);
        screenShot.setOnClickListener(this);

        screenShotBody = view.findViewById(R.id.v_screen_shot);
        screenShotImg = (ImageView) view.findViewById(R.id.iv_screen_shot);

        uploadNote = view.findViewById(R.id.iv_upload_note);
        uploadNote.setOnClickListener(this);

        cancelShot = view.findViewById(R.id.iv_cancel_shot);
        cancelShot.setOnClickListener(this);

        screenLock = view.findViewById(R.id.video_lock);
        screenLock.setOnClickListener(this);

        mProgressLayout = (CMProgressLayout) view.findViewById(R.id.progress_layout);
        // Lesson names longer than 8 characters are cut to their first 8 characters plus "...".
        // For example, a 10-character name shows its first 8 characters followed by "...", while a
        // name of 8 characters or fewer is shown unchanged.
        mProgressLayout.setMessage("即将学习：" + (mLessonInfo.getLessonName().length() > 8 ? (mLessonInfo.getLessonName().substring(0, 8) + "...") :
                mLessonInfo.getLessonName()));

        mLlytHint = (LinearLayout) view.findViewById(R.id.llyt_player_hint);
        mLlytHint.setOnClickListener(this);
        // The hint stays visible on every open until the user taps it once, which stores the read
        // flag in preferences.
        if (!CMPreferenceManager.getInstance().getPlayerHintRead()){
            mLlytHint.setVisibility(View.VISIBLE);
        }

        // Full screen shows the title bar, video controls and lock, and hides the small-screen
        // controls and action bar. Small screen does the reverse, except that the action bar also
        // stays hidden when the host is LessonDetailActivity.
        if (isFullScreen()) {
            videoTitleBarRoot.setVisibility(View.VISIBLE);
            mediaPlayRoot.setVisibility(View.GONE);

            lessonActionRoot.setVisibility(View.GONE);
            videoPlayRoot.setVisibility(View.VISIBLE);
            screenLock.setVisibility(View.VISIBLE);

            onFullScreen();
        } else {
            videoTitleBarRoot.setVisibility(View.GONE);
            mediaPlayRoot.setVisibility(View.VISIBLE);

            if(mContext instanceof LessonDetailActivity){
                lessonActionRoot.setVisibility(View.GONE);
            }else{
                lessonActionRoot.setVisibility(View.VISIBLE);
            }
            screenLock.setVisibility(View.GONE);
            videoPlayRoot.setVisibility(View.GONE);

            onSmallScreen();
        }

        delayHide();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initialData deferred from onViewCreated for the video play control.
        videoPlayControl.initialData();
    }

    @Override
    protected void onPlayerStatusChange(int statusPlay) {
        super.onPlayerStatusChange(statusPlay);
        // Status 0 hides the play button and shows the pause button only in full screen; any other
        // status shows play and hides pause. The media control is told of every status either way.
        if (statusPlay == 0) {
            play.setVisibility(View.GONE);
            if(isFullScreen()){
                pause.setVisibility(View.VISIBLE);
            }else{
                pause.setVisibility(View.GONE);
            }
        } else {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        }
        mediaPlayControl.onPlayerStatusChange(statusPlay);
    }

    @Override
    public boolean switchFullScreen() {
        // The superclass flips the mode and returns whether it is now full screen; this override
        // only adjusts views to match.
        boolean isFullScreen = super.switchFullScreen();
        if (isFullScreen) {
            videoTitleBarRoot.setVisibility(View.VISIBLE);
            mediaPlayRoot.setVisibility(View.GONE);
            lessonActionRoot.setVisibility(View.GONE);

            if(isPlaying()){
                pause.setVisibility(View.VISIBLE);
            }else{
                pause.setVisibility(View.GONE);
            }
            // The screenshot button appears only in full screen and only when canShotScreen and
            // onIsMyLesson both hold. onPrepared and the JoinMyLessonEvent handler apply the same
            // rule.
            if(canShotScreen() && onIsMyLesson()){
                screenShot.setVisibility(View.VISIBLE);
            }else{
                screenShot.setVisibility(View.GONE);
            }

            videoPlayRoot.setVisibility(View.VISIBLE);
            screenLock.setVisibility(View.VISIBLE);
        } else {
            videoTitleBarRoot.setVisibility(View.GONE);
            mediaPlayRoot.setVisibility(View.VISIBLE);

            if(mContext instanceof LessonDetailActivity){
                lessonActionRoot.setVisibility(View.GONE);
            }else{
                lessonActionRoot.setVisibility(View.VISIBLE);
            }
            videoPlayRoot.setVisibility(View.GONE);
            pause.setVisibility(View.GONE);
            screenShot.setVisibility(View.GONE);
            screenLock.setVisibility(View.GONE);
            // Clearing the selected state means that, back in full screen, onSingleTapUp's
            // isSelected check no longer keeps the float window hidden.
            screenLock.setSelected(false);
        }
        return isFullScreen;
    }

    @Override
    public void hideFloatWindow() {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                // Hides the float window, the video control popup and the lock icon together,
                // through the state-checked UI runner.
                floatWindow.setVisibility(View.GONE);
                videoPlayControl.hidePopupWindow();
                screenLock.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onPrepared(int duration) {
        try {
            // Set before any view work, so it stays true even if a later step throws and the catch
            // below skips the rest.
            isPrepared = true;
            if (isFullScreen()) {
                if(isPlaying()){
                    pause.setVisibility(View.VISIBLE);
                }else{
                    pause.setVisibility(View.GONE);
                }
                if(canShotScreen() && onIsMyLesson()){
                    screenShot.setVisibility(View.VISIBLE);
                }else{
                    screenShot.setVisibility(View.GONE);
                }
            }else{
                pause.setVisibility(View.GONE);
                screenShot.setVisibility(View.GONE);
            }
            // Hiding the progress layout reverses what onPause shows; both controls then receive
            // the duration and the shared seek listener.
            mProgressLayout.setVisibility(View.GONE);
            mediaPlayControl.onPrepared(duration, onSeekBarChangeListener);
            videoPlayControl.onPrepared(duration, onSeekBarChangeListener);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap while the float window or lock is visible hides them and cancels the pending
        // delayed hide; any other tap shows them and calls delayHide again.
        if (floatWindow.getVisibility() == View.VISIBLE || screenLock.getVisibility() == View.VISIBLE) {
            hideFloatWindow();
            cancelDelayHide();
        } else {

            // Full screen is detected from the activity window's FLAG_FULLSCREEN bit rather than
            // isFullScreen(). When the lock is selected, only the lock icon appears, so the user
            // can still reach it to unlock.
            if((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                    WindowManager.LayoutParams.FLAG_FULLSCREEN){
                if(!screenLock.isSelected()) {
                    floatWindow.setVisibility(View.VISIBLE);
                }
                screenLock.setVisibility(View.VISIBLE);
            }else{
                floatWindow.setVisibility(View.VISIBLE);
            }
            delayHide();
        }
        // Returns false, so the tap is not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Play and pause share doPlay(true), and both are ignored until onPrepared has set
        // isPrepared.
        if(v == play || v == pause){
            if(isPrepared){
                doPlay(true);
            }
        }else if(v == mLlytHint){
            //关闭提示
            mLlytHint.setVisibility(View.GONE);
            CMPreferenceManager.getInstance().setPlayerHintRead(true);
        }else if (v == screenLock) {
            // Locking hides the float window and locks the gesture control, and unlocking reverses
            // both; the lock icon stays visible in either state.
            boolean isSelector = !screenLock.isSelected();
            screenLock.setSelected(isSelector);
            if (isSelector) {
                floatWindow.setVisibility(View.GONE);
                mediaGestureDetectorControl.lock(true);
            } else {
                floatWindow.setVisibility(View.VISIBLE);
                mediaGestureDetectorControl.lock(false);
            }
            screenLock.setVisibility(View.VISIBLE);
        } else if (v == screenShot) {
            //如果视频未初始化完成
            if (!isPrepared){
                UIUtils.showShortToast("视频未初始化好，请耐心等待...");
            }else {
                // While playing, doPlay(true) is called first, the same call that the play and
                // pause buttons make, before the capture starts.
                if (isPlaying()){
                    doPlay(true);
                }
                shotScreen();
            }
        } else if (v == uploadNote) {
            // Only a capture in progress is saved; in every case the preview is then hidden and
            // its image cleared.
            if (isShoting) {
                try {
                    // 保存截图
                    saveShotImage();
                    isShoting = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a failed save, the bitmap is recycled and the flag reset so that a new
                    // capture can start.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    isShoting = false;
                    UIUtils.showShortToast("图片保存失败");
                }
            }
            screenShotBody.setVisibility(View.GONE);
            screenShotImg.setImageResource(0);
        } else if (v == cancelShot) {
            screenShotBody.setVisibility(View.GONE);
            screenShotImg.setImageResource(0);
            if (bitmap != null) {
                bitmap.recycle();
            }
            isShoting = false;
        }
    }

    private void saveShotImage() throws IOException {
        // The file is named by the current time in milliseconds plus ".png", inside the screenshot
        // directory.
        String filePath = ImageUtils.getScreenShotPath()
                + "/" + System.currentTimeMillis() + ".png";
        ImageUtils.saveBitmap2File(filePath, bitmap);
        // Recycled right after writing, because only the file path goes into the note.
        if (bitmap != null) {
            bitmap.recycle();
        }

        // 保存图片成功之后，开始上传
        ArrayList<Pic> fileList = new ArrayList<>();
        Pic pic = new Pic();
        pic.setUrl(filePath);
        fileList.add(pic);

        // The note text is "[截图笔记]" followed by the current progress formatted by parseSec, and
        // its single attachment is the saved file.
        NotePoster notePoster = new NotePoster(mContentInfo.getContentId(), mLessonInfo.getLessonId(),
                "[截图笔记]" + mediaGestureDetectorControl.parseSec(getCurrentProgress()), "1", fileList);
        notePoster.post(new NotePoster.NotePosterListener() {
            @Override
            public void onSuccess() {
                UIUtils.showShortToast("笔记发送成功");
            }

            @Override
            public void onFailed() {
                UIUtils.showShortToast("笔记发送失败");
            }
        });
    }

    private void shotScreen() {
        // Without a network it only shows a toast; isShoting is left unset, so a later click can
        // try again.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        if (!networkAvailable) {
            UIUtils.showShortToast(R.string.network_exception);
        } else if (!isShoting) {
            // Set before the task starts, so repeated clicks during the grab do nothing.
            isShoting = true;
            // getCurrentProgress is in milliseconds and getFrameAtTime takes microseconds, so
            // 75 s (75000 ms) becomes 75000000.
            final long currentPostion = getCurrentProgress() * 1000L;
            // The video size is read on the UI thread before the task starts, and the final locals
            // carry it into doInBackground.
            final int videoWidth = getVideoWidth();
            final int videoHeight = getVideoHeight();

            showProgressDialog("截屏中...", false);
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // The grabber keeps the size and URL from the first capture; later captures
                    // reuse it unchanged.
                    if (frameGrabber == null) {
                        frameGrabber = new FrameGrabber();
                        frameGrabber.setTargetSize(videoWidth, videoHeight);
                        frameGrabber.setDataSource(mUrlInfo.getReadUrl());
                        frameGrabber.init();
                    }
                    try {
                        // Any exception leaves bitmap null, which onPostExecute reports as "截屏失败"
                        // and uses to reset isShoting.
                        bitmap = frameGrabber.getFrameAtTime(currentPostion);
                    } catch (Exception e) {
                        bitmap = null;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (bitmap != null) {
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                int screenShotWidth = screenShotImg.getMeasuredWidth();
                                int screenShotHeight = screenShotImg.getMeasuredHeight();
                                // These aspect ratios are only logged; for example, a 1920x1080
                                // frame gives about 1.778. The bitmap is shown as is.
                                float bV = bitmapWidth * 1.0f / bitmapHeight;
                                float sV = screenShotWidth * 1.0f / screenShotHeight;
                                Log.e(TAG, "run: " + bV + ":" + sV);
                                screenShotImg.setImageBitmap(bitmap);
                                // The preview stays open with isShoting still true until the
                                // upload or cancel button is pressed.
                                screenShotBody.setVisibility(View.VISIBLE);
                            } else {
                                // Resetting the flag lets the next screenshot click start a new
                                // grab.
                                isShoting = false;
                                UIUtils.showShortToast("截屏失败");
                            }
                        }
                    });
                }
            }.execute("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that play and screenshot clicks are ignored until the next onPrepared, which
        // also hides the progress layout shown here.
        isPrepared = false;
        videoPlayControl.onMediaPause();
        mediaPlayControl.onMediaPause();
        screenShot.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The grabber is null when no capture was ever taken.
        if (frameGrabber != null) {
            frameGrabber.release();
        }
        if (videoTitleBarControl != null) {
            videoTitleBarControl.release();
        }
    }

    @Override
    protected void notifyVideoProgress(int progress, String timeText, String secondText) {
        videoPlayControl.notifyVideoProgress(progress, timeText, secondText);
        mediaPlayControl.notifyVideoProgress(progress, timeText, secondText);
    }

    public void onEventMainThread(FileLoadingEvent event) {
        String cacheTag = event.getTag();
        // Tags are matched by prefix against the content id; for example, a tag "C12_part" matches
        // content id "C12", and the event is then passed to the video control.
        boolean rightNow = cacheTag.startsWith(mContentInfo.getContentId());
        if (rightNow) {
            videoPlayControl.onEventMainThread(event);
        }
    }

    @Override
    public void onEventMainThread(final LearnStatusEvent event) {
        // Events for other lessons are ignored; a match goes to both the action control and the
        // video control.
        if (event.getLessonId().equals(mLessonInfo.getLessonId())) {
            lessonActionControl.onEventMainThread(event);
            videoPlayControl.onEventMainThread(event);
        }
    }

    @Override
    public void onEventMainThread(JoinMyLessonEvent code) {
        lessonActionControl.onEventMainThread(code);
        videoPlayControl.onEventMainThread(code);
        // After forwarding, the screenshot button is re-evaluated with the switchFullScreen rule,
        // but only in full screen, where the button can be shown.
        if (isFullScreen()) {
            if (canShotScreen() && onIsMyLesson()) {
                screenShot.setVisibility(View.VISIBLE);
            } else {
                screenShot.setVisibility(View.GONE);
            }
        }
    }

}
