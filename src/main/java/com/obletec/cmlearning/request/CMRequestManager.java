/*
 * Turns each server call into a static method: url builds the address from the server base and
 * non-null query pairs, form or files build a body where one is needed, and get, post or delete
 * wrap both in a CMRequestBuilder, add the token and pass the request with its callback to
 * OkHttpUtil.enqueue. The reply text lands in the callback, and most typed callbacks extend
 * ResultCallback, which parses it with Gson into a Result of their type, separates OK replies from
 * errors, then unwraps the payload, works out a last-page flag or posts an EventBus event.
 * joinGroup, quitGroup and likeTopic take their request values from the callback, so one object
 * carries both the request data and the event it later posts.
 */
package com.obletec.cmlearning.request;

import android.net.Uri;

import com.obletec.cmlearning.bean.ClientVersionInfo;
import com.obletec.cmlearning.bean.CCMSCategoryList;
import com.obletec.cmlearning.bean.Comment;
import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.ContentNavInfo;
import com.obletec.cmlearning.bean.CourseComment;
import com.obletec.cmlearning.bean.Group;
import com.obletec.cmlearning.bean.LMSNoteImagesDTO;
import com.obletec.cmlearning.bean.LMSNoteListDTO;
import com.obletec.cmlearning.bean.LMSPostNoteResponseDTO;
import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.OrderInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.bean.Reply;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.ResultList;
import com.obletec.cmlearning.bean.Topic;
import com.obletec.cmlearning.bean.UrlInfo;
import com.obletec.cmlearning.constants.Constants;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.JoinGroupEvent;
import com.obletec.cmlearning.event.QuitGroupEvent;
import com.obletec.cmlearning.event.TopicLikeEvent;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LoginUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 网络请求：每个接口一个静态方法，请求经 CMRequestBuilder 带上 token 头，由 OkHttpUtil 发出，
 * 回复交给回调。The server bases all come from the one server-base setting in Constants:
 * client/ (API), group/ (groups and topics), lms/ (learning management), media/ (HUAWEI_SERVER);
 * template paths such as "api/template/favorite" are relative to the base itself.
 */
public class CMRequestManager {

    /** The debug platform, chosen in the settings screen; fixed when the class loads. */
    public static final boolean DEBUG = CMPreferenceManager.getInstance().getDebugPlatform();

    /** The media platform, which logo paths that are not full URLs are relative to. */
    public static final String HUAWEI_SERVER = Constants.getServerBase() + "media/";

    /**
     * Content type of the JSON bodies sent by createTopic and commentTopic.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    /** Lists come 20 to a page; a shorter page is the last. */
    private static final int PAGE_SIZE = 20;

    // ---- building and sending ----

    /** The url of a path under the server base, with the non-null key-value pairs as query. */
    private static String url(String path, Object... keyValues) {
        // The path is appended to the server base and Uri.Builder encodes each query value; for
        // example url("group/topic/info", "topicId", 42L) gives the base plus
        // group/topic/info?topicId=42.
        Uri.Builder builder = Uri.parse(Constants.getServerBase() + path).buildUpon();
        // Reads the varargs as key, value pairs; with an odd count the last key has no value and
        // is skipped, so ("a", 1, "b") yields only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value drops the whole pair, which is how optional parameters such as a null
            // type or status are left out.
            if (keyValues[i + 1] != null) {
                // String.valueOf writes booleans as true or false and numbers in decimal, so 42L
                // becomes 42 and a float 4.5 becomes 4.5.
                builder.appendQueryParameter(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return builder.build().toString();
    }

    private static RequestBody form(Object... keyValues) {
        // Form-url-encoded body with the same pair and null rules as url; form("circleId", 7,
        // "type", null) gives circleId=7.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                builder.add(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return builder.build();
    }

    private static RequestBody files(List<String> paths, Object... keyValues) {
        // Multipart form; unlike form and url, every pair here is added without a null check.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.addFormDataPart(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        for (String path : paths) {
            File file = new File(path);
            // Each file becomes its own part named file, carrying the file's own name; the list
            // order is the part order.
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file));
        }
        return builder.build();
    }

    /**
     * A mutable list holding the single path, for files.
     */
    private static List<String> one(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        return paths;
    }

    private static void send(CMRequestBuilder builder, Object tag, Callback callback) {
        // Every request carries the token; tag is null except for the note calls that pass one.
        OkHttpUtil.enqueue(builder.addToken().tag(tag).build(), callback);
    }

    private static void get(String url, Callback callback) {
        send(new CMRequestBuilder().url(url).get(), null, callback);
    }

    private static void post(String url, RequestBody body, Callback callback) {
        send(new CMRequestBuilder().url(url).post(body), null, callback);
    }

    private static void delete(String url, Callback callback) {
        // Deletes carry no body, so every delete method below puts its parameters in the url
        // query.
        send(new CMRequestBuilder().url(url).delete(null), null, callback);
    }

    /** For requests whose reply nobody reads. */
    private static CMCallback ignored() {
        // Its onResponse does nothing, so the reply and any error it reports go unread; used by
        // clearNotice and the study-time posts.
        return new CMCallback() {
            @Override
            public void onResponse(String strResult) {
            }
        };
    }

    // ---- callbacks ----

    /**
     * Parses the reply as {@code Result<T>}: an OK reply goes to onResultOK, others to
     * onResultError.
     */
    public static abstract class ResultCallback<T> extends CMCallback {
        /**
         * The full parameterized type, e.g. Result<Topic>, which subclasses capture with an
         * anonymous TypeToken because T alone is erased at run time.
         */
        private final Type type;

        ResultCallback(Type type) {
            this.type = type;
        }

        @Override
        public void onResponse(String strResult) {
            Result<T> result = GsonUtil.fromJson(strResult, type);
            // All three must hold for success; a reply that does not parse, has no resultInfo or
            // is not OK goes to onResultError.
            if (result != null && result.getResultInfo() != null && result.getResultInfo().isResultOK()) {
                onResultOK(result.getResult(), strResult);
            } else {
                // resultInfo is null when the reply did not parse at all, so overrides must accept
                // null.
                onResultError(result == null ? null : result.getResultInfo());
            }
        }

        /**
         * Package-private, like the constructor, so only classes in this package implement it;
         * code elsewhere extends the public callbacks below.
         */
        abstract void onResultOK(T result, String strResult);

        /**
         * Does nothing by default, so a callback that does not override it ignores failures.
         */
        public void onResultError(Result.ResultInfo resultInfo) {
        }
    }

    public static abstract class CMCommonCallback extends ResultCallback<Object> {
        public CMCommonCallback() {
            // The raw Result class leaves the payload untyped; only resultInfo decides the
            // outcome.
            super(Result.class);
        }

        @Override
        void onResultOK(Object result, String strResult) {
            // The payload is discarded; subclasses learn only that the call succeeded.
            onResult();
        }

        public abstract void onResult();
    }

    public static abstract class DeleteCommentCallback extends ResultCallback<Object> {
        public DeleteCommentCallback() {
            super(Result.class);
        }

        @Override
        void onResultOK(Object result, String strResult) {
            onResult();
        }

        @Override
        public void onResultError(Result.ResultInfo resultInfo) {
            // Drops the resultInfo, which may be null, so subclasses get a plain failure signal
            // and must implement both methods.
            onResultError();
        }

        public abstract void onResult();

        public abstract void onResultError();
    }

    /** Posts JoinGroupEvent for the group once joined. */
    public static abstract class JoinGroupCallback extends CMCommonCallback {
        /**
         * Read directly by joinGroup to build its form, so the callback must be made with the
         * group being joined.
         */
        private final Group group;

        public JoinGroupCallback(Group group) {
            this.group = group;
        }

        @Override
        void onResultOK(Object result, String strResult) {
            // The event goes out before onResult, and only for an OK reply; a failed join posts
            // nothing.
            EventBus.getDefault().post(new JoinGroupEvent(group));
            onResult();
        }
    }

    /** Posts QuitGroupEvent for the group once left. */
    public static abstract class QuitGroupCallback extends CMCommonCallback {
        /**
         * Read directly by quitGroup for the circleId.
         */
        private final Group group;

        public QuitGroupCallback(Group group) {
            this.group = group;
        }

        @Override
        void onResultOK(Object result, String strResult) {
            // Posted before onResult, only when the server answers OK.
            EventBus.getDefault().post(new QuitGroupEvent(group));
            onResult();
        }
    }

    /** Likes (or unlikes) the topic, and posts TopicLikeEvent once done. */
    public static class LikeTopicCallback extends ResultCallback<Object> {
        /**
         * topicId and like are sent by likeTopic and then copied into the TopicLikeEvent, so the
         * request and the event always agree.
         */
        private final long topicId;
        private final boolean like;

        public LikeTopicCallback(long topicId, boolean like) {
            super(Result.class);
            this.topicId = topicId;
            this.like = like;
        }

        @Override
        void onResultOK(Object result, String strResult) {
            // The class is concrete, so it can be passed as is; success is reported only through
            // the event, and a failure leaves no trace unless onResultError is overridden.
            EventBus.getDefault().post(new TopicLikeEvent(topicId, like));
        }
    }

    public static abstract class UploadPicCallback extends ResultCallback<String> {
        public UploadPicCallback() {
            // The anonymous TypeToken subclass keeps Result<String> for Gson, so the result
            // arrives as the uploaded picture's id string.
            super(new TypeToken<Result<String>>() {
            }.getType());
        }

        @Override
        void onResultOK(String picId, String strResult) {
            onResult(picId);
        }

        public abstract void onResult(String picId);
    }

    public static abstract class TopicCallback extends ResultCallback<Topic> {
        public TopicCallback() {
            super(new TypeToken<Result<Topic>>() {
            }.getType());
        }

        @Override
        void onResultOK(Topic topic, String strResult) {
            onResult(topic);
        }

        public abstract void onResult(Topic topic);
    }

    public static abstract class CommentCallback extends ResultCallback<Comment> {
        public CommentCallback() {
            super(new TypeToken<Result<Comment>>() {
            }.getType());
        }

        @Override
        void onResultOK(Comment comment, String strResult) {
            onResult(comment);
        }

        public abstract void onResult(Comment comment);
    }

    public static abstract class CommentListCallback extends ResultCallback<ResultList<ArrayList<Comment>>> {
        public CommentListCallback() {
            super(new TypeToken<Result<ResultList<ArrayList<Comment>>>>() {
            }.getType());
        }

        @Override
        void onResultOK(ResultList<ArrayList<Comment>> list, String strResult) {
            // Fewer than 20 items means the last page: 7 gives isAll true and 20 gives false, so a
            // final page of exactly 20 takes one more, empty request, whose size 0 then ends the
            // list.
            onResult(list.getList(), list.getList().size() < PAGE_SIZE);
        }

        public abstract void onResult(List<Comment> commentList, boolean isAll);
    }

    public static abstract class ReplyListCallback extends ResultCallback<ResultList<ArrayList<Reply>>> {
        public ReplyListCallback() {
            super(new TypeToken<Result<ResultList<ArrayList<Reply>>>>() {
            }.getType());
        }

        @Override
        void onResultOK(ResultList<ArrayList<Reply>> list, String strResult) {
            // Same last-page rule as comments, with PAGE_SIZE 20.
            onResult(list.getList(), list.getList().size() < PAGE_SIZE);
        }

        public abstract void onResult(List<Reply> replies, boolean isAll);
    }

    /** The top topics come all at once. */
    public static abstract class TopTopicCallback extends ResultCallback<List<Topic>> {
        public TopTopicCallback() {
            super(new TypeToken<Result<List<Topic>>>() {
            }.getType());
        }

        @Override
        void onResultOK(List<Topic> topics, String strResult) {
            // The whole list comes in one reply, so isAll is always true.
            onResult(topics, true);
        }

        public abstract void onResult(List<Topic> topics, boolean isAll);
    }

    public static abstract class GroupTopicListCallback extends ResultCallback<ResultList<ArrayList<Topic>>> {
        public GroupTopicListCallback() {
            super(new TypeToken<Result<ResultList<ArrayList<Topic>>>>() {
            }.getType());
        }

        @Override
        void onResultOK(ResultList<ArrayList<Topic>> list, String strResult) {
            // No last-page flag here; the caller compares what it holds with totalCount.
            onResult(list.getList(), list.getTotalCount());
        }

        public abstract void onResult(List<Topic> topics, int totalCount);
    }

    public static abstract class LessonCommentListCallback extends ResultCallback<ResultList<ArrayList<CourseComment>>> {
        public LessonCommentListCallback() {
            super(new TypeToken<Result<ResultList<ArrayList<CourseComment>>>>() {
            }.getType());
        }

        @Override
        void onResultOK(ResultList<ArrayList<CourseComment>> list, String strResult) {
            // Passes the server's total so the caller can tell when all reviews are loaded.
            onResult(list.getList(), list.getTotalCount());
        }

        public abstract void onResult(List<CourseComment> comments, int totalCount);
    }

    public static abstract class LessonGroupCallback extends ResultCallback<Group> {
        public LessonGroupCallback() {
            super(new TypeToken<Result<Group>>() {
            }.getType());
        }

        @Override
        void onResultOK(Group group, String strResult) {
            onResult(group);
        }

        public abstract void onResult(Group group);
    }

    public static abstract class LessonDetailCallback extends ResultCallback<ContentInfo> {
        public LessonDetailCallback() {
            super(new TypeToken<Result<ContentInfo>>() {
            }.getType());
        }

        @Override
        void onResultOK(ContentInfo contentInfo, String strResult) {
            onResult(contentInfo);
        }

        public abstract void onResult(ContentInfo contentInfo);
    }

    /** A list of contents under "result". */
    public static abstract class ContentListCallback extends ResultCallback<List<ContentInfo>> {
        /**
         * Package-private, so code elsewhere extends one of the four named subclasses below.
         */
        ContentListCallback() {
            super(new TypeToken<Result<List<ContentInfo>>>() {
            }.getType());
        }

        @Override
        void onResultOK(List<ContentInfo> contentInfos, String strResult) {
            onResult(contentInfos);
        }

        public abstract void onResult(List<ContentInfo> contentInfos);
    }

    /**
     * These subclasses add nothing; their distinct types fix which request method each callback
     * may go to, e.g. getMyLesson(int, MyLessonCallback) versus getMyLesson(int, String,
     * LMSLessonCallback).
     */
    public static abstract class RecommendLessonCallback extends ContentListCallback {
    }

    public static abstract class MyCollectionCallback extends ContentListCallback {
    }

    public static abstract class MyLessonCallback extends ContentListCallback {
    }

    public static abstract class LMSLessonCallback extends ContentListCallback {
    }

    public static abstract class ContentNavigationCallback extends ResultCallback<List<ContentNavInfo>> {
        public ContentNavigationCallback() {
            super(new TypeToken<Result<List<ContentNavInfo>>>() {
            }.getType());
        }

        @Override
        void onResultOK(List<ContentNavInfo> navInfos, String strResult) {
            onResult(navInfos);
        }

        public abstract void onResult(List<ContentNavInfo> navInfos);
    }

    /** The reply is the UrlInfo itself, with its resultInfo. */
    public static abstract class VideoCallback extends ResultCallback<Object> {
        public VideoCallback() {
            super(Result.class);
        }

        @Override
        void onResultOK(Object result, String strResult) {
            // The reply is parsed twice: first as a bare Result to test resultInfo, then whole as
            // UrlInfo.
            onResult((UrlInfo) GsonUtil.fromJson(strResult, UrlInfo.class));
        }

        public abstract void onResult(UrlInfo urlInfo);
    }

    public static abstract class CheckUpdateCallback extends ResultCallback<ClientVersionInfo> {
        public CheckUpdateCallback() {
            super(new TypeToken<Result<ClientVersionInfo>>() {
            }.getType());
        }

        @Override
        void onResultOK(ClientVersionInfo info, String strResult) {
            onResult(info);
        }

        public abstract void onResult(ClientVersionInfo clientVersionInfo);
    }

    /** The order comes with the subscribe token that the purchase is made with. */
    public static abstract class SubmitOrderCallback extends ResultCallback<SubmitOrderCallback.Order> {
        /**
         * Gson fills these fields by name from the result object of the reply.
         */
        static class Order {
            String subscribeTokenId;
            OrderInfo orderInfo;
        }

        public SubmitOrderCallback() {
            super(new TypeToken<Result<Order>>() {
            }.getType());
        }

        @Override
        void onResultOK(Order order, String strResult) {
            // Splits the order into its token and its info for onResult.
            onResult(order.subscribeTokenId, order.orderInfo);
        }

        public abstract void onResult(String subscribeTokenId, OrderInfo orderInfo);
    }

    public static abstract class MailboxListCallback extends ResultCallback<List<Notice<?>>> {
        public MailboxListCallback() {
            // Notices keep a wildcard type argument, which Gson reads as Object, so their generic
            // part comes back as untyped values.
            super(new TypeToken<Result<List<Notice<?>>>>() {
            }.getType());
        }

        @Override
        void onResultOK(List<Notice<?>> notices, String strResult) {
            onResult(notices);
        }

        public abstract void onResult(List<Notice<?>> noticeList);
    }

    // ---- account, session and app ----

    /** Logs in to the learning server with the sign-in (SSO) token. */
    public static void login(String ssoToken, LoginUtil.LoginCallback callback) {
        // The sign-in token travels in the form body, not the url.
        post(url("client/login"), form("token", ssoToken), callback);
    }

    public static void getRegisterVerifyCode(String msisdn, CMCommonCallback callback) {
        post(url("client/verifycode/register"), form("msisdn", msisdn), callback);
    }

    public static void register(String msisdn, String password, String verifyCode, CMCommonCallback callback) {
        // All three values go in the form body, so the password never appears in the url.
        post(url("client/register"), form("msisdn", msisdn, "password", password, "verifyCode", verifyCode), callback);
    }

    public static void getRetrievePasswordVerifyCode(String msisdn, CMCommonCallback callback) {
        post(url("client/verifycode/password"), form("msisdn", msisdn), callback);
    }

    public static void resetPassword(String msisdn, String verifyCode, String password, CMCommonCallback callback) {
        // Form body again; the verify code and new password stay out of the url.
        post(url("client/password/reset"), form("msisdn", msisdn, "verifyCode", verifyCode, "password", password), callback);
    }

    /** The password comes encrypted (AESUtil.encryptPassword). */
    public static void upgradeMiguAccount(String password, CMCommonCallback callback) {
        post(url("client/user/upgrade"), form("password", password), callback);
    }

    public static void getUser(CMCallback callback) {
        get(url("client/user/info"), callback);
    }

    public static void updateUser(String nickname, String sexId, CMCommonCallback callback) {
        post(url("client/user/update"), form("nickname", nickname, "sexId", sexId), callback);
    }

    public static void uploadAvatar(String filePath, CMCommonCallback callback) {
        // One file part and no other fields.
        post(url("client/user/avatar"), files(one(filePath)), callback);
    }

    public static void updateUmengToken(String deviceToken, CMCallback callback) {
        // Sent as the form field deviceToken.
        post(url("client/pushtoken"), form("deviceToken", deviceToken), callback);
    }

    public static void checkUpdate(CheckUpdateCallback callback) {
        get(url("client/version"), callback);
    }

    /**
     * firstActivated is always sent, as true or false, since a boolean is never null.
     */
    public static void checkUpdate(CheckUpdateCallback callback, boolean firstActivated) {
        get(url("client/version", "firstActivated", firstActivated), callback);
    }

    public static void getStartupAD(CMCallback callback) {
        get(url("client/startupad"), callback);
    }

    // ---- groups ----

    public static void getCircleCategory(CMCallback callback) {
        get(url("group/category/getbyparentid"), callback);
    }

    /**
     * Both ints are always present in the query.
     */
    public static void getCircleListBy(int categoryId, int page, CMCallback callback) {
        get(url("group/circle/listcirclewithcategory", "categoryId", categoryId, "page", page), callback);
    }

    /**
     * A null type is left out of the query.
     */
    public static void getMyGroupList(int page, String type, CMCallback callback) {
        get(url("group/circle/list", "page", page, "type", type), callback);
    }

    public static void getGroupRecommend(CMCallback callback) {
        get(url("group/circle/recommend"), callback);
    }

    public static void getCircleInfo(String circleId, CMCallback callback) {
        get(url("group/circle/info", "circleId", circleId), callback);
    }

    public static void joinGroup(JoinGroupCallback callback) {
        // The circleId comes from the callback's group, so a callback built with a null group
        // fails here before anything is sent.
        post(url("group/circle/join"), form("circleId", callback.group.getId()), callback);
    }

    public static void quitGroup(QuitGroupCallback callback) {
        // Same as joinGroup, with QuitGroupEvent posted on success.
        post(url("group/circle/quit"), form("circleId", callback.group.getId()), callback);
    }

    public static void getLessonGroup(String contentId, LessonGroupCallback callback) {
        get(url("group/circle/lesson", "contentId", contentId), callback);
    }

    // ---- topics ----

    public static void getGroupTopicList(Group group, GroupTopicListCallback callback) {
        // Page 1 is the first page.
        getGroupTopicList(group, 1, callback);
    }

    public static void getGroupTopicList(Group group, int page, GroupTopicListCallback callback) {
        get(url("group/topic/list", "circleId", group.getId(), "page", page), callback);
    }

    /**
     * A null type is omitted, while onlyHighLight is always sent as true or false.
     */
    public static void getGroupTopicList(long circleId, int page, String type, boolean onlyHighLight, GroupTopicListCallback callback) {
        get(url("group/topic/list", "circleId", circleId, "page", page, "type", type, "onlyHighLight", onlyHighLight), callback);
    }

    public static void getTopTopic(long circleId, TopTopicCallback callback) {
        // TopTopicCallback is a CMCallback through ResultCallback, so it goes straight to
        // getTopTopicList.
        getTopTopicList(circleId, callback);
    }

    public static void getTopTopicList(long circleId, CMCallback callback) {
        get(url("group/topic/top", "circleId", circleId), callback);
    }

    public static void getHotTopic(int page, CMCallback callback) {
        get(url("group/topic/gethottopic", "page", page), callback);
    }

    public static void getPublicTimeline(int page, CMCallback callback) {
        get(url("group/topic/public_timeline", "page", page), callback);
    }

    /** A null user id lists the logged-in user's topics. */
    public static void getUserTopicList(String userId, int page, CMCallback callback) {
        get(url("group/topic/listforuser", "userId", userId, "page", page), callback);
    }

    public static void getTopic(long topicId, CMCallback callback) {
        get(url("group/topic/info", "topicId", topicId), callback);
    }

    /** Pictures go by the ids that uploadPic gave. */
    public static void createTopic(Topic topic, boolean isAsk, Callback callback) {
        // The whole topic is serialized as the JSON body; isAsk rides in the query as true or
        // false.
        post(url("group/topic/create", "isAsk", isAsk), RequestBody.create(MEDIA_TYPE_JSON, GsonUtil.toJson(topic)), callback);
    }

    public static void deleteTopic(long topicId, CMCommonCallback callback) {
        // Sent as an HTTP DELETE with topicId in the query.
        delete(url("group/topic/delete", "topicId", topicId), callback);
    }

    public static void likeTopic(LikeTopicCallback callback) {
        // Both values come from the callback, with like written as true or false.
        post(url("group/topic/like"), form("topicId", callback.topicId, "like", callback.like), callback);
    }

    public static void report(String type, long id, String reason, CMCommonCallback callback) {
        // type, id and reason go as form fields; a null reason is dropped.
        post(url("group/report"), form("type", type, "id", id, "reason", reason), callback);
    }

    /** type: "topic" or "comment". */
    public static void uploadPic(String type, String localPath, UploadPicCallback callback) {
        // The type field and one file part named file go in a single multipart body.
        post(url("group/pic/upload"), files(one(localPath), "type", type), callback);
    }

    // ---- comments, replies and notices ----

    /** cursor: the last comment's id, or the page (-1: the first). */
    public static void getCommentPageList(long topicId, long cursor, String orderType, CommentListCallback callback) {
        get(url("group/comment/list", "topicId", topicId, "cursor", cursor, "orderType", orderType), callback);
    }

    public static void commentTopic(long topicId, String commentJson, Callback callback) {
        // commentJson is sent as given, without being parsed here; topicId rides in the query.
        post(url("group/comment/create", "topicId", topicId), RequestBody.create(MEDIA_TYPE_JSON, commentJson), callback);
    }

    public static void getComment(long commentId, CMCallback callback) {
        get(url("group/comment/info", "commentId", commentId), callback);
    }

    public static void deleteComment(long commentId, DeleteCommentCallback callback) {
        // On failure DeleteCommentCallback gets no resultInfo, only its plain onResultError.
        delete(url("group/comment/delete", "commentId", commentId), callback);
    }

    public static void getReplyList(long commentId, ReplyListCallback callback) {
        // With a plain -1 this call would be ambiguous between the long-cursor overload and the
        // int-page one taking CMCallback; -1L picks the cursor overload.
        getReplyList(commentId, -1L, callback);
    }

    /** cursor: the last reply's id (-1: the first page). */
    public static void getReplyList(long commentId, long cursor, ReplyListCallback callback) {
        get(url("group/reply/list", "commentId", commentId, "cursor", cursor), callback);
    }

    /**
     * Page-based variant, with a plain CMCallback that receives the raw reply.
     */
    public static void getReplyList(long commentId, int page, CMCallback callback) {
        get(url("group/reply/list", "commentId", commentId, "page", page), callback);
    }

    /** A reply to the reply replyId of the user toUserId, under the comment. */
    public static void replyComment(long commentId, long replyId, String toUserId, String content, CMCallback callback) {
        // commentId and replyId are always sent, being primitives; a null toUserId is dropped.
        post(url("group/reply/create"), form("commentId", commentId, "replyId", replyId, "toUserId", toUserId, "content", content), callback);
    }

    public static void replyComment(long commentId, String content, CMCallback callback) {
        // Sends only commentId and content, leaving out replyId and toUserId.
        post(url("group/reply/create"), form("commentId", commentId, "content", content), callback);
    }

    public static void deleteReply(long replyId, CMCommonCallback callback) {
        // DELETE with replyId in the query.
        delete(url("group/reply/delete", "replyId", replyId), callback);
    }

    /**
     * The reply is parsed as a list of Notice<?>, the same type CMSqliteManager.insertNotices
     * takes.
     */
    public static void getMailboxList(MailboxListCallback callback) {
        get(url("group/notice/list"), callback);
    }

    /** Clears the notices fetched, which the app now keeps itself. */
    public static void clearNotice() {
        // The reply goes to ignored(), so a failed clear is not reported.
        delete(url("group/notice/clear"), ignored());
    }

    // ---- notifications ----

    public static void getNotificationList(int page, int count, CMCallback callback) {
        get(url("client/notification/list", "page", page, "count", count), callback);
    }

    public static void getNotificationUnreadCount(CMCallback callback) {
        get(url("client/notification/unread"), callback);
    }

    public static void setNotificationRead(String userId, String ids, CMCallback callback) {
        // ids is one string value; a null userId is dropped.
        post(url("client/notification/read"), form("userId", userId, "ids", ids), callback);
    }

    public static void setAllNotificationRead(CMCallback callback) {
        post(url("client/notification/readall"), null, callback);
    }

    public static void deleteNotification(String ids, CMCallback callback) {
        // ids goes in the query of the DELETE.
        delete(url("client/notification/delete", "ids", ids), callback);
    }

    public static void setNotificationOpen(long id, CMCallback callback) {
        // id is sent as a form field.
        post(url("client/notification/open"), form("id", id), callback);
    }

    // ---- templates and categories (paths relative to the server base) ----

    public static void getHomePageTemplates(String relUrl, CMCallback callback, String... keyValues) {
        get(url(relUrl, (Object[]) keyValues), callback);
    }

    /**
     * relUrl is used as a path under the server base, with no query pairs.
     */
    public static void getBiggie(String relUrl, CMCallback callback) {
        get(url(relUrl), callback);
    }

    /**
     * Same url rule; the callback type decides how the reply is read.
     */
    public static void getCategory(String relUrl, AutoTransformCMCallBack<CCMSCategoryList> callback) {
        get(url(relUrl), callback);
    }

    /**
     * Either category id may be null and is then left out.
     */
    public static void getLessonCategory(String categoryId, String subCategoryId, CMCallback callback) {
        get(url("client/lesson/category", "categoryId", categoryId, "subCategoryId", subCategoryId), callback);
    }

    /**
     * page is always sent; each null category or price is dropped, so any mix of filters can be
     * passed.
     */
    public static void getCategoryContent(int page, String categoryId, String subCategoryId, String thirdCategoryId, String price, CMCallback callback) {
        get(url("client/lesson/categorycontent", "page", page, "categoryId", categoryId, "subCategoryId", subCategoryId,
                "thirdCategoryId", thirdCategoryId, "price", price), callback);
    }

    // ---- search ----

    public static void searchLesson(String keyword, String price, String live, int page, CMCallback callback) {
        get(url("client/lesson/search", "keyword", keyword, "price", price, "live", live, "page", page), callback);
    }

    public static void getHotKeywords(String categoryId, CMCallback callback) {
        get(url("client/lesson/hotkeywords", "categoryId", categoryId), callback);
    }

    /**
     * appendQueryParameter escapes the keyword, so spaces and non-ASCII text reach the server
     * encoded.
     */
    public static void getSearchAssociativeKeywords(String keyword, CMCallback callback) {
        get(url("client/lesson/associativekeywords", "keyword", keyword), callback);
    }

    // ---- lesson detail and playback ----

    public static void getLessonDetail(String contentId, LessonDetailCallback callback) {
        get(url("client/lesson/detail", "contentId", contentId), callback);
    }

    public static void getRecommendLesson(String contentId, RecommendLessonCallback callback) {
        get(url("client/lesson/recommend", "contentId", contentId), callback);
    }

    public static void getContentNavigation(String contentId, ContentNavigationCallback callback) {
        get(url("client/lesson/navigation", "contentId", contentId), callback);
    }

    /** From the media platform; 81001: the lesson must be bought. */
    public static void getLessonVideo(String contentId, String lessonId, VideoCallback callback) {
        get(Uri.parse(HUAWEI_SERVER + "lesson/video").buildUpon().appendQueryParameter("contentId", contentId)
                .appendQueryParameter("lessonId", lessonId).build().toString(), callback);
    }

    /** The reply is an LMSUrlInfo; 5002: the lesson must be bought. */
    public static void getLessonPlay(String lessonId, CMCallback callback) {
        get(url("lms/lesson/play", "lessonId", lessonId), callback);
    }

    public static void getLessonRole(String contentId, CMCallback callback) {
        get(url("lms/lesson/role", "contentId", contentId), callback);
    }

    // ---- my lessons and favourites ----

    public static void joinMyLesson(String contentId, CMCommonCallback callback) {
        // contentId goes in the form body.
        post(url("lms/mylesson/join"), form("contentId", contentId), callback);
    }

    public static void quitMyLesson(String contentId, CMCommonCallback callback) {
        post(url("lms/mylesson/quit"), form("contentId", contentId), callback);
    }

    public static void deleteMyLesson(String contentId, CMCommonCallback callback) {
        // DELETE with contentId in the query, under client/ rather than lms/.
        delete(url("client/mylesson/delete", "contentId", contentId), callback);
    }

    /** status: "learning", "finished" or null for all. */
    public static void getMyLesson(int page, String status, LMSLessonCallback callback) {
        get(url("lms/mylesson/list", "page", page, "status", status), callback);
    }

    /**
     * Same page parameter, on the client/ list rather than lms/.
     */
    public static void getMyLesson(int page, MyLessonCallback callback) {
        get(url("client/mylesson/list", "page", page), callback);
    }

    public static void getMyCollection(int page, MyCollectionCallback callback) {
        get(url("client/favorite/list", "page", page), callback);
    }

    public static void addFavorite(String contentId, CMCommonCallback callback) {
        // contentId goes in the form body.
        post(url("client/favorite/add"), form("contentId", contentId), callback);
    }

    /** contentIds: comma separated. */
    public static void deleteFavorite(String contentIds, CMCommonCallback callback) {
        // The comma-separated ids go as one query value, with the commas percent-encoded by
        // Uri.Builder.
        delete(url("client/favorite/delete", "contentIds", contentIds), callback);
    }

    // ---- progress and learn status ----

    public static void getLessonProgress(String contentId, CMCallback callback) {
        get(url("lms/lesson/progress", "contentId", contentId), callback);
    }

    public static void getContentLearningStatus(String contentId, CMCallback callback) {
        get(url("lms/lesson/learnstatus", "contentId", contentId), callback);
    }

    public static void setLessonStatusLearning(String lessonId, CMCallback callback) {
        // lessonId goes in the form body.
        post(url("lms/lesson/learning"), form("lessonId", lessonId), callback);
    }

    public static void setLessonStatusLearned(String lessonId, CMCommonCallback callback) {
        post(url("lms/lesson/learned"), form("lessonId", lessonId), callback);
    }

    public static void setLessonStatusUnlearned(String lessonId, CMCommonCallback callback) {
        post(url("lms/lesson/unlearned"), form("lessonId", lessonId), callback);
    }

    public static void postLessonStudyTime(String lessonId, long time) {
        // The reply goes to ignored(), so a failed upload of study time is not noticed.
        post(url("lms/lesson/studytime"), form("lessonId", lessonId, "time", time), ignored());
    }

    public static void postVideoStudyTime(String lessonId, long time) {
        // Same form as postLessonStudyTime, sent under client/ rather than lms/.
        post(url("client/lesson/studytime"), form("lessonId", lessonId, "time", time), ignored());
    }

    // ---- ratings and reviews ----

    public static void getLessonScore(String contentId, CMCallback callback) {
        get(url("lms/review/score", "contentId", contentId), callback);
    }

    /**
     * No cursor here, so the list is fetched from the start.
     */
    public static void getLessonCommentList(String contentId, LessonCommentListCallback callback) {
        get(url("lms/review/list", "contentId", contentId), callback);
    }

    /** cursor: the last review's id. */
    public static void getLessonCommentList(String contentId, long cursor, LessonCommentListCallback callback) {
        get(url("lms/review/list", "contentId", contentId, "cursor", cursor), callback);
    }

    public static void getMyLessonComment(String contentId, CMCallback callback) {
        get(url("lms/review/mine", "contentId", contentId), callback);
    }

    /**
     * Sends the very same request as getMyLessonComment.
     */
    public static void getMyComment(String contentId, CMCallback callback) {
        get(url("lms/review/mine", "contentId", contentId), callback);
    }

    public static void commentLesson(String contentId, String content, float score, CMCommonCallback callback) {
        // score is written by String.valueOf, so 4.5f goes as 4.5 and 4f as 4.0.
        post(url("lms/review/create"), form("contentId", contentId, "content", content, "score", score), callback);
    }

    public static void editLessonComment(String commentId, String content, float score, CMCommonCallback callback) {
        // commentId is a String here but a long in deleteLessonComment.
        post(url("lms/review/edit"), form("commentId", commentId, "content", content, "score", score), callback);
    }

    public static void deleteLessonComment(long commentId, CMCommonCallback callback) {
        // DELETE with commentId in the query.
        delete(url("lms/review/delete", "commentId", commentId), callback);
    }

    // ---- course extras ----

    public static void getLessonAnnouncements(String courseId, int start, CMCallback callback) {
        get(url("lms/course/announcements", "courseId", courseId, "start", start), callback);
    }

    /**
     * start is always sent; a null lessonId is dropped.
     */
    public static void getContentAttachment(String courseId, String lessonId, int start, CMCallback callback) {
        get(url("lms/course/attachments", "courseId", courseId, "lessonId", lessonId, "start", start), callback);
    }

    // ---- notes; tag lets OkHttpUtil.cancel(tag) stop them ----

    /** keyValues: courseId, [lessonId], sort, start, limit, onlyMe. */
    public static void queryLessonNotes(AutoTransformCMCallBack<LMSNoteListDTO> callback, String tag, String... keyValues) {
        // The cast makes the strings the pair array itself, as url expects; the caller's tag goes
        // on the request.
        send(new CMRequestBuilder().url(url("lms/note/list", (Object[]) keyValues)).get(), tag, callback);
    }

    public static void postNoteImage(ArrayList<Pic> localPics, AutoTransformCMCallBack<LMSNoteImagesDTO> callback, String tag) {
        List<String> paths = new ArrayList<>();
        for (Pic pic : localPics) {
            // Each local Pic's url is used as the path of the file to upload.
            paths.add(pic.getUrl());
        }
        // Posted with the caller's tag, like queryLessonNotes and postNote.
        send(new CMRequestBuilder().url(url("lms/note/image")).post(files(paths)), tag, callback);
    }

    /** form: courseId, lessonId, content (html), status. */
    public static void postNote(AutoTransformCMCallBack<LMSPostNoteResponseDTO> callback, String tag, RequestBody form) {
        // The form is built by the caller and sent as is.
        send(new CMRequestBuilder().url(url("lms/note/create")).post(form), tag, callback);
    }

    /** form: status, content. */
    public static void updateNote(AutoTransformCMCallBack<LMSPostNoteResponseDTO> callback, String noteId, RequestBody form) {
        // noteId goes in the query and the form as the body; unlike the other note posts, no tag
        // is set.
        post(url("lms/note/update", "noteId", noteId), form, callback);
    }

    public static void deleteNote(String noteId, AutoTransformCMCallBack<Result> callback) {
        // DELETE with noteId in the query.
        delete(url("lms/note/delete", "noteId", noteId), callback);
    }

    public static void likeNote(String noteId, AutoTransformCMCallBack<Result> callback) {
        // noteId goes as a form field.
        post(url("lms/note/like"), form("noteId", noteId), callback);
    }

    public static void unlikeNote(String noteId, AutoTransformCMCallBack<Result> callback) {
        // Same form as likeNote, on the unlike path.
        post(url("lms/note/unlike"), form("noteId", noteId), callback);
    }

    // ---- purchase and pay ----

    /** 21016: no pay phone is bound. */
    public static void submitOrder(String contentId, String lessonId, SubmitOrderCallback callback) {
        // Both values go in the form body; a null lessonId is dropped.
        post(url("client/order/submit"), form("contentId", contentId, "lessonId", lessonId), callback);
    }

    public static void purchase(String orderNo, String payMsisdn, String subscribeTokenId, String verifyCode, CMCallback callback) {
        // subscribeTokenId is the one SubmitOrderCallback hands to onResult; a null verifyCode is
        // dropped.
        post(url("client/order/purchase"), form("orderNo", orderNo, "payMsisdn", payMsisdn,
                "subscribeTokenId", subscribeTokenId, "verifyCode", verifyCode), callback);
    }

    public static void getPayVerifyCode(String msisdn, CMCommonCallback callback) {
        // msisdn goes in the form body.
        post(url("client/verifycode/pay"), form("msisdn", msisdn), callback);
    }

    public static void getTradeInfo(String contentId, String lessonId, String payWay, CMCallback callback) {
        // All three values go in the form body; nulls are dropped.
        post(url("client/order/tradeinfo"), form("contentId", contentId, "lessonId", lessonId, "payWay", payWay), callback);
    }

    public static void getMyConsumption(CMCallback callback) {
        get(url("client/order/list"), callback);
    }

    public static void getMonthlyPayment(CMCallback callback) {
        get(url("client/monthly/list"), callback);
    }

    public static void unMonthSubscribe(String catalogId, CMCallback callback) {
        // catalogId goes in the form body.
        post(url("client/monthly/unsubscribe"), form("catalogId", catalogId), callback);
    }

    public static void getBindPayVerifyCode(String msisdn, CMCommonCallback callback) {
        post(url("client/verifycode/bindpay"), form("msisdn", msisdn), callback);
    }

    public static void bindPayPhone(String msisdn, String verifyCode, CMCommonCallback callback) {
        // msisdn and verifyCode go in the form body.
        post(url("client/payphone/bind"), form("msisdn", msisdn, "verifyCode", verifyCode), callback);
    }

    public static void unbindPayPhone(CMCommonCallback callback) {
        post(url("client/payphone/unbind"), null, callback);
    }

    // ---- daily sign-in and prizes ----

    public static void getSignInStatus(CMCallback callback) {
        get(url("client/signin/status"), callback);
    }

    public static void userSignIn(CMCallback callback) {
        post(url("client/signin"), null, callback);
    }

    public static void getUserActivity(CMCallback callback) {
        get(url("client/signin/activity"), callback);
    }

    public static void getMonthSignInDays(CMCallback callback) {
        get(url("client/signin/month"), callback);
    }

    /**
     * start is always present in the query.
     */
    public static void getUserPrize(int start, CMCallback callback) {
        get(url("client/prize/list", "start", start), callback);
    }

    public static void getExchangePrizeVerifyCode(String msisdn, CMCommonCallback callback) {
        // msisdn goes in the form body.
        post(url("client/verifycode/prize"), form("msisdn", msisdn), callback);
    }

    public static void exchangePrizes(String msisdn, String verifyCode, String exchangeCode, CMCommonCallback callback) {
        // All three values go in the form body; nulls are dropped.
        post(url("client/prize/exchange"), form("msisdn", msisdn, "verifyCode", verifyCode, "exchangeCode", exchangeCode), callback);
    }
}
