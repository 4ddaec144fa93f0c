/*
 * Sends one topic in the same stages as a comment post. The topic is saved locally, recorded as in
 * progress, and a status 101 event is posted. Pictures without an id are uploaded one per
 * executePost pass, and then the topic goes to CMRequestManager.createTopic with its ask flag.
 * Every state event carries the isLesson flag given at construction. Failures post status 102 and
 * clear the in-progress entry; success also deletes the local copy, posts 103 and then posts a
 * PostTopicEvent with the topic the server returned.
 */
package com.obletec.cmlearning.request;

import android.text.TextUtils;

import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.PostTopicEvent;
import com.obletec.cmlearning.event.TopicPostStateEvent;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TopicPoster {

    public static final String TAG = TopicPoster.class.getSimpleName();

    /**
     * Static map of topics being sent, keyed by circle id and topic id joined by a colon; for
     * example, circle 7 and topic 30 give 7:30. The three static methods below must build the key
     * the same way.
     */
    private static final HashMap<String, Topic> mPosingTopics = new HashMap<>();
    private Topic mTopic;
    private boolean isLesson;

    public TopicPoster(Topic topic, boolean isLesson) {
        mTopic = topic;
        this.isLesson = isLesson;
    }

    public void post() {
        // Stored first so a failed post leaves the topic in the database; only a reply with an ok
        // resultInfo removes it.
        CMSqliteManager.getInstance().insertOrUpdateTopic(mTopic);
        addToPosting(mTopic);
        TopicPostStateEvent event = new TopicPostStateEvent();
        event.status = 101;
        event.topic = mTopic;
        event.isLesson = isLesson;
        EventBus.getDefault().post(event);
        executePost();
    }

    private void executePost() {
        // 先逐张上传未上传的图片，全部完成后再发布话题
        if (mTopic.getPicList() != null && mTopic.getPicList().size() != 0) {
            // Scans from the front, uploads only the first picture with an empty id, and returns.
            // The upload callback calls executePost again, so n missing ids take n passes before
            // the topic is sent.
            for (final Pic pic : mTopic.getPicList()) {
                if (TextUtils.isEmpty(pic.getId())) {
                    CMRequestManager.uploadPic("topic", pic.getUrl(), new CMRequestManager.UploadPicCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            super.onFailure(request, e);
                            deleteFromPosting(mTopic);
                            TopicPostStateEvent event = new TopicPostStateEvent();
                            event.status = 102;
                            event.topic = mTopic;
                            event.isLesson = isLesson;
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onResult(String picId) {
                            // The picture now holds the server id instead of a local url.
                            pic.setId(picId);
                            pic.setUrl(null);
                            executePost();
                        }

                        @Override
                        public void onResultError(Result.ResultInfo resultInfo) {
                            // A rejected picture is dropped and posting continues without it. The
                            // scan has already returned, so this removal does not disturb it.
                            mTopic.getPicList().remove(pic);
                            executePost();
                        }
                    });
                    return;
                }
            }
        }
        CMRequestManager.createTopic(mTopic, mTopic.isAsk(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.d(request.urlString(), e);
                deleteFromPosting(mTopic);
                TopicPostStateEvent event = new TopicPostStateEvent();
                event.status = 102;
                event.topic = mTopic;
                event.isLesson = isLesson;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                LogUtil.d(TAG, res);
                Type type = new TypeToken<Result<Topic>>() {
                }.getType();
                // A null parse or a missing or failed resultInfo is treated as failure; the HTTP
                // status code itself is not examined.
                Result<Topic> result = GsonUtil.fromJson(res, type);
                TopicPostStateEvent commentPostStateEvent = new TopicPostStateEvent();
                commentPostStateEvent.topic = mTopic;
                if (result != null && result.getResultInfo() != null && result.getResultInfo().isResultOK()) {
                    deleteFromPosting(mTopic);
                    CMSqliteManager.getInstance().deleteTopic(mTopic);
                    commentPostStateEvent.status = 103;
                } else {
                    deleteFromPosting(mTopic);
                    commentPostStateEvent.status = 102;
                }
                // Set for both outcomes, like every other state event posted here.
                commentPostStateEvent.isLesson = isLesson;
                EventBus.getDefault().post(commentPostStateEvent);
                // After the state event: the lists drop the local copy at their head before the
                // posted topic goes in there.
                if (commentPostStateEvent.status == 103) {
                    PostTopicEvent postTopicEvent = new PostTopicEvent();
                    postTopicEvent.setTopic(result.getResult());
                    postTopicEvent.setLesson(isLesson);
                    EventBus.getDefault().post(postTopicEvent);
                }
            }
        });
    }

    public static boolean isPosting(Topic topic) {
        return mPosingTopics.containsKey(topic.getCircleId() + ":" + topic.getId());
    }

    public static void addToPosting(Topic topic) {
        mPosingTopics.put(topic.getCircleId() + ":" + topic.getId(), topic);
    }

    public static void deleteFromPosting(Topic topic) {
        mPosingTopics.remove(topic.getCircleId() + ":" + topic.getId());
    }
}
