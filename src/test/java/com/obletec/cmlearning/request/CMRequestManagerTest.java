/*
 * Drives the app's request layer end to end under Robolectric: each test gets a sign-in token from
 * the account SDK's bound service, hands it to CMRequestManager.login, then calls request methods
 * and checks what reaches the callbacks or the EventBus. Answers arrive on other threads, so every
 * helper pushes them into a BlockingQueue and await idles the main looper while it polls. Between
 * setUp and tearDown the test instance itself is a bus subscriber for the posting and join events.
 * The session lives in the UserManager and LoginUtil singletons that all tests share, so each test
 * uses its own phone numbers and groups.
 */
package com.obletec.cmlearning.request;

import com.obletec.cmlearning.LoggedIn;
import android.app.Activity;

import android.os.Bundle;

import com.cmcc.migusso.service.ISsoService;
import com.cmcc.migusso.service.SsoService;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.constants.Constants;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.CommentPostStateEvent;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.TopicPostStateEvent;
import com.obletec.cmlearning.util.LoginUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import pay.core.PrefsStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The request layer from the app's own code (the posters, the callbacks, LoginUtil) to the
 * learning server stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CMRequestManagerTest {
    /**
     * Filled by the onEvent subscribers on whatever thread the bus delivers on; the blocking queue
     * lets await take from it without extra locking. JUnit builds a new instance for each test, so
     * events never carry over from one test to the next.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * The ISsoService wrapped around SsoService's binder, rebuilt in setUp; every account SDK
     * command in the tests goes through it via LoggedIn.sso.
     */
    private ISsoService sso;

    /** Collects the events the request layer posts. */
    public void onEvent(TopicPostStateEvent event) {
        events.add(event);
    }

    public void onEvent(CommentPostStateEvent event) {
        events.add(event);
    }

    /**
     * Join events share the queue with the posting events, so a test waiting for one must have no
     * unread events ahead of it.
     */
    public void onEvent(JoinGroupEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // StandIns.start() runs first in each test, before the bus subscription and the SDK
        // binding.
        StandIns.start();
        // Registering this instance makes the three onEvent methods subscribers; without the
        // unregister in tearDown the bus would keep delivering to the instances of earlier tests.
        EventBus.getDefault().register(this);
        // Robolectric creates the service, and its onBind result is wrapped with Stub.asInterface
        // to get the interface the helpers call.
        sso = ISsoService.Stub.asInterface(Robolectric.buildService(SsoService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Waits for an answer while the main looper runs (the account SDK's service binds there). */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        T value = null;
        // Polls in 50 ms slices up to 400 times (about 20 seconds), idling the main looper before
        // each poll so work posted to the main thread can run; a plain blocking take would starve
        // that work and never get its answer.
        for (int i = 0; i < 400 && value == null; i++) {
            ShadowLooper.idleMainLooper();
            value = queue.poll(50, TimeUnit.MILLISECONDS);
        }
        // A null after all rounds fails the test with "no answer" instead of hanging it.
        assertNotNull("no answer", value);
        return value;
    }

    /** The next posting-state event with a final status (102 failed, 103 done). */
    private int finalStatus() throws InterruptedException {
        // Skips events without a final status, such as earlier states of a post and any
        // JoinGroupEvent, which maps to 0; every round still goes through await, so a final event
        // that never comes fails after await's timeout.
        while (true) {
            Object event = await(events);
            int status = event instanceof TopicPostStateEvent ? ((TopicPostStateEvent) event).status
                    : event instanceof CommentPostStateEvent ? ((CommentPostStateEvent) event).status : 0;
            if (status == 102 || status == 103) {
                return status;
            }
        }
    }

    /**
     * Registers the number with the account SDK's service and signs in with its password; returns
     * the sign-in token. This begins behind the SDK's app-signature check, which the app's
     * placeholder key never passes (see SsoServiceTest).
     */
    private String ssoToken(String msisdn) throws Exception {
        // what a passed check keeps for the app
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "300101,1,,");
        // Command 13 has to run before command 10, because the validcode sent with 10 is read back
        // from StandIns.signIn.lastSmsCode for this number after 13.
        sso(13, "username", msisdn, "busitype", "1");
        sso(10, "username", msisdn, "password", "pass123", "validcode", StandIns.signIn.lastSmsCode(msisdn));
        return signIn(msisdn);
    }

    private String signIn(String msisdn) throws Exception {
        // Command 5 signs in with the password set at registration; the token is trusted only
        // after resultCode 102000, so a refused sign-in fails here rather than later inside login.
        // Being separate from ssoToken, it can fetch a second token for a number that is already
        // registered.
        Bundle reply = sso(5, "username", msisdn, "password", "pass123");
        assertEquals(102000, reply.getInt("resultCode"));
        return reply.getString("token");
    }

    private Bundle sso(int command, String... pairs) throws Exception {
        return LoggedIn.sso(sso, command, pairs);
    }

    /** Logs in to the learning server with a sign-in token, as the login screens do. */
    private static void login(String ssoToken) throws InterruptedException {
        // onResultError adds false rather than nothing, so a refused login fails at the assertTrue
        // at once instead of waiting out await's timeout.
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        CMRequestManager.login(ssoToken, new LoginUtil.LoginCallback() {
            @Override
            public void onResult() {
                done.add(true);
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                done.add(false);
            }
        });
        assertTrue(await(done));
        // The UserManager singleton is checked as well, since the later tests change the session
        // through UserManager.setTokenId.
        assertTrue(UserManager.getInstance().isLogin());
    }

    /**
     * Only the id is set; the request methods called with it here need nothing more from the
     * Group.
     */
    private static Group group(long id) {
        Group group = new Group();
        group.setId(id);
        return group;
    }

    /**
     * totalCount is an out-parameter: the caller passes a one-element array and reads it
     * afterwards, because the callback delivers both the list and the server's count. The pair
     * travels through the queue as an Object[] of {topics, totalCount}.
     */
    private static List<Topic> topics(long circleId, int[] totalCount) throws InterruptedException {
        final BlockingQueue<Object[]> answer = new LinkedBlockingQueue<>();
        CMRequestManager.getGroupTopicList(group(circleId), new CMRequestManager.GroupTopicListCallback() {
            @Override
            public void onResult(List<Topic> topics, int totalCount) {
                answer.add(new Object[]{topics, totalCount});
            }
        });
        Object[] reply = await(answer);
        totalCount[0] = (Integer) reply[1];
        @SuppressWarnings("unchecked")
        List<Topic> topics = (List<Topic>) reply[0];
        return topics;
    }

    private Topic postTopic(long circleId, String title, String picturePath) throws InterruptedException {
        Topic topic = new Topic();
        // A negative id taken from the clock can never equal a positive id and differs for posts
        // made in different milliseconds.
        topic.setId(-System.currentTimeMillis());
        topic.setCircleId(circleId);
        topic.setTitle(title);
        topic.setContent("<p>" + title + "</p>");
        List<Pic> pics = new ArrayList<>();
        // With a null path the topic goes out with an empty picture list, not a null one.
        if (picturePath != null) {
            Pic pic = new Pic();
            pic.setUrl(picturePath);
            pics.add(pic);
        }
        topic.setPicList(pics);
        // TopicPoster answers with TopicPostStateEvent on the bus rather than a callback, so the
        // outcome is read through finalStatus.
        new TopicPoster(topic, false).post();
        assertEquals(103, finalStatus());
        return topic;
    }

    @Test
    public void joinsAGroupPostsATopicWithAPictureAndDeletesIt() throws Exception {
        login(ssoToken("13900000101"));
        final BlockingQueue<Boolean> joined = new LinkedBlockingQueue<>();
        // JoinGroupCallback takes the group in its constructor; the join both calls back and posts
        // a JoinGroupEvent, and the test checks both.
        CMRequestManager.joinGroup(new CMRequestManager.JoinGroupCallback(group(3)) {
            @Override
            public void onResult() {
                joined.add(true);
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                joined.add(false);
            }
        });
        assertTrue(await(joined));
        // The join event has to be the first item in events, since nothing has been posted yet in
        // this test.
        assertEquals(3, ((JoinGroupEvent) await(events)).getGroup().getId());

        // Writes a small fixed byte array to a temp file so the posted picture can later be
        // fetched from the URL the server gives back and compared byte for byte.
        File picture = File.createTempFile("pic", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        postTopic(3, "读书笔记", picture.getPath());

        int[] count = new int[1];
        Topic posted = topics(3, count).get(0);
        // Group 3 must hold only this topic for the count of 1 to pass, so no other test may post
        // into group 3.
        assertEquals(1, count[0]);
        assertEquals("读书笔记", posted.getTitle());
        assertTrue(posted.isCanDelete());
        // The picture URL in the listed topic points at the server's copy; OkHttp's execute
        // fetches it on this thread.
        Response picResponse = new OkHttpClient().newCall(new Request.Builder().url(posted.getPicList().get(0).getUrl()).build()).execute();
        assertArrayEquals(bytes, picResponse.body().bytes());

        final BlockingQueue<Topic> detail = new LinkedBlockingQueue<>();
        // The list entry is only checked for title and picture; the full HTML content is checked
        // through the separate topic request.
        CMRequestManager.getTopic(posted.getId(), new CMRequestManager.TopicCallback() {
            @Override
            public void onResult(Topic topic) {
                detail.add(topic);
            }
        });
        assertEquals("<p>读书笔记</p>", await(detail).getContent());

        final BlockingQueue<Boolean> deleted = new LinkedBlockingQueue<>();
        CMRequestManager.deleteTopic(posted.getId(), new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                deleted.add(true);
            }
        });
        assertTrue(await(deleted));
        // After the delete both the list and the count drop to zero, read through the same count
        // array.
        assertTrue(topics(3, count).isEmpty());
        assertEquals(0, count[0]);
    }

    @Test
    public void aCommentOnSomeonesTopicBecomesTheirNotice() throws Exception {
        // Both numbers are registered through the SDK before any login, and login then switches
        // the learning-server session between them.
        String owner = ssoToken("13900000102");
        String commenter = ssoToken("13900000103");
        login(owner);
        // in the group whose topics no other test counts
        postTopic(2, "谁来练口语", null);
        int[] count = new int[1];
        // The first entry is the topic just posted.
        long topicId = topics(2, count).get(0).getId();

        // Logging in as the commenter replaces the owner's session, so the comment comes from a
        // different user than the topic.
        login(commenter);
        Comment comment = new Comment();
        // Same clock-based negative id as postTopic uses for topics.
        comment.setId(-System.currentTimeMillis());
        comment.setTopicId(topicId);
        comment.setContent("我来");
        new CommentPoster(comment).post();
        assertEquals(103, finalStatus());

        // Back as the owner, the mailbox must hold exactly one notice, built from the comment's
        // content.
        login(owner);
        final BlockingQueue<List<Notice<?>>> mailbox = new LinkedBlockingQueue<>();
        // One callback is reused for every mailbox read, so all answers land in the same queue in
        // request order.
        CMRequestManager.MailboxListCallback callback = new CMRequestManager.MailboxListCallback() {
            @Override
            public void onResult(List<Notice<?>> noticeList) {
                mailbox.add(noticeList);
            }
        };
        CMRequestManager.getMailboxList(callback);
        List<Notice<?>> notices = await(mailbox);
        assertEquals(1, notices.size());
        assertEquals("topicComment", notices.get(0).getType());
        assertEquals("我来", notices.get(0).getContent());

        CMRequestManager.clearNotice();
        // clearNotice takes no callback, so the test polls: up to 50 mailbox reads 100 ms apart
        // until one comes back empty, which ends the test as passed; a notice still there after
        // every round fails with the AssertionError.
        for (int i = 0; i < 50; i++) {
            CMRequestManager.getMailboxList(callback);
            if (await(mailbox).isEmpty()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the notices stay after clearNotice");
    }

    @Test
    public void anExpiredSessionTriesToLogInAgainThenANewLoginGoesThrough() throws Exception {
        // Two sign-ins for one number: the first token is spent on the login, the second is kept
        // for the login after the session expires.
        String first = ssoToken("13900000105");
        String second = signIn("13900000105");
        login(first);
        // A successful login leaves the number in CMPreferenceManager.
        assertEquals("13900000105", CMPreferenceManager.getInstance().getMsisdn());
        // as the home screen does
        MiguUniUtil.initAuthnHelper(Robolectric.buildActivity(Activity.class).setup().get());
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Success becomes "200" and an error becomes its result code, so both outcomes share one
        // queue of strings.
        CMRequestManager.CMCommonCallback callback = new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                answers.add("200");
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                answers.add(resultInfo.getResultCode());
            }
        };
        // Replacing the session token with "expired" makes the next request fail on the server and
        // enter LoginUtil's sign-in-again path.
        UserManager.getInstance().setTokenId("expired");
        CMRequestManager.updateUser("小明", "1", callback);
        // LoginUtil signs in again through the account SDK, whose app-signature check refuses the
        // app's placeholder key: the request ends with its own reply
        assertEquals("401", await(answers));
        // with a new sign-in token (from behind that check) the learning server opens a session
        login(second);
        // After the new login the same request succeeds, so the refused sign-in left nothing
        // behind that blocks later requests.
        CMRequestManager.updateUser("小明", "1", callback);
        assertEquals("200", await(answers));
    }

    @Test
    public void aRefusedSignInEndsTheLoginSoALaterExpiredRequestIsAnsweredToo() throws Exception {
        login(ssoToken("13900000106"));
        MiguUniUtil.initAuthnHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // the last automatic sign-in was over a minute ago
        Field lastLogin = LoginUtil.class.getDeclaredField("lastLoginMillis");
        lastLogin.setAccessible(true);
        lastLogin.setLong(null, 0L);
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        CMRequestManager.CMCommonCallback callback = new CMRequestManager.CMCommonCallback() {
            @Override
            public void onResult() {
                answers.add("200");
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                answers.add(resultInfo.getResultCode());
            }
        };
        UserManager.getInstance().setTokenId("expired");
        // The first expired request runs the automatic sign-in, which the SDK refuses.
        CMRequestManager.updateUser("小明", "1", callback);
        assertEquals("401", await(answers));
        // the refused sign-in leaves the app logged out instead of signing in for ever
        CMRequestManager.updateUser("小明", "1", callback);
        assertEquals("401", await(answers));
        // a new sign-in token opens a session again
        login(signIn("13900000106"));
    }

    @Test
    public void failuresReachTheErrorPaths() throws Exception {
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // Both outcomes go into one Object queue and are told apart by casting, so the wrong
        // outcome fails with a ClassCastException.
        CMRequestManager.VideoCallback video = new CMRequestManager.VideoCallback() {
            @Override
            public void onResult(UrlInfo urlInfo) {
                answers.add(urlInfo);
            }

            @Override
            public void onResultError(Result.ResultInfo resultInfo) {
                answers.add(resultInfo);
            }
        };
        // a paid lesson stays unpaid; a free one plays
        CMRequestManager.getLessonVideo("c1", "l2", video);
        // Lesson l2 of c1 must end in the error path with this result code.
        assertEquals("81001", ((Result.ResultInfo) await(answers)).getResultCode());
        CMRequestManager.getLessonVideo("c1", "l1", video);
        // The free lesson answers with a play URL ending in its media file.
        assertTrue(((UrlInfo) await(answers)).getReadUrl().endsWith("media/l1.mp4"));

        // the server is down
        ServerSocket socket = new ServerSocket(0);
        String down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        // Points the request layer at the closed port through this system property.
        System.setProperty(Constants.SERVER_BASE_PROPERTY, down);
        try {
            CMRequestManager.addFavorite("c1", new CMRequestManager.CMCommonCallback() {
                @Override
                public void onResult() {
                    answers.add("result");
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // super.onFailure still runs, so the callback's own failure handling happens
                    // before the exception is queued.
                    super.onFailure(request, e);
                    answers.add(e);
                }
            });
            // The exception, not "result", must arrive.
            assertTrue(await(answers) instanceof IOException);
        } finally {
            // Restored in finally because system properties are shared by the whole JVM; later
            // tests need StandIns.learningServer again even when the assertion fails.
            System.setProperty(Constants.SERVER_BASE_PROPERTY, StandIns.learningServer);
        }
    }
}
