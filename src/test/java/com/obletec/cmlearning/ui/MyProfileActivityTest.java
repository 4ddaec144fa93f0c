package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ShadowFileImageDecoder;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.request.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MyProfileActivityTest {

    private static AlertDialog latestDialog() {
        // ShadowAlertDialog keeps the dialog shown most recently, which is the one the last tap
        // opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void editTheAvatarNicknameAndGender() throws Exception {
        StandIns.start();
        // Home is built before the profile so the Mine tab exists and its rows can be checked for
        // the updates the profile makes.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View mine = MineFragmentTest.mineTab(home);
        LoggedIn.logIn(home, "13800000001", "abc123");
        mine.findViewById(R.id.iv_avatar).performClick();
        // Once logged in, the avatar tap starts the profile screen, which is built from the intent
        // that Home started.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("13800000001", ((TextView) profile.findViewById(R.id.tv_account)).getText().toString());

        // nickname: an empty one is refused, a new one is kept and the Mine tab shows it
        String before = UserManager.getInstance().getUser().getNickname();
        profile.findViewById(R.id.llyt_nickname).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("");
        // Confirming an empty nickname must show the toast and leave the stored nickname as it
        // was.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, UserManager.getInstance().getUser().getNickname());
        profile.findViewById(R.id.llyt_nickname).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("小明同学");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView mineNickname = mine.findViewById(R.id.tv_nickname);
        // The new nickname reaches the Mine tab asynchronously, so its row is polled.
        LoggedIn.waitFor(() -> "小明同学".equals(mineNickname.getText().toString()));

        // gender: 女
        profile.findViewById(R.id.llyt_gender).performClick();
        // Item 1 of the gender list is 女, which the user object stores as sex id "2".
        shadowOf(latestDialog()).clickOnItem(1);
        LoggedIn.waitFor(() -> "2".equals(UserManager.getInstance().getUser().getSexId()));
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());
        // Compound drawables run left, top, right, bottom, so index 2 is the icon on the right of
        // the Mine tab's nickname.
        assertEquals(R.drawable.ic_gender_female, shadowOf(mineNickname.getCompoundDrawables()[2]).getCreatedFromResId());

        // avatar: picked, cropped, uploaded; the Mine tab takes the stand-in's picture
        profile.findViewById(R.id.llyt_avatar).performClick();
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The picture's bytes are read from the source tree by a relative path, so the test must
        // run from the module directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_logo.png"));
        File picture = new File(profile.getFilesDir(), "picked.png");
        Files.write(picture.toPath(), png);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("chosen", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop request names its output through EXTRA_OUTPUT; the test writes the PNG there so
        // the cropped file exists when the result comes back.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(cropped.getPath()), png);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        LoggedIn.waitFor(() -> UserManager.getInstance().getUser().getAvatarUri() != null);
        assertTrue(UserManager.getInstance().getUser().getAvatarUri().toString().startsWith(StandIns.learningServer));

        // the stand-in kept them: the next login brings them back
        LoggedIn.logIn(profile, "13800000001", "abc123");
        assertEquals("小明同学", UserManager.getInstance().getUser().getNickname());
        assertEquals("2", UserManager.getInstance().getUser().getSexId());
        assertNotNull(UserManager.getInstance().getUser().getAvatarUri());
        controller.pause().stop().destroy(); // Home and Mine leave the event bus
    }
}
