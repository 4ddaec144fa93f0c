/*
 * Caches the circle category list response under a fixed key. It parses the response with Gson
 * into a Result wrapping an ArrayList of CircleCategoryInfo.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.CircleCategoryInfo;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 话题分类缓存
 */
public class CircleCategoryCache extends BaseCache<Result<ArrayList<CircleCategoryInfo>>> {

	/**
	 * The key holds no user or parent id, so every instance reads and writes the same entry.
	 */
	private final String CIRCLE_CATEGORY = ":category/getbyparentid";
	
	public CircleCategoryCache(Context mContext) {
		super(mContext);
	}

	@Override
	public Result<ArrayList<CircleCategoryInfo>> handleResult(String strResult) throws Exception {
		Result<ArrayList<CircleCategoryInfo>> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			// An anonymous TypeToken subclass keeps the generic arguments that a plain class
			// literal would erase, so Gson builds the nested list elements as CircleCategoryInfo.
			Type type = new TypeToken<Result<ArrayList<CircleCategoryInfo>>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		return CIRCLE_CATEGORY;
	}
}
