package com.obletec.cmlearning.animation;

import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PausableRotateAnimationTest {

    /** The cover's angle at the time, read from where the animation moves the point (1, 0). */
    private static float angle(PausableRotateAnimation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        float[] point = {1, 0};
        t.getMatrix().mapPoints(point);
        return (float) Math.toDegrees(Math.atan2(point[1], point[0]));
    }

    @Test
    public void aPausedCoverStaysAtItsAngleAndGoesOnFromThere() {
        PausableRotateAnimation animation = new PausableRotateAnimation(0, 360, 0, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        assertEquals(36f, angle(animation, 100), 0.5f);

        animation.pause();
        assertEquals(72f, angle(animation, 200), 0.5f);
        assertEquals(72f, angle(animation, 900), 0.5f);

        animation.resume();
        assertEquals(108f, angle(animation, 1000), 0.5f);
    }
}
