/*
 * Stores and reads typed text records in table tab_data of uemdata.db through one shared
 * DatabaseHelper. save appends a row stamped with the current time, queryByType returns the data
 * strings of one type from the last seven days, and deleteByType removes every row of a type. Each
 * operation catches exceptions and prints them, so a failure shows up only as a missing row or a
 * shorter list.
 */
package com.zendarel.uem.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialize the sqlite database operation object
 * 
 */
public final class UemDataStore
{
	private static UemDataStore instance;

	private DatabaseHelper helper = null;

	private UemDataStore(Context context)
	{
		helper = new DatabaseHelper(context, "uemdata.db");
	}

	public static UemDataStore getInstance(Context context)
	{
		// A new store, and with it a new helper, is built when none exists or its helper is null;
		// otherwise the context argument is ignored.
		if (instance == null || instance.helper == null)
		{
			instance = new UemDataStore(context);
		}
		return instance;
	}

	public final void deleteByType(int type)
	{
		if (helper != null)
		{
			try
			{
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete("tab_data", "type=?", new String[]
				{
					String.valueOf(type)
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void save(int type, String json)
	{
		if (helper != null)
		{
			try
			{
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("data", json);
				// Stored as epoch milliseconds, the same unit queryByType compares against.
				values.put("time", System.currentTimeMillis());
				db.insert("tab_data", null, values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public final List queryByType(int type)
	{
		List list = new ArrayList();
		if (helper != null)
		{
			Cursor cursor = null;
			try
			{
				SQLiteDatabase db = helper.getReadableDatabase();
				
				// 1000*60*60*24*7 = 604,800,000 ms, which is seven days and still fits in an int;
				// rows at or before this cutoff are left out.
				long timeSpan = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
				cursor = db.query("tab_data", new String[]
				{
					"data"
				}, "type=? and time > ?", new String[]
				{
						String.valueOf(type), String.valueOf(timeSpan)
				}, null, null, null);
				while (cursor.moveToNext())
				{
					list.add(cursor.getString(cursor.getColumnIndex("data")));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The cursor is closed on both the normal and the failing path; rows read before a
				// failure stay in the returned list.
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return list;
	}
}
