/*
 * Opens tvbox.db at version 1 and, only when the file is new, creates the tvbox table, whose every
 * column except the autoincrement _id is text, port and isconnected included.
 */
package com.obletec.cmlearning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the TV boxes paired with the phone: the table "tvbox" as TVBoxUtils reads and
 * writes it, created here so that a fresh database can be listed.
 */
public class TVBoxSqliteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tvbox.db";
    private static final int DATABASE_VERSION = 1;

    public TVBoxSqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this statement from failing should the table already be present.
        db.execSQL("create table if not exists tvbox (_id integer primary key autoincrement, deviceid text,"
                + "devicename text,macaddress text,ipaddress text,port text,isconnected text)");
    }

    /**
     * A version bump would reach this method, which changes nothing in the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
