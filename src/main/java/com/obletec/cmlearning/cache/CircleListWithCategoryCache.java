/*
 * Caches the circle list for one category, with the category id appended to the key. It parses the
 * JSON with Gson into a Result wrapping a ResultList of Group objects.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CircleListWithCategoryCache extends BaseCache<Result<ResultList<ArrayList<Group>>>>{
	
	/**
	 * The prefix holds no user part, so a category's entry is the same for every user.
	 */
	private final String CACHE_KEY = ":circle/listcirclewithcategory";
	
	private final int categoryId;
	
	public CircleListWithCategoryCache(Context mContext, int categoryId) {
		super(mContext);
		this.categoryId = categoryId;
	}

	@Override
	public Result<ResultList<ArrayList<Group>>> handleResult(String strResult) throws Exception {
		Result<ResultList<ArrayList<Group>>> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			Type type = new TypeToken<Result<ResultList<ArrayList<Group>>>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		// Category 3 maps to :circle/listcirclewithcategory/3, giving each category its own entry.
		return CACHE_KEY +"/"+categoryId;
	}
}
