/*
 * Keeps one SQLite file with three tables, topic drafts, comment drafts and mailbox notices, where
 * each row holds its whole bean as Gson JSON and copies out only the columns used to filter or
 * sort. Callers reach it through getInstance, and every method asks getDatabase for the open
 * database, which builds a new open helper whenever the application context differs from the one
 * it last saw. Topic and comment saves replace by id, so saving a draft again overwrites it, while
 * notices are inserted with conflict-ignore so a stored notice keeps its read flag. Reads turn
 * each json column back into a bean, in the order the query sets.
 */
package com.obletec.cmlearning.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.reflect.TypeToken;
import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the drafts of topics and comments that are posting or failed to post (kept with
 * their negative local ids until the server takes them), and the local mailbox of notices pulled
 * from the server. Each row keeps its bean as JSON.
 */
public class CMSqliteManager {

    /**
     * The file name SQLiteOpenHelper opens; changing it starts a new, empty database.
     */
    private static final String DATABASE_NAME = "cmlearning.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and the onUpgrade
     * below leaves the tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    /** Notices read per page of getNotices. */
    private static final int NOTICE_PAGE_SIZE = 20;

    /**
     * The context the current helper was built with, compared by identity in getDatabase.
     */
    private Context mContext;
    private SQLiteOpenHelper mOpenHelper;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs once, so concurrent first calls still create one instance.
     */
    static class SingletonHolder {
        static CMSqliteManager instance = new CMSqliteManager();
    }

    public static CMSqliteManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The database of the application that runs now.
     */
    private synchronized SQLiteDatabase getDatabase() {
        Context context = CMLearningApplication.getContext();
        // A missing helper, or a context other than the last one, gets a new helper; the check
        // runs under the method's lock so two threads cannot both build one.
        if (mOpenHelper == null || mContext != context) {
            mContext = context;
            mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // id is INTEGER PRIMARY KEY, so it is the rowid itself and accepts the
                    // negative local ids of drafts.
                    db.execSQL("CREATE TABLE topic (id INTEGER PRIMARY KEY, circle_id INTEGER, json TEXT)");
                    db.execSQL("CREATE TABLE comment (id INTEGER PRIMARY KEY, topic_id INTEGER, json TEXT)");
                    // send_time and is_read are copied out of the bean so notices can be filtered
                    // and sorted without parsing json; is_read holds 0 or 1.
                    db.execSQL("CREATE TABLE notice (id INTEGER PRIMARY KEY, send_time INTEGER, is_read INTEGER, json TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first call creates the file and runs onCreate; later calls return the already open
        // database.
        return mOpenHelper.getWritableDatabase();
    }

    public void insertOrUpdateTopic(Topic topic) {
        ContentValues values = new ContentValues();
        values.put("id", topic.getId());
        values.put("circle_id", topic.getCircleId());
        values.put("json", GsonUtil.toJson(topic));
        // replace deletes any row with the same id and inserts this one, so a draft saved twice,
        // say id -3, keeps a single row holding the newer JSON.
        getDatabase().replace("topic", null, values);
    }

    public void deleteTopic(Topic topic) {
        // Deleting an id that is not stored changes nothing.
        getDatabase().delete("topic", "id = ?", new String[]{String.valueOf(topic.getId())});
    }

    /**
     * The drafts of all groups, the newest first.
     */
    public List<Topic> getFakeTopic() {
        // A null selection and null arguments match every row.
        return queryTopics(null, null);
    }

    /**
     * The drafts of one group, the newest first.
     */
    public List<Topic> getFakeTopic(long circleId) {
        return queryTopics("circle_id = ?", new String[]{String.valueOf(circleId)});
    }

    private ArrayList<Topic> queryTopics(String selection, String[] args) {
        ArrayList<Topic> topics = new ArrayList<>();
        // Only the json column is read, hence index 0 below; rows come in ascending id order.
        Cursor cursor = getDatabase().query("topic", new String[]{"json"}, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                topics.add(GsonUtil.<Topic>fromJson(cursor.getString(0), Topic.class));
            }
        } finally {
            // Closed in finally so a row that fails to parse still releases the cursor.
            cursor.close();
        }
        return topics;
    }

    public void insertOrUpdateComment(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("id", comment.getId());
        values.put("topic_id", comment.getTopicId());
        values.put("json", GsonUtil.toJson(comment));
        // Same replace-by-id rule as topics: one row per comment id.
        getDatabase().replace("comment", null, values);
    }

    public void deleteComment(Comment comment) {
        getDatabase().delete("comment", "id = ?", new String[]{String.valueOf(comment.getId())});
    }

    /**
     * The drafts of comments on one topic, the newest first.
     */
    public ArrayList<Comment> getFakeComment(long topicId) {
        ArrayList<Comment> comments = new ArrayList<>();
        // Ordered by ascending id, like the topic drafts.
        Cursor cursor = getDatabase().query("comment", new String[]{"json"}, "topic_id = ?",
                new String[]{String.valueOf(topicId)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                comments.add(GsonUtil.<Comment>fromJson(cursor.getString(0), Comment.class));
            }
        } finally {
            cursor.close();
        }
        return comments;
    }

    /**
     * Stores new notices as unread; a notice already stored keeps its row.
     */
    public void insertNotices(List<Notice<?>> notices) {
        SQLiteDatabase db = getDatabase();
        // One transaction for the whole list: either every new notice is stored or, if a step
        // throws before setTransactionSuccessful, none is.
        db.beginTransaction();
        try {
            for (Notice<?> notice : notices) {
                ContentValues values = new ContentValues();
                values.put("id", notice.getId());
                values.put("send_time", notice.getSendTime());
                // New rows start unread; with CONFLICT_IGNORE below this 0 never overwrites a
                // stored row, so a notice already marked read stays read when it is fetched again.
                values.put("is_read", 0);
                values.put("json", GsonUtil.toJson(notice));
                db.insertWithOnConflict("notice", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One page of the notices sent before the given time (ms), the newest first.
     */
    public ArrayList<Notice<?>> getNotices(long before) {
        // Strict less-than, so a notice whose send_time equals before is left out; passing the
        // send_time of the last notice shown fetches the next page of at most 20.
        return queryNotices("send_time < ?", new String[]{String.valueOf(before)}, String.valueOf(NOTICE_PAGE_SIZE));
    }

    /**
     * All unread notices, the newest first.
     */
    public ArrayList<Notice<?>> getUnreadNotices() {
        return queryNotices("is_read = 0", null, null);
    }

    public int getUnreadNoticesCount() {
        // queryNumEntries counts in SQL and returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), "notice", "is_read = 0");
    }

    public void setNoticesRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Marks every unread notice read in one statement, after which getUnreadNoticesCount
        // returns 0.
        getDatabase().update("notice", values, "is_read = 0", null);
    }

    public void deleteNotices() {
        getDatabase().delete("notice", null, null);
    }

    public void deleteNotices(ArrayList<Long> ids) {
        // All deletions share one transaction, so the ids are removed together, or none are if a
        // delete throws.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.delete("notice", "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<Notice<?>> queryNotices(String selection, String[] args, String limit) {
        // With Object as the type argument, Gson fills the generic part of each notice with its
        // own untyped values such as maps and lists rather than a concrete bean.
        Type type = new TypeToken<Notice<Object>>() {
        }.getType();
        ArrayList<Notice<?>> notices = new ArrayList<>();
        Cursor cursor = getDatabase().query("notice", new String[]{"json"}, selection, args, null, null,
                "send_time DESC", limit);
        try {
            while (cursor.moveToNext()) {
                notices.add(GsonUtil.<Notice<Object>>fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return notices;
    }
}
