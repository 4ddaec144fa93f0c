/*
 * Creates notes on lesson l5 of course c3 in two ways: a screenshot taken from the paused
 * full-screen video, and a typed note from PostNoteActivity. It then drives NotesFilterActivity
 * through filtering by others' and by own notes. NoteDetailActivity is taken through liking,
 * unliking, making the note private and deleting it. The notes screen stays alive through every
 * step, so its list is re-laid out and polled after each change made on another screen. Wi-Fi,
 * log-in and a joined lesson page are needed before the player starts.
 */
package com.obletec.cmlearning.ui.note;

import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.joinedLessonPage;
import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.logIn;
import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.player;
import static com.obletec.cmlearning.util.WimoUtilTest.waitFor;

import com.obletec.cmlearning.util.WimoUtilTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;
import com.obletec.cmlearning.ui.player.VideoLessonFragment;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Notes on a lesson, from a screenshot of its video and typed, listed, filtered, liked and managed. */
@RunWith(RobolectricTestRunner.class)
public class NotesFilterActivityTest {

    /**
     * Runs pending main-looper work, then measures unspecified and lays the list out 720 by 4000
     * so its rows exist as children. It is called afresh on each poll so new data gets laid out.
     */
    private static RecyclerView list(NotesFilterActivity notes) throws Exception {
        RecyclerView list = notes.findViewById(R.id.rcv_note);
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** The intent as another screen gets it on a device: its extras copied through a parcel. */
    private static Intent parceled(Intent intent) {
        // The position is reset to 0 before reading; otherwise createFromParcel would start after
        // the data just written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Text of the top row. The checks below rely on the newest note coming first: the typed note,
     * once posted, becomes row 0.
     */
    private static String firstNote(NotesFilterActivity notes) throws Exception {
        return ((TextView) list(notes).getChildAt(0).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void screenshotAndTypedNotesListedFilteredLikedMadePrivateAndDeleted() throws Exception {
        WimoUtilTest.connectWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        logIn();
        LessonDetailActivity page = joinedLessonPage("c3");
        page.findViewById(R.id.btn_start).performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        waitFor(video::isPlaying);

        // the screenshot note: full screen, pause, grab the frame at the position shown
        video.getView().findViewById(R.id.float_full_screen).performClick();
        video.getView().findViewById(R.id.iv_pause).performClick();
        // The frame is registered under the URL the player reads, at the shown position converted
        // from ms to µs. For example, progress 1500 becomes 1500000 µs, so the retriever returns
        // this 64 by 36 bitmap for the grab.
        String readUrl = StandIns.learningServer + "media/l5.mp4";
        ShadowMediaMetadataRetriever.addFrame(readUrl, new HashMap<String, String>(),
                video.getCurrentProgress() * 1000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        View shot = video.getView().findViewById(R.id.ibtn_shot);
        assertEquals(View.VISIBLE, shot.getVisibility());
        shot.performClick();
        // The screenshot panel appears asynchronously; uploading from it must end in the sent
        // toast.
        waitFor(() -> video.getView().findViewById(R.id.v_screen_shot).getVisibility() == View.VISIBLE);
        video.getView().findViewById(R.id.iv_upload_note).performClick();
        waitFor(() -> "笔记发送成功".equals(ShadowToast.getTextOfLatestToast()));
        video.getView().findViewById(R.id.float_full_screen).performClick();

        page.findViewById(R.id.tv_note).performClick();
        Intent notesIntent = shadowOf(page).getNextStartedActivity();
        NotesFilterActivity notes = Robolectric.buildActivity(NotesFilterActivity.class, notesIntent).setup().get();
        // The screenshot note's text starts with the [截图笔记] marker, which tells it apart from the
        // typed note later.
        waitFor(() -> firstNote(notes).startsWith("[截图笔记]"));

        // a typed note; an empty one is refused
        notes.findViewById(R.id.tv_add_note).performClick();
        PostNoteActivity post = Robolectric.buildActivity(PostNoteActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        // Sending with no text toasts say_more and keeps the post screen open.
        post.findViewById(R.id.btn_send).performClick();
        assertEquals(post.getString(R.string.say_more), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.et_content)).setText("变量要先声明");
        post.findViewById(R.id.btn_send).performClick();
        waitFor(post::isFinishing);
        // The notes screen refreshes after the post screen finishes, putting the typed note on
        // top.
        waitFor(() -> "变量要先声明".equals(firstNote(notes)));

        // only others' notes: none yet
        notes.findViewById(R.id.ibtn_filter).performClick();
        // Both notes belong to the user, so only-others shows the empty hint; switching back to
        // own notes lists both. The content view from the first popup is used for both openings.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.other_note).performClick();
        filter.findViewById(R.id.commit).performClick();
        waitFor(() -> notes.findViewById(R.id.tv_intr_empty_note).getVisibility() == View.VISIBLE);
        notes.findViewById(R.id.ibtn_filter).performClick();
        filter.findViewById(R.id.my_note).performClick();
        filter.findViewById(R.id.commit).performClick();
        waitFor(() -> list(notes).getChildCount() == 2);

        // open the typed note, like and unlike it, make it private, delete it
        list(notes).getChildAt(0).performClick();
        // Row 0 is the typed note; its detail intent is parceled first, so the screen reads extras
        // rebuilt from bytes.
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, parceled(shadowOf(notes).getNextStartedActivity())).setup().get();
        TextView prise = detail.findViewById(R.id.tv_prise);
        prise.performClick();
        waitFor(prise::isSelected);
        // The like count is shown with a leading space: " 0" becomes " 1" after the like and goes
        // back to " 0" after the unlike.
        assertEquals(" 1", prise.getText().toString());
        prise.performClick();
        waitFor(() -> !prise.isSelected());
        assertEquals(" 0", prise.getText().toString());

        detail.findViewById(R.id.btn_more).performClick();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // For a public note the first action is cancel_open_note; choosing it hides tv_public on
        // the list row.
        assertEquals(detail.getString(R.string.cancel_open_note), actions.getListView().getAdapter().getItem(0));
        shadowOf(actions).clickOnItem(0);
        waitFor(() -> list(notes).getChildAt(0).findViewById(R.id.tv_public).getVisibility() == View.GONE);

        detail.findViewById(R.id.btn_more).performClick();
        // Item 1 asks to delete. The confirm dialog's negative button is what carries it out here,
        // after which the detail screen finishes and only the screenshot note is left.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(detail::isFinishing);
        waitFor(() -> list(notes).getChildCount() == 1 && firstNote(notes).startsWith("[截图笔记]"));
    }
}
