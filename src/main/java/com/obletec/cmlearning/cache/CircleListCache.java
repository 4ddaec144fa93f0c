/*
 * Caches the circle list response under a key built from the current user's msisdn. It parses the
 * response with Gson into a Result wrapping a ResultList of Group objects.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CircleListCache extends BaseCache<Result<ResultList<ArrayList<Group>>>>{
	
	/**
	 * Built when the instance is created, so the key follows the user current at that moment and
	 * each user gets a separate entry.
	 */
	protected final String CIRCLE_LIST = UserManager.getInstance().getMsisdn() + ":circle/list";
	
	public CircleListCache(Context mContext) {
		super(mContext);
	}

	@Override
	public Result<ResultList<ArrayList<Group>>> handleResult(String strResult) throws Exception {
		Result<ResultList<ArrayList<Group>>> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			// The TypeToken carries the full nested generic type so the list elements come back as
			// Group objects.
			Type type = new TypeToken<Result<ResultList<ArrayList<Group>>>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		return CIRCLE_LIST;
	}
}
