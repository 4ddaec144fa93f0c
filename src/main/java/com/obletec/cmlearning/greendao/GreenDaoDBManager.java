/*
 * Stores lesson media and lesson cover rows in a greenDAO database named gd_db, and removes media
 * files together with their rows. One shared instance is created lazily by either getInstance
 * overload under double-checked locking and keeps a single HMROpenHelper. Every query or write
 * builds a new DaoMaster and DaoSession over the helper's readable or writable database, so no
 * session or entity cache lasts between calls.
 */
package com.obletec.cmlearning.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.greendao.gen.DaoMaster;
import com.obletec.cmlearning.greendao.gen.DaoSession;
import com.obletec.cmlearning.greendao.gen.LessonCoverDao;
import com.obletec.cmlearning.greendao.gen.LessonMediaDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库管理工具
 */
public class GreenDaoDBManager {

    private static final String dbName = "gd_db";
    /**
     * Shared instance; the Context passed by whichever getInstance call creates it is kept, and
     * later arguments are ignored.
     */
    private static GreenDaoDBManager mInstance = null;
    private HMROpenHelper openHelper;
    private Context context;

    public GreenDaoDBManager(Context context) {
        this.context = context;
        openHelper = new HMROpenHelper(context, dbName, null);
    }

    /**
     * 获取单例类
     */
    public static GreenDaoDBManager getInstance(Context context) {

        // The outer test skips the lock once the instance exists; the inner test stops two racing
        // threads from both constructing it.
        if (mInstance == null) {
            synchronized (GreenDaoDBManager.class) {
                if (mInstance == null) {
                    mInstance = new GreenDaoDBManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Same lazy creation with the application context, for callers without a Context such as
     * LessonMedia.isFileExit.
     */
    public static GreenDaoDBManager getInstance() {

        if (mInstance == null) {
            synchronized (GreenDaoDBManager.class) {
                if (mInstance == null) {
                    mInstance = new GreenDaoDBManager(CMLearningApplication.getContext());
                }
            }
        }

        return mInstance;
    }


    /**
     * 获取只读数据库
     */
    private SQLiteDatabase getReadableDatabase() {
        // openHelper is set in the constructor and never cleared in this class, so this branch
        // only guards a null helper.
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, dbName, null);
        }
        // SQLiteOpenHelper caches the database it opens, so repeated calls reuse one connection.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
    }

    /**
     * 获取可读写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, dbName, null);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    /**
     * Every cover row, unfiltered; an empty table gives an empty list.
     */
    public List<LessonCover> queryLessonCover() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonCoverDao lessonCoverDao = daoSession.getLessonCoverDao();
        QueryBuilder<LessonCover> qb = lessonCoverDao.queryBuilder();
        List<LessonCover> list = qb.list();
        return list;
    }

    /**
     * Deletes the row first, then the file at its path; the file delete result is ignored, so the
     * row can be gone while the file stays.
     */
    public void deleteLessonMedia(LessonMedia lessonMedia) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonMediaDao lessonMediaDao = daoSession.getLessonMediaDao();
        lessonMediaDao.delete(lessonMedia);
        File file = new File(lessonMedia.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each media row is deleted in its own session rather than one transaction, so a failure
     * partway leaves earlier rows and files already removed.
     */
    public void deleteLessonMediasBy(ArrayList<LessonCover> items) {
        for (LessonCover lessonCover : items) {
            List<LessonMedia> lessonMedias = lessonCover.getLessonMedias();
            for (int i = 0, len = lessonMedias.size(); i < len; i++) {
                deleteLessonMedia(lessonMedias.get(i));
            }
        }
    }


    /**
     * Media rows whose ContentId column is NULL; rows with any non-null content id are left out.
     * Reads through the writable database.
     */
    public List<LessonMedia> queryLessonMediaLoading() {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonMediaDao lessonMediaDao = daoSession.getLessonMediaDao();
        QueryBuilder<LessonMedia> qb = lessonMediaDao.queryBuilder();
        List<LessonMedia> list = qb.where(LessonMediaDao.Properties.ContentId.isNull()).list();
        return list;
    }

    /**
     * Deletes all given rows in one transaction, unlike deleteLessonMedia, and leaves their files
     * on disk.
     */
    public void deleteLessonMedias(ArrayList<LessonMedia> items) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonMediaDao lessonMediaDao = daoSession.getLessonMediaDao();
        lessonMediaDao.deleteInTx(items);
    }

    /**
     * Media rows whose LessonId equals the argument exactly; no match gives an empty list.
     */
    public List<LessonMedia> getLessonMedia(String lessonId) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonMediaDao lessonMediaDao = daoSession.getLessonMediaDao();
        List<LessonMedia> list = lessonMediaDao.queryBuilder().where(LessonMediaDao.Properties.LessonId.eq(lessonId)).list();
        return list;
    }

    /**
     * Writes with SQLite INSERT OR REPLACE, so a row clashing on a unique or primary key is
     * replaced rather than duplicated.
     */
    public void insertOrReplace(LessonMedia lessonMedia) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonMediaDao lessonMediaDao = daoSession.getLessonMediaDao();
        lessonMediaDao.insertOrReplace(lessonMedia);
    }

    /**
     * Cover rows whose ContentId equals the argument exactly, returned as a list; no match gives
     * an empty list.
     */
    public List<LessonCover> getLessonCover(String contentId) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonCoverDao lessonCoverDao = daoSession.getLessonCoverDao();
        return lessonCoverDao.queryBuilder().where(LessonCoverDao.Properties.ContentId.eq(contentId)).list();
    }

    public void insertOrReplace(LessonCover lessonCover) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        LessonCoverDao lessonCoverDao = daoSession.getLessonCoverDao();
        lessonCoverDao.insertOrReplace(lessonCover);
    }

}
