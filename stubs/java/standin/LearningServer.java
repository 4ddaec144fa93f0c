/*
 * Routes each request in serve: a path under media/ that no route names streams bytes outside the
 * server's lock, an api/ path with no route answers the catalogue object of that name, and every
 * other path runs its Endpoint from routes while holding the lock, so the in-memory maps and lists
 * change for one request at a time. A handler ends early by throwing Answer, whose body becomes
 * the JSON reply; any other exception gives a 500. Call gathers the query, form and multipart
 * parameters, and its viewer and me methods turn the tokenId and tId headers into a user through
 * sessions. Topics, groups, contents and notes are deep-copied and given the viewer's counts and
 * marks, kept in the marks sets, before they are sent.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the learning server that the app's request layer (CMRequestManager) talks to; the
 * real one is not here. A JDK HttpServer on 127.0.0.1 that keeps everything in memory: accounts,
 * sessions, what is posted (topics, comments, replies, notes, likes, favourites, joined lessons and
 * groups, sign-ins, study time, pictures, profile changes, read marks), listed back with real
 * paging and counts. The catalogue (templates, categories, lessons with their chapters, teachers,
 * groups, start-up ad, update info) comes from stubs/learning/catalogue.json. Paid lessons stay
 * unpaid: purchases are refused. SMS codes are printed to the log.
 *
 * Paths under the base: client/ (API), group/ (groups and topics), lms/ (notes and lesson pages),
 * media/ (files), api/ (templates).
 * Run alone: java -cp target/classes:gson.jar standin.LearningServer [port] (0 or none: any port).
 */
public final class LearningServer {
    static final String OK = "200";
    /** Answered when tokenId/tId name no session: the app logs in again and replays. */
    static final String VERIFY_FAIL = "401";
    static final int PAGE_SIZE = 20;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Random random = new Random();
    private long nextId = 1000;
    private HttpServer server;
    private String base;
    private Function<String, String> signIn;
    /** The billing server's merchant side: the pay SDK's signed order (buyer's number, order no, name, price). */
    private PayOrders payOrders;

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Set<String>> marks = new HashMap<>();
    private final Map<String, JsonObject> learnStatus = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> replies = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> courseComments = new ArrayList<>();
    private final List<JsonObject> notes = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();

    interface Endpoint {
        JsonObject handle(Call c) throws Exception;
    }

    /** A reply that ends the request early, such as an error code. */
    static final class Answer extends Exception {
        final JsonObject body;

        Answer(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** One request: its parameters (query and form), body, headers and uploaded file. */
    final class Call {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        byte[] body;
        byte[] file;
        final List<byte[]> allFiles = new ArrayList<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = readAll(ex.getRequestBody());
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        /** Form fields become parameters; file parts go to {@link #allFiles}, the first also to {@link #file}. */
        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary.replace("\"", ""))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, part.length() - 2);
                int n = headers.indexOf("name=\"");
                String name = n < 0 ? "" : headers.substring(n + 6, headers.indexOf('"', n + 6));
                if (headers.contains("filename=")) {
                    allFiles.add(value.getBytes(StandardCharsets.ISO_8859_1));
                    file = allFiles.get(0);
                } else {
                    p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String s(String k) throws Answer {
            String v = p.get(k);
            if (v == null || v.isEmpty()) {
                throw new Answer(fail("400", "缺少参数" + k));
            }
            return v;
        }

        String opt(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        int i(String k, int def) {
            String v = opt(k);
            return v == null ? def : Integer.parseInt(v);
        }

        long l(String k) throws Answer {
            return Long.parseLong(s(k));
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The logged-in user, or null for a visitor; a stale session answers VERIFY_FAIL. */
        JsonObject viewer() throws Answer {
            String tokenId = header("tokenId");
            if (tokenId == null) {
                return null;
            }
            String[] session = sessions.get(tokenId);
            if (session == null || !session[0].equals(header("tId"))) {
                throw new Answer(fail(VERIFY_FAIL, "登录已失效"));
            }
            return users.get(session[1]);
        }

        /** The logged-in user; visitors are told to log in. */
        JsonObject me() throws Answer {
            JsonObject user = viewer();
            if (user == null) {
                throw new Answer(fail(VERIFY_FAIL, "请先登录"));
            }
            return user;
        }

        String meId() throws Answer {
            return me().get("userId").getAsString();
        }

        String viewerId() throws Answer {
            JsonObject user = viewer();
            return user == null ? "" : user.get("userId").getAsString();
        }
    }

    /**
     * Starts on 127.0.0.1 at the given port (0: any free one) with the catalogue of the data
     * file, in which "{base}" stands for the server's base URL.
     */
    public LearningServer(File dataFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
        topics.addAll(list(data.getAsJsonArray("topics")));
        route();
        server.createContext("/", this::serve);
        // a download in progress does not hold up the other requests
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("LearningServer: " + base);
    }

    public String getBase() {
        return base;
    }

    /**
     * Lets the sign-in server tell the number of the account that a sign-in token is for (null:
     * no valid token), as the real servers check a token with each other.
     */
    public void setSignIn(Function<String, String> msisdnOfToken) {
        signIn = msisdnOfToken;
    }

    /** Lets the billing server make the orders that the pay SDK is handed (see getTradeInfo). */
    public void setPayOrders(PayOrders orders) {
        payOrders = orders;
    }

    /** Makes the pay SDK's signed order for a buyer. */
    public interface PayOrders {
        String order(String msisdn, String orderNo, String name, String price);
    }

    /** The SMS code last sent to the number for a kind of request (bindpay, prize, ...), as the tester reads it from the log. */
    public String lastSmsCode(String kind, String phone) {
        return codes.get(kind + ":" + phone);
    }

    public static void main(String[] args) throws IOException {
        new LearningServer(new File("stubs/learning/catalogue.json"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    private void route() {
        // account, session and app
        routes.put("client/login", this::login);
        routes.put("client/verifycode/register", this::getRegisterVerifyCode);
        routes.put("client/register", this::register);
        routes.put("client/verifycode/password", this::getRetrievePasswordVerifyCode);
        routes.put("client/password/reset", this::resetPassword);
        routes.put("client/user/upgrade", this::upgradeMiguAccount);
        routes.put("client/user/info", this::getUser);
        routes.put("client/user/update", this::updateUser);
        routes.put("client/user/avatar", this::uploadAvatar);
        routes.put("client/pushtoken", this::updateUmengToken);
        routes.put("client/version", this::checkUpdate);
        routes.put("client/startupad", this::getStartupAD);
        // groups, topics, comments, replies, mailbox
        routes.put("group/category/getbyparentid", this::getCircleCategory);
        routes.put("group/circle/listcirclewithcategory", this::getCircleListBy);
        routes.put("group/circle/list", this::getMyGroupList);
        routes.put("group/circle/recommend", this::getGroupRecommend);
        routes.put("group/circle/info", this::getCircleInfo);
        routes.put("group/circle/join", this::joinGroup);
        routes.put("group/circle/quit", this::quitGroup);
        routes.put("group/circle/lesson", this::getLessonGroup);
        routes.put("group/topic/list", this::getGroupTopicList);
        routes.put("group/topic/top", this::getTopTopicList);
        routes.put("group/topic/gethottopic", this::getHotTopic);
        routes.put("group/topic/public_timeline", this::getPublicTimeline);
        routes.put("group/topic/listforuser", this::getUserTopicList);
        routes.put("group/topic/info", this::getTopic);
        routes.put("group/topic/create", this::createTopic);
        routes.put("group/topic/delete", this::deleteTopic);
        routes.put("group/topic/like", this::likeTopic);
        routes.put("group/report", this::report);
        routes.put("group/pic/upload", this::uploadPic);
        routes.put("group/comment/list", this::getCommentPageList);
        routes.put("group/comment/create", this::commentTopic);
        routes.put("group/comment/info", this::getComment);
        routes.put("group/comment/delete", this::deleteComment);
        routes.put("group/reply/list", this::getReplyList);
        routes.put("group/reply/create", this::replyComment);
        routes.put("group/reply/delete", this::deleteReply);
        routes.put("group/notice/list", this::getMailboxList);
        routes.put("group/notice/clear", this::clearNotice);
        // notifications
        routes.put("client/notification/list", this::getNotificationList);
        routes.put("client/notification/unread", this::getNotificationUnreadCount);
        routes.put("client/notification/read", this::setNotificationRead);
        routes.put("client/notification/readall", this::setAllNotificationRead);
        routes.put("client/notification/delete", this::deleteNotification);
        routes.put("client/notification/open", this::setNotificationOpen);
        // catalogue, lessons, learning
        routes.put("client/lesson/category", this::getLessonCategory);
        routes.put("client/lesson/categorycontent", this::getCategoryContent);
        routes.put("client/lesson/search", this::searchLesson);
        routes.put("client/lesson/hotkeywords", this::getHotKeywords);
        routes.put("client/lesson/associativekeywords", this::getSearchAssociativeKeywords);
        routes.put("client/lesson/detail", this::getLessonDetail);
        routes.put("client/lesson/recommend", this::getRecommendLesson);
        routes.put("client/lesson/navigation", this::getContentNavigation);
        routes.put("api/template/favorite", this::getSelection);
        routes.put("media/lesson/video", this::getLessonVideo);
        routes.put("lms/lesson/play", this::getLessonPlay);
        routes.put("lms/lesson/role", this::getLessonRole);
        routes.put("lms/mylesson/join", this::joinMyLesson);
        routes.put("lms/mylesson/quit", this::quitMyLesson);
        routes.put("client/mylesson/delete", this::deleteMyLesson);
        routes.put("lms/mylesson/list", this::getMyLessonLms);
        routes.put("client/mylesson/list", this::getMyLesson);
        routes.put("client/favorite/list", this::getMyCollection);
        routes.put("client/favorite/add", this::addFavorite);
        routes.put("client/favorite/delete", this::deleteFavorite);
        routes.put("lms/lesson/progress", this::getLessonProgress);
        routes.put("lms/lesson/learnstatus", this::getContentLearningStatus);
        routes.put("lms/lesson/learning", this::setLessonStatusLearning);
        routes.put("lms/lesson/learned", this::setLessonStatusLearned);
        routes.put("lms/lesson/unlearned", this::setLessonStatusUnlearned);
        routes.put("lms/lesson/studytime", this::postLessonStudyTime);
        routes.put("client/lesson/studytime", this::postVideoStudyTime);
        routes.put("lms/review/score", this::getLessonScore);
        routes.put("lms/review/list", this::getLessonCommentList);
        routes.put("lms/review/mine", this::getMyLessonComment);
        routes.put("lms/review/create", this::commentLesson);
        routes.put("lms/review/edit", this::editLessonComment);
        routes.put("lms/review/delete", this::deleteLessonComment);
        routes.put("lms/course/announcements", this::getLessonAnnouncements);
        routes.put("lms/course/attachments", this::getContentAttachment);
        routes.put("lms/note/list", this::queryLessonNotes);
        routes.put("lms/note/image", this::postNoteImage);
        routes.put("lms/note/create", this::postNote);
        routes.put("lms/note/update", this::updateNote);
        routes.put("lms/note/delete", this::deleteNote);
        routes.put("lms/note/like", this::likeNote);
        routes.put("lms/note/unlike", this::unlikeNote);
        // purchase and pay
        routes.put("client/order/submit", this::submitOrder);
        routes.put("client/order/purchase", this::purchase);
        routes.put("client/verifycode/pay", this::getPayVerifyCode);
        routes.put("client/order/tradeinfo", this::getTradeInfo);
        routes.put("client/order/list", this::getMyConsumption);
        routes.put("client/monthly/list", this::getMonthlyPayment);
        routes.put("client/monthly/unsubscribe", this::unMonthSubscribe);
        routes.put("client/verifycode/bindpay", this::getBindPayVerifyCode);
        routes.put("client/payphone/bind", this::bindPayPhone);
        routes.put("client/payphone/unbind", this::unbindPayPhone);
        // sign-in and prizes
        routes.put("client/signin/status", this::getSignInStatus);
        routes.put("client/signin", this::userSignIn);
        routes.put("client/signin/activity", this::getUserActivity);
        routes.put("client/signin/month", this::getMonthSignInDays);
        routes.put("client/prize/list", this::getUserPrize);
        routes.put("client/verifycode/prize", this::getExchangePrizeVerifyCode);
        routes.put("client/prize/exchange", this::exchangePrizes);
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("media/") && !routes.containsKey(path)) {
                media(ex, path.substring(6));
                return;
            }
            // the template pages ("api/...") are the catalogue's own
            Endpoint endpoint = routes.containsKey(path) ? routes.get(path)
                    : path.startsWith("api/") && data.has(path) ? c -> data.getAsJsonObject(path) : null;
            if (endpoint == null) {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(ex);
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = endpoint.handle(call);
                } catch (Answer a) {
                    reply = a.body;
                }
            }
            if (call.header("user-id") == null) {
                ex.getResponseHeaders().add("user-id", "v" + id());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Serves an uploaded file, one of stubs/learning/media, or a lesson's media file that it makes
     * (lessonMedia). A request with a Range of "bytes=from-" gets the rest of the file (206).
     */
    private void media(HttpExchange ex, String name) throws IOException {
        readAll(ex.getRequestBody());
        File file = new File("stubs/learning/media", name);
        byte[] uploaded;
        synchronized (this) {
            uploaded = files.get(name);
        }
        byte[] bytes = uploaded != null ? uploaded
                : file.isFile() && !name.contains("..") ? Files.readAllBytes(file.toPath())
                : name.matches("l\\d+\\.(mp4|mp3)") ? lessonMedia(name, ex.getRequestURI().getQuery()) : null;
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int start = from.matches() && Integer.parseInt(from.group(1)) < bytes.length ? Integer.parseInt(from.group(1)) : 0;
        if (from.matches() && start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(start > 0 ? 206 : 200, bytes.length - start);
        OutputStream out = ex.getResponseBody();
        // a lesson's media comes at a media server's pace: 2 KB every 40 ms
        int chunk = name.matches("l\\d+\\.(mp4|mp3)") ? 2048 : bytes.length;
        try {
            for (int i = start; i < bytes.length; i += chunk) {
                out.write(bytes, i, Math.min(chunk, bytes.length - i));
                out.flush();
                if (chunk < bytes.length) {
                    Thread.sleep(40);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the player or the downloader went away
        }
        out.close();
    }

    /**
     * The media file of a lesson ("l1.mp4"): bytes that depend on the name and the position, as
     * long as the quality asked for ("rate" 54 smooth, 55 standard, 56 high) makes it: 64, 128 or
     * 256 KB.
     */
    private static byte[] lessonMedia(String name, String query) {
        String rate = query == null ? "" : query;
        byte[] bytes = new byte[(rate.contains("rate=54") ? 64 : rate.contains("rate=56") ? 256 : 128) * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (name.hashCode() + i * 31);
        }
        return bytes;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- reply helpers ----

    static JsonObject fail(String code, String msg) {
        JsonObject info = new JsonObject();
        info.addProperty("resultCode", code);
        info.addProperty("resultMsg", msg);
        JsonObject reply = new JsonObject();
        reply.add("resultInfo", info);
        return reply;
    }

    static JsonObject ok() {
        return fail(OK, "成功");
    }

    private JsonObject ok(String key, Object value) {
        JsonObject reply = ok();
        reply.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return reply;
    }

    /** The {list, totalCount} of one page (1-based) of the items. */
    private JsonObject page(List<JsonObject> items, int page, int size) {
        JsonObject list = new JsonObject();
        list.add("list", slice(items, (Math.max(page, 1) - 1) * size, size));
        list.addProperty("totalCount", items.size());
        return list;
    }

    /**
     * One page of the items: after the item whose id the "cursor" names, else the page that
     * "cursor" or "page" gives (1-based; -1 is the first).
     */
    private JsonObject pageAfter(List<JsonObject> items, Call c) {
        long cursor = c.opt("cursor") == null ? -1 : Long.parseLong(c.opt("cursor"));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("id").getAsLong() == cursor) {
                JsonObject list = new JsonObject();
                list.add("list", slice(items, i + 1, PAGE_SIZE));
                list.addProperty("totalCount", items.size());
                return list;
            }
        }
        return page(items, cursor > 0 ? (int) cursor : c.i("page", 1), PAGE_SIZE);
    }

    private static JsonArray slice(List<JsonObject> items, int start, int size) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(start, 0); i < items.size() && i < start + size; i++) {
            array.add(items.get(i));
        }
        return array;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static <T> List<T> filter(List<T> items, Predicate<T> keep) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) throws Answer {
        for (JsonObject item : items) {
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        throw new Answer(fail("404", "内容不存在"));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Set<String> set(String key) {
        Set<String> set = marks.get(key);
        if (set == null) {
            marks.put(key, set = new LinkedHashSet<>());
        }
        return set;
    }

    private synchronized long id() {
        return nextId++;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Makes a code, keeps it for the phone and kind, and logs it so the tester can read it. */
    private JsonObject sendCode(String kind, String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(kind + ":" + phone, code);
        System.out.println("LearningServer SMS to " + phone + ": " + code);
        return ok();
    }

    private void checkCode(String kind, String phone, String code) throws Answer {
        if (code == null || !code.equals(codes.remove(kind + ":" + phone))) {
            throw new Answer(fail("21002", "验证码错误"));
        }
    }

    private String store(String name, byte[] bytes) throws Answer {
        if (bytes == null || bytes.length == 0) {
            throw new Answer(fail("400", "没有文件"));
        }
        files.put(name, bytes);
        return base + "media/" + name;
    }

    // ---- account, session and app ----

    /**
     * Issues a session for the sign-in token. The account is the number that the sign-in server
     * tells for the token (see setSignIn), else the token's sign-in session (its part before the
     * first "."). A number registered here with a password and not yet upgraded must upgrade.
     */
    private JsonObject login(Call c) throws Answer {
        String token = c.s("token");
        String msisdn = signIn == null ? "" : signIn.apply(token);
        if (msisdn == null) {
            throw new Answer(fail("21004", "登录凭证无效"));
        }
        String account = msisdn.isEmpty() ? token.split("\\.")[0] : msisdn;
        String userId = accounts.get(account);
        if (userId == null) {
            userId = String.valueOf(id());
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("userId", userId);
            user.addProperty("msisdn", msisdn);
            user.addProperty("nickname", "学员" + userId);
            user.addProperty("sexId", "-1");
            users.put(userId, user);
            accounts.put(account, userId);
        }
        String tokenId = UUID.randomUUID().toString();
        String tId = UUID.randomUUID().toString();
        sessions.put(tokenId, new String[]{tId, userId});
        JsonObject reply = ok("tokenId", tokenId);
        reply.addProperty("tId", tId);
        reply.add("userInfo", users.get(userId));
        reply.addProperty("isUpgrade", passwords.containsKey(msisdn) && !set("upgraded").contains(msisdn) ? "1" : "0");
        return reply;
    }

    private JsonObject getRegisterVerifyCode(Call c) throws Answer {
        String phone = c.s("msisdn");
        if (passwords.containsKey(phone)) {
            throw new Answer(fail("21001", "该号码已注册"));
        }
        return sendCode("register", phone);
    }

    private JsonObject register(Call c) throws Answer {
        String phone = c.s("msisdn");
        if (passwords.containsKey(phone)) {
            throw new Answer(fail("21001", "该号码已注册"));
        }
        checkCode("register", phone, c.opt("verifyCode"));
        passwords.put(phone, c.s("password"));
        return ok();
    }

    private JsonObject getRetrievePasswordVerifyCode(Call c) throws Answer {
        String phone = c.s("msisdn");
        if (!passwords.containsKey(phone)) {
            throw new Answer(fail("21003", "该号码未注册"));
        }
        return sendCode("password", phone);
    }

    private JsonObject resetPassword(Call c) throws Answer {
        String phone = c.s("msisdn");
        checkCode("password", phone, c.opt("verifyCode"));
        passwords.put(phone, c.s("password"));
        return ok();
    }

    private JsonObject upgradeMiguAccount(Call c) throws Answer {
        JsonObject me = c.me();
        c.s("password");
        set("upgraded").add(str(me, "msisdn"));
        return ok();
    }

    private JsonObject getUser(Call c) throws Answer {
        return ok("userInfo", c.me());
    }

    private JsonObject updateUser(Call c) throws Answer {
        JsonObject me = c.me();
        if (c.opt("nickname") != null) {
            me.addProperty("nickname", c.opt("nickname"));
        }
        if (c.opt("sexId") != null) {
            me.addProperty("sexId", c.opt("sexId"));
        }
        return ok();
    }

    private JsonObject uploadAvatar(Call c) throws Answer {
        JsonObject me = c.me();
        me.addProperty("headPicUrl", store("avatar" + id() + ".png", c.file));
        return ok();
    }

    private JsonObject updateUmengToken(Call c) throws Answer {
        JsonObject record = new JsonObject();
        record.addProperty("pushToken", c.s("deviceToken"));
        record.addProperty("user", c.viewer() == null ? c.header("user-id") : c.viewerId());
        records.add(record);
        return ok();
    }

    private JsonObject checkUpdate(Call c) {
        return ok("result", data.get("clientVersionInfo"));
    }

    private JsonObject getStartupAD(Call c) {
        return ok("imageInfoList", data.get("startupAd"));
    }

    // ---- groups ----

    private JsonObject group(String id, String viewerId) throws Answer {
        JsonObject group = find(list(data.getAsJsonArray("groups")), "id", id).deepCopy();
        Set<String> members = set("member:" + id);
        group.addProperty("memberCount", members.size());
        group.addProperty("topicCount", filter(topics, t -> str(t, "circleId").equals(id)).size());
        group.addProperty("role", members.contains(viewerId) ? "member" : "guest");
        return group;
    }

    private List<JsonObject> groups(Predicate<JsonObject> keep, String viewerId) throws Answer {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject g : list(data.getAsJsonArray("groups"))) {
            if (keep.test(g)) {
                groups.add(group(str(g, "id"), viewerId));
            }
        }
        return groups;
    }

    private JsonObject getCircleCategory(Call c) {
        return ok("result", data.get("circleCategories"));
    }

    private JsonObject getCircleListBy(Call c) throws Answer {
        String category = c.s("categoryId");
        return ok("result", page(groups(g -> str(g, "categoryId").equals(category), c.viewerId()), c.i("page", 1), PAGE_SIZE));
    }

    private JsonObject getMyGroupList(Call c) throws Answer {
        String me = c.meId();
        return ok("result", page(groups(g -> set("member:" + str(g, "id")).contains(me), me), c.i("page", 1), PAGE_SIZE));
    }

    private JsonObject getGroupRecommend(Call c) throws Answer {
        JsonObject recommend = new JsonObject();
        recommend.add("banner", data.get("groupBanner"));
        // the grid of circle categories that the Groups tab opens (-1: all categories)
        recommend.add("category", data.get("groupCategories"));
        return ok("data", recommend);
    }

    private JsonObject getCircleInfo(Call c) throws Answer {
        return ok("result", group(c.s("circleId"), c.viewerId()));
    }

    private JsonObject joinGroup(Call c) throws Answer {
        group(c.s("circleId"), "");
        set("member:" + c.s("circleId")).add(c.meId());
        return ok();
    }

    private JsonObject quitGroup(Call c) throws Answer {
        if (!set("member:" + c.s("circleId")).remove(c.meId())) {
            throw new Answer(fail("22001", "未加入该小组"));
        }
        return ok();
    }

    private JsonObject getLessonGroup(Call c) throws Answer {
        String contentId = c.s("contentId");
        // the lesson's group is kept under lessonContentId: a group the app gets has no content id
        // (the app gives one to a lesson's question group itself)
        List<JsonObject> groups = groups(g -> str(g, "lessonContentId").equals(contentId), c.viewerId());
        if (groups.isEmpty()) {
            throw new Answer(fail("404", "该课程没有小组"));
        }
        return ok("result", groups.get(0));
    }

    // ---- topics ----

    /** The topic as the viewer sees it: counts, like mark, delete right and picture urls. */
    private JsonObject topicOut(JsonObject topic, String viewerId) {
        JsonObject out = topic.deepCopy();
        String id = str(topic, "id");
        out.addProperty("commentCount", filter(comments, m -> str(m, "topicId").equals(id)).size());
        out.addProperty("likeCount", set("like:" + id).size());
        out.addProperty("liked", set("like:" + id).contains(viewerId));
        out.addProperty("canDelete", topic.has("owner") && str(topic.getAsJsonObject("owner"), "userId").equals(viewerId));
        return out;
    }

    private JsonObject topicPage(List<JsonObject> items, Call c, String viewerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : items) {
            out.add(topicOut(t, viewerId));
        }
        Collections.sort(out, newestFirst());
        return ok("result", page(out, c.i("page", 1), PAGE_SIZE));
    }

    private static Comparator<JsonObject> newestFirst() {
        return (a, b) -> Long.compare(b.get("publishTime").getAsLong(), a.get("publishTime").getAsLong());
    }

    private JsonObject getGroupTopicList(Call c) throws Answer {
        String circleId = c.s("circleId");
        String type = c.opt("type");
        boolean highLight = "true".equals(c.opt("onlyHighLight"));
        return topicPage(filter(topics, t -> str(t, "circleId").equals(circleId)
                && (!highLight || "true".equals(str(t, "highLight")))
                && (type == null || !"ask".equals(type) || "true".equals(str(t, "ask")))), c, c.viewerId());
    }

    private JsonObject getTopTopicList(Call c) throws Answer {
        String circleId = c.s("circleId");
        String viewer = c.viewerId();
        JsonArray top = new JsonArray();
        for (JsonObject t : filter(topics, t -> str(t, "circleId").equals(circleId) && "true".equals(str(t, "top")))) {
            top.add(topicOut(t, viewer));
        }
        return ok("result", top);
    }

    private JsonObject getHotTopic(Call c) throws Answer {
        String viewer = c.viewerId();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : topics) {
            out.add(topicOut(t, viewer));
        }
        Collections.sort(out, (a, b) -> (b.get("likeCount").getAsInt() + b.get("commentCount").getAsInt())
                - (a.get("likeCount").getAsInt() + a.get("commentCount").getAsInt()));
        return ok("result", page(out, c.i("page", 1), PAGE_SIZE));
    }

    /** Topics of the groups the user joined; a visitor sees all. */
    private JsonObject getPublicTimeline(Call c) throws Answer {
        String viewer = c.viewerId();
        return topicPage(filter(topics, t -> viewer.isEmpty() || set("member:" + str(t, "circleId")).contains(viewer)), c, viewer);
    }

    private JsonObject getUserTopicList(Call c) throws Answer {
        String userId = c.opt("userId") == null ? c.meId() : c.opt("userId");
        return topicPage(filter(topics, t -> t.has("owner") && str(t.getAsJsonObject("owner"), "userId").equals(userId)), c, c.viewerId());
    }

    private JsonObject getTopic(Call c) throws Answer {
        return ok("result", topicOut(find(topics, "id", c.s("topicId")), c.viewerId()));
    }

    private JsonObject createTopic(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject topic = c.json();
        group(str(topic, "circleId"), "");
        topic.addProperty("id", id());
        topic.addProperty("publishTime", System.currentTimeMillis());
        topic.addProperty("ask", "true".equals(c.opt("isAsk")));
        topic.add("owner", me);
        topic.add("picList", pics(topic.getAsJsonArray("picList")));
        topics.add(topic);
        return ok("result", topicOut(topic, me.get("userId").getAsString()));
    }

    /** Pictures given by id get the url of the uploaded file. */
    private JsonArray pics(JsonArray given) {
        JsonArray pics = new JsonArray();
        if (given != null) {
            for (JsonObject pic : list(given)) {
                String url = base + "media/pic" + str(pic, "id") + ".png";
                pic.addProperty("url", url);
                pic.addProperty("thumbUrl", url);
                pics.add(pic);
            }
        }
        return pics;
    }

    private JsonObject deleteTopic(Call c) throws Answer {
        JsonObject topic = find(topics, "id", c.s("topicId"));
        if (!topicOut(topic, c.meId()).get("canDelete").getAsBoolean()) {
            throw new Answer(fail("403", "不能删除他人的话题"));
        }
        topics.remove(topic);
        comments.removeIf(m -> str(m, "topicId").equals(str(topic, "id")));
        return ok();
    }

    private JsonObject likeTopic(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject topic = find(topics, "id", c.s("topicId"));
        Set<String> likes = set("like:" + c.s("topicId"));
        if ("true".equals(c.opt("like"))) {
            if (likes.add(me.get("userId").getAsString())) {
                notice(topic.getAsJsonObject("owner"), me, "topicLiked", "赞了你的话题", "", topic);
            }
        } else {
            likes.remove(me.get("userId").getAsString());
        }
        return ok();
    }

    private JsonObject report(Call c) throws Answer {
        JsonObject record = new JsonObject();
        record.addProperty("type", c.s("type"));
        record.addProperty("id", c.s("id"));
        record.addProperty("reason", c.opt("reason"));
        record.addProperty("user", c.meId());
        records.add(record);
        return ok();
    }

    private JsonObject uploadPic(Call c) throws Answer {
        c.me();
        long id = id();
        store("pic" + id + ".png", c.file);
        return ok("result", String.valueOf(id));
    }

    // ---- comments, replies and notices ----

    private JsonObject commentOut(JsonObject comment, String viewerId) {
        JsonObject out = comment.deepCopy();
        String id = str(comment, "id");
        List<JsonObject> own = filter(replies, r -> str(r, "commentId").equals(id));
        out.addProperty("replyCount", own.size());
        out.add("newReplies", slice(own, Math.max(own.size() - 3, 0), 3));
        out.addProperty("canDelete", str(comment.getAsJsonObject("owner"), "userId").equals(viewerId));
        return out;
    }

    private JsonObject getCommentPageList(Call c) throws Answer {
        String topicId = c.s("topicId");
        String viewer = c.viewerId();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : filter(comments, m -> str(m, "topicId").equals(topicId))) {
            out.add(commentOut(m, viewer));
        }
        // publishTimeFromOld: as posted; publishTime: the newest first; maxReply: the most replied first
        if ("publishTime".equals(c.opt("orderType"))) {
            Collections.reverse(out);
        } else if ("maxReply".equals(c.opt("orderType"))) {
            Collections.sort(out, (a, b) -> b.get("replyCount").getAsInt() - a.get("replyCount").getAsInt());
        }
        return ok("result", pageAfter(out, c));
    }

    private JsonObject commentTopic(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject topic = find(topics, "id", c.s("topicId"));
        JsonObject comment = c.json();
        comment.addProperty("id", id());
        comment.addProperty("topicId", topic.get("id").getAsLong());
        comment.addProperty("publishTime", System.currentTimeMillis());
        comment.add("owner", me);
        comment.add("picList", pics(comment.getAsJsonArray("picList")));
        comments.add(comment);
        notice(topic.getAsJsonObject("owner"), me, "topicComment", "评论了你的话题", str(comment, "content"), topic);
        return ok("result", commentOut(comment, me.get("userId").getAsString()));
    }

    private JsonObject getComment(Call c) throws Answer {
        return ok("result", commentOut(find(comments, "id", c.s("commentId")), c.viewerId()));
    }

    private JsonObject deleteComment(Call c) throws Answer {
        JsonObject comment = find(comments, "id", c.s("commentId"));
        if (!str(comment.getAsJsonObject("owner"), "userId").equals(c.meId())) {
            throw new Answer(fail("403", "不能删除他人的评论"));
        }
        comments.remove(comment);
        replies.removeIf(r -> str(r, "commentId").equals(str(comment, "id")));
        return ok();
    }

    private JsonObject getReplyList(Call c) throws Answer {
        String commentId = c.s("commentId");
        String viewer = c.viewerId();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : filter(replies, r -> str(r, "commentId").equals(commentId))) {
            JsonObject copy = r.deepCopy();
            copy.addProperty("canDelete", str(r.getAsJsonObject("owner"), "userId").equals(viewer));
            out.add(copy);
        }
        return ok("result", pageAfter(out, c));
    }

    private JsonObject replyComment(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject comment = find(comments, "id", c.s("commentId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id());
        reply.addProperty("commentId", comment.get("id").getAsLong());
        reply.addProperty("content", c.s("content"));
        reply.addProperty("publishTime", System.currentTimeMillis());
        reply.add("owner", me);
        if (c.opt("toUserId") != null) {
            JsonObject to = users.get(c.opt("toUserId"));
            reply.addProperty("replyToUser", true);
            reply.add("userToReply", to);
            notice(to, me, "replyReply", "回复了你", c.s("content"), comment);
        } else {
            notice(comment.getAsJsonObject("owner"), me, "commentReply", "回复了你的评论", c.s("content"), comment);
        }
        replies.add(reply);
        JsonObject out = reply.deepCopy();
        out.addProperty("canDelete", true);
        return ok("result", out);
    }

    private JsonObject deleteReply(Call c) throws Answer {
        JsonObject reply = find(replies, "id", c.s("replyId"));
        if (!str(reply.getAsJsonObject("owner"), "userId").equals(c.meId())) {
            throw new Answer(fail("403", "不能删除他人的回复"));
        }
        replies.remove(reply);
        return ok();
    }

    /** A notice of what was said to the owner of the target, unless they answered themselves. */
    private void notice(JsonObject to, JsonObject from, String type, String desc, String content, JsonObject target) {
        if (to == null || str(to, "userId").equals(str(from, "userId"))) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", id());
        notice.addProperty("to", str(to, "userId"));
        notice.addProperty("type", type);
        notice.addProperty("typeDesc", desc);
        notice.addProperty("content", content);
        notice.add("target", target.deepCopy());
        // the link of what the notice is about: a comment (it has a topic) or a topic
        notice.addProperty("href", target.has("topicId") ? "CMLearning://showcomment?commentId=" + str(target, "id")
                : "CMLearning://showtopic?topicId=" + str(target, "id"));
        notice.addProperty("operatorId", str(from, "userId"));
        notice.addProperty("operatorName", str(from, "nickname"));
        notice.addProperty("operatorIcon", str(from, "headPicUrl"));
        notice.addProperty("operatorSexId", str(from, "sexId"));
        notice.addProperty("sendTime", System.currentTimeMillis());
        notices.add(notice);
    }

    private JsonObject getMailboxList(Call c) throws Answer {
        String me = c.meId();
        return ok("result", gson.toJsonTree(filter(notices, n -> str(n, "to").equals(me))));
    }

    /** Removes the notices the user has fetched. */
    private JsonObject clearNotice(Call c) throws Answer {
        String me = c.meId();
        notices.removeIf(n -> str(n, "to").equals(me));
        return ok();
    }

    // ---- notifications (the catalogue's, with each user's read and delete marks) ----

    private List<JsonObject> notifications(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : list(data.getAsJsonArray("notifications"))) {
            String id = str(n, "id");
            if (!set("notificationDeleted:" + userId).contains(id)) {
                JsonObject copy = n.deepCopy();
                copy.addProperty("isRead", set("notificationRead:" + userId).contains(id));
                out.add(copy);
            }
        }
        return out;
    }

    private JsonObject getNotificationList(Call c) throws Answer {
        return ok("result", page(notifications(c.viewerId()), c.i("page", 1), c.i("count", PAGE_SIZE)));
    }

    private JsonObject getNotificationUnreadCount(Call c) throws Answer {
        JsonObject count = new JsonObject();
        count.addProperty("id", filter(notifications(c.viewerId()), n -> !n.get("isRead").getAsBoolean()).size());
        return ok("result", count);
    }

    private JsonObject setNotificationRead(Call c) throws Answer {
        Collections.addAll(set("notificationRead:" + c.viewerId()), c.s("ids").split(","));
        return ok();
    }

    private JsonObject setAllNotificationRead(Call c) throws Answer {
        String viewer = c.viewerId();
        for (JsonObject n : notifications(viewer)) {
            set("notificationRead:" + viewer).add(str(n, "id"));
        }
        return ok();
    }

    private JsonObject deleteNotification(Call c) throws Answer {
        Collections.addAll(set("notificationDeleted:" + c.viewerId()), c.s("ids").split(","));
        return ok();
    }

    private JsonObject setNotificationOpen(Call c) throws Answer {
        set("notificationOpened:" + c.viewerId()).add(c.s("id"));
        return ok();
    }

    // ---- catalogue and lessons ----

    private List<JsonObject> contents() {
        return list(data.getAsJsonArray("contents"));
    }

    private JsonObject content(String contentId) throws Answer {
        return find(contents(), "contentId", contentId);
    }

    /** The content as the user sees it: favourite and order marks, learning progress. */
    private JsonObject contentOut(JsonObject content, String userId) {
        JsonObject out = content.deepCopy();
        out.remove("navList");
        String id = str(content, "contentId");
        JsonObject ext = out.has("contentExtInfo") ? out.getAsJsonObject("contentExtInfo") : new JsonObject();
        ext.addProperty("isCollected", set("favorite:" + userId).contains(id) ? "1" : "0");
        ext.addProperty("isOrdered", "0");
        out.add("contentExtInfo", ext);
        List<JsonObject> lessons = lessons(content);
        int learned = filter(lessons, l -> "finished".equals(status(userId, str(l, "lessonId")))).size();
        out.addProperty("learnProgress", lessons.isEmpty() ? "0" : String.valueOf((float) learned / lessons.size()));
        return out;
    }

    private JsonArray contentsOut(List<JsonObject> items, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(contentOut(item, userId));
        }
        return out;
    }

    /** The lessons of the content's chapters, in order. */
    private static List<JsonObject> lessons(JsonObject content) {
        List<JsonObject> lessons = new ArrayList<>();
        collect(content.getAsJsonArray("navList"), lessons);
        return lessons;
    }

    private static void collect(JsonArray navList, List<JsonObject> lessons) {
        if (navList == null) {
            return;
        }
        for (JsonObject nav : list(navList)) {
            if (nav.has("lessonInfo")) {
                lessons.add(nav.getAsJsonObject("lessonInfo"));
            }
            collect(nav.getAsJsonArray("navList"), lessons);
        }
    }

    private JsonObject contentOfLesson(String lessonId) throws Answer {
        for (JsonObject content : contents()) {
            if (!filter(lessons(content), l -> str(l, "lessonId").equals(lessonId)).isEmpty()) {
                return content;
            }
        }
        throw new Answer(fail("404", "课时不存在"));
    }

    private JsonObject lesson(String lessonId) throws Answer {
        return find(lessons(contentOfLesson(lessonId)), "lessonId", lessonId);
    }

    /** Whether the content is in the category or one of its sub-categories. */
    private boolean inCategory(JsonObject content, String category) {
        String id = str(content, "categoryId");
        for (JsonObject k : list(data.getAsJsonArray("classes"))) {
            if (str(k, "classId").equals(id) && str(k, "parentId").equals(category)) {
                return true;
            }
        }
        return id.equals(category);
    }

    private JsonObject getLessonCategory(Call c) throws Answer {
        String category = c.s("categoryId");
        String sub = c.opt("subCategoryId");
        List<JsonObject> classes = list(data.getAsJsonArray("classes"));
        JsonObject reply = ok("secondLevelClassList", gson.toJsonTree(filter(classes, k -> str(k, "parentId").equals(category))));
        if (sub != null && !"-1".equals(sub)) {
            reply.add("subClassInfo", find(classes, "classId", sub));
        }
        reply.add("thirdLevelClassList", gson.toJsonTree(filter(classes, k -> sub != null && str(k, "parentId").equals(sub))));
        reply.add("contentList", contentsOut(filter(contents(), k -> inCategory(k, category)
                && matches(k, "subCategoryId", sub)), c.viewerId()));
        return reply;
    }

    private JsonObject pageOfContents(List<JsonObject> items, int page, String userId) {
        JsonObject reply = ok("contentList", contentsOut(list(slice(items, (Math.max(page, 1) - 1) * PAGE_SIZE, PAGE_SIZE)), userId));
        reply.addProperty("pageCount", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.addProperty("totalCount", items.size());
        return reply;
    }

    /** Free ("0") or paid ("1") contents of a category; a missing or "-1" filter takes all. */
    private static boolean matches(JsonObject content, String key, String value) {
        return value == null || "-1".equals(value) || str(content, key).equals(value);
    }

    private JsonObject getCategoryContent(Call c) throws Answer {
        String category = c.s("categoryId");
        return pageOfContents(filter(contents(), k -> inCategory(k, category)
                && matches(k, "subCategoryId", c.opt("subCategoryId")) && matches(k, "thirdCategoryId", c.opt("thirdCategoryId"))
                && matches(k, "chargeFlag", c.opt("price"))), c.i("page", 1), c.viewerId());
    }

    private JsonObject searchLesson(Call c) throws Answer {
        String key = c.s("keyword");
        String userId = c.viewerId();
        JsonObject reply = pageOfContents(filter(contents(), k -> (str(k, "contentName").contains(key) || str(k, "description").contains(key))
                && matches(k, "chargeFlag", c.opt("price"))
                && matches(k.has("webcastInfo") ? k.getAsJsonObject("webcastInfo") : new JsonObject(), "isWebcast", c.opt("live"))), c.i("page", 1), userId);
        JsonArray wrapped = new JsonArray();
        for (JsonElement content : reply.getAsJsonArray("contentList")) {
            JsonObject item = new JsonObject();
            item.add("contentInfo", content);
            wrapped.add(item);
        }
        reply.add("contentList", wrapped);
        return reply;
    }

    /**
     * The discover tab's 精选 page: the catalogue's page with only the lessons of the categories
     * that the user picked at first start (catalogIds, e.g. "102,104"; none: all).
     */
    private JsonObject getSelection(Call c) throws Answer {
        String asked = c.opt("catalogIds");
        JsonObject page = data.getAsJsonObject("api/template/favorite").deepCopy();
        JsonArray templates = new JsonArray();
        for (JsonObject template : list(page.getAsJsonArray("data"))) {
            JsonArray imgs = new JsonArray();
            for (JsonObject img : list(template.getAsJsonArray("imgs"))) {
                JsonObject content = content(str(img, "href").replaceAll(".*contentId=", ""));
                if (asked == null || Arrays.stream(asked.split(",")).anyMatch(id -> inCategory(content, id))) {
                    imgs.add(img);
                }
            }
            template.add("imgs", imgs);
            if (imgs.size() > 0) {
                templates.add(template);
            }
        }
        page.add("data", templates);
        return page;
    }

    private JsonObject getHotKeywords(Call c) {
        return ok("list", data.get("hotKeywords"));
    }

    private JsonObject getSearchAssociativeKeywords(Call c) throws Answer {
        String key = c.s("keyword");
        JsonArray keywords = new JsonArray();
        for (JsonObject content : filter(contents(), k -> str(k, "contentName").contains(key))) {
            JsonObject keyword = new JsonObject();
            keyword.addProperty("keyword", str(content, "contentName"));
            keywords.add(keyword);
        }
        return ok("keywordList", keywords);
    }

    private JsonObject getLessonDetail(Call c) throws Answer {
        return ok("result", contentOut(content(c.s("contentId")), c.viewerId()));
    }

    /** Other contents of the same category. */
    private JsonObject getRecommendLesson(Call c) throws Answer {
        JsonObject content = content(c.s("contentId"));
        return ok("result", contentsOut(filter(contents(), k -> k != content
                && str(k, "categoryId").equals(str(content, "categoryId"))), c.viewerId()));
    }

    private JsonObject getContentNavigation(Call c) throws Answer {
        return ok("result", content(c.s("contentId")).get("navList"));
    }

    private static Answer mustBuy(String code) {
        return new Answer(fail(code, "该课时需要订购后学习"));
    }

    private JsonObject getLessonVideo(Call c) throws Answer {
        c.viewer();
        JsonObject lesson = find(lessons(content(c.s("contentId"))), "lessonId", c.s("lessonId"));
        if ("1".equals(str(lesson, "isCharge"))) {
            throw mustBuy("81001");
        }
        return ok("readUrl", str(lesson, "media"));
    }

    private JsonObject getLessonPlay(Call c) throws Answer {
        c.viewer();
        JsonObject lesson = lesson(c.s("lessonId"));
        if ("1".equals(str(lesson, "isCharge"))) {
            throw mustBuy("5002");
        }
        JsonObject reply = lesson.getAsJsonObject("page").deepCopy();
        reply.add("resultInfo", ok().get("resultInfo"));
        return reply;
    }

    private JsonObject getLessonRole(Call c) throws Answer {
        boolean joined = set("lesson:" + c.viewerId()).contains(c.s("contentId"));
        return ok("role", joined ? "student" : "");
    }

    private JsonObject joinMyLesson(Call c) throws Answer {
        content(c.s("contentId"));
        set("lesson:" + c.meId()).add(c.s("contentId"));
        return ok("role", "student");
    }

    private JsonObject quitMyLesson(Call c) throws Answer {
        set("lesson:" + c.meId()).remove(c.s("contentId"));
        return ok();
    }

    private JsonObject deleteMyLesson(Call c) throws Answer {
        return quitMyLesson(c);
    }

    private List<JsonObject> myLessons(String userId, String status) throws Answer {
        List<JsonObject> mine = new ArrayList<>();
        for (String id : set("lesson:" + userId)) {
            JsonObject content = contentOut(content(id), userId);
            boolean finished = "1.0".equals(str(content, "learnProgress"));
            if (status == null || status.equals(finished ? "finished" : "learning")) {
                mine.add(content);
            }
        }
        Collections.reverse(mine);
        return mine;
    }

    private JsonObject getMyLessonLms(Call c) throws Answer {
        // the app counts these pages from 0
        return ok("result", slice(myLessons(c.meId(), c.opt("status")), c.i("page", 0) * PAGE_SIZE, PAGE_SIZE));
    }

    private JsonObject getMyLesson(Call c) throws Answer {
        return ok("result", slice(myLessons(c.meId(), null), (c.i("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE));
    }

    private JsonObject getMyCollection(Call c) throws Answer {
        String me = c.meId();
        List<JsonObject> favorites = new ArrayList<>();
        for (String id : set("favorite:" + me)) {
            favorites.add(content(id));
        }
        Collections.reverse(favorites);
        return ok("result", contentsOut(list(slice(favorites, (c.i("page", 1) - 1) * PAGE_SIZE, PAGE_SIZE)), me));
    }

    private JsonObject addFavorite(Call c) throws Answer {
        content(c.s("contentId"));
        set("favorite:" + c.meId()).add(c.s("contentId"));
        return ok();
    }

    private JsonObject deleteFavorite(Call c) throws Answer {
        String me = c.meId();
        for (String id : c.s("contentIds").split(",")) {
            set("favorite:" + me).remove(id);
        }
        return ok();
    }

    private String status(String userId, String lessonId) {
        JsonObject status = learnStatus.get(userId + ":" + lessonId);
        return status == null ? "" : str(status, "status");
    }

    private JsonObject getLessonProgress(Call c) throws Answer {
        JsonObject content = content(c.s("contentId"));
        String me = c.meId();
        JsonObject reply = ok("LessonNum", String.valueOf(lessons(content).size()));
        reply.addProperty("learnedLessonNum", String.valueOf(filter(lessons(content), l -> "finished".equals(status(me, str(l, "lessonId")))).size()));
        return reply;
    }

    private JsonObject getContentLearningStatus(Call c) throws Answer {
        String me = c.meId();
        JsonArray statuses = new JsonArray();
        for (JsonObject lesson : lessons(content(c.s("contentId")))) {
            JsonObject status = learnStatus.get(me + ":" + str(lesson, "lessonId"));
            if (status != null) {
                statuses.add(status);
            }
        }
        return ok("data", statuses);
    }

    private JsonObject setStatus(Call c, String value) throws Answer {
        String lessonId = c.s("lessonId");
        lesson(lessonId);
        JsonObject status = new JsonObject();
        status.addProperty("lessonId", lessonId);
        status.addProperty("status", value);
        status.addProperty("updateTime", now());
        learnStatus.put(c.meId() + ":" + lessonId, status);
        return ok("success", true);
    }

    private JsonObject setLessonStatusLearning(Call c) throws Answer {
        return setStatus(c, "learning");
    }

    private JsonObject setLessonStatusLearned(Call c) throws Answer {
        return setStatus(c, "finished");
    }

    private JsonObject setLessonStatusUnlearned(Call c) throws Answer {
        return setStatus(c, "learning");
    }

    private JsonObject studyTime(Call c, String kind) throws Answer {
        JsonObject record = new JsonObject();
        record.addProperty("kind", kind);
        record.addProperty("lessonId", c.s("lessonId"));
        record.addProperty("ms", c.l("time"));
        record.addProperty("user", c.viewerId());
        records.add(record);
        return ok();
    }

    private JsonObject postLessonStudyTime(Call c) throws Answer {
        return studyTime(c, "lesson");
    }

    private JsonObject postVideoStudyTime(Call c) throws Answer {
        return studyTime(c, "video");
    }

    // ---- lesson reviews ----

    private List<JsonObject> reviews(String contentId) {
        List<JsonObject> out = filter(courseComments, k -> str(k, "contentId").equals(contentId));
        Collections.sort(out, newestFirst());
        return out;
    }

    private JsonObject getLessonScore(Call c) throws Answer {
        List<JsonObject> reviews = reviews(c.s("contentId"));
        double sum = 0;
        for (JsonObject r : reviews) {
            sum += r.get("score1").getAsDouble();
        }
        JsonObject score = new JsonObject();
        score.addProperty("averageScore", reviews.isEmpty() ? 0 : sum / reviews.size());
        JsonArray result = new JsonArray();
        result.add(score);
        return ok("result", result);
    }

    private JsonObject getLessonCommentList(Call c) throws Answer {
        return ok("result", pageAfter(reviews(c.s("contentId")), c));
    }

    private JsonObject myReview(Call c) throws Answer {
        String me = c.meId();
        List<JsonObject> mine = filter(reviews(c.s("contentId")), k -> str(k.getAsJsonObject("owner"), "userId").equals(me));
        return mine.isEmpty() ? ok() : ok("result", mine.get(0));
    }

    private JsonObject getMyLessonComment(Call c) throws Answer {
        return myReview(c);
    }

    private JsonObject commentLesson(Call c) throws Answer {
        if (myReview(c).has("result")) {
            throw new Answer(fail("23001", "已评价过该课程"));
        }
        JsonObject review = new JsonObject();
        review.addProperty("id", id());
        review.addProperty("contentId", content(c.s("contentId")).get("contentId").getAsString());
        review.addProperty("content", c.s("content"));
        review.addProperty("score1", Float.parseFloat(c.s("score")));
        review.addProperty("publishTime", System.currentTimeMillis());
        review.add("owner", c.me());
        courseComments.add(review);
        return ok();
    }

    private JsonObject ownReview(Call c) throws Answer {
        JsonObject review = find(courseComments, "id", c.s("commentId"));
        if (!str(review.getAsJsonObject("owner"), "userId").equals(c.meId())) {
            throw new Answer(fail("403", "不能修改他人的评价"));
        }
        return review;
    }

    private JsonObject editLessonComment(Call c) throws Answer {
        JsonObject review = ownReview(c);
        review.addProperty("content", c.s("content"));
        review.addProperty("score1", Float.parseFloat(c.s("score")));
        return ok();
    }

    private JsonObject deleteLessonComment(Call c) throws Answer {
        courseComments.remove(ownReview(c));
        return ok();
    }

    private JsonObject getLessonAnnouncements(Call c) throws Answer {
        JsonArray all = content(c.s("courseId")).getAsJsonArray("announcements");
        return ok("data", slice(list(all == null ? new JsonArray() : all), c.i("start", 0), PAGE_SIZE));
    }

    private JsonObject getContentAttachment(Call c) throws Answer {
        JsonArray all = content(c.s("courseId")).getAsJsonArray("attachments");
        return ok("data", slice(list(all == null ? new JsonArray() : all), c.i("start", 0), PAGE_SIZE));
    }

    // ---- notes ----

    private JsonObject noteOut(JsonObject note, String viewerId) {
        JsonObject out = note.deepCopy();
        Set<String> likes = set("noteLike:" + str(note, "id"));
        out.addProperty("likeNum", String.valueOf(likes.size()));
        out.addProperty("like", String.valueOf(likes.contains(viewerId)));
        return out;
    }

    /** Notes of a course (and lesson), everyone's public ones or only the user's, newest or most liked first. */
    private JsonObject queryLessonNotes(Call c) throws Answer {
        String viewer = c.viewerId();
        String courseId = c.s("courseId");
        String lessonId = c.opt("lessonId");
        // onlyMe: "1" the user's own, "0" the others' public ones, "2" (or none) both
        String onlyMe = "true".equals(c.opt("onlyMe")) ? "1" : c.opt("onlyMe") == null ? "2" : c.opt("onlyMe");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notes) {
            boolean mine = str(n.getAsJsonObject("owner"), "userId").equals(viewer);
            if (str(n, "courseId").equals(courseId) && (lessonId == null || str(n, "lessonId").equals(lessonId))
                    && ("1".equals(onlyMe) ? mine : "0".equals(onlyMe) ? !mine && "1".equals(str(n, "status"))
                    : mine || "1".equals(str(n, "status")))) {
                out.add(noteOut(n, viewer));
            }
        }
        Collections.sort(out, "likeNum".equals(c.opt("sort"))
                ? (a, b) -> Integer.parseInt(str(b, "likeNum")) - Integer.parseInt(str(a, "likeNum"))
                : (a, b) -> Long.compare(Long.parseLong(str(b, "createdTime")), Long.parseLong(str(a, "createdTime"))));
        JsonObject reply = ok("total", String.valueOf(out.size()));
        reply.add("data", slice(out, c.i("start", 0), c.i("limit", PAGE_SIZE)));
        return reply;
    }

    private JsonObject postNoteImage(Call c) throws Answer {
        c.me();
        JsonArray images = new JsonArray();
        for (byte[] file : c.allFiles) {
            JsonObject image = new JsonObject();
            image.addProperty("url", store("note" + id() + ".png", file));
            images.add(image);
        }
        JsonObject reply = ok("total", String.valueOf(images.size()));
        reply.add("data", images);
        return reply;
    }

    private JsonObject postNote(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject lesson = lesson(c.s("lessonId"));
        JsonObject note = new JsonObject();
        note.addProperty("id", String.valueOf(id()));
        note.addProperty("courseId", c.s("courseId"));
        note.addProperty("lessonId", c.s("lessonId"));
        note.addProperty("lessonTitle", str(lesson, "lessonName"));
        note.addProperty("content", c.s("content"));
        note.addProperty("status", c.s("status"));
        note.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject owner = new JsonObject();
        owner.addProperty("userId", str(me, "userId"));
        owner.addProperty("name", str(me, "nickname"));
        owner.addProperty("avatar", str(me, "headPicUrl"));
        note.add("owner", owner);
        // newest first: of the notes of one second, the last posted comes first in the list
        notes.add(0, note);
        return ok("data", noteOut(note, str(me, "userId")));
    }

    private JsonObject ownNote(Call c) throws Answer {
        JsonObject note = find(notes, "id", c.s("noteId"));
        if (!str(note.getAsJsonObject("owner"), "userId").equals(c.meId())) {
            throw new Answer(fail("403", "不能修改他人的笔记"));
        }
        return note;
    }

    private JsonObject updateNote(Call c) throws Answer {
        JsonObject note = ownNote(c);
        if (c.opt("content") != null) {
            note.addProperty("content", c.opt("content"));
        }
        note.addProperty("status", c.s("status"));
        return ok("data", noteOut(note, c.meId()));
    }

    private JsonObject deleteNote(Call c) throws Answer {
        notes.remove(ownNote(c));
        return ok();
    }

    private JsonObject likeNote(Call c) throws Answer {
        find(notes, "id", c.s("noteId"));
        set("noteLike:" + c.s("noteId")).add(c.meId());
        return ok();
    }

    private JsonObject unlikeNote(Call c) throws Answer {
        set("noteLike:" + c.s("noteId")).remove(c.meId());
        return ok();
    }

    // ---- purchase and pay: nothing is ever paid ----

    /** A new, unpaid order of the user for the content. */
    private JsonObject order(JsonObject me, JsonObject content) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", String.valueOf(id()));
        order.addProperty("user", str(me, "userId"));
        order.addProperty("contentId", str(content, "contentId"));
        order.addProperty("contentName", str(content, "contentName"));
        order.addProperty("orderFee", str(content.getAsJsonObject("contentExtInfo"), "realFee"));
        order.addProperty("payMsisdn", str(me, "payMsisdn"));
        order.addProperty("time", now());
        orders.add(order);
        return order;
    }

    private JsonObject submitOrder(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject content = content(c.s("contentId"));
        if (str(me, "payMsisdn").isEmpty()) {
            throw new Answer(fail("21016", "请先绑定支付手机号"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("subscribeTokenId", UUID.randomUUID().toString());
        result.add("orderInfo", order(me, content));
        return ok("result", result);
    }

    private JsonObject purchase(Call c) throws Answer {
        JsonObject order = find(orders, "orderNo", c.s("orderNo"));
        checkCode("pay", c.s("payMsisdn"), c.opt("verifyCode"));
        throw new Answer(fail("31001", "支付未完成：" + str(order, "contentName") + " 未支付"));
    }

    private JsonObject getPayVerifyCode(Call c) throws Answer {
        c.me();
        return sendCode("pay", c.s("msisdn"));
    }

    /** An order for the pay way's SDK to pay; the pay services answer unpaid. */
    private JsonObject getTradeInfo(Call c) throws Answer {
        JsonObject me = c.me();
        JsonObject order = order(me, content(c.s("contentId")));
        String no = str(order, "orderNo");
        JsonObject trade = new JsonObject();
        trade.addProperty("userId", str(me, "userId"));
        trade.addProperty("time", str(order, "time"));
        trade.addProperty("paymentWay", c.s("payWay"));
        trade.addProperty("tradeNo", no);
        trade.addProperty("orderInfo", "ALIPAY".equals(c.s("payWay"))
                ? "out_trade_no=" + no + "&subject=" + str(order, "contentName") + "&total_fee=" + str(order, "orderFee")
                : payOrders != null ? payOrders.order(str(me, "msisdn"), no, str(order, "contentName"), str(order, "orderFee"))
                : "<request><transactionId>" + no + "</transactionId><producatInfo>" + str(order, "contentName")
                + "</producatInfo><count>1</count><totalPrice>" + str(order, "orderFee") + "</totalPrice></request>");
        return ok("tradeInfo", trade);
    }

    /** The study time posted for a lesson ("lesson" or "video" time), in milliseconds, summed. */
    public synchronized long studyTime(String kind, String lessonId) {
        long ms = 0;
        for (JsonObject r : filter(records, r -> kind.equals(str(r, "kind")) && lessonId.equals(str(r, "lessonId")))) {
            ms += r.get("ms").getAsLong();
        }
        return ms;
    }

    /**
     * Only a test's own call sets paid, as the pay services here answer unpaid: the account of the
     * number has bought the content and subscribes monthly to the content's category.
     */
    public void setPaid(String msisdn, String contentId) throws Exception {
        JsonObject me = users.get(accounts.get(msisdn));
        JsonObject content = content(contentId);
        order(me, content).addProperty("paid", true);
        String categoryId = str(content, "categoryId");
        JsonObject month = new JsonObject();
        month.addProperty("kind", "monthly");
        month.addProperty("user", str(me, "userId"));
        month.addProperty("catlogId", categoryId);
        month.addProperty("monthName", str(find(list(data.getAsJsonArray("classes")), "classId", categoryId), "className") + "包月");
        month.addProperty("infofee", String.valueOf(Integer.parseInt(str(content.getAsJsonObject("contentExtInfo"), "realFee")) * 100));
        month.addProperty("status", "1");
        month.addProperty("subscribedate", today());
        records.add(month);
    }

    /** The paid orders: only those a test set paid. */
    private JsonObject getMyConsumption(Call c) throws Answer {
        String me = c.meId();
        return ok("orderInfoList", gson.toJsonTree(filter(orders, o -> str(o, "user").equals(me) && o.has("paid"))));
    }

    private List<JsonObject> monthly(String userId) {
        return filter(records, r -> "monthly".equals(str(r, "kind")) && str(r, "user").equals(userId));
    }

    /** The monthly subscriptions: only those a test set paid. */
    private JsonObject getMonthlyPayment(Call c) throws Answer {
        return ok("monthSubscribeList", gson.toJsonTree(monthly(c.meId())));
    }

    private JsonObject unMonthSubscribe(Call c) throws Answer {
        for (JsonObject month : monthly(c.meId())) {
            if (str(month, "catlogId").equals(c.s("catalogId")) && "1".equals(str(month, "status"))) {
                month.addProperty("status", "9");
                month.addProperty("unsubscribedate", today());
                return ok();
            }
        }
        throw new Answer(fail("31003", "未订购" + c.s("catalogId")));
    }

    private JsonObject getBindPayVerifyCode(Call c) throws Answer {
        c.me();
        return sendCode("bindpay", c.s("msisdn"));
    }

    private JsonObject bindPayPhone(Call c) throws Answer {
        JsonObject me = c.me();
        checkCode("bindpay", c.s("msisdn"), c.opt("verifyCode"));
        me.addProperty("payMsisdn", c.s("msisdn"));
        return ok();
    }

    private JsonObject unbindPayPhone(Call c) throws Answer {
        c.me().remove("payMsisdn");
        return ok();
    }

    // ---- daily sign-in and prizes ----

    private JsonArray activities(String userId) {
        Set<String> days = set("signin:" + userId);
        JsonArray out = new JsonArray();
        for (JsonObject a : list(data.getAsJsonArray("activities"))) {
            JsonObject copy = a.deepCopy();
            copy.addProperty("signInDays", Math.min(days.size(), a.get("days").getAsInt()));
            for (JsonObject prize : prizes(userId)) {
                if (str(prize, "activityId").equals(str(a, "activityId"))) {
                    copy.addProperty("status", str(prize, "status"));
                    copy.addProperty("exchangeCode", str(prize, "exchangeCode"));
                }
            }
            out.add(copy);
        }
        return out;
    }

    private List<JsonObject> prizes(String userId) {
        return filter(records, r -> "prize".equals(str(r, "kind")) && str(r, "user").equals(userId));
    }

    private JsonObject getSignInStatus(Call c) throws Answer {
        return ok("isSignIn", set("signin:" + c.meId()).contains(today()) ? "1" : "0");
    }

    /** Signs in today; an activity whose days are reached gives its prize, to exchange later. */
    private JsonObject userSignIn(Call c) throws Answer {
        String me = c.meId();
        if (!set("signin:" + me).add(today())) {
            throw new Answer(fail("24001", "今日已签到"));
        }
        for (JsonObject a : list(data.getAsJsonArray("activities"))) {
            if (set("signin:" + me).size() == a.get("days").getAsInt()) {
                JsonObject prize = new JsonObject();
                prize.addProperty("kind", "prize");
                prize.addProperty("user", me);
                prize.addProperty("activityId", str(a, "activityId"));
                prize.addProperty("prizeName", str(a, "prizName"));
                prize.addProperty("exchangeCode", Long.toString(id() * 7919 + random.nextInt(7919), 36).toUpperCase());
                prize.addProperty("status", "0");
                prize.addProperty("createTime", now());
                records.add(prize);
            }
        }
        return ok("userActivityList", activities(me));
    }

    private JsonObject getUserActivity(Call c) throws Answer {
        return ok("userActivityList", activities(c.meId()));
    }

    private JsonObject getMonthSignInDays(Call c) throws Answer {
        String month = today().substring(0, 8);
        return ok("dayList", gson.toJsonTree(filter(new ArrayList<>(set("signin:" + c.meId())), d -> d.startsWith(month))));
    }

    private JsonObject getUserPrize(Call c) throws Answer {
        List<JsonObject> prizes = prizes(c.meId());
        JsonObject reply = ok("userPrizeList", slice(prizes, (c.i("start", 1) - 1) * PAGE_SIZE, PAGE_SIZE));
        reply.addProperty("pageCount", (prizes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return reply;
    }

    private JsonObject getExchangePrizeVerifyCode(Call c) throws Answer {
        c.me();
        return sendCode("prize", c.s("msisdn"));
    }

    private JsonObject exchangePrizes(Call c) throws Answer {
        JsonObject prize = find(prizes(c.meId()), "exchangeCode", c.s("exchangeCode"));
        checkCode("prize", c.s("msisdn"), c.opt("verifyCode"));
        if ("1".equals(str(prize, "status"))) {
            throw new Answer(fail("24002", "奖品已领取"));
        }
        prize.addProperty("status", "1");
        prize.addProperty("msisdn", c.s("msisdn"));
        return ok();
    }
}
