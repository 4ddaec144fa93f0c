/*
 * Robolectric test of the account upgrade screen. With a logged-in user whose upgrade flag is set,
 * it first taps upgrade with two different passwords and expects a refusal toast at once. It then
 * taps with equal passwords and waits for the success toast, the screen finishing and the flag
 * being cleared.
 */
package com.obletec.cmlearning.ui;

import android.widget.EditText;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.ui.player.VideoLessonFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obletec.cmlearning.ui.Screens.text;
import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Upgrading the logged-in account on the learning server: the screen checks the two passwords first. */
@RunWith(RobolectricTestRunner.class)
public class MiguUpgradeActivityTest {

    @Test
    public void twoEqualPasswordsUpgradeTheAccountAndOthersAreRefusedByTheScreen() throws Exception {
        VideoLessonFragmentTest.logIn();
        // The flag is set first so that the test can prove the successful upgrade clears it.
        UserManager.getInstance().setIsUpgrade(true);
        MiguUpgradeActivity screen = Robolectric.buildActivity(MiguUpgradeActivity.class).setup().get();
        assertEquals("13800000001", text(screen.findViewById(R.id.tv_username)));
        EditText password1 = screen.findViewById(R.id.et_new_password1);
        EditText password2 = screen.findViewById(R.id.et_new_password2);

        password1.setText("upgraded1");
        password2.setText("upgraded2");
        screen.findViewById(R.id.btn_upgrade).performClick();
        // The refusal is checked with no wait, because the mismatch is caught on the main thread
        // before any answer from the network.
        assertEquals("密码填写不一致", ShadowToast.getTextOfLatestToast());

        password2.setText("upgraded1");
        screen.findViewById(R.id.btn_upgrade).performClick();
        // the answer comes on the network thread: the toast is posted to the main thread
        waitFor(() -> screen.isFinishing() && "账号升级成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upgrade clears the user's upgrade flag.
        assertFalse(UserManager.getInstance().isUpgrade());
    }
}
