/*
 * Plays a downloaded lesson file with a MediaPlayer that is created in onResume and released in
 * onPause, and keeps the playback offset in a field between the two. The prepared flag guards
 * every player call, so methods do nothing or return 0 outside the window from onPrepared to
 * onPause. Two runnables on one main-thread handler drive the controls: one pushes progress every
 * second while no drag is under way, the other hides the float window after HIDE_DELAY. Surface
 * and player can appear in either order, so whichever comes second attaches the display.
 * Next-lesson and directory calls go straight to the IPlayer given by setIPlayer.
 */
package com.obletec.cmlearning.ui.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.util.UIUtils;

import java.io.IOException;
import java.util.List;

/**
 * Plays a downloaded lesson file (argument "lessonMedia") for LocalVideoPlayerActivity with the
 * framework's MediaPlayer: progress, seek bar and drag seeking, speed, and a float window that
 * hides 5 s after a touch. At the end it asks the host for the next cached lesson.
 */
public class LocalVideoLessonFragment extends AbstractFragment
        implements IFloatWindow, IMediaGestureDetectorControl, View.OnClickListener {

    /**
     * Milliseconds from the last touch, drag end or play toggle until the float window hides.
     */
    private static final int HIDE_DELAY = 5000;

    LessonMedia lessonMedia;
    View view;

    private IPlayer iPlayer;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * True only from onPrepared until onPause; before that the player is unprepared or already
     * released, and querying or seeking it would throw IllegalStateException.
     */
    private boolean prepared;
    /**
     * Set while the seek bar thumb is held, so the progress ticks do not move the thumb under the
     * finger.
     */
    private boolean dragging;
    /**
     * Offset in ms that is saved in onPause and restored by seekTo in onPrepared. Completion sets
     * it to 0 so a later prepare starts at the beginning.
     */
    private int position;
    private View floatWindow;
    private View play;
    private LocalVideoPlayControl playControl;
    private MediaGestureDetectorControl mediaGestureDetectorControl;
    /**
     * Bound to the main looper, so both runnables run on the UI thread. onPause drops all of its
     * messages in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Before prepare or during a drag it only skips the update and still reposts, so the
            // loop lives from onResume until onPause clears the handler.
            if (prepared && !dragging) {
                int current = mediaPlayer.getCurrentPosition();
                playControl.notifyVideoProgress(current, mediaGestureDetectorControl.parseSec(current),
                        mediaGestureDetectorControl.parseSec(mediaPlayer.getDuration()));
            }
            // Reposts itself, which gives a one-second tick.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFloatWindow();
        }
    };

    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the hide countdown while dragging so the window cannot vanish under the
            // finger.
            dragging = true;
            cancelDelayHide();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once on release rather than on every onProgressChanged, then restarts the hide
            // countdown.
            setCurrentProgress(seekBar.getProgress());
            dragging = false;
            delayHide();
        }
    };

    /** The host's list of cached lessons. */
    public interface IPlayer {
        void playNext();

        List<LessonMedia> getLessonDirectory();

        void setPlayLesson(LessonMedia lessonMedia, int position);
    }

    /**
     * Must be set before a lesson ends or a host method is used; playNext, getLessonDirectory and
     * setPlayLesson dereference it without a check.
     */
    public void setIPlayer(IPlayer iPlayer) {
        this.iPlayer = iPlayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument must be present; its file path is read again on each onResume.
        lessonMedia = (LessonMedia) getArguments().getSerializable("lessonMedia");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_video_lesson, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatWindow = view.findViewById(R.id.float_window);
        play = view.findViewById(R.id.iv_play);
        play.setOnClickListener(this);
        LocalVideoTitleBarControl titleBarControl = new LocalVideoTitleBarControl(mContext, this,
                view.findViewById(R.id.video_title_bar_root));
        titleBarControl.initialView();
        titleBarControl.initialData();
        playControl = new LocalVideoPlayControl(mContext, this, view.findViewById(R.id.video_play_root));
        playControl.initialView();
        playControl.initialData();
        ((SurfaceView) view.findViewById(R.id.surface_view)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Keeps the holder so that a player created later in onResume can attach it. If
                // the player already exists, it is attached here instead.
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
                // Drops the holder and detaches the player so that neither keeps drawing on a
                // destroyed surface.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        mediaGestureDetectorControl = new MediaGestureDetectorControl(mContext, view, this);
        // Touches on the whole view go to the gesture control, which calls back onSingleTapUp and
        // the progress methods of this fragment.
        view.setOnTouchListener(mediaGestureDetectorControl.getMediaTouchListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player on every resume, because onPause released the previous one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Restores the saved offset, which is 0 on first start or after completion.
                mp.seekTo(position);
                playControl.onPrepared(mp.getDuration(), onSeekBarChangeListener);
                // A freshly prepared player is not playing, so this toggle always starts it and
                // schedules the hide.
                doPlay(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                position = 0;
                play.setVisibility(View.VISIBLE);
                // Hands over to the host, which picks the next cached lesson.
                playNext();
            }
        });
        try {
            mediaPlayer.setDataSource(lessonMedia.getFilePath());
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A missing file or a bad state lands here. prepared then stays false, so all controls
            // stay inert until the next resume.
            e.printStackTrace();
            UIUtils.showShortToast("缓存视频不存在");
        }
        // Posted even when setup failed; with prepared false the tick only reposts.
        handler.post(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes both the progress tick and any pending hide.
        handler.removeCallbacksAndMessages(null);
        playControl.onMediaPause();
        // Before prepare finished, the offset saved last time is kept. For example, pausing twice
        // before prepare leaves position unchanged.
        if (prepared) {
            position = mediaPlayer.getCurrentPosition();
        }
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /** Plays when paused and pauses when playing; nothing before the file is prepared. */
    public void doPlay(boolean delayHide) {
        // Before preparation, a tap or gesture has no effect.
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            play.setVisibility(View.VISIBLE);
        } else {
            mediaPlayer.start();
            play.setVisibility(View.GONE);
        }
        // Passing false leaves the hide countdown as it was.
        if (delayHide) {
            delayHide();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean canPlaybackSpeed() {
        // PlaybackParams exists from API 23, so this reports whether a speed choice can be
        // offered.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void setPlaybackSpeed(float speed) {
        if (prepared) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void playNext() {
        iPlayer.playNext();
    }

    public List<LessonMedia> getLessonDirectory() {
        return iPlayer.getLessonDirectory();
    }

    public void setPlayLesson(LessonMedia lessonMedia, int position) {
        iPlayer.setPlayLesson(lessonMedia, position);
    }

    @Override
    public void onClick(View v) {
        // Only the big play icon is wired here; the other buttons belong to the play and title bar
        // controls.
        if (v == play) {
            doPlay(true);
        }
    }

    @Override
    public void delayHide() {
        // Removing first makes repeated calls restart the 5 s countdown instead of stacking
        // several hides.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    @Override
    public void cancelDelayHide() {
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void hideFloatWindow() {
        floatWindow.setVisibility(View.GONE);
        // Also closes any popup that the play control opened, so nothing stays over the video.
        playControl.hidePopupWindow();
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

    @Override
    public void onProgressEnd() {
        // Called after a gesture seek ends; playback resumes if it was paused and is left alone if
        // it was playing.
        if (!isPlaying()) {
            doPlay(true);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Tapping toggles the window. Showing it starts the countdown, and hiding it cancels the
        // countdown. Returning false leaves the event unconsumed.
        if (floatWindow.getVisibility() == View.VISIBLE) {
            hideFloatWindow();
            cancelDelayHide();
        } else {
            floatWindow.setVisibility(View.VISIBLE);
            delayHide();
        }
        return false;
    }
}
