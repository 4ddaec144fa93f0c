/*
 * Stores server JSON responses as strings in a shared preferences file and turns them back into
 * typed objects. Each subclass supplies the key through getCacheKey and the parsing through
 * handleResult. getCache reads the string stored under that key and calls handleResult only when
 * something non-empty was stored.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obletec.cmlearning.request.CMRequestManager;

public abstract class BaseCache<T> {
	/**
	 * All subclasses share one file, named debug or release by CMRequestManager.DEBUG, so their
	 * keys must differ or they overwrite each other.
	 */
	private String sharedPreferencesName = CMRequestManager.DEBUG ? "debug" : "release";
	
	private SharedPreferences mCache;
	
	private Context mContext;
	
	public BaseCache(Context mContext) {
		this.mContext = mContext;
		mCache = this.mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取缓存的string json结果，如果不存在返回null
	 * @return
	 */
	public String getCacheResult() {
		return mCache.getString(getCacheKey(), null);
	}
	
	/**
	 * 缓存string json结果
	 * @param strResult
	 */
	public void cacheResult(String strResult) {
		// commit writes synchronously, so the value is stored before this returns.
		mCache.edit().putString(getCacheKey(), strResult).commit();
	}
	
	/**
	 * 获取缓存的对象形式结果，如果没有返回null
	 * @return
	 */
	public T getCache() throws Exception {
		String strCacheResult = getCacheResult();
		T result = null;
		// A missing or empty string returns null without parsing.
		if (!TextUtils.isEmpty(strCacheResult)) {
			result = handleResult(strCacheResult);
		}
		return result;
	}
	
	public abstract T handleResult(String strResult) throws Exception;
	
	protected abstract String getCacheKey();
}
