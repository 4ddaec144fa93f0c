/*
 * Maps LessonMedia objects to rows of a nine-column SQLite table keyed by the lessonId string.
 * Writes go through bindValues, whose positions 1 to 9 follow the column order in createTable.
 * Reads go through readKey and readEntity, which use the same order starting at a cursor offset. A
 * lazily built, cached query returns all rows whose contentId equals a given value, for a to-many
 * relation from LessonCover.
 */
package com.obletec.cmlearning.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obletec.cmlearning.greendao.LessonMedia;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "LESSON_MEDIA".
*/
public class LessonMediaDao extends AbstractDao<LessonMedia, String> {

    public static final String TABLENAME = "LESSON_MEDIA";

    /**
     * Properties of entity LessonMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, matching the cursor column minus the offset and the
         * bind index minus one. The fourth marks lessonId as the primary key.
         */
        public final static Property LessonId = new Property(0, String.class, "lessonId", true, "LESSON_ID");
        public final static Property ContentId = new Property(1, String.class, "contentId", false, "CONTENT_ID");
        public final static Property Quality = new Property(2, String.class, "quality", false, "QUALITY");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        public final static Property LoadUrl = new Property(4, String.class, "loadUrl", false, "LOAD_URL");
        public final static Property Encrypt = new Property(5, boolean.class, "encrypt", false, "ENCRYPT");
        public final static Property SoFarBytes = new Property(6, long.class, "soFarBytes", false, "SO_FAR_BYTES");
        public final static Property TotalBytes = new Property(7, long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property LessonName = new Property(8, String.class, "lessonName", false, "LESSON_NAME");
    };

    /**
     * Built on first use inside _queryLessonCover_LessonMedias and then reused, guarded by
     * synchronizing on this DAO.
     */
    private Query<LessonMedia> lessonCover_LessonMediasQuery;

    /**
     * Creates the DAO without a session. The second constructor ties it to the DaoSession that
     * builds it.
     */
    public LessonMediaDao(DaoConfig config) {
        super(config);
    }
    
    public LessonMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both statements get IF NOT EXISTS, so calling this on a database
        // that already has the table and index does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_MEDIA\" (" + //
                "\"LESSON_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: lessonId
                "\"CONTENT_ID\" TEXT," + // 1: contentId
                "\"QUALITY\" TEXT," + // 2: quality
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"LOAD_URL\" TEXT," + // 4: loadUrl
                "\"ENCRYPT\" INTEGER NOT NULL ," + // 5: encrypt
                "\"SO_FAR_BYTES\" INTEGER NOT NULL ," + // 6: soFarBytes
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," + // 7: totalBytes
                "\"LESSON_NAME\" TEXT);"); // 8: lessonName
        // The index makes LESSON_ID values unique, in addition to the primary key on that column.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LESSON_MEDIA_LESSON_ID ON LESSON_MEDIA" +
                " (\"LESSON_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON_MEDIA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonMedia entity) {
        // Clearing first matters because statements are reused: a null field is skipped below, so
        // without clearing it would keep the previous entity's value instead of binding SQL NULL.
        stmt.clearBindings();
 
        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            // A null lessonId is left unbound, which the NOT NULL primary key then rejects.
            stmt.bindString(1, lessonId);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(2, contentId);
        }
 
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(3, quality);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        String loadUrl = entity.getLoadUrl();
        if (loadUrl != null) {
            stmt.bindString(5, loadUrl);
        }
        // The boolean is stored as 1 or 0. For example, true binds 1 and reads back as getShort 1,
        // which is nonzero, so true.
        stmt.bindLong(6, entity.getEncrypt() ? 1L: 0L);
        stmt.bindLong(7, entity.getSoFarBytes());
        stmt.bindLong(8, entity.getTotalBytes());
 
        String lessonName = entity.getLessonName();
        if (lessonName != null) {
            stmt.bindString(9, lessonName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonMedia entity) {
        // Same binding as the Database overload, for a raw Android SQLiteStatement. Both must
        // change together if a column is added or reordered.
        stmt.clearBindings();
 
        String lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindString(1, lessonId);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(2, contentId);
        }
 
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(3, quality);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        String loadUrl = entity.getLoadUrl();
        if (loadUrl != null) {
            stmt.bindString(5, loadUrl);
        }
        stmt.bindLong(6, entity.getEncrypt() ? 1L: 0L);
        stmt.bindLong(7, entity.getSoFarBytes());
        stmt.bindLong(8, entity.getTotalBytes());
 
        String lessonName = entity.getLessonName();
        if (lessonName != null) {
            stmt.bindString(9, lessonName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at the offset, with SQL NULL turned into a null String.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LessonMedia readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-field constructor. Nullable text columns become null
        // when NULL, and the three NOT NULL integer columns are read directly.
        LessonMedia entity = new LessonMedia( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // lessonId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // quality
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // loadUrl
            cursor.getShort(offset + 5) != 0, // encrypt
            cursor.getLong(offset + 6), // soFarBytes
            cursor.getLong(offset + 7), // totalBytes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // lessonName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessonMedia entity, int offset) {
        // Overwrites every field of an existing instance in the same column order as the
        // constructor-based read.
        entity.setLessonId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuality(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLoadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero stored value reads as true.
        entity.setEncrypt(cursor.getShort(offset + 5) != 0);
        entity.setSoFarBytes(cursor.getLong(offset + 6));
        entity.setTotalBytes(cursor.getLong(offset + 7));
        entity.setLessonName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }
     
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LessonMedia entity, long rowId) {
        // The key is the caller-supplied lessonId, not the SQLite rowId, so rowId is ignored and
        // the entity is left unchanged.
        return entity.getLessonId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LessonMedia entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getLessonId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LessonMedia entity) {
        // The entity counts as keyed only when lessonId is set. An empty string still counts as a
        // key.
        return entity.getLessonId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
    /** Internal query to resolve the "lessonMedias" to-many relationship of LessonCover. */
    public List<LessonMedia> _queryLessonCover_LessonMedias(String contentId) {
        // The lock ensures only one thread builds and stores the cached query. After that, calls
        // only check the field.
        synchronized (this) {
            if (lessonCover_LessonMediasQuery == null) {
                QueryBuilder<LessonMedia> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContentId.eq(null));
                lessonCover_LessonMediasQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance, so setting parameter 0 to contentId here
        // does not change the query another thread is running.
        Query<LessonMedia> query = lessonCover_LessonMediasQuery.forCurrentThread();
        query.setParameter(0, contentId);
        return query.list();
    }

}
