/*
 * Maps LessonCover to the LESSON_COVER table for greenDAO: Properties gives each column's index
 * and name, createTable writes the schema, bindValues fills statement parameters 1 to 4 in that
 * column order, and readEntity builds a cover from cursor columns starting at a given offset. The
 * key is the contentId string, so updateKeyAfterInsert keeps it instead of the SQLite row id, and
 * attachEntity gives each loaded or inserted cover the session its media list needs. Refreshing an
 * existing cover from a cursor is refused.
 */
package com.obletec.cmlearning.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obletec.cmlearning.greendao.LessonCover;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LESSON_COVER".
*/
public class LessonCoverDao extends AbstractDao<LessonCover, String> {

    public static final String TABLENAME = "LESSON_COVER";

    /**
     * Properties of entity LessonCover.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order of createTable, the parameter indexes in
         * bindValues (ordinal plus one) and the cursor offsets in readEntity.
         */
        public final static Property ContentId = new Property(0, String.class, "contentId", true, "CONTENT_ID");
        public final static Property Cover = new Property(1, String.class, "cover", false, "COVER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
    };

    /**
     * Kept so attachEntity can give each cover the session its media list needs.
     */
    private DaoSession daoSession;

    public LessonCoverDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so the statement passes over an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_COVER\" (" + //
                "\"CONTENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: contentId
                "\"COVER\" TEXT," + // 1: cover
                "\"NAME\" TEXT," + // 2: name
                "\"DESC\" TEXT);"); // 3: desc
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonCover entity) {
        // Clears the previous bindings of a reused statement; a null field below is then left
        // unbound, which SQLite reads as NULL, and a null contentId is rejected by the NOT NULL
        // key.
        stmt.clearBindings();
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(1, contentId);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(2, cover);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonCover entity) {
        // Same binding, for a raw Android SQLiteStatement.
        stmt.clearBindings();
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(1, contentId);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(2, cover);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
    }

    @Override
    protected final void attachEntity(LessonCover entity) {
        super.attachEntity(entity);
        // Runs for covers the DAO loads or inserts, which is what lets getLessonMedias work on
        // them.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the key be read when the cover's columns start partway through a row, as in
        // a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public LessonCover readEntity(Cursor cursor, int offset) {
        // Columns are read from offset, offset + 1 and so on, in Properties order; a NULL column
        // gives a null field.
        LessonCover entity = new LessonCover( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // contentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cover
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // desc
        );
        return entity;
    }

    /**
     * greenDAO's refresh of an entity reads through this overload, so refreshing a cover throws
     * rather than reloading its fields.
     */
    @Override
    public void readEntity(Cursor cursor, LessonCover entity, int offset) {
        // Nothing refreshes a cover in place; covers are read whole by readEntity(Cursor, int).
        throw new UnsupportedOperationException("refresh of LessonCover");
    }

    @Override
    protected final String updateKeyAfterInsert(LessonCover entity, long rowId) {
        // The key is the text contentId, so the SQLite row id of the insert is ignored and the
        // entity's own key returned.
        return entity.getContentId();
    }

    @Override
    public String getKey(LessonCover entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getContentId() : null;
    }

    @Override
    public boolean hasKey(LessonCover entity) {
        // Unlike getKey, expects a non-null entity.
        return entity.getContentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the DAO update existing rows by contentId.
        return true;
    }
}
