/*
 * Keeps one process-wide TVBoxSqliteOpenHelper, built from the application context when
 * SingletonHolder first loads on a getInstance call, and hands out its writable database through a
 * static accessor.
 */
package com.obletec.cmlearning.db;

import android.database.sqlite.SQLiteDatabase;

import com.obletec.cmlearning.CMLearningApplication;

public class TVBoxSqliteManager {
    TVBoxSqliteOpenHelper mTVBoxSqliteOpenHelper = new TVBoxSqliteOpenHelper(CMLearningApplication.getContext());

    static class SingletonHolder {
        static TVBoxSqliteManager instance = new TVBoxSqliteManager();
    }

    public static TVBoxSqliteManager getInstance() {
        return SingletonHolder.instance;
    }

    public static SQLiteDatabase getSqliteDataBase() {
        return getInstance().mTVBoxSqliteOpenHelper.getWritableDatabase();
    }
}
