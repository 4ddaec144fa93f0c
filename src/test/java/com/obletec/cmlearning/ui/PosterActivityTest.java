/*
 * Drives posting a group topic through the app's own screens under Robolectric. It puts two camera
 * pictures into the media store, logs a new account in through GroupJobs, and joins group 2. It
 * then picks both pictures in the multi-picture chooser, sends the topic, finds it in the group
 * and in My topics, and deletes it from the topic page. The second test checks that pressing back
 * in the chooser steps from the single-picture gallery to the folder's grid and then to the folder
 * list. ShadowFileImageDecoder is installed for every test, and closeAll runs after each one so
 * screens opened through GroupJobs.open do not outlive their test.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ShadowFileImageDecoder;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.choosemultipictures.ChooseMultiPicturesActivity;
import com.obletec.cmlearning.ui.ig.GroupDetailActivity;
import com.obletec.cmlearning.ui.ig.MyTopicActivity;
import com.obletec.cmlearning.ui.ig.TopicAdapter;
import com.obletec.cmlearning.ui.ig.TopicDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.obletec.cmlearning.GroupJobs.closeAll;
import static com.obletec.cmlearning.GroupJobs.logInNew;
import static com.obletec.cmlearning.GroupJobs.open;
import static com.obletec.cmlearning.GroupJobs.shown;
import static com.obletec.cmlearning.GroupJobs.tap;
import static com.obletec.cmlearning.GroupJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class PosterActivityTest {

    @After
    public void tearDown() {
        closeAll();
    }

    /** Two pictures taken with the camera (DCIM/Camera in the media store). */
    private static void twoPictures() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // directory or this read throws before anything is inserted.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_logo.png"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Both entries share the DCIM/Camera relative path, so the chooser groups them into
            // one folder and labels it "Camera(2)", which is the label both tests tap; writing
            // more pictures here changes that label.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            // insert returns the new row's URI, and the PNG bytes are written through it so each
            // entry has real image content; the stream closes before the next picture is added.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
                out.write(png);
            }
        }
    }

    private static int topics(View list) {
        // Casts assume the view holds a RecyclerView with id recycler_view backed by a
        // TopicAdapter; getWrappedItemCount gives the number of topics, and a different adapter
        // would throw ClassCastException.
        return ((TopicAdapter) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter()).getWrappedItemCount();
    }

    @Test
    public void postATopicWithTwoPicturesSeeItInTheGroupAndMyTopicsAndDeleteIt() throws Exception {
        StandIns.start();
        twoPictures();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        logInNew(from, "13900000203");
        GroupDetailActivity.showActivity(from, 2);
        GroupDetailActivity group = open(from, GroupDetailActivity.class);
        tap(shown(group, "+小组"));
        tap(shown(group, "发话题"));
        PosterActivity poster = open(group, PosterActivity.class);

        // nothing written: it can't be sent
        assertFalse(poster.findViewById(R.id.btn_send).isClickable());

        // two pictures from the picker
        GridView images = poster.findViewById(R.id.gv_image);
        // The poster's image grid starts with a single cell, and tapping it starts the chooser for
        // a result; the request is captured on the next line so its intent can be used to hand the
        // result back.
        tap(images.getChildAt(0));
        ShadowActivity.IntentForResult pick = shadowOf(poster).getNextStartedActivityForResult();
        ChooseMultiPicturesActivity picker = open(ChooseMultiPicturesActivity.class, pick.intent);
        tap(shown(picker, "Camera(2)"));
        // The chooser fills the folder's grid asynchronously, so the test waits until the grid
        // exists and shows exactly the two seeded pictures before touching its cells.
        LoggedIn.waitFor(() -> picker.findViewById(R.id.gridview) != null && ((GridView) picker.findViewById(R.id.gridview)).getChildCount() == 2);
        GridView grid = picker.findViewById(R.id.gridview);
        // Each check_status click marks one picture as chosen; both are needed for the list of
        // size 2 that the send button returns under "chosen".
        grid.getChildAt(0).findViewById(R.id.check_status).performClick();
        grid.getChildAt(1).findViewById(R.id.check_status).performClick();
        picker.findViewById(R.id.btn_send).performClick();
        assertEquals(2, ((java.util.List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("chosen")).size());
        // Robolectric does not pass results between activities, so the picker's result intent is
        // handed to the poster by hand, using the original request intent.
        shadowOf(poster).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Two chosen pictures plus the one further cell make 3.
        assertEquals(3, images.getAdapter().getCount());

        ((EditText) poster.findViewById(R.id.et_title)).setText("入门书单");
        ((EditText) poster.findViewById(R.id.et_content)).setText("推荐两本入门书，封面见图。");
        tap(poster.findViewById(R.id.btn_send));
        // The poster finishes as soon as send is tapped, while the post itself is still on its
        // way; the wait below covers its completion.
        assertEquals(true, poster.isFinishing());

        // in the group's list, and in My topics
        shown(group, "入门书单");
        // the post is through (the server's copy replaced the local one) before My topics opens
        TopicAdapter inGroup = (TopicAdapter) ((RecyclerView) group.findViewById(R.id.recycler_view)).getAdapter();
        LoggedIn.waitFor(() -> inGroup.getItem(0).getId() > 0 && "入门书单".equals(inGroup.getItem(0).getTitle()));
        MyTopicActivity.showActivity(from);
        MyTopicActivity mine = open(from, MyTopicActivity.class);
        shown(mine, "入门书单");
        // The account was created fresh for this test, so its My topics list holds exactly the one
        // topic just posted.
        assertEquals(1, topics(mine.getWindow().getDecorView()));

        // read it: the two pictures; delete it
        tap(shown(mine, "入门书单"));
        TopicDetailActivity topic = open(mine, TopicDetailActivity.class);
        shown(topic, "推荐两本入门书，封面见图。");
        GridView pictures = topic.findViewById(R.id.gv_pics);
        LoggedIn.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
        tap(topic.findViewById(R.id.ibtn_more));
        // The menu lists two items; index 1 picks the second, and the confirmation dialog that
        // follows is accepted with its positive button.
        assertEquals("[举报, 删除]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion has to show both in the My topics list and in the group screen, which is
        // still open behind it; text returns null once no view shows the title.
        LoggedIn.waitFor(() -> topics(mine.getWindow().getDecorView()) == 0);
        LoggedIn.waitFor(() -> text(group.getWindow().getDecorView(), "入门书单") == null);
    }

    @Test
    public void backFromThePictureGalleryToThePicturesThenToTheFolders() throws Exception {
        twoPictures();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is opened on its own, without a poster, so nothing receives its result and
        // only its navigation is checked.
        ChooseMultiPicturesActivity picker = open(ChooseMultiPicturesActivity.class, new Intent(from, ChooseMultiPicturesActivity.class));
        tap(shown(picker, "Camera(2)"));
        LoggedIn.waitFor(() -> picker.findViewById(R.id.gridview) != null && ((GridView) picker.findViewById(R.id.gridview)).getChildCount() == 2);
        // Tapping the cell itself, rather than its check box, opens the gallery view v_gallery.
        tap(((GridView) picker.findViewById(R.id.gridview)).getChildAt(0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.v_gallery).getVisibility());

        // back: the folder's pictures; back again: the folders alone
        picker.onBackPressed();
        LoggedIn.waitFor(() -> picker.findViewById(R.id.gridview) != null);
        assertEquals(View.GONE, picker.findViewById(R.id.v_gallery).getVisibility());
        picker.onBackPressed();
        // The second back press removes the grid through posted work, so the main looper is idled
        // before checking that only the folder list is left in the container and the activity is
        // still open.
        ShadowLooper.idleMainLooper();
        assertNull(picker.findViewById(R.id.gridview));
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.container)).getChildCount());
        shown(picker, "Camera(2)");
        assertFalse(picker.isFinishing());
    }
}
