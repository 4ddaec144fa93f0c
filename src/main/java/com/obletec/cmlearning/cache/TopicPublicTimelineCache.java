/*
 * Caches the public timeline topic list under a key built from the current user's msisdn, and
 * reshapes each topic while parsing. When the parsed Result is marked OK, each topic's HTML
 * content is parsed with Jsoup. A topic with no pictures gets a picture list built from its img
 * tags. The content is then replaced by its body text.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TopicPublicTimelineCache extends BaseCache<Result<ResultList<ArrayList<Topic>>>>{

	/**
	 * The msisdn is read when the instance is created, so the cached timeline entry is kept apart
	 * for each user.
	 */
	protected final String TOPIC_PUBLIC_TIMELINE = UserManager.getInstance().getMsisdn() + ":topic/public_timeline";

	public TopicPublicTimelineCache(Context mContext) {
		super(mContext);
	}

	@Override
	public Result<ResultList<ArrayList<Topic>>> handleResult(String strResult) throws Exception {
		Result<ResultList<ArrayList<Topic>>> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			Type type = new TypeToken<Result<ResultList<ArrayList<Topic>>>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
			// Results not marked OK are returned without touching their topics.
			if (result.getResultInfo().isResultOK()) {
				final ArrayList<Topic> topics = result.getResult().getList();
				for (Topic info : topics) {
					String html = info.getContent();
					// Jsoup.parse wraps the content in a full document, so body() below always
					// finds a body element.
					Document doc = Jsoup.parse(html);
					// without a picture list, collect the pictures from the content's img tags
					if (info.getPicList() == null || info.getPicList().size() == 0) {
						// One Pic is added per img tag, in document order; two images give a
						// two-element list, and none gives an empty list.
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
					// After this step the content holds only text, so any later display of it
					// shows no markup; for example, <b>Hello</b> world becomes Hello world.
					String txt = doc.body().text();
					info.setContent(txt);
				}
			}
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		return TOPIC_PUBLIC_TIMELINE;
	}
}
