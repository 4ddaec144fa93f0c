package com.zendarel.uem.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据保存帮助类
 */
public final class PrefsHelper {

	private static PrefsHelper instance;
	private SharedPreferences prefs;

	private PrefsHelper(Context context) {
		if (context != null)
			this.prefs = context.getSharedPreferences("", 0);
	}

	public static PrefsHelper getInstance(Context context) {
		if ((instance == null) || (instance.prefs == null))
			instance = new PrefsHelper(context);
		return instance;
	}

	public final long getLong(String key) {

		long value = 0;
		if (this.prefs != null) {
			return this.prefs.getLong(key, value);
		}
		return value;

	}

	public final void putInt(String key, int value) {
		if (this.prefs != null) {
			SharedPreferences.Editor context = this.prefs.edit();
			context.putInt(key, value);
			context.commit();
		}
	}

	public final void putLong(String key, long value) {
		if (this.prefs != null) {
			SharedPreferences.Editor context = this.prefs.edit();
			context.putLong(key, value);
			context.commit();
		}
	}

	public final void putString(String key, String value) {
		if (this.prefs != null) {
			SharedPreferences.Editor context = this.prefs.edit();
			context.putString(key, value);
			context.commit();
		}
	}

	public final int getInt(String key, int value) {

		if (this.prefs != null) {
			return this.prefs.getInt(key, value);
		}
		return value;

	}

	public final long getLongValue(String key) {
		long value = 0;
		if (this.prefs != null) {
			return this.prefs.getLong(key, value);
		}
		return value;
	}

	public final String getString(String key, String value) {

		if (this.prefs != null) {
			return this.prefs.getString(key, value);
		}
		return value;

	}
}
