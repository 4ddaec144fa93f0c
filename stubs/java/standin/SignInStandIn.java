package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account SDK's sign-in server on 127.0.0.1 (AppConfig's addresses hang off
 * getAddress()). Seeded from a data file of app registrations and accounts, it keeps accounts,
 * passwords, SMS codes, sessions (BTID and session key) and profiles, and answers the SDK's
 * requests the way their parsers read them: the request is the signed header "TYPE k="v",...",
 * the answer is the response headers resultCode, WWW-Authenticate, mac and Query-Result.
 * SMS codes are not sent anywhere: each is printed to the log ("[sign-in] SMS code ...") and
 * lastSmsCode returns it. Session keys follow the native key store stand-in (stubs/native/khmigu.c).
 */
public class SignInStandIn {
    private static final String REALM = ":auth.example:";
    private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final JSONObject data;
    private final PrivateKey privateKey;
    private final PublicKey publicKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final StringBuilder trackLog = new StringBuilder();

    public SignInStandIn(File dataFile, File privateKeyPem) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        String pem = new String(Files.readAllBytes(privateKeyPem.toPath()), "US-ASCII")
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
        publicKey = rsa.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code made for the number, as the tester reads it from the log. */
    public synchronized String lastSmsCode(String msisdn) {
        return lastCodes.get(msisdn);
    }

    /**
     * The number of the account that a one-time sign-in token is for, or null when the token is not
     * BTID.sourceid.sqn.SHA-256(ks ":" sourceid ":" sqn) of an open session; the learning server
     * checks each token that it is given here.
     */
    public synchronized String msisdnOfToken(String token) {
        String[] part = token == null ? new String[0] : token.trim().split("\\.");
        String[] session = part.length == 4 ? sessions.get(part[0]) : null;
        try {
            if (session == null || !sha256(session[0] + ":" + part[1] + ":" + part[2]).equals(part[3])) {
                return null;
            }
            return account(session[1]).getString("msisdn");
        } catch (Exception e) {
            return null;
        }
    }

    private static void log(String text) {
        System.out.println("[sign-in] " + text);
    }

    private synchronized void handle(HttpExchange exchange) {
        Map<String, String> answer = new HashMap<String, String>();
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            if (path.startsWith("/avatar/")) {
                byte[] image = avatars.get(path.substring("/avatar/".length()));
                exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                if (image != null) {
                    exchange.getResponseBody().write(image);
                }
                exchange.close();
                return;
            }
            if (path.equals("/log")) {
                trackLog.append(new String(body, "UTF-8")).append('\n');
            } else {
                answer = answer(exchange, new String(body, "UTF-8"));
            }
        } catch (Exception e) {
            log("request failed: " + e);
            answer.put("resultCode", "103205");
        }
        try {
            for (Map.Entry<String, String> header : answer.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            log("answer failed: " + e);
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Checks the request's signature and runs the command named by its type. */
    private Map<String, String> answer(HttpExchange exchange, String body) throws Exception {
        String request = null;
        for (String name : new String[] {"Authorization", "UserManage", "query"}) {
            if (request == null) {
                request = exchange.getRequestHeaders().getFirst(name);
            }
        }
        Map<String, String> answer = new HashMap<String, String>();
        if (request == null || !verify(request, exchange.getRequestHeaders().getFirst("signature"))) {
            return code(answer, 104120);
        }
        String type = request.substring(0, request.indexOf(' '));
        Map<String, String> p = new HashMap<String, String>();
        Matcher m = PAIR.matcher(request);
        while (m.find()) {
            p.put(m.group(1), m.group(2));
        }
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                p.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        log(type + " " + p.keySet());
        switch (type) {
            case "CK": return checkApp(p.get("appid"), answer);
            case "VC": return sendCode(p.get("msisdn"), p.get("msgtype"), answer);
            case "RG": return register(p, answer);
            case "RP": return resetPassword(p, answer);
            case "UP": return passwordLogin(p, answer);
            case "DUP": return codeLogin(p, answer);
            case "CP": return changePassword(p, answer);
            case "UG": return upgrade(p, answer);
            case "QU": return queryUser(p, answer);
            case "NS": return setNickname(p, answer);
            case "AS": return setAvatar(p, answer);
            case "CV_UBD": return verifyOldPhone(p, answer);
            case "BD": return bindPhone(p, answer);
            case "LT": return logout(p, answer);
            default: return code(answer, 104109);
        }
    }

    private boolean verify(String request, String signature) {
        try {
            Signature check = Signature.getInstance("SHA256withRSA");
            check.initVerify(publicKey);
            check.update(request.getBytes("UTF-8"));
            return signature != null && check.verify(hex(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> code(Map<String, String> answer, int code) {
        answer.put("resultCode", String.valueOf(code));
        return answer;
    }

    // ---- the app-signature check ----

    /** The app's registration, its package and signing certificate encrypted with the app key. */
    private Map<String, String> checkApp(String appid, Map<String, String> answer) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appid").equals(appid)) {
                try {
                    String key = app.getString("appkey");
                    answer.put("Query-Result", "CK sourceId=\"" + app.getString("sourceid") + "\",isSipApp=\""
                            + app.getString("isSipApp") + "\",epackage=\"" + aes(app.getString("package"), key)
                            + "\",esign=\"" + aes(app.getString("sign"), key) + "\"");
                    return code(answer, 103000);
                } catch (java.security.InvalidKeyException e) {
                    log("app " + appid + ": its app key is no AES key, the app cannot be vouched for");
                    return code(answer, 103101);
                }
            }
        }
        return code(answer, 103119);
    }

    private static String aes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    // ---- SMS codes ----

    /** busiType: 1 register, 2 reset password, 3 SMS login, 6 bind a new phone, 7 verify the bound phone. */
    private Map<String, String> sendCode(String msisdn, String type, Map<String, String> answer) throws Exception {
        JSONObject account = account(msisdn);
        if ("1".equals(type) && account != null) {
            return code(answer, 103265);
        }
        if ("6".equals(type) && account != null) {
            return code(answer, 103142);
        }
        if (!"1".equals(type) && !"6".equals(type) && account == null) {
            return code(answer, 103103);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(msisdn + "/" + type, code);
        lastCodes.put(msisdn, code);
        log("SMS code for " + msisdn + " (busiType " + type + "): " + code);
        return code(answer, 103000);
    }

    /** A code is good once, for the number and purpose it was made for. */
    private boolean takeCode(String msisdn, String type, String code) {
        String expected = codes.get(msisdn + "/" + type);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(msisdn + "/" + type);
        return true;
    }

    // ---- accounts ----

    private JSONObject account(String name) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; name != null && !name.isEmpty() && i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (name.equals(account.getString("msisdn")) || name.equals(account.getString("email"))
                    || name.equals(account.getString("passid"))) {
                return account;
            }
        }
        return null;
    }

    private String decrypt(String hexText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(hex(hexText)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** For the SDK to read with its private key: the key pair is one, made for this stand-in. */
    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return hex(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static boolean validPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,16}");
    }

    private Map<String, String> register(Map<String, String> p, Map<String, String> answer) throws Exception {
        String msisdn = p.get("msisdn");
        String password = decrypt(p.get("encpasswd"));
        if (account(msisdn) != null) {
            return code(answer, 103265);
        }
        if (!takeCode(msisdn, "1", p.get("validcode"))) {
            return code(answer, 103108);
        }
        if (!validPassword(password)) {
            return code(answer, 103266);
        }
        JSONArray accounts = data.getJSONArray("accounts");
        String passid = String.valueOf(100000001 + accounts.length());
        accounts.put(new JSONObject().put("passid", passid).put("msisdn", msisdn).put("email", "")
                .put("password", password).put("nickname", "").put("implicit", "0"));
        log("registered " + msisdn + " as passid " + passid);
        return code(answer, 103000);
    }

    private Map<String, String> resetPassword(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(p.get("msisdn"));
        String password = decrypt(p.get("encpasswd"));
        if (account == null) {
            return code(answer, 103103);
        }
        if (!takeCode(p.get("msisdn"), "2", p.get("validcode"))) {
            return code(answer, 103108);
        }
        if (!validPassword(password)) {
            return code(answer, 103266);
        }
        account.put("password", password).put("wrong", 0);
        log("password of " + account.getString("msisdn") + " reset");
        return code(answer, 103000);
    }

    /** Five wrong passwords in a row lock the account until its password is reset. */
    private Map<String, String> passwordLogin(Map<String, String> p, Map<String, String> answer) throws Exception {
        String username = "1".equals(p.get("isusernamecn"))
                ? new String(Base64.getDecoder().decode(p.get("username")), "UTF-8") : p.get("username");
        String password = decrypt(p.get("encpasswd"));
        JSONObject account = account(username);
        if (account == null) {
            return code(answer, 103103);
        }
        int wrong = account.optInt("wrong");
        if (wrong >= 5) {
            return code(answer, 103507);
        }
        if (account.getString("password").isEmpty() || !account.getString("password").equals(password)) {
            account.put("wrong", ++wrong);
            return code(answer, wrong >= 5 ? 103507 : wrong == 4 ? 103508 : wrong == 3 ? 103509 : 103105);
        }
        account.put("wrong", 0);
        return session(account, username, md5(username + REALM + password), p, answer);
    }

    private Map<String, String> codeLogin(Map<String, String> p, Map<String, String> answer) throws Exception {
        String username = p.get("username");
        String code = p.get("verificationcode");
        JSONObject account = account(username);
        if (account == null) {
            return code(answer, 103103);
        }
        if (!takeCode(username, "3", code)) {
            return code(answer, 103108);
        }
        return session(account, username, md5(username + REALM + code), p, answer);
    }

    /**
     * Opens a session: ks = SHA-256(HA1 ":" nonce ":" cnonce), and the answer carries the session in
     * WWW-Authenticate with mac = SHA-256(ks ":" that header), as the native key store checks it.
     */
    private Map<String, String> session(JSONObject account, String username, String ha1, Map<String, String> p,
            Map<String, String> answer) throws Exception {
        String cnonce = decrypt(p.get("enccnonce"));
        if (cnonce == null) {
            return code(answer, 103202);
        }
        String nonce = randomHex(8);
        String btid = randomHex(12);
        String ks = sha256(ha1 + ":" + nonce + ":" + cnonce);
        sessions.put(btid, new String[] {ks, account.getString("passid")});
        String header = "Digest Nonce=\"" + nonce + "\",BTID=\"" + btid + "\",lifetime=\"2592000\",sqn=\"1\","
                + "username=\"" + username + "\",passid=\"" + account.getString("passid") + "\",msisdn=\""
                + account.getString("msisdn") + "\",email=\"" + account.getString("email") + "\",authtype=\"UP\"";
        answer.put("WWW-Authenticate", header);
        answer.put("mac", sha256(ks + ":" + header));
        log("session " + btid + " for passid " + account.getString("passid"));
        return code(answer, 103000);
    }

    /** An empty old password sets a first password; otherwise the old one must match. */
    private Map<String, String> changePassword(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(p.get("msisdn"));
        String oldPassword = decrypt(p.get("encoldpasswd"));
        String newPassword = decrypt(p.get("encpasswd"));
        if (account == null) {
            return code(answer, 103103);
        }
        String current = account.getString("password");
        if (!current.isEmpty() && !current.equals(oldPassword)) {
            return code(answer, 103213);
        }
        if (current.equals(newPassword)) {
            return code(answer, 103130);
        }
        if (!validPassword(newPassword)) {
            return code(answer, 103266);
        }
        account.put("password", newPassword);
        log("password of " + account.getString("msisdn") + " changed");
        return code(answer, 103000);
    }

    /** An implicit account (made for a number, without a password) becomes a full one with a password. */
    private Map<String, String> upgrade(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(p.get("msisdn"));
        String password = decrypt(p.get("encpasswd"));
        if (account == null) {
            return code(answer, 103103);
        }
        if (!validPassword(password)) {
            return code(answer, 103266);
        }
        account.put("password", password).put("implicit", "0");
        log("account " + account.getString("msisdn") + " upgraded");
        return code(answer, 103000);
    }

    private Map<String, String> queryUser(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(decrypt(p.get("encloginid")));
        if (account == null) {
            return code(answer, 103103);
        }
        String msisdn = account.getString("msisdn");
        String email = account.getString("email");
        answer.put("Query-Result", new JSONObject()
                .put("nickname", Base64.getEncoder().encodeToString(account.getString("nickname").getBytes("UTF-8")))
                .put("avatar", account.optString("avatar")).put("implicit", account.getString("implicit"))
                .put("msisdn", msisdn.isEmpty() ? "" : encrypt(msisdn))
                .put("email", email.isEmpty() ? "" : encrypt(email)).toString());
        return code(answer, 103000);
    }

    private Map<String, String> setNickname(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(decrypt(p.get("encloginid")));
        String nickname = new String(Base64.getDecoder().decode(p.get("nickname")), "UTF-8");
        if (account == null) {
            return code(answer, 103103);
        }
        if (nickname.trim().isEmpty() || nickname.length() > 20) {
            return code(answer, 103143);
        }
        account.put("nickname", nickname);
        return code(answer, 103000);
    }

    /** Keeps the image and answers its address, encrypted for the SDK. */
    private Map<String, String> setAvatar(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(decrypt(p.get("encloginid")));
        if (account == null) {
            return code(answer, 103103);
        }
        if (p.get("encavatar") == null || p.get("encavatar").isEmpty()) {
            return code(answer, 103141);
        }
        String name = account.getString("passid") + "-" + (avatars.size() + 1) + ".png";
        avatars.put(name, hex(p.get("encavatar")));
        String url = getAddress() + "/avatar/" + name;
        account.put("avatar", url);
        answer.put("Query-Result", encrypt(url));
        return code(answer, 103000);
    }

    private Map<String, String> verifyOldPhone(Map<String, String> p, Map<String, String> answer) throws Exception {
        String msisdn = decrypt(p.get("encmsisdn"));
        if (account(msisdn) == null) {
            return code(answer, 103103);
        }
        return code(answer, takeCode(msisdn, "7", p.get("validcode")) ? 103000 : 103108);
    }

    private Map<String, String> bindPhone(Map<String, String> p, Map<String, String> answer) throws Exception {
        JSONObject account = account(decrypt(p.get("encID")));
        String msisdn = decrypt(p.get("encmsisdnNew"));
        if (account == null) {
            return code(answer, 103103);
        }
        if (account(msisdn) != null) {
            return code(answer, 103142);
        }
        if (!takeCode(msisdn, "6", p.get("validcode"))) {
            return code(answer, 103108);
        }
        account.put("msisdn", msisdn);
        log("passid " + account.getString("passid") + " bound to " + msisdn);
        return code(answer, 103000);
    }

    private Map<String, String> logout(Map<String, String> p, Map<String, String> answer) throws Exception {
        if (sessions.remove(p.get("btid")) == null) {
            return code(answer, 103122);
        }
        log("session " + p.get("btid") + " closed");
        return code(answer, 103000);
    }

    // ---- encodings ----

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
