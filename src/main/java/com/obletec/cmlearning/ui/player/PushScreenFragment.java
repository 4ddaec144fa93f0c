/*
 * Acts as a remote control for a lesson shown on a TV through the shared WimoUtil instance: it
 * sends commands and listens for the TV's replies as events. On view creation it registers as
 * listener, pushes the lesson's read address, starts playback and asks for the volume. While
 * resumed it polls the position every POSITION_INTERVAL, and the replies update mPosition and the
 * position text. Play state and volume come back through onPlayStatus, onVolume and onEvent. A
 * disconnect, an interrupt or the stop button finishes the host activity.
 */
package com.obletec.cmlearning.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractFragment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.LessonInfo;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.event.WimoEvent;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.util.WimoUtil;

/**
 * The remote control of a lesson pushed to the TV chosen in the TV list: it pushes the lesson's
 * play address, then plays, pauses, seeks, sets the volume and shows the TV's position, following
 * the TV's own state changes.
 */
public class PushScreenFragment extends AbstractFragment implements WimoUtil.WimoListener, View.OnClickListener {
    /** a seek step of the backward and forward buttons, in seconds */
    private static final int SEEK_STEP = 15;
    /** how often the TV's position is asked for, in milliseconds */
    private static final int POSITION_INTERVAL = 1000;

    private TextView mTvPosition;
    private Button mBtnPlayPause;
    private SeekBar mSbVolume;
    /**
     * Mirrors the TV's last reported state, not the button, so the play/pause tap asks for the
     * opposite of what the TV said.
     */
    private boolean mPlaying;
    /**
     * Playback position in whole seconds. It is set by each valid position reply and set at once
     * by seekTo.
     */
    private int mPosition;
    /**
     * With no looper given, it binds to the thread that creates the fragment.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mPositionQuery = new Runnable() {
        @Override
        public void run() {
            WimoUtil.getInstance().getPositionInfo();
            // Keeps polling until onPause removes it; the answer arrives later as an
            // ACTION_GETPOSITIONINFO event.
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public static PushScreenFragment newInstance(ContentInfo contentInfo, LessonInfo lessonInfo, UrlInfo urlInfo) {
        PushScreenFragment fragment = new PushScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("contentInfo", contentInfo);
        args.putSerializable("lessonInfo", lessonInfo);
        args.putSerializable("urlInfo", urlInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either argument may be missing; a null lesson shows an empty name, and a null url stops
        // before anything is pushed.
        LessonInfo lessonInfo = (LessonInfo) getArguments().getSerializable("lessonInfo");
        UrlInfo urlInfo = (UrlInfo) getArguments().getSerializable("urlInfo");
        ((TextView) view.findViewById(R.id.tv_device_name)).setText(WimoUtil.getInstance().getDeviceName());
        ((TextView) view.findViewById(R.id.tv_lesson_name)).setText(lessonInfo == null ? "" : lessonInfo.getLessonName());
        mTvPosition = (TextView) view.findViewById(R.id.tv_position);
        mBtnPlayPause = (Button) view.findViewById(R.id.btn_play_pause);
        mBtnPlayPause.setOnClickListener(this);
        view.findViewById(R.id.btn_backward).setOnClickListener(this);
        view.findViewById(R.id.btn_forward).setOnClickListener(this);
        view.findViewById(R.id.btn_stop).setOnClickListener(this);
        mSbVolume = (SeekBar) view.findViewById(R.id.sb_volume);
        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the volume only when the thumb is released, not on every step of a drag.
                WimoUtil.getInstance().setVolume(seekBar.getProgress());
            }
        });

        // Registered before the push so the first replies are caught; onDestroyView removes it.
        WimoUtil.getInstance().addListener(this);
        // Without a read address it shows a short toast and sends nothing, but it stays registered
        // and the position polling still starts in onResume.
        if (urlInfo == null || TextUtils.isEmpty(urlInfo.getReadUrl())) {
            UIUtils.showShortToast("未获取到课时地址");
            return;
        }
        // Order matters: push the address, start it, then ask for the volume, whose reply sets the
        // seek bar.
        WimoUtil.getInstance().pushScreen(urlInfo.getReadUrl());
        WimoUtil.getInstance().playMedia();
        WimoUtil.getInstance().getVolume();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mPositionQuery);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mPositionQuery);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WimoUtil.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play_pause:
                if (mPlaying) {
                    WimoUtil.getInstance().pauseMedia();
                } else {
                    WimoUtil.getInstance().playMedia();
                }
                break;
            case R.id.btn_backward:
                // Backward is clamped at 0, so 10 s minus 15 gives 0. Forward adds 15 s with no
                // upper bound here.
                seekTo(Math.max(0, mPosition - SEEK_STEP));
                break;
            case R.id.btn_forward:
                seekTo(mPosition + SEEK_STEP);
                break;
            case R.id.btn_stop:
                WimoUtil.getInstance().stopMedia();
                // Stops the TV first, then closes the host activity.
                mContext.finish();
                break;
        }
    }

    private void seekTo(int seconds) {
        // Updated at once so that quick repeated taps step from the target rather than waiting for
        // the next poll.
        mPosition = seconds;
        // Formats as hours:minutes:seconds. For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60
        // = 2 and 3725 % 60 = 5, which is "01:02:05".
        WimoUtil.getInstance().seek(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onEvent(WimoEvent wimoEvent) {
        // A removed device or an interrupted link ends the session with a short toast.
        if (WimoEvent.ACTION_DELDEVICE.equals(wimoEvent.getAction()) || WimoEvent.ACTION_INTERRUPT.equals(wimoEvent.getAction())) {
            UIUtils.showShortToast("与电视的连接已断开");
            mContext.finish();
        } else if (WimoEvent.ACTION_GETPOSITIONINFO.equals(wimoEvent.getAction()) && wimoEvent.getMap() != null) {
            // Replies without a map or without the key are ignored.
            String relTime = wimoEvent.getMap().get("RelTime");
            // Accepts H:MM:SS with an optional fraction. For example, "0:01:30.500" splits into 0,
            // 01, 30, 500, which gives 0 + 60 + 30 = 90 s; the fraction is dropped.
            if (relTime != null && relTime.matches("\\d+:\\d{2}:\\d{2}(\\.\\d+)?")) {
                String[] parts = relTime.split("[:.]");
                mPosition = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
                mTvPosition.setText(relTime);
            }
        } else if (WimoEvent.ACTION_GETVOLUME.equals(wimoEvent.getAction()) && wimoEvent.getMap() != null) {
            String volume = wimoEvent.getMap().get("CurrentVolume");
            // Only plain digit strings are applied, so a malformed volume leaves the bar
            // unchanged.
            if (volume != null && volume.matches("\\d+")) {
                mSbVolume.setProgress(Integer.parseInt(volume));
            }
        }
    }

    @Override
    public void onVolume(int volumeValue) {
        mSbVolume.setProgress(volumeValue);
    }

    @Override
    public void onPlayStatus(WimoUtil.EPlayingState playingState) {
        // Any state other than eStatePlaying, including stopped or transitioning, counts as not
        // playing.
        mPlaying = playingState == WimoUtil.EPlayingState.eStatePlaying;
        mBtnPlayPause.setText(mPlaying ? R.string.casting_pause : R.string.casting_play);
    }
}
