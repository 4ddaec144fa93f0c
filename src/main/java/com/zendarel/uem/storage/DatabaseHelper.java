/*
 * Opens the database file named by the caller at schema version 2 and makes sure table tab_data
 * exists, with an autoincrement id, a required integer type, text data and a time column. A fresh
 * install and an upgrade from version 1 both run the same CREATE TABLE IF NOT EXISTS statement.
 */
package com.zendarel.uem.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is inherited from the SQLiteOpenHelper and is a helper class
 * that manages database creation
 * 
 */

public final class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context, String databaseName)
	{
		super(context, databaseName, null, 2);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		 db.execSQL("CREATE TABLE  IF NOT EXISTS tab_data (id INTEGER PRIMARY KEY AUTOINCREMENT," +
	                "type  INTEGER NOT NULL," + "data  TEXT," + "time TIMESTAMP" + ");");
	}
	
	@Override  
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {  
        // Only the step from version 1 to 2 is handled; any other version pair leaves the schema
        // untouched.
        if (oldVersion == 1 && newVersion == 2)
        {  
            db.execSQL("CREATE TABLE  IF NOT EXISTS tab_data (id INTEGER PRIMARY KEY AUTOINCREMENT," + 
            			"type  INTEGER NOT NULL," + "data  TEXT," + "time TIMESTAMP" + ");");
        }  
    }  
}
