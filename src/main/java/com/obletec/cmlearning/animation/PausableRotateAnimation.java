/*
 * Freezes a rotation by moving its start time forward on every frame while paused, so the elapsed
 * time, and therefore the angle, stays fixed. resume() just stops the shifting, and the animation
 * goes on from the frozen point.
 */
package com.obletec.cmlearning.animation;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * A RotateAnimation that can stop where it is and later go on from there (e.g. an audio cover
 * that turns only while playing).
 */
public class PausableRotateAnimation extends RotateAnimation {
    private boolean paused;
    /** Time into the animation when it was paused; -1 until the first frame after pause(). */
    private long elapsedAtPause = -1;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        super(fromDegrees, toDegrees, pivotX, pivotY);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause < 0) {
                // With no start time yet it freezes at 0 elapsed, the first angle. Started at 1000
                // ms and paused at the 3500 ms frame, it keeps 2500 ms elapsed.
                elapsedAtPause = getStartTime() < 0 ? 0 : currentTime - getStartTime();
            }
            // Moving the start along with the clock keeps the angle where it was.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        // Cleared so the elapsed time is measured at the next frame, not carried over from an
        // earlier pause.
        elapsedAtPause = -1;
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
