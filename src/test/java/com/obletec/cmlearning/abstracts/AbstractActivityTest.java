package com.obletec.cmlearning.abstracts;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

    public static class Screen extends AbstractActivity {
    }

    @Test
    public void progressDialogShowsAndLateCallbacksAreDroppedOnceTheScreenCloses() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        final Screen screen = controller.get();
        screen.showProgressDialog("加载中", false);
        screen.showProgressDialog("上传中", false); // the same dialog, new text
        ShadowLooper.idleMainLooper();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A request answered on another thread closes the dialog through the UI thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                screen.dismissProgressDialog();
            }
        });
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        screen.finish();
        final boolean[] ran = {false};
        screen.runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        ShadowLooper.idleMainLooper();
        assertFalse(ran[0]);
        assertFalse(AbstractActivity.checkState(screen));
        controller.pause().stop().destroy();
    }
}
