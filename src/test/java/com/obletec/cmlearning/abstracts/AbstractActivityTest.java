/*
 * Checks that AbstractActivity.runOnUiThreadWithStateCheck skips its runnable once the activity is
 * finishing. An empty subclass is set up and finished, then given a runnable that would set a
 * flag. The main looper is idled before the flag is read.
 */
package com.obletec.cmlearning.abstracts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;

/**
 * Every screen's request replies rest on this: a reply that comes after its screen has closed is
 * dropped (runOnUiThreadWithStateCheck), not run on the closed screen. The screens' own tests wait
 * for their replies before they close.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    /**
     * Empty, public and static, so Robolectric can build it as a concrete activity of the abstract
     * base.
     */
    public static class Screen extends AbstractActivity {
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        screen.finish();
        final boolean[] ran = {false};
        screen.runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // Idling runs everything posted, so a false flag means the runnable was dropped, not just
        // delayed.
        ShadowLooper.idleMainLooper();
        assertFalse(ran[0]);
        // finish does not take the activity through its lifecycle here, so the controller finishes
        // it.
        controller.pause().stop().destroy();
    }
}
