/*
 * Builds one greenDAO session over a database, giving each of the two entity DAOs its own copy of
 * the shared configuration with an identity scope of the requested type. The constructor must
 * finish before the getters are used. clear() empties both caches.
 */
package com.obletec.cmlearning.greendao.gen;

import com.obletec.cmlearning.greendao.LessonCover;
import com.obletec.cmlearning.greendao.LessonMedia;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lessonCoverDaoConfig;
    private final DaoConfig lessonMediaDaoConfig;

    private final LessonCoverDao lessonCoverDao;
    private final LessonMediaDao lessonMediaDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up on the next line belongs to this
        // session and is not shared with other sessions built from the same map.
        lessonCoverDaoConfig = daoConfigMap.get(LessonCoverDao.class).clone();
        lessonCoverDaoConfig.initIdentityScope(type);

        lessonMediaDaoConfig = daoConfigMap.get(LessonMediaDao.class).clone();
        lessonMediaDaoConfig.initIdentityScope(type);

        lessonCoverDao = new LessonCoverDao(lessonCoverDaoConfig, this);
        lessonMediaDao = new LessonMediaDao(lessonMediaDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic entity methods
        // can find the right DAO.
        registerDao(LessonCover.class, lessonCoverDao);
        registerDao(LessonMedia.class, lessonMediaDao);
    }
    
    /**
     * Empties both entities' identity-scope caches, so later loads go back to the database instead
     * of returning cached objects.
     */
    public void clear() {
        lessonCoverDaoConfig.clearIdentityScope();
        lessonMediaDaoConfig.clearIdentityScope();
    }

    public LessonCoverDao getLessonCoverDao() {
        return lessonCoverDao;
    }

    public LessonMediaDao getLessonMediaDao() {
        return lessonMediaDao;
    }

}
