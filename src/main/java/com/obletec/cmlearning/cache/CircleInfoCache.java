/*
 * Caches one circle's info response, keyed by the current user's msisdn and the circle id, and
 * parses it with Gson into a Result wrapping a Group.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CircleInfoCache extends BaseCache<Result<Group>>{

	/**
	 * The msisdn is read once, when the instance is created, so later user changes do not alter
	 * this instance's key.
	 */
	protected final String CIRCLE_INFO = UserManager.getInstance().getMsisdn() + ":circle/info";
	
	private long circleId;
	
	public CircleInfoCache(Context mContext, long circleId) {
		super(mContext);
		this.circleId = circleId;
	}

	@Override
	public Result<Group> handleResult(String strResult) throws Exception {
		Result<Group> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			Type type = new TypeToken<Result<Group>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		// For example, circle 42 gives the msisdn followed by :circle/info/42.
		return CIRCLE_INFO + "/" + circleId;
	}
}
