/*
 * Sends one comment. It saves the comment to the local database, records it in a static
 * in-progress map and posts a state event with status 101. Pictures without a server id are then
 * uploaded one at a time, each finished upload calling executePost again, and once none remain the
 * comment is sent. Failure at any step clears the in-progress entry and posts status 102. Success
 * also deletes the local copy, posts 103 and then posts a TopicCommentEvent carrying the comment
 * the server returned.
 */
package com.obletec.cmlearning.request;

import android.text.TextUtils;

import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.CommentPostStateEvent;
import com.obletec.cmlearning.event.TopicCommentEvent;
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

public class CommentPoster {

    /**
     * Static, so isPosting works across instances. Keys are the topic id and comment id joined by
     * a colon; for example, topic 12 and comment 5 give 12:5.
     */
    private static final HashMap<String, Comment> mPostingComments = new HashMap<>();
    private Comment mComment;

    public CommentPoster(Comment topic) {
        mComment = topic;
    }

    public void post() {
        // Saved before sending so the comment survives a failed post; only a successful reply
        // deletes it from the database.
        CMSqliteManager.getInstance().insertOrUpdateComment(mComment);
        addToPosting(mComment);
        CommentPostStateEvent event = new CommentPostStateEvent();
        event.status = 101;
        event.comment = mComment;
        EventBus.getDefault().post(event);
        executePost();
    }

    private void executePost() {
        // 先逐张上传未上传的图片，全部完成后再提交评论
        if (mComment.getPicList() != null && mComment.getPicList().size() != 0) {
            // Each pass starts at the front of the list, uploads only the first picture with no
            // id, and returns. With pictures A, B (already uploaded) and C, the passes upload A,
            // then C, then send the comment.
            for (final Pic pic : mComment.getPicList()) {
                if (TextUtils.isEmpty(pic.getId())) {
                    CMRequestManager.uploadPic("comment", pic.getUrl(), new CMRequestManager.UploadPicCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            super.onFailure(request, e);
                            deleteFromPosting(mComment);
                            CommentPostStateEvent event = new CommentPostStateEvent();
                            event.status = 102;
                            event.comment = mComment;
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onResult(String picId) {
                            pic.setId(picId);
                            // With the server id set, the picture no longer carries its local url
                            // in the comment that is sent.
                            pic.setUrl(null);
                            executePost();
                        }

                        @Override
                        public void onResultError(Result.ResultInfo resultInfo) {
                            // A picture the server rejects is dropped, and the comment goes out
                            // without it. The loop has already returned, so this removal does not
                            // disturb an iteration in progress.
                            mComment.getPicList().remove(pic);
                            executePost();
                        }
                    });
                    return;
                }
            }
        }
        CMRequestManager.commentTopic(mComment.getTopicId(), GsonUtil.toJson(mComment), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deleteFromPosting(mComment);
                CommentPostStateEvent event = new CommentPostStateEvent();
                event.status = 102;
                event.comment = mComment;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                LogUtil.d(response.request().urlString(), res);
                Type type = new TypeToken<Result<Comment>>() {
                }.getType();
                Result<Comment> result = GsonUtil.fromJson(res, type);
                CommentPostStateEvent commentPostStateEvent = new CommentPostStateEvent();
                commentPostStateEvent.comment = mComment;
                // The HTTP status is not checked here. A reply that parses to null or lacks an ok
                // resultInfo counts as a failure with status 102.
                if (result != null && result.getResultInfo() != null && result.getResultInfo().isResultOK()) {
                    deleteFromPosting(mComment);
                    CMSqliteManager.getInstance().deleteComment(mComment);
                    commentPostStateEvent.status = 103;
                } else {
                    deleteFromPosting(mComment);
                    commentPostStateEvent.status = 102;
                }
                EventBus.getDefault().post(commentPostStateEvent);
                // After the state event: the lists drop the local copy at their head before the
                // posted comment goes in there.
                if (commentPostStateEvent.status == 103) {
                    TopicCommentEvent topicCommentEvent = new TopicCommentEvent(result.getResult());
                    EventBus.getDefault().post(topicCommentEvent);
                }
            }
        });
    }

    public static boolean isPosting(Comment comment) {
        return mPostingComments.containsKey(comment.getTopicId() + ":" + comment.getId());
    }

    public static void addToPosting(Comment comment) {
        mPostingComments.put(comment.getTopicId() + ":" + comment.getId(), comment);
    }

    public static void deleteFromPosting(Comment comment) {
        mPostingComments.remove(comment.getTopicId() + ":" + comment.getId());
    }
}
