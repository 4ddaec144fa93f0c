/*
 * Passes name and cursor factory to DaoMaster.OpenHelper, which opens the database at
 * DaoMaster.SCHEMA_VERSION and creates the LessonCover and LessonMedia tables when the file is
 * new.
 */
package com.obletec.cmlearning.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.cmlearning.greendao.gen.DaoMaster;

/**
 * Opens the downloads database; a new database gets all tables.
 */
public class HMROpenHelper extends DaoMaster.OpenHelper {

    public HMROpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
