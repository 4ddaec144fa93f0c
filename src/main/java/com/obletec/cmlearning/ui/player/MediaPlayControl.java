/*
 * Binds the floating player bar (play/pause, full-screen toggle, seek bar and time labels) and
 * keeps it in step with the player. The seek bar stays disabled and play/pause is ignored until
 * onPrepared supplies the duration and seek listener, and onMediaPause returns to that state.
 * Clicks go to the root fragment, which must be an AbstractMediaLessonFragment or the cast throws.
 */
package com.obletec.cmlearning.ui.player;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;

public class MediaPlayControl extends LessonControl implements View.OnClickListener
{
    private TextView currentTime;
    private TextView totalTime;
    private ImageButton btnPlayPause;
    private ImageButton fullScreen;

    private SeekBar seekBar;

    /**
     * True between onPrepared and onMediaPause, and the play/pause button acts only while it is
     * set.
     */
    private boolean isPrepare;
    protected MediaPlayControl(Activity context, AbstractLessonFragment root, View view) {
        super(context, root, view);
    }

    @Override
    protected void initialView() {
        btnPlayPause = (ImageButton) view.findViewById(R.id.float_play_pause);
        btnPlayPause.setOnClickListener(this);
        currentTime = (TextView) view.findViewById(R.id.float_currentTime);
        totalTime = (TextView) view.findViewById(R.id.float_totalTime);
        fullScreen = (ImageButton) view.findViewById(R.id.float_full_screen);
        fullScreen.setOnClickListener(this);

        seekBar = (SeekBar) view.findViewById(R.id.float_seekBar);
    }

    @Override
    protected void initialData() {
        seekBar.setEnabled(false);
        // The icon is chosen from the window's current FLAG_FULLSCREEN bit, so it matches a screen
        // that is already full screen.
        if ((mContext.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fullScreen.setImageResource(R.drawable.ic_player_small_screen);
        else
            fullScreen.setImageResource(R.drawable.ic_player_full_screen);
    }

    protected void onMediaPause() {
        isPrepare = false;
        seekBar.setEnabled(false);
        // Removing the listener stops seek callbacks while paused, and onPrepared attaches one
        // again.
        seekBar.setOnSeekBarChangeListener(null);
    }


    @Override
    public void onClick(View v) {
        if (v == btnPlayPause) {
            if (isPrepare)
                ((AbstractMediaLessonFragment) root).doPlay(true);
        } else if (v == fullScreen) {
            // The icon follows the state the fragment reports after it switches.
            boolean isFullScreen = ((AbstractMediaLessonFragment) root).switchFullScreen();
            if (isFullScreen)
                fullScreen.setImageResource(R.drawable.ic_player_small_screen);
            else
                fullScreen.setImageResource(R.drawable.ic_player_full_screen);
        }
    }

    public void onPlayerStatusChange(int status) {
        // 0 表示正在播放
        if (status == 0)
            btnPlayPause.setImageResource(R.drawable.ic_player_pause);
        else
            btnPlayPause.setImageResource(R.drawable.ic_player_play);
    }

    public void onPrepared(int mDuration, SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        isPrepare = true;
        seekBar.setEnabled(true);
        // Max is the duration, so the positions passed to notifyVideoProgress must use the same
        // units.
        seekBar.setMax(mDuration);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void notifyVideoProgress(int currentPosition,String currentTime,String totalTime) {
        seekBar.setProgress(currentPosition);
        this.currentTime.setText(currentTime);
        this.totalTime.setText(totalTime);
    }
}
