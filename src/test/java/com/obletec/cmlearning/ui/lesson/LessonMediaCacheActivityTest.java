/*
 * Downloads a lesson's video from the full-screen player and follows it in the My cache screen:
 * pausing and resuming it, comparing the file with the served bytes, playing it offline and
 * deleting it. A second case has a download fail and then leave the queue on a long press. A third
 * deletes a running download and checks it is still gone once the download manager is rebuilt. The
 * DownLoadService manager singleton and the GreenDao database carry the state between screens,
 * keyed by task ids such as c3_l5 and by lesson ids such as l5. Each test connects Wi-Fi and logs
 * in before building the joined lesson page.
 */
package com.obletec.cmlearning.ui.lesson;

import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.joinedLessonPage;
import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.logIn;
import static com.obletec.cmlearning.ui.player.VideoLessonFragmentTest.player;
import static com.obletec.cmlearning.util.WimoUtilTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalix.filedownloader.download.DownLoadService;
import com.lansalix.filedownloader.download.DownLoader;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.greendao.GreenDaoDBManager;
import com.obletec.cmlearning.greendao.LessonMedia;
import com.obletec.cmlearning.ui.LessonPlayerActivityTest;
import com.obletec.cmlearning.ui.player.LocalVideoLessonFragment;
import com.obletec.cmlearning.ui.player.LocalVideoPlayerActivity;
import com.obletec.cmlearning.ui.player.VideoLessonFragment;
import com.obletec.cmlearning.util.WimoUtilTest;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A lesson's media downloaded, paused and resumed in My cache, played offline, deleted. */
@RunWith(RobolectricTestRunner.class)
public class LessonMediaCacheActivityTest {

    /**
     * Task id of lesson l5 in course c3; the manager keys tasks as course id, underscore, lesson
     * id, like c1_l11 and c3_l10 below.
     */
    private static final String TASK = "c3_l5";

    /**
     * Returns the first attached fragment of the given class, after running pending main-looper
     * work so its rows are bound. The view is laid out at 720 by 2000 so the rows exist as
     * children for getChildAt. If no such fragment is attached, it fails with the class's simple
     * name.
     */
    private static View fragmentView(LessonMediaCacheActivity cache, Class<? extends Fragment> kind) {
        for (Fragment f : cache.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                ShadowLooper.idleMainLooper();
                View view = f.getView();
                // A spec of 0 is UNSPECIFIED in both directions, so the view takes its own size
                // before the fixed layout.
                view.measure(0, 0);
                view.layout(0, 0, 720, 2000);
                return view;
            }
        }
        throw new AssertionError(kind.getSimpleName());
    }

    /**
     * The first task row's tv_delete view acts as the pause/start toggle: it reads 暂停 while the
     * task runs and 开始 while it is paused or has failed.
     */
    private static TextView downloadingButton(LessonMediaCacheActivity cache) {
        ViewGroup tasks = fragmentView(cache, LessonMediaLoadingFragment.class).findViewById(R.id.v_task);
        return tasks.getChildAt(0).findViewById(R.id.tv_delete);
    }

    @Test
    public void downloadPauseResumePlayOfflineAndDelete() throws Exception {
        WimoUtilTest.connectWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        logIn();
        LessonDetailActivity page = joinedLessonPage("c3");
        page.findViewById(R.id.btn_start).performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        video.getView().findViewById(R.id.float_full_screen).performClick();
        video.getView().findViewById(R.id.v_load).performClick();
        // The transfer starts on another thread, so the test waits for the manager to report the
        // task running before it opens the cache screen.
        waitFor(() -> DownLoadService.getDownLoadManager().isTaskdownloading(TASK));

        // My cache, downloading: the task shows, is paused and resumed
        LessonMediaCacheActivity.showActivity(page);
        // Under Robolectric, showActivity only records the intent, so the cache screen is built
        // from that intent by hand to get the same extras.
        LessonMediaCacheActivity cache = Robolectric.buildActivity(LessonMediaCacheActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // Switches to the downloading tab so the loading fragment's task list is on screen.
        cache.findViewById(R.id.tv_loading).performClick();
        assertEquals("暂停", downloadingButton(cache).getText().toString());
        downloadingButton(cache).performClick();
        waitFor(() -> "开始".equals(downloadingButton(cache).getText().toString()));
        assertFalse(DownLoadService.getDownLoadManager().isTaskdownloading(TASK));
        // The bytes kept at the pause must be above 0 and below 128 KiB, which leaves a remainder
        // for the resume to fetch.
        long kept = DownLoadService.getDownLoadManager().getTaskInfo(TASK).getDownFileSize();
        assertTrue(kept > 0 && kept < 128 * 1024);
        downloadingButton(cache).performClick();
        // A LessonMedia row for l5 appears only once the file is complete, so a count of 1 marks
        // the end of the resumed transfer.
        waitFor(() -> GreenDaoDBManager.getInstance().getLessonMedia("l5").size() == 1);

        // the whole file arrived, the resumed part after the kept one
        LessonMedia media = GreenDaoDBManager.getInstance().getLessonMedia("l5").get(0);
        // Fetches the same file straight from the server. Equal bytes show that the resumed part
        // was appended after the kept part, not restarted from zero or written twice.
        byte[] served = new URL(StandIns.learningServer + "media/l5.mp4").openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(media.getFilePath()).toPath()));

        // downloaded: the content with its lesson, played offline, then deleted
        cache.findViewById(R.id.tv_loaded).performClick();
        // Switching to the downloaded tab shows the loaded fragment, whose list fills later.
        RecyclerView covers = fragmentView(cache, LessonMediaLoadedFragment.class).findViewById(R.id.recycler_view);
        // Each poll lays the list out again, because its rows only become children after a layout.
        waitFor(() -> {
            covers.measure(0, 0);
            covers.layout(0, 0, 720, 2000);
            return covers.getChildCount() == 1;
        });
        View cover = covers.getChildAt(0);
        // Tapping the content cover expands its lesson rows into view_container.
        cover.findViewById(R.id.view_content).performClick();
        ViewGroup lessons = cover.findViewById(R.id.view_container);
        View lesson = lessons.getChildAt(0);
        assertEquals("第一个程序", ((TextView) lesson.findViewById(R.id.tv_lesson_name)).getText().toString());
        lesson.performClick();
        // The offline player is built from the intent the lesson tap started, and is expected to
        // reach the playing state.
        LocalVideoPlayerActivity offline = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                shadowOf(cache).getNextStartedActivity()).setup().get();
        LocalVideoLessonFragment local = (LocalVideoLessonFragment) offline.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(local::isPlaying);

        // Delete, then confirm with the dialog's positive button; idling the main looper lets the
        // removal and the list refresh finish.
        lesson.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting must remove both the database row and the file on disk, and leave the
        // downloaded tab showing its empty view.
        assertTrue(GreenDaoDBManager.getInstance().getLessonMedia("l5").isEmpty());
        assertFalse(new File(media.getFilePath()).exists());
        assertEquals(View.VISIBLE, fragmentView(cache, LessonMediaLoadedFragment.class).findViewById(R.id.tv_emptyview).getVisibility());
    }

    @Test
    public void aLessonWhoseFileIsGoneFailsToDownloadAndLeavesTheQueueOnALongPress() throws Exception {
        WimoUtilTest.connectWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        logIn();
        // Lesson l11 of course c1 has no file to fetch, so its task stops without finishing; the
        // wait is for a task that exists but is not running.
        LessonDetailActivity page = joinedLessonPage("c1");
        LessonPlayerActivityTest.row(page.getWindow().getDecorView(), "旧版对话").performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        video.getView().findViewById(R.id.float_full_screen).performClick();
        video.getView().findViewById(R.id.v_load).performClick();
        waitFor(() -> DownLoadService.getDownLoadManager().getTaskInfo("c1_l11") != null
                && !DownLoadService.getDownLoadManager().isTaskdownloading("c1_l11"));

        LessonMediaCacheActivity.showActivity(page);
        LessonMediaCacheActivity cache = Robolectric.buildActivity(LessonMediaCacheActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        View row = ((ViewGroup) fragmentView(cache, LessonMediaLoadingFragment.class).findViewById(R.id.v_task)).getChildAt(0);
        // A failed task shows its status where the size normally goes, stores no LessonMedia row,
        // and offers 开始 again.
        assertEquals("下载失败", ((TextView) row.findViewById(R.id.tv_lesson_size)).getText().toString());
        assertTrue(GreenDaoDBManager.getInstance().getLessonMedia("l11").isEmpty());
        assertEquals("开始", ((TextView) row.findViewById(R.id.tv_delete)).getText().toString());
        // A long press with confirmation removes the task from the queue entirely, so the manager
        // no longer knows its id.
        row.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DownLoadService.getDownLoadManager().getTaskInfo("c1_l11") == null);
    }

    /** The app starts again: the download queue is read back from its table. */
    private static void restartDownloads() throws Exception {
        // Nulls DownLoadService's static downLoadManager by reflection, so the next
        // getDownLoadManager call has to build a new manager.
        Field manager = DownLoadService.class.getDeclaredField("downLoadManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void aDownloadDeletedWhileRunningStaysGoneAfterARestart() throws Exception {
        WimoUtilTest.connectWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Called before the test as well, so no in-memory manager left by an earlier test is
        // reused.
        restartDownloads();
        logIn();
        LessonDetailActivity page = joinedLessonPage("c3");
        LessonPlayerActivityTest.row(page.getWindow().getDecorView(), "变量与类型").performClick();
        VideoLessonFragment video = player(page, VideoLessonFragment.class);
        video.getView().findViewById(R.id.float_full_screen).performClick();
        video.getView().findViewById(R.id.v_load).performClick();
        // Waits until some bytes have arrived, so the delete below hits a download that is really
        // running.
        waitFor(() -> DownLoadService.getDownLoadManager().getTaskInfo("c3_l10") != null
                && DownLoadService.getDownLoadManager().getTaskInfo("c3_l10").getDownFileSize() > 0);
        // Kept so the test can wait on this downloader itself once its task is deleted.
        DownLoader running = DownLoadService.getDownLoadManager().getDownloader("c3_l10");

        LessonMediaCacheActivity.showActivity(page);
        LessonMediaCacheActivity cache = Robolectric.buildActivity(LessonMediaCacheActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        View row = ((ViewGroup) fragmentView(cache, LessonMediaLoadingFragment.class).findViewById(R.id.v_task)).getChildAt(0);
        row.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting asks the running downloader to stop; the wait lets its thread see that request.
        waitFor(() -> !running.isDownloading());
        // Taking the downloader's monitor blocks until no other thread holds it. Any work it does
        // while synchronized on itself is therefore over before the restart.
        synchronized (running) {
            // the download has stopped
        }

        restartDownloads();
        // The new manager must not find the deleted task, which shows the delete reached the
        // stored queue and not only the in-memory one.
        assertNull(DownLoadService.getDownLoadManager().getTaskInfo("c3_l10"));
    }
}
