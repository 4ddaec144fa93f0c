/*
 * Plays a stream through the PEPlayer library on a SurfaceView, with a control bar, a seek bar and
 * swipe gestures for seeking and volume. The player is built in onActivityCreated, paused in
 * onStop, resumed in onStart when the playing flag is set, and stopped and released in onDestroy.
 * Player events arrive in OnPEPlayerEvent and are forwarded as empty messages to mHandler, which
 * updates the buffering views, the time labels and seek bar, or resets on finish.
 * initPlayer(UrlInfo, ContentInfo) throws away the current player and builds a new one, so surface
 * and display settings are applied again before the URL is set. The duration, currentTime and
 * playing fields are shared by the gesture, seek-bar and event code and guard its arithmetic and
 * resume decisions.
 */
package com.obletec.cmlearning.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.NetworkEvent;
import com.obletec.cmlearning.util.CMImageLoadUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEAspectRatio;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

/**
 * Implements the surface and player callbacks itself, so the same instance is passed as event and
 * subtitle listener to PEPlayer_Init and as the surface holder callback.
 */
public class PowerPlayerFragment extends AbstractPlayerFragment implements
        SurfaceHolder.Callback, OnPEPlayerEventListener, OnPEPlayerSubtitleListener {

    /**
     * Distinct what codes for mHandler, each mapping one forwarded player event to the handler
     * method that reacts to it.
     */
    private static final int MSG_BUFFER_UPDATE = 1;
    private static final int MSG_PLAY_PROGRESS_CHANGE = 4;
    private static final int MSG_PLAY_FINISHED = 8;


    /**
     * Reset to UNKNOWN on each finger-down, then fixed by the first scroll of that gesture to
     * PROGRESS or VOLUME.
     */
    enum MotionType {
        UNKNOWN, PROGRESS, VOLUME, BRIGHTNESS
    }


    public static final String TAG = PowerPlayerFragment.class.getSimpleName();

    /**
     * Replaced by each call of initPlayer(UrlInfo, ContentInfo); the lifecycle methods call it
     * directly, so it is expected to exist from onActivityCreated on.
     */
    private PEPlayer mPlayer = null;

    private SurfaceHolder mSurfaceHolder;

    private int mBuffering;

    /**
     * Stream length in milliseconds, as parseSec formats it, read on the prepared event; it stays
     * 0 until then, and each division by it checks duration > 0 first.
     */
    private int duration = 0;

    /**
     * True while the user drags the seek bar, so position updates don't move the thumb under the
     * finger.
     */
    private boolean trackingTouch = false;

    /**
     * Intended playback state: set by doPlay, cleared by pause and initPlayer; onStop leaves it as
     * is so onStart can resume.
     */
    private boolean playing = false;

    /**
     * Last position read in onPlayProgressChange; a progress swipe uses it as its starting point.
     */
    private int currentTime;

    PopupWindow mPopupControl;

    private GestureDetector mGestureDetector;

    /**
     * Stream volume captured on the first volume scroll of a gesture, or -1 before that.
     */
    int startVolume;

    /**
     * Position captured on the first progress scroll of a gesture, with 0 meaning not captured
     * yet.
     */
    int startSecond;

    MotionType motionType = MotionType.UNKNOWN;


    public static PowerPlayerFragment newInstance() {
        PowerPlayerFragment fragment = new PowerPlayerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // NetworkEvent for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes only if playback was running when onStop paused it; after a user pause playing
        // is false and the player stays paused.
        if (playing) {
            mPlayer.PEPlayer_Play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPlayer.PEPlayer_Pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the player is released.
        mPlayer.PEPlayer_Stop();
        mPlayer.PEPlayer_Release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPlayer();
    }

    /**
     * EventBus calls this on the main thread. A null NetworkInfo is ignored; a change to any
     * connection type other than Wi-Fi pauses and then calls the inherited play().
     */
    public void onEventMainThread(NetworkEvent event) {
        if(event.getNetworkInfo() != null) {
            if (event.getNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
                pause();
                play();
            }
        }
    }

    /**
     * The fragment is both event and subtitle listener; the library path is the lib folder beside
     * the files directory, e.g. files under /data/data/app/files give /data/data/app/lib.
     */
    private void initPlayer() {
        mPlayer = new PEPlayer();
        mPlayer.PEPlayer_Init(this, this, getActivity().getFilesDir().getParent() + "/lib");
        // render and audio output profiles
        mPlayer.PEPlayer_SetParam(540639959, "OPENGLES");
        mPlayer.PEPlayer_SetParam(188318423, "OPENSLES");
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // The inherited video view is hidden; this fragment draws to mSurfaceView instead.
        mGsVideoView.setVisibility(View.GONE);

        mSurfaceHolder = mSurfaceView.getHolder();
        // The surface callbacks below pass the surface to the player when it is created and
        // reapply the display size when it changes.
        mSurfaceHolder.addCallback(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackingTouch = true;
                cancelDelayHideControl();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar runs 0..100 percent of duration; e.g. duration 600000 and progress
                // 25 seek to 150000.
                mPlayer.PEPlayer_SeekTo(duration * seekBar.getProgress() / 100);
                trackingTouch = false;
                delayHideControl();
            }
        });
        mIbtnForward.setOnClickListener(mOnClickListener);
        mIbtnRewind.setOnClickListener(mOnClickListener);
        mIbtnPlayPause.setOnClickListener(mOnClickListener);
        mLlytHint.setOnClickListener(mOnClickListener);

        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch resets the gesture state. Returning true makes onTouch return true
                // for the down event, so the surface keeps receiving the move and up events.
                LogUtil.e(TAG, "ontouch down");
                motionType = MotionType.UNKNOWN;
                startVolume = -1;
                startSecond = 0;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                LogUtil.e(TAG, "onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.e(TAG, "onSingleTapUp");
                // A tap toggles the control bar and starts or cancels its delayed hide to match.
                if (mRlytControl.getVisibility() == View.VISIBLE) {
                    mRlytControl.setVisibility(View.GONE);
                    cancelDelayHideControl();
                } else {
                    mRlytControl.setVisibility(View.VISIBLE);
                    delayHideControl();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first scroll of a gesture only classifies it by its dominant axis; the popup
                // and the adjustment start from the next scroll.
                if (motionType != MotionType.UNKNOWN) {
                    // The popup is built once and reused; measure(0, 0) gives it a measured size
                    // that is used below to center it.
                    if (mPopupControl == null) {
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_player_control, null);
                        layout.measure(0, 0);
                        mPopupControl = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    }
                    if (motionType == MotionType.VOLUME) {
                        AudioManager audiomanage = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        ProgressBar progressBar = (ProgressBar) mPopupControl.getContentView().findViewById(R.id.progress_bar);
                        // A negative value means "not captured yet" for this gesture. The stream
                        // volume is read once on the first volume scroll and reused as the base for
                        // every later scroll of the same gesture, so the change stays relative to
                        // where the finger went down.
                        if (startVolume < 0) {
                            startVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Vertical travel of half the surface height spans the full volume range.
                        // E.g. height 1000, swipe up 250, max 15, start 5: 5 + 0.5 * 15 = 12.5,
                        // truncated to 12, then clamped to 0..max.
                        int curVolume = (int)(startVolume + ((e1.getY() - e2.getY()) * 2 / mSurfaceView.getHeight()) * maxVolume);
                        if (curVolume < 0) {
                            curVolume = 0;
                        } else if (curVolume > maxVolume) {
                            curVolume = maxVolume;
                        }
                        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                        // E.g. volume 12 of max 15 shows 80 on the bar.
                        int progress = (int)(curVolume * 100 / maxVolume);
                        progressBar.setProgress(progress);
                        TextView tv = (TextView) mPopupControl.getContentView().findViewById(R.id.tv_time);
                        tv.setText(String.valueOf(curVolume));
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_volume), null, null);
                    } else if (motionType == MotionType.PROGRESS && duration > 0) {
                        if (startSecond == 0) {
                            startSecond = currentTime;
                        }

                        int totalSecond = duration;
                        // A swipe across the full surface width moves 300000 ms, five minutes as
                        // parseSec reads it. E.g. width 1000, 500 px right from 60000 gives
                        // 210000, which is then clamped to 0..duration.
                        int curSecond = (int) (startSecond + ((e2.getX() - e1.getX()) * 300 * 1000 / mSurfaceView.getWidth()));
                        if (curSecond < 0) {
                            curSecond = 0;
                        } else if (curSecond > duration) {
                            curSecond = duration;
                        }
                        TextView tv = (TextView) mPopupControl.getContentView().findViewById(R.id.tv_time);
                        SpannableString str = new SpannableString(parseSec(curSecond) + "/" + parseSec(duration));
                        // Only the current-time part of the label gets the primary color.
                        str.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, parseSec(curSecond).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(str);
                        // The icon compares with the gesture's start, not with the previous
                        // scroll, so swiping back past the start flips it to rewind.
                        if (curSecond < startSecond) {
                            tv.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_rewind), null, null);
                        } else {
                            tv.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_forward), null, null);
                        }
                        ProgressBar progressBar = (ProgressBar) mPopupControl.getContentView().findViewById(R.id.progress_bar);
                        int progress = (int)(curSecond * 100 / totalSecond);
                        progressBar.setProgress(progress);
                        // Seeks on every scroll event, not once when the finger lifts.
                        mPlayer.PEPlayer_SeekTo(curSecond);
                    } else {
                        // Reached for a progress swipe while duration is still 0, or for any other
                        // type; no popup is shown.
                        return false;
                    }

                    int[] location = new int[2];
                    mSurfaceView.getLocationInWindow(location);
                    // Centers the popup over the surface: y adds the surface's top in the window
                    // to half the height left over beside the popup.
                    mPopupControl.showAtLocation(mSurfaceView, Gravity.TOP | Gravity.LEFT,
                            (mSurfaceView.getWidth() - mPopupControl.getContentView().getMeasuredWidth()) / 2,
                            location[1] + (mSurfaceView.getHeight() - mPopupControl.getContentView().getMeasuredHeight()) / 2);
                } else if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    motionType = MotionType.PROGRESS;
                } else {
                    motionType = MotionType.VOLUME;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Every event is passed to the detector; ACTION_UP first dismisses the popup if it is
        // showing.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        if (mPopupControl != null && mPopupControl.isShowing()) {
                            mPopupControl.dismiss();
                        }
                        // A progress swipe seeks on every scroll. Lifting the finger then resumes
                        // playback at the last seek position, only when a duration is known and
                        // playback was not paused.
                        if (duration > 0 && motionType == MotionType.PROGRESS && playing) {
                            mPlayer.PEPlayer_Play();
                        }
                        return mGestureDetector.onTouchEvent(event);
                    }
                    default: {
                        return mGestureDetector.onTouchEvent(event);
                    }
                }

            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setWindow();
        setConfigInfo();
    }

    @Override
    public void initPlayer(UrlInfo urlInfo, ContentInfo contentInfo) {
        super.initPlayer(urlInfo, contentInfo);
        playing = false;
        mIbtnPlayPause.setImageResource(R.drawable.ic_player_play);
        mSeekBar.setProgress(0);
        mTvCurrentTime.setText(parseSec(0));

        // The fresh player has no surface or display settings, so setWindow and setConfigInfo are
        // applied here rather than waiting for a surface callback that may not come.
        mPlayer.PEPlayer_Release();
        mPlayer = null;
        initPlayer();
        setWindow();
        setConfigInfo();

        // With a null urlInfo no URL is set on the new player.
        if (urlInfo != null) {
            mPlayer.PEPlayer_SetUrl(urlInfo.getReadUrl());
        }
        if (contentInfo != null) {
            mTvName.setText(contentInfo.getContentName());
            // Only a finished load updates the preview; a failed or cancelled load leaves it as it
            // was.
            CMImageLoadUtil.loadImage(contentInfo.getBigLogoUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mIvPreview.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public void doPlay() {
        super.doPlay();
        // resume when the player is paused, otherwise start from scratch
        if (mPlayer.PEPlayer_GetState() == 5) {
            mPlayer.PEPlayer_Play();
        } else {
            // A fresh start hides the preview and shows the progress layout; onBufferingUpdate
            // hides it again once buffering passes its threshold.
            mIvPreview.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
            mPlayer.PEPlayer_Start();
        }
        playing = true;
        mIbtnPlayPause.setImageResource(R.drawable.ic_player_pause);
        mIvPlay.setVisibility(View.GONE);
        if (mIPlayer != null) {
            mIPlayer.onPlayerPlay();
        }
        // The hint keeps appearing on each play until it is tapped, which stores the read flag.
        if (!CMPreferenceManager.getInstance().getPlayerHintRead()) {
            mLlytHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes doPlay: pauses, restores the play icon and overlay, clears playing and tells mIPlayer
     * if one is set.
     */
    private void pause() {
        mPlayer.PEPlayer_Pause();
        mIbtnPlayPause.setImageResource(R.drawable.ic_player_play);
        mIvPlay.setVisibility(View.VISIBLE);
        playing = false;
        if (mIPlayer != null) {
            mIPlayer.onPlayerPause();
        }
    }

    private void setWindow() {
        // hand the drawing surface to the player
        mPlayer.PEPlayer_SetParam(558728097, mSurfaceHolder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setConfigInfo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void OnPEPlayerEvent(int nEvent) {
        switch (nEvent) {
            case 205649550:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_BUFFERING_UPDATE");
                mHandler.sendEmptyMessage(MSG_BUFFER_UPDATE);
                break;
            case 205587672:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_BUFFER_FINISH");
                break;
            case 443864209:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_PLAYPOS_CHANGE");
                mHandler.sendEmptyMessage(MSG_PLAY_PROGRESS_CHANGE);
                break;
            case 442041560:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_PLAYBACK_FINISH");
                mHandler.sendEmptyMessage(MSG_PLAY_FINISHED);
                break;
            case 477451467:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_RENDER_SKIA");
                break;
            case 259114588:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_ERROR");
                break;
            case 443610766:
                LogUtil.d(TAG, "PEEvent.PE_EVENT_PREPARED");
                // Duration is read as soon as the player is prepared, before position updates
                // divide by it.
                duration = (Integer) mPlayer.PEPlayer_GetInfo(243122910);
                break;
        }
    }

    /**
     * E.g. position 150000 of 600000 sets the seek bar to 25; the bar is left alone while dragged
     * or while duration is 0, but the labels still update.
     */
    private void onPlayProgressChange() {
        currentTime = (Integer) mPlayer.PEPlayer_GetInfo(442120087);
        if (!trackingTouch && duration > 0) {
            mSeekBar.setProgress(currentTime * 100 / duration);
        }
        mTvCurrentTime.setText(parseSec(currentTime));
        mTvTotalTime.setText(parseSec(duration));

    }

    @Override
    public void OnPEPlayerSubtitle() {

    }


    /**
     * Width and height come from the surface frame, e.g. frame (0, 0, 1080, 608) gives 1080 by
     * 608; both DPI fields take the screen densityDpi. Keep-screen-on is set on the holder on each
     * call.
     */
    private void setConfigInfo() {
        Rect surfaceFrame = mSurfaceHolder.getSurfaceFrame();

        mSurfaceHolder.setKeepScreenOn(true);
        PEDisplay peDisp = new PEDisplay();

        peDisp.pixFormat = 474268352;
        peDisp.x = 0;
        peDisp.y = 0;
        peDisp.width = surfaceFrame.right - surfaceFrame.left;
        peDisp.height = surfaceFrame.bottom - surfaceFrame.top;
        peDisp.horDPI = peDisp.verDPI = getResources().getDisplayMetrics().densityDpi;

        LogUtil.d(TAG, "pixFormat = " + peDisp.pixFormat
                + " width = " + peDisp.width + " height = "
                + peDisp.height + " horDPI = " + peDisp.horDPI
                + " verDPI = " + peDisp.verDPI);
        mPlayer.PEPlayer_SetParam(239982230, peDisp);

        PEAspectRatio peSAR = new PEAspectRatio();
        peSAR.mode = 0;
        peSAR.widthRatio = 1;
        peSAR.heightRatio = 1;
        Log.d(TAG, "after SetConfigInfo()");
    }

    /**
     * Formats milliseconds, dropping the remainder below a second. E.g. 3725000 gives 01:02:05 and
     * 125000 gives 02:05; the hour field only appears when at least one hour is reached.
     */
    private String parseSec(int time) {
        int second;
        int minute;
        int hour;

        second = (time / 1000) % 60;
        minute = (time / 1000 / 60) % 60;
        hour = (time / 1000 / 60 / 60);
        String s;
        if (hour > 0) {
            s = String.format("%02d:%02d:%02d", hour, minute, second).toString();
        } else {
            s = String.format("%02d:%02d", minute, second).toString();
        }
        return s;
    }

    /**
     * At or below 1000 the progress layout stays shown. Above it both overlays are hidden, and if
     * playback is intended and the player reports state 3, it is resumed.
     */
    private void onBufferingUpdate() {
        mBuffering = (Integer) mPlayer.PEPlayer_GetInfo(209520535);

        if (mBuffering <= 1000) {
            mProgressLayout.setVisibility(View.VISIBLE);

        } else {
            mIvPreview.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);

            if (playing) {
                if (mPlayer.PEPlayer_GetState() == 3) {
                    mPlayer.PEPlayer_Play();
                }
            }
        }
    }

    /**
     * Created with no explicit Looper, so it uses the looper of the thread that builds the
     * fragment; each message what is one of the MSG_ constants.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BUFFER_UPDATE:
                    onBufferingUpdate();
                    break;
                case MSG_PLAY_PROGRESS_CHANGE:
                    onPlayProgressChange();
                    break;
                case MSG_PLAY_FINISHED:
                    onPlayFinished();
                    break;
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The play/pause button acts on the playing flag, not on the player's reported state.
            if (v == mIbtnPlayPause) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            } else if (v == mSurfaceView) {
                if (mRlytControl.getVisibility() == View.VISIBLE) {
                    mRlytControl.setVisibility(View.GONE);
                    cancelDelayHideControl();
                } else {
                    mRlytControl.setVisibility(View.VISIBLE);
                    delayHideControl();
                }
            } else if (v == mLlytHint) {
                // Storing the flag stops doPlay from showing the hint again.
                CMPreferenceManager.getInstance().setPlayerHintRead(true);
                mLlytHint.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Rebuilds the player for the same URL and content so the screen returns to its ready,
     * not-playing state, then tells mIPlayer that playback finished.
     */
    private void onPlayFinished() {
        initPlayer(mUrlInfo, mContentInfo);
        mIPlayer.onPlayerFinish();
    }
}
