/*
 * Turns drags and taps on a video view into seek, volume and brightness changes, with a popup
 * showing the current value. The view's touch listener must be MediaTouchListener. It closes the
 * popup and commits a pending seek when the finger lifts, then passes every event to a
 * GestureDetector backed by MediaGestureDetectorListener. In that listener, onDown resets the
 * per-gesture state. The first scroll picks a MotionType, and each later scroll applies it and
 * re-shows the popup. Progress values are read from and written to IMediaGestureDetectorControl.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.UIUtils;

/**
 * 视频手势控制类
 */
public class MediaGestureDetectorControl
{
    private final String TAG = MediaGestureDetectorControl.class.getSimpleName();

    private final Activity mContext;

    private final IMediaGestureDetectorControl iMediaGestureDetector;

    private final MediaGestureDetectorListener mediaGestureDetectorListener;

    private final MediaTouchListener mediaTouchListener;

    private final GestureDetector gestureDetector;

    // 为true时忽略滑动手势
    private boolean lock;
    /**
     * Its height and width scale drag distances into volume, brightness and seek amounts, and its
     * window position places the popup.
     */
    private final View view;

    /**
     * Chosen once per gesture by the first scroll after onDown. UNKNOWN means not decided yet, and
     * scrolls only take effect once a type is set.
     */
    enum MotionType
    {
        UNKNOWN, PROGRESS, VOLUME, BRIGHTNESS
    }

    private MotionType motionType;
    /**
     * Seek target computed during a PROGRESS drag and committed on ACTION_UP. It uses the player's
     * progress units, which parseSec treats as milliseconds.
     */
    private int currentProgress;

    /**
     * Start values are read lazily on the first scroll that acts. Zero means "not read yet" (-1 for
     * the volume), so a real start brightness or progress of 0 is read again on every scroll.
     */
    private int startVolume;
    private int startBrightness;
    private int startProgress;

    /**
     * Created on the first scroll that acts and reused after that. It is dismissed on ACTION_UP or
     * ACTION_CANCEL.
     */
    private PopupWindow mPopupControl;

    /**
     * 视频手势控制类构造方法
     *
     * @param view     view的方位决定PopupWindow的位置
     */
    public MediaGestureDetectorControl(Activity mContext, View view, IMediaGestureDetectorControl iMediaGestureDetector) {
        this.mContext = mContext;
        this.view = view;
        this.iMediaGestureDetector = iMediaGestureDetector;
        mediaGestureDetectorListener = new MediaGestureDetectorListener();
        mediaTouchListener = new MediaTouchListener();
        // The detector only sees the events that MediaTouchListener passes it, so that listener
        // has to be the one attached to the view.
        gestureDetector = new GestureDetector(mContext, getGestureDetectorListener());
    }

    /**
     * 获取GestureDetector的实现类
     */
    public GestureDetector.OnGestureListener getGestureDetectorListener() {
        return mediaGestureDetectorListener;
    }

    /**
     * 获取OnTouchListener的实现类
     */
    public OnTouchListener getMediaTouchListener() {
        return mediaTouchListener;
    }

    /**
     * 设置是否锁定手势控制
     */
    public void lock(boolean lock) {
        // Checked on each scroll. While true, onScroll neither picks a type nor changes anything,
        // but taps still reach onSingleTapUp.
        this.lock = lock;
    }

    protected class MediaTouchListener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The end of the gesture is handled before the event goes to the detector, so the seek
            // is committed with the last value onScroll computed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mPopupControl != null && mPopupControl.isShowing())
                    mPopupControl.dismiss();
                // A seek is committed only when the player reports a non-negative current progress.
                if (iMediaGestureDetector.getCurrentProgress() >= 0
                        && motionType == MediaGestureDetectorControl.MotionType.PROGRESS) {
                    // onDown resets motionType to UNKNOWN, so a later plain tap cannot repeat this
                    // seek.
                    iMediaGestureDetector.setCurrentProgress(currentProgress);
                    iMediaGestureDetector.onProgressEnd();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mPopupControl != null && mPopupControl.isShowing())
                    mPopupControl.dismiss();
            }
            // The detector's result is returned, and for ACTION_DOWN this is onDown's true, so the
            // view keeps receiving the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }

    }

    private class MediaGestureDetectorListener implements GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e) {
            LogUtil.e(TAG, "ontouch down");
            // The sentinels -1 and 0 make the next acting scroll read fresh start values from the
            // audio service, system settings or player.
            motionType = MediaGestureDetectorControl.MotionType.UNKNOWN;
            startVolume = -1;
            startBrightness = 0;
            startProgress = 0;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogUtil.e(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtil.e(TAG, "onSingleTapUp");
            // Tap handling is left to the player, and its result becomes the detector's result.
            return iMediaGestureDetector.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!lock) {
                // The first scroll of a gesture only classifies it in the else branch, and changes
                // start from the second scroll.
                if (motionType != MediaGestureDetectorControl.MotionType.UNKNOWN) {
                    if (mPopupControl == null) {
                        View layout = LayoutInflater.from(mContext).inflate(R.layout.layout_player_control, null);
                        // The layout is measured once so its measured size can center the popup
                        // below. The popup is not focusable, so touches keep going to the video
                        // view.
                        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        mPopupControl = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT, false);
                    }
                    if (motionType == MediaGestureDetectorControl.MotionType.VOLUME) {
                        AudioManager audiomanager = (AudioManager) mContext
                                .getSystemService(Context.AUDIO_SERVICE);

                        ProgressBar seekBar = (ProgressBar) mPopupControl
                                .getContentView().findViewById(R.id.progress_bar);
                        int threshold = audiomanager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (startVolume < 0) {
                            startVolume = audiomanager
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        // Dragging up by half the view height covers the full range. Example: max
                        // 15, start 5, height 600, finger 100 px above where it went down: 5 +
                        // 100*2/600*15 = 10.
                        int index = (int) (startVolume
                                + (e1.getY() - e2.getY()) * 2f / view.getHeight() * threshold);
                        if (index < 0) {
                            index = 0;
                        } else if (index > threshold) {
                            index = threshold;
                        }

                        // Flags 0 changes the volume without showing the system volume UI.
                        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        // The bar shows a percentage, so with max 15 an index of 10 shows 66.
                        seekBar.setProgress(index * 100 / threshold);
                        TextView tv_time = (TextView) mPopupControl.getContentView().findViewById(R.id.tv_time);
                        tv_time.setText("");
                        tv_time.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_volume), null, null);
                    } else if (motionType == MotionType.BRIGHTNESS) {
                        ProgressBar seekBar = (ProgressBar) mPopupControl
                                .getContentView().findViewById(R.id.progress_bar);
                        if (startBrightness == 0) {
                            // Reads the system brightness setting on its 0..255 scale, with 0 as
                            // the fallback.
                            startBrightness = Settings.System.getInt(mContext.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS, 0);
                        }
                        int threshold = 255;
                        // This uses the same scaling as volume. Example: start 128, height 800,
                        // 200 px up gives 128 + 127.5, truncated to 255.
                        int brightness = (int) (startBrightness
                                + (e1.getY() - e2.getY()) * 2f / view.getHeight() * threshold);
                        if (brightness < 0) {
                            brightness = 0;
                        } else if (brightness > threshold) {
                            brightness = threshold;
                        }
                        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
                        // Overrides brightness for this window only, as a fraction from 0 to 1,
                        // and leaves the system setting alone.
                        params.screenBrightness = (float) brightness / threshold;
                        mContext.getWindow().setAttributes(params);
                        seekBar.setProgress(brightness * 100 / threshold);
                        TextView tv_time = (TextView) mPopupControl.getContentView().findViewById(R.id.tv_time);
                        tv_time.setText("");
                        tv_time.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_brightness), null, null);
                    } else if (motionType == MotionType.PROGRESS) {
                        int max = iMediaGestureDetector.getMaxProgress();
                        // Without a known duration the drag does nothing and no popup is shown.
                        if (max <= 0)
                            return false;
                        if (startProgress == 0)
                            startProgress = iMediaGestureDetector.getCurrentProgress();
                        // A drag across the full width moves 300,000 units, which is 300 s in
                        // parseSec terms. Example: width 1080, start 60,000, finger 540 px right
                        // gives 60,000 + 150,000 = 210,000, shown as 03:30.
                        currentProgress = (int) (startProgress + (e2.getX() - e1.getX()) * 300f * 1000 / view.getWidth());
                        if (currentProgress < 0)
                            currentProgress = 0;
                        else if (currentProgress > max)
                            currentProgress = max;
                        TextView tv_time = (TextView) mPopupControl.getContentView().findViewById(R.id.tv_time);
                        SpannableString spannableString = new SpannableString(parseSec(currentProgress) + "/" + parseSec(max));
                        spannableString.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.primary)), 0, parseSec(startProgress).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_time.setText(spannableString);
                        // The icon compares the target with the position at the start of the drag.
                        if (currentProgress < startProgress)
                            tv_time.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_rewind), null, null);
                        else
                            tv_time.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.ic_player_forward), null, null);

                        ProgressBar seekBar = (ProgressBar) mPopupControl.getContentView().findViewById(R.id.progress_bar);
                        seekBar.setProgress(currentProgress * 100 / max);
                        // A drag to the end is shown as the full duration but committed as 1000
                        // below max.
                        if (currentProgress >= max) {
                            currentProgress = max - 1000;
                        }
                    }
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Called on each acting scroll. y is the view's top in the window plus the
                    // offset that centers the popup vertically in the view.
                    mPopupControl.showAtLocation(
                            view,
                            (Gravity.TOP | Gravity.LEFT),
                            (view.getWidth() - mPopupControl.getContentView().getMeasuredWidth()) / 2,
                            location[1]
                                    + (view.getHeight() - mPopupControl.getContentView()
                                    .getMeasuredHeight()) / 2);
                } else {
                    // If horizontal movement dominates, the gesture seeks. Otherwise the screen
                    // half where the finger went down picks brightness on the left or volume on
                    // the right.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        motionType = MediaGestureDetectorControl.MotionType.PROGRESS;
                    } else if (e1.getX() * 2 < mContext.getWindowManager()
                            .getDefaultDisplay().getWidth()) {
                        motionType = MotionType.BRIGHTNESS;
                    } else {
                        motionType = MediaGestureDetectorControl.MotionType.VOLUME;
                    }
                }
            }
            // Always false, whether or not the scroll changed anything.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Takes milliseconds: 3,725,000 gives 01:02:05 and 65,000 gives 01:05. Hours are shown only
     * when there is at least one.
     */
    public String parseSec(int sec) {
        int second = (sec / 1000) % 60;
        int minute = (sec / 1000 / 60) % 60;
        int hour = (sec / 1000 / 60 / 60);
        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute, second)
                    .toString();
        else
            return String.format("%02d:%02d", minute, second).toString();
    }

}
