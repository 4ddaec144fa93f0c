/*
 * Caches the topic list for one user, keyed by a fixed prefix followed by that user's id. When the
 * parsed Result is marked OK, each topic's HTML content is parsed with Jsoup. Topics with no
 * pictures receive a list built from the img tags in their content. The content itself is then
 * replaced by its plain text.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UserTopicListCache extends BaseCache<Result<ResultList<ArrayList<Topic>>>>{

	/**
	 * The trailing slash lets the user id be appended directly, so user 15 gives
	 * :topic/listforuser/15.
	 */
	protected final String CACHE_KEY = ":topic/listforuser/";

	private String userId;

	public UserTopicListCache(Context mContext, String userId) {
		super(mContext);
		this.userId = userId;
	}

	@Override
	public Result<ResultList<ArrayList<Topic>>> handleResult(String strResult) throws Exception {
		Result<ResultList<ArrayList<Topic>>> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			Type type = new TypeToken<Result<ResultList<ArrayList<Topic>>>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
			// Topics are reshaped only when the result is marked OK; otherwise the parsed object
			// comes back unchanged.
			if (result.getResultInfo().isResultOK()) {
				final ArrayList<Topic> topics = result.getResult().getList();
				for (Topic info : topics) {
					String html = info.getContent();
					// One parsed document feeds both the picture collection and the text
					// extraction that follow.
					Document doc = Jsoup.parse(html);
					// without a picture list, collect the pictures from the content's img tags
					if (info.getPicList() == null || info.getPicList().size() == 0) {
						// Each img tag becomes a Pic holding its src exactly as written; an img
						// without src yields an empty url.
						Elements imgElements = doc.select("img");
						ArrayList<Pic> urls = new ArrayList<Pic>();
						for (int i = 0; i < imgElements.size(); i++) {
							String src = imgElements.get(i).attr("src");
							Pic pic = new Pic();
							pic.setUrl(src);
							urls.add(pic);
						}
						info.setPicList(urls);
					}
					// Markup is stripped here, so the stored content is plain text, and the img
					// tags survive only as the picture list built above.
					String txt = doc.body().text();
					info.setContent(txt);
				}
			}
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		// Each user id gets its own entry in the shared preferences file.
		return CACHE_KEY + userId;
	}
}
