/*
 * greenDAO entity for one downloaded course, keyed by contentId, whose four columns are set
 * through the constructor and read through getters. Its LessonMedia list is not a column:
 * getLessonMedias loads it on first call through the DaoSession that LessonCoverDao.attachEntity
 * hands in, querying media whose contentId matches this one, and keeps the list on the object for
 * later calls. A cover made with new and never loaded or inserted through the DAO has no session,
 * so reading its media throws.
 */
package com.obletec.cmlearning.greendao;

import com.obletec.cmlearning.greendao.gen.DaoSession;
import com.obletec.cmlearning.greendao.gen.LessonMediaDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.JoinProperty;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.List;

/**
 * 已下载的课程: the course that downloaded lesson files (LessonMedia) belong to, joined on
 * contentId.
 */
@Entity
public class LessonCover {

    /**
     * The String key is the primary key, stored as CONTENT_ID TEXT NOT NULL, so every stored cover
     * needs a non-null contentId.
     */
    @Id
    private String contentId;
    private String cover;
    private String name;
    private String desc;

    /**
     * The join matches LessonMedia.contentId to this cover's contentId; the list is read only,
     * never written back.
     */
    @ToMany(joinProperties = {@JoinProperty(name = "contentId", referencedName = "contentId")})
    private List<LessonMedia> lessonMedias;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public LessonCover(String contentId, String cover, String name, String desc) {
        this.contentId = contentId;
        this.cover = cover;
        this.name = name;
        this.desc = desc;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<LessonMedia> getLessonMedias() {
        if (lessonMedias == null) {
            // Copied to a local so the null check and the use below see the same session.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LessonMediaDao targetDao = daoSession.getLessonMediaDao();
            List<LessonMedia> lessonMediasNew = targetDao._queryLessonCover_LessonMedias(contentId);
            // The query runs outside the lock; if two threads race, the first list stored wins and
            // both callers return it.
            synchronized (this) {
                if (lessonMedias == null) {
                    lessonMedias = lessonMediasNew;
                }
            }
        }
        // Later calls return the kept list without querying again, so media inserted afterwards do
        // not show in it.
        return lessonMedias;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
