/*
 * Caches one topic's detail response, keyed by the current user's msisdn and the topic id. While
 * parsing, content that HtmlUtil.isHtml accepts has every img wrapped in a link carrying the
 * image's src. The rewritten HTML is stored back on the Topic, and any other content is left
 * unchanged.
 */
package com.obletec.cmlearning.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.HtmlUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopicInfoCache extends BaseCache<Result<Topic>> {
	
	/**
	 * The msisdn is read once, when the instance is created, so the key stays tied to the user
	 * current at that moment.
	 */
	protected final String TOPIC_INFO = UserManager.getInstance().getMsisdn() + ":topic/info";
	
	private long topicId;
	
	public TopicInfoCache(Context mContext, long topicId) {
		super(mContext);
		this.topicId = topicId;
	}

	@Override
	public Result<Topic> handleResult(String strResult) throws Exception {
		Result<Topic> result = null;
		if (!TextUtils.isEmpty(strResult)) {
			Type type = new TypeToken<Result<Topic>>() {}.getType();
			result = GsonUtil.fromJson(strResult, type);
			if (result != null) {
				Topic info = result.getResult();
				if (info != null) {
					String content = info.getContent();
					// Non-HTML content skips the rewrite and is returned as parsed.
					if (HtmlUtil.isHtml(content)) {
						// parseBodyFragment treats the content as a body fragment, so
						// body().html() later yields just the rewritten fragment without added
						// html or head tags.
						Document doc = Jsoup.parseBodyFragment(content);
						Elements imgEles = doc.select("img");
						for (int pos = 0; pos < imgEles.size(); pos++) {
							Element imgEle = imgEles.get(pos);
							String src = imgEle.attr("src");
							String res = "miguxue://view_page?page=photo&&src=" + src;
							// wrap places the anchor around the img where it stands, keeping the
							// image's position in the content.
							imgEle.wrap("<a href=\"" + res + "\"></a>");
						}
						// The rewritten body replaces the content on the same Topic object that
						// the returned result holds.
						info.setContent(doc.body().html());
					}
				}
			}
		}
		return result;
	}

	@Override
	protected String getCacheKey() {
		// For example, topic 7 gives the msisdn followed by :topic/info/7.
		return TOPIC_INFO + "/" + topicId;
	}
}
