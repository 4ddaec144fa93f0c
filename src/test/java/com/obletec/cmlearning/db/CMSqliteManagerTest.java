/*
 * Exercises CMSqliteManager's local storage. Drafts of topics and comments, which carry negative
 * ids here, are kept per group or per topic, updated in place and deleted one at a time. Notices
 * are stored without duplicates, counted as unread until marked read, returned newest first, and
 * paged backwards by send time in pages of 20.
 */
package com.obletec.cmlearning.db;

import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CMSqliteManagerTest {

    @Test
    public void draftsStayPerGroupAndTopicUntilDeleted() {
        CMSqliteManager db = CMSqliteManager.getInstance();
        Topic older = GsonUtil.fromJson("{\"id\":-1000,\"circleId\":5,\"content\":\"旧\",\"picList\":[{\"url\":\"/sdcard/a.png\"}]}", Topic.class);
        Topic newer = GsonUtil.fromJson("{\"id\":-2000,\"circleId\":5,\"content\":\"新\"}", Topic.class);
        db.insertOrUpdateTopic(older);
        db.insertOrUpdateTopic(newer);
        older.setContent("旧，改过");
        // Saving older again after the edit must update its row, not add a third draft.
        db.insertOrUpdateTopic(older);

        List<Topic> drafts = db.getFakeTopic(5);
        assertEquals(2, drafts.size());
        // The draft inserted second comes first, and the picture list survives the trip through
        // the database.
        assertEquals("新", drafts.get(0).getContent());
        assertEquals("旧，改过", drafts.get(1).getContent());
        assertEquals("/sdcard/a.png", drafts.get(1).getPicList().get(0).getUrl());
        // Group 6 has no drafts, which shows the lookup is keyed by circleId.
        assertTrue(db.getFakeTopic(6).isEmpty());
        db.deleteTopic(newer);
        assertEquals(1, db.getFakeTopic(5).size());

        Comment comment = GsonUtil.fromJson("{\"id\":-3000,\"topicId\":9,\"content\":\"评论\"}", Comment.class);
        db.insertOrUpdateComment(comment);
        assertEquals("评论", db.getFakeComment(9).get(0).getContent());
        db.deleteComment(comment);
        assertTrue(db.getFakeComment(9).isEmpty());
    }

    @Test
    public void noticesAreStoredOnceReadAndPagedBackwards() {
        CMSqliteManager db = CMSqliteManager.getInstance();
        List<Notice<?>> notices = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            notices.add(GsonUtil.<Notice<?>>fromJson("{\"id\":" + i + ",\"type\":\"topicComment\",\"sendTime\":" + i * 1000
                    + ",\"target\":{\"id\":77,\"title\":\"话题\"}}", Notice.class));
        }
        db.insertNotices(notices);
        // Inserting notice 1 again still leaves 25 unread, so a notice already stored under its id
        // is not added twice.
        db.insertNotices(notices.subList(0, 1));
        assertEquals(25, db.getUnreadNoticesCount());

        ArrayList<Notice<?>> unread = db.getUnreadNotices();
        // The first unread notice is id 25, the one with the highest sendTime, 25000.
        assertEquals(25, unread.get(0).getId());
        // The target comes back as generic data, and turning it into JSON and then into a Topic
        // recovers its title.
        Topic target = GsonUtil.fromJson(GsonUtil.toJson(unread.get(0).getTarget()), Topic.class);
        assertEquals("话题", target.getTitle());

        db.setNoticesRead();
        assertEquals(0, db.getUnreadNoticesCount());
        // Paging from the current time returns 20 notices, sendTime 25000 down to 6000. The next
        // page, strictly older than 6000, holds the 5 notices from 5000 down to 1000, starting
        // with id 5.
        ArrayList<Notice<?>> firstPage = db.getNotices(System.currentTimeMillis());
        assertEquals(20, firstPage.size());
        ArrayList<Notice<?>> nextPage = db.getNotices(firstPage.get(19).getSendTime());
        assertEquals(5, nextPage.size());
        assertEquals(5, nextPage.get(0).getId());

        // Deleting ids 1 and 2 leaves 3 notices older than 6000, and deleteNotices with no
        // argument clears them all.
        db.deleteNotices(new ArrayList<>(Arrays.asList(1L, 2L)));
        assertEquals(3, db.getNotices(firstPage.get(19).getSendTime()).size());
        db.deleteNotices();
        assertTrue(db.getNotices(System.currentTimeMillis()).isEmpty());
    }
}
