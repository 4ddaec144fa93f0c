/*
 * Answers every request through serve. The query or body is split by form, and an "xml" parameter
 * inside it is read as flat elements. The path then picks one handler, and paths it does not know
 * get a 404. Most handlers first compare the md5 sign computed with signKey; a top-up order and
 * the record pages use the salt instead. Many handlers find the wallet by decrypting the hex AES
 * passid, and they answer in signed XML whose code is 200 unless a handler sets one. A failed sign
 * check, an unknown wallet or an unknown order throws Refusal, and its signed reply still goes out
 * with HTTP status 200; other runtime errors give a 500. Orders are kept in a map under ids
 * counted up from PO1000. Changes to passwords, no-password limits and SMS codes alter only the
 * JSON held in memory and are never written back to wallet.json. A caller in the same process uses
 * getBase, merchantOrder and lastSmsCode to act as the merchant and the phone's owner.
 */
package standin;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment SDK's billing server (the paths under Constants.MIGU_PAY_URL); the real
 * one is not here. A JDK HttpServer on 127.0.0.1 that keeps the wallets of stubs/pay/wallet.json
 * in memory: orders, the cashier's pay types, balances, spend, top-up and gift records, pay
 * passwords with their SMS reset codes and the no-password limit. It answers the SDK's signed
 * requests (form posts "xml=&lt;request&gt;..." or "k=v&amp;...&amp;sign=") in signed XML, and
 * the record pages and the cashier in JSON. It is a billing service: no payment is ever made.
 * Coin payments answer "not paid", the third parties' order queries answer "未支付", and the
 * carrier web wallet's page says the order stays unpaid. SMS codes are printed to the log.
 * Run alone: java -cp target/classes:gson.jar standin.PayServer [port] (0 or none: any port).
 */
public final class PayServer {
    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final JsonObject data;
    private final String aesKey;
    private final String signKey;
    private final String salt;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String base;
    private long nextOrder = 1000;

    public PayServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject keys = data.getAsJsonObject("keys");
        aesKey = keys.get("aes").getAsString();
        signKey = keys.get("sign").getAsString();
        salt = keys.get("salt").getAsString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.start();
    }

    /** The URL the SDK is given (urlHost); its paths follow it. */
    public String getBase() {
        return base;
    }

    /** The last SMS code sent to this phone (what its owner reads on the phone). */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * What the billing center gives a merchant (the learning server) for its buyer: the signed
     * order that the app hands to the SDK. The buyer's wallet is the one of this number, if any.
     */
    public String merchantOrder(String msisdn, String transactionId, String product, String price) {
        Map<String, String> order = new TreeMap<>();
        order.put("companyID", "06");
        order.put("transactionId", transactionId);
        order.put("producatInfo", product);
        order.put("count", "1");
        order.put("totalPrice", price);
        order.put("priceInfo", price);
        order.put("bizEXT", "001" + transactionId);
        order.put("digestAlg", "MD5");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "phoneNo").equals(msisdn)) {
                order.put("token", str(e.getAsJsonObject(), "token"));
            }
        }
        StringBuilder xml = new StringBuilder("<request>");
        for (Map.Entry<String, String> e : order.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        return xml.append("<sign>").append(sign(order, signKey)).append("</sign></request>").toString();
    }

    public static void main(String[] args) throws IOException {
        PayServer server = new PayServer(new File("stubs/pay/wallet.json"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBase());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
                : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = form(raw);
        Map<String, String> req = form.containsKey("xml") ? xml(form.get("xml")) : form;
        String type = "text/xml";
        String body;
        try {
            switch (path) {
                case "/pay/ask-for.html": body = askFor(req); break;
                case "/query/queryCashier.do":
                    type = "application/json";
                    body = data.getAsJsonObject("cashier").get("recharge".equals(req.get("type")) ? "recharge" : "pay").toString();
                    break;
                case "/user/verifyNewPasswd.do": body = verifyPassword(req); break;
                case "/pay/confirm/migu.html": body = payWithCoins(req); break;
                case "/pay/confirm/other.html":
                case "/recharge/confirm.html": body = thirdParty(req); break;
                case "/pay/wxsafe/query_result.xml": body = queryResult(req); break;
                case "/cmpay/cashier.html": type = "text/html"; body = webWallet(req); break;
                case "/user/checkToken.do": body = checkToken(req); break;
                case "/query/queryBalanceAvailableNew.do": body = balance(req); break;
                case "/query/queryNewPayInfo.do": body = payInfo(req); break;
                case "/query/queryFreeLimit.do": body = freeLimit(req); break;
                case "/query/setFreeLimit.do": body = setFreeLimit(req); break;
                case "/usercenter/userSetPwdNew.do": body = setPassword(req); break;
                case "/user/sendNewSMS.do": body = sendSms(req); break;
                case "/user/validateNewSMS.do": body = validateSms(req); break;
                case "/query/queryRecord.do":
                case "/query/queryPresentRecordDevelop.do": type = "application/json"; body = records(path, req); break;
                default: send(ex, 404, "text/plain", "no such path"); return;
            }
        } catch (Refusal refusal) {
            body = refusal.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
            return;
        }
        send(ex, 200, type + "; charset=utf-8", body);
    }

    // ---- orders and payments: nothing is ever paid ----

    private String askFor(Map<String, String> req) throws Refusal {
        if ("1".equals(req.get("type")) && req.containsKey("passid")) {
            // a top-up order of the wallet screens, signed with the salt
            check(req, salt);
            JsonObject account = account(req.get("passid"), req);
            JsonObject order = order("recharge", account, "0", "咪咕币充值");
            return reply(req, salt, "orderId", str(order, "orderId"));
        }
        check(req, signKey);
        JsonObject account = null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "token").equals(req.get("token"))) {
                account = e.getAsJsonObject();
            }
        }
        long price = Long.parseLong(req.get("totalPrice"));
        JsonObject order = order("pay", account, req.get("totalPrice"), req.get("producatInfo"));
        Map<String, String> out = new HashMap<>();
        out.put("orderId", str(order, "orderId"));
        if (account != null) {
            out.put("passid", encrypt(str(account, "passid")));
            for (String name : new String[] {"phoneNo", "email", "nickname"}) {
                if (account.has(name)) {
                    out.put(name, str(account, name));
                }
            }
            boolean noPassword = account.get("noPassword").getAsBoolean()
                    && (account.get("limit").getAsLong() == -1 || price <= account.get("limit").getAsLong());
            out.put("isPasswdExsit", String.valueOf(!str(account, "password").isEmpty()));
            out.put("isPasswdRequired", String.valueOf(!noPassword));
            out.put("toUseCount", String.valueOf(price));
            out.put("canUseCount", String.valueOf(total(account)));
            out.put("totalCount", String.valueOf(total(account)));
        }
        return reply(req, signKey, out);
    }

    private JsonObject order(String kind, JsonObject account, String price, String product) {
        JsonObject order = new JsonObject();
        synchronized (this) {
            order.addProperty("orderId", "PO" + nextOrder++);
        }
        order.addProperty("kind", kind);
        order.addProperty("passid", account == null ? "" : str(account, "passid"));
        order.addProperty("totalPrice", price);
        order.addProperty("producatInfo", product);
        orders.put(str(order, "orderId"), order);
        return order;
    }

    private JsonObject order(Map<String, String> req, String key) throws Refusal {
        JsonObject order = orders.get(req.get(key));
        if (order == null) {
            throw new Refusal(reply(req, signKey, "code", "9106", "message", "订单不存在"));
        }
        return order;
    }

    private String payWithCoins(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject order = order(req, "orderId");
        JsonObject account = account(req.get("passid"), req);
        String stored = str(account, "password");
        if (!stored.isEmpty() && !md5(req.get("passwd") + salt).equals(stored)) {
            return reply(req, signKey, "code", "9102", "message", "支付密码错误");
        }
        return reply(req, signKey, "status", "1", "message", "订单未支付：" + str(order, "producatInfo"));
    }

    /** The start of a third-party payment: what the SDK hands to that party (sdkAddr). */
    private String thirdParty(Map<String, String> req) throws Refusal {
        check(req, signKey);
        String orderId = str(order(req, "orderId"), "orderId");
        String action = req.get("action");
        String sdkAddr;
        if ("alipay".equals(action)) {
            sdkAddr = "out_trade_no=\"" + orderId + "\"&subject=\"" + orderId + "\"";
        } else if ("cmpay".equals(action)) {
            sdkAddr = base + "/cmpay/cashier.html?orderId=" + orderId;
        } else if ("wechatpay".equals(action)) {
            sdkAddr = "weixin://wap/pay?prepayid=" + orderId;
        } else {
            return reply(req, signKey, "code", "9105", "message", "不支持的支付方式");
        }
        return reply(req, signKey, "sdkAddr", sdkAddr);
    }

    private String queryResult(Map<String, String> req) throws Refusal {
        check(req, signKey);
        order(req, "orderid");
        return reply(req, signKey, "code", "500", "message", "未支付");
    }

    private String webWallet(Map<String, String> req) {
        JsonObject order = orders.get(req.get("orderId"));
        String text = order == null ? "订单不存在" : "订单 " + str(order, "orderId") + "：和包账户余额不足，订单未支付";
        return "<html><head><meta charset=\"utf-8\"><title>和包支付</title></head><body><p>" + text
                + "</p></body></html>";
    }

    // ---- the wallet ----

    private String checkToken(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject account = account(req.get("IDValue"), req);
        if (!str(account, "token").equals(req.get("token"))) {
            return reply(req, signKey, "code", "9107", "message", "登录已失效");
        }
        return reply(req, signKey);
    }

    private String balance(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject account = account(req.get("IDValue"), req);
        return reply(req, signKey, "miguTotalCount", String.valueOf(total(account)),
                "miguMoneyCount", str(account, "coins"), "expireTotal", str(account, "expiring"));
    }

    private String payInfo(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject account = account(req.get("IDValue"), req);
        return reply(req, signKey, "type", account.get("noPassword").getAsBoolean() ? "2" : "1",
                "PasswdIsExist", str(account, "password").isEmpty() ? "0" : "1");
    }

    private String freeLimit(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject account = account(req.get("IDValue"), req);
        long limit = account.get("limit").getAsLong();
        return reply(req, signKey, "type", account.get("noPassword").getAsBoolean() ? "1" : "2",
                "isInfinite", String.valueOf(limit == -1), "limitAmount", limit == -1 ? "" : String.valueOf(limit));
    }

    private String setFreeLimit(Map<String, String> req) throws Refusal {
        check(req, signKey);
        JsonObject account = account(req.get("IDValue"), req);
        account.addProperty("noPassword", "1".equals(req.get("type")));
        if ("1".equals(req.get("type"))) {
            account.addProperty("limit", "true".equals(req.get("isInfinite")) ? -1 : Long.parseLong(req.get("limitAmount")));
        }
        return reply(req, signKey, "type", req.get("type"));
    }

    private String setPassword(Map<String, String> req) throws Refusal {
        check(req, signKey);
        account(req.get("IDValue"), req).addProperty("password", req.get("password"));
        return reply(req, signKey);
    }

    private String verifyPassword(Map<String, String> req) throws Refusal {
        check(req, signKey);
        String stored = str(account(req.get("passid"), req), "password");
        if (stored.isEmpty()) {
            return reply(req, signKey, "code", "9103", "message", "未设置支付密码");
        }
        if (!stored.equals(req.get("password"))) {
            return reply(req, signKey, "code", "9102", "message", "支付密码错误");
        }
        return reply(req, signKey);
    }

    private String sendSms(Map<String, String> req) throws Refusal {
        check(req, signKey);
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(req.get("phoneNo"), code);
        System.out.println("PayServer SMS to " + req.get("phoneNo") + ": " + code);
        return reply(req, signKey);
    }

    private String validateSms(Map<String, String> req) throws Refusal {
        check(req, signKey);
        if (!req.get("verifyCode").equals(smsCodes.get(req.get("phoneNo")))) {
            return reply(req, signKey, "code", "9108", "message", "验证码错误");
        }
        smsCodes.remove(req.get("phoneNo"));
        return reply(req, signKey);
    }

    /** A page of spend ("type" 2) or top-up (1) records, or of gift records, newest first. */
    private String records(String path, Map<String, String> req) {
        JsonObject out = new JsonObject();
        try {
            check(req, salt);
        } catch (Refusal refusal) {
            out.addProperty("code", "9104");
            out.addProperty("message", "验签失败");
            return out.toString();
        }
        JsonObject account = null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "passid").equals(req.get("passid"))) {
                account = e.getAsJsonObject();
            }
        }
        boolean gifts = path.endsWith("Develop.do");
        String list = gifts ? "gifts" : "1".equals(req.get("type")) ? "recharge" : "spend";
        JsonArray all = account == null ? new JsonArray() : account.getAsJsonArray(list);
        int page = Integer.parseInt(req.get("page_no"));
        int size = Integer.parseInt(req.get("page_size"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        out.addProperty("code", "200");
        out.addProperty("message", "成功");
        out.addProperty("passid", req.get("passid"));
        out.addProperty("page_no", String.valueOf(page));
        out.addProperty("page_size", String.valueOf(size));
        out.addProperty("has_next_page", page * size < all.size() ? "T" : "F");
        out.add(gifts ? "PresentDetail" : "AccountDetail", items);
        return out.toString();
    }

    private JsonObject account(String encrypted, Map<String, String> req) throws Refusal {
        String passid;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = new byte[encrypted.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
            }
            passid = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            passid = null;
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "passid").equals(passid)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(reply(req, signKey, "code", "9101", "message", "用户不存在"));
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long total(JsonObject account) {
        return account.get("coins").getAsLong() + account.get("bonus").getAsLong();
    }

    // ---- the SDK's signing: md5 of the sorted "k=v&..." (empty values, sign and digestAlg left out) and the key ----

    private static String sign(Map<String, String> values, String key) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty() && !"sign".equalsIgnoreCase(e.getKey())
                    && !"digestAlg".equalsIgnoreCase(e.getKey())) {
                names.add(e.getKey());
            }
        }
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(values.get(name));
        }
        return md5(content + key);
    }

    private void check(Map<String, String> req, String key) throws Refusal {
        if (req.get("sign") == null || !req.get("sign").equals(sign(req, key))) {
            throw new Refusal(reply(req, key, "code", "9104", "message", "验签失败"));
        }
    }

    private String reply(Map<String, String> req, String key, String... pairs) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put(pairs[i], pairs[i + 1]);
        }
        return reply(req, key, out);
    }

    /** A signed reply: code 200 unless given, the request's nonce echoed. */
    private String reply(Map<String, String> req, String key, Map<String, String> values) {
        Map<String, String> out = new TreeMap<>(values);
        out.putIfAbsent("code", "200");
        out.putIfAbsent("message", "成功");
        if (req.get("nonce") != null) {
            out.put("nonce", req.get("nonce"));
        }
        out.put("digestAlg", "MD5");
        out.put("sign", sign(out, key));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        for (Map.Entry<String, String> e : out.entrySet()) {
            String text = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(e.getKey()).append('>').append(text).append("</").append(e.getKey()).append('>');
        }
        return xml.append("</response>").toString();
    }

    /** The SDK posts its values unencoded: a parameter starts after an "&" that a "name=" follows. */
    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        if (body != null) {
            for (String pair : body.split("&(?=[A-Za-z_]+=)")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return out;
    }

    private static Map<String, String> xml(String xml) {
        Map<String, String> out = new HashMap<>();
        Matcher m = ELEMENT.matcher(xml);
        while (m.find()) {
            out.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A request that is refused, with the signed reply that says why. */
    private static final class Refusal extends Exception {
        final String reply;

        Refusal(String reply) {
            this.reply = reply;
        }
    }
}
