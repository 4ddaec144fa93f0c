/*
 * Drives one MediaPlayer across the fragment's resume and pause. onResume builds and prepares it
 * from getPlayUrl, and onPrepared seeks to the saved position and starts it through play().
 * onPause reports a running playback as paused, then releases the player and keeps its position. A
 * main-thread handler posts the progress report every second and the delayed hide of the float
 * window, and every control goes through the same prepared guard.
 */
package com.obletec.cmlearning.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base of the video and audio lesson pages. It plays the lesson with the framework's MediaPlayer:
 * the downloaded file when the lesson is in the cache, else the read URL at the chosen quality
 * ("rate" parameter). It reports the progress each second, seeks from the seek bars and the drag
 * gesture, pauses, changes speed and quality, switches full screen and hides the float window 5 s
 * after a touch. The host hears when playing starts, pauses and ends; it reports the study time.
 * Positions and durations are in milliseconds. The player is released on pause and prepared again
 * on resume at the same place.
 */
public abstract class AbstractMediaLessonFragment extends AbstractLessonFragment
        implements IFloatWindow, IMediaGestureDetectorControl, View.OnClickListener {

    protected static final int STATUS_PLAY = 0;
    protected static final int STATUS_PAUSE = 1;
    private static final int HIDE_DELAY = 5000;

    /** The downloaded copy of this lesson, or null. */
    protected LessonMedia lessonMedia;

    /**
     * Built in onViewCreated. progressRunnable uses it to format times, so it must exist before
     * the first report from a prepared player.
     */
    protected MediaGestureDetectorControl mediaGestureDetectorControl;

    /**
     * Null until openPlayer runs and again after releasePlayer; it also stays null when there is
     * no URL.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Remembered from the surface callback, since either the surface or the player can appear
     * first; whichever comes second attaches the display.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * True only between onPrepared and releasePlayer, so it also implies that mediaPlayer is not
     * null.
     */
    private boolean prepared;
    /**
     * Set while a seek bar thumb is held, so the progress report does not move the bar under the
     * finger.
     */
    private boolean dragging;
    /**
     * The resume point in ms. It is saved on release and used by the next onPrepared; completion
     * resets it to 0 so the next open starts over.
     */
    private int position;
    private float speed = 1f;
    private String quality;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (prepared && !dragging) {
                int current = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                notifyVideoProgress(current, mediaGestureDetectorControl.parseSec(current),
                        mediaGestureDetectorControl.parseSec(duration));
            }
            // Reposts itself every second whether or not the player is prepared, until onPause
            // removes it. onResume starts one such chain each time.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFloatWindow();
        }
    };

    /**
     * Shared with subclasses for their seek bars. The bar's progress goes to seekTo as
     * milliseconds, so a bar must use the media duration as its scale.
     */
    protected final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While a drag lasts, the float window stays up. Releasing the thumb seeks, lets
            // progress reports resume and restarts the hide countdown.
            dragging = true;
            cancelDelayHide();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setCurrentProgress(seekBar.getProgress());
            dragging = false;
            delayHide();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quality = CMPreferenceManager.getInstance().getVideoResolution();
        // Only the first stored record is used, and only when its file still exists on disk;
        // otherwise the lesson streams.
        if (mLessonInfo != null) {
            List<LessonMedia> medias = GreenDaoDBManager.getInstance().getLessonMedia(mLessonInfo.getLessonId());
            if (!medias.isEmpty() && new File(medias.get(0).getFilePath()).isFile()) {
                lessonMedia = medias.get(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        // A layout without surface_view gets no display and plays sound only.
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceHolder = null;
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(null);
                    }
                }
            });
        }
        // Touches anywhere on the view go to the gesture control, which calls back into this
        // fragment through IMediaGestureDetectorControl.
        mediaGestureDetectorControl = new MediaGestureDetectorControl(mContext, view, this);
        view.setOnTouchListener(mediaGestureDetectorControl.getMediaTouchListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is built on each resume, because onPause released the previous one.
        openPlayer();
        handler.post(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressRunnable);
        // This check comes before releasePlayer, which clears prepared, so the host still hears a
        // pause when the page leaves while playing.
        if (isPlaying()) {
            onPlayerPause();
        }
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /** The downloaded file, else the read URL asking for the chosen quality. */
    private String getPlayUrl() {
        if (lessonMedia != null) {
            return lessonMedia.getFilePath();
        }
        String readUrl = mUrlInfo == null ? null : mUrlInfo.getReadUrl();
        if (TextUtils.isEmpty(readUrl)) {
            return null;
        }
        // Adds rate with "?" or "&" depending on whether the URL already has a query. With quality
        // 55, "/v/a.mp4" becomes "/v/a.mp4?rate=55", and "/v/a?id=3" becomes "/v/a?id=3&rate=55".
        return readUrl + (readUrl.contains("?") ? "&" : "?") + "rate=" + quality;
    }

    private void openPlayer() {
        String url = getPlayUrl();
        // With no URL no player is made, so mediaPlayer stays null and the prepared guards make
        // every control do nothing.
        if (url == null) {
            UIUtils.showLongToast("抱歉，未获取到课时内容，暂时无法学习");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek comes before starting, so playback resumes where releasePlayer left it,
                // for example after a quality switch.
                if (position > 0) {
                    mp.seekTo(position);
                }
                AbstractMediaLessonFragment.this.onPrepared(mp.getDuration());
                // play() ends in doPlay, which toggles; a freshly prepared player is paused, so
                // this call starts it.
                play();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                position = 0;
                onPlayerStatusChange(STATUS_PAUSE);
                // A lesson played to its end counts as learned, once.
                if (!"finished".equals(onGetLessonStatus())) {
                    setLessonStatus(mLessonInfo);
                }
                onPlayerPause();
                onPlayerFinish();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayerStatusChange(STATUS_PAUSE);
                UIUtils.showLongToast(mLessonInfo.getErrorMsg());
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and the lesson is not marked learned.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            UIUtils.showLongToast(mLessonInfo.getErrorMsg());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The position is read only from a prepared player; releasing one that is still
            // preparing keeps the earlier saved position.
            if (prepared) {
                position = mediaPlayer.getCurrentPosition();
            }
            prepared = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Starts once prepared; on a mobile network the user agrees once (a setting) first. */
    private void play() {
        // Plays at once for a downloaded file, with no network at all, or on Wi-Fi. On any other
        // network a dialog asks until the user agrees. Agreeing is stored, so later plays only
        // show a toast, and cancelling leaves the player prepared but paused.
        if (lessonMedia != null || !NetworkUtil.isNetworkAvailable() || NetworkUtil.isWifiAvailable()) {
            doPlay(true);
        } else if (!CMPreferenceManager.getInstance().getAllow2GVideo()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("流量提醒");
            builder.setMessage("您正在使用非WiFi网络，继续播放可能产生流量费用。");
            builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CMPreferenceManager.getInstance().setAllow2GVideo(true);
                    doPlay(true);
                }
            });
            builder.setNegativeButton("取消播放", null);
            builder.show();
        } else {
            UIUtils.showLongToast(R.string.video_on_2g);
            doPlay(true);
        }
    }

    /**
     * Plays when paused and pauses when playing; nothing before the media is prepared. With
     * delayHide the float window hides 5 s later.
     */
    public void doPlay(boolean delayHide) {
        if (!prepared) {
            return;
        }
        // Each branch tells the host through onPlayerPause or onPlayerPlay first, then through the
        // status hook.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            onPlayerPause();
            onPlayerStatusChange(STATUS_PAUSE);
        } else {
            mediaPlayer.start();
            onPlayerPlay();
            onPlayerStatusChange(STATUS_PLAY);
        }
        if (delayHide) {
            delayHide();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Hook for the page's own play/pause views; STATUS_PLAY or STATUS_PAUSE. */
    protected void onPlayerStatusChange(int statusPlay) {
    }

    /** Called once the media is ready, with its duration. */
    protected abstract void onPrepared(int duration);

    /** Each second while prepared: the position and both times as text. */
    protected abstract void notifyVideoProgress(int progress, String currentTime, String totalTime);

    /** Asks the host for the other screen mode and returns whether it is full screen now. */
    public boolean switchFullScreen() {
        // isFullScreen is read again after the switch, so the return value is the new mode.
        if (isFullScreen()) {
            onSmallScreen();
        } else {
            onFullScreen();
        }
        return isFullScreen();
    }

    @Override
    public void goBack() {
        // Back only leaves full screen here; in the small screen it does nothing.
        if (isFullScreen()) {
            switchFullScreen();
        }
    }

    public boolean canPlaybackSpeed() {
        // PlaybackParams exists from API 23 on, so setPlaybackSpeed may only be called when this
        // returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void setPlaybackSpeed(float speed) {
        // The speed is stored, but it is applied at once only to a prepared player.
        this.speed = speed;
        if (prepared) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** Opens the read URL again at the new quality ("54", "55" or "56"), at the same place. */
    public void switchVideoQuality(String quality) {
        this.quality = quality;
        // A downloaded file has no quality, so only a streaming player is reopened. The release
        // saves the position, and the new onPrepared seeks back to it.
        if (lessonMedia == null && mediaPlayer != null) {
            releasePlayer();
            openPlayer();
        }
    }

    /** A frame can be grabbed from the read URL. */
    public boolean canShotScreen() {
        return mUrlInfo != null && !TextUtils.isEmpty(mUrlInfo.getReadUrl());
    }

    public int getVideoWidth() {
        // The size and time getters report 0 until the player is prepared.
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getCurrentProgress() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getMaxProgress() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setCurrentProgress(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /** A drag seek leaves the media playing. */
    @Override
    public void onProgressEnd() {
        // doPlay toggles, so it is called only when paused; this way a playing media is never
        // paused by the gesture.
        if (!isPlaying()) {
            doPlay(true);
        }
    }

    @Override
    public void delayHide() {
        // Removing first keeps at most one hide pending, so each touch restarts the full 5-second
        // wait.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    @Override
    public void cancelDelayHide() {
        handler.removeCallbacks(hideRunnable);
    }
}
