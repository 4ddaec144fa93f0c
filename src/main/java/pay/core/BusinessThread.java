/*
 * Runs one worker thread that serves single-sign-on commands. Callers queue a request Bundle
 * together with its IPCCallback; run takes them one at a time, dispatches on the "commandid"
 * integer and answers through the callback. The request and callback being handled are held in
 * fields. sendResult, returnLoginResult, deliverCallback, checkAppSign and resolveLoginChannel all
 * read those fields, so replies are written into the same Bundle that came in. Login commands
 * choose a channel through handleNetworkLogin, resolveLoginChannel and handleShake, and
 * LoginResultHandler turns a server answer into stored account data and a token. The sign check
 * can re-queue its own Bundle under "nextcommandid", so a second command follows it.
 */
package pay.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;
import com.cmcc.migusso.service.IPCCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.core.BaseAuthRequest.Callback2;

/**
 * 用于请求入队列,并调用对象执行相应的操作
 */
public final class BusinessThread extends Thread implements com.cmcc.migusso.service.SsoServiceDao {

    /**
     * Set by start(Context) before the worker thread begins, so it is non-null whenever run
     * handles a packet; handlers, native token calls and the PrefsStore and AccountStore helpers
     * all use it.
     */
    Context context;
    /**
     * Bundle of the request currently being handled, replaced by run on each take. sendResult and
     * returnLoginResult reuse it as the reply, so keys written into it stay there if the same
     * Bundle is queued again.
     */
    Bundle request;
    /**
     * Callback of the request currently being handled; when it is null, deliverCallback sends
     * nothing and records nothing.
     */
    IPCCallback callback;

    /**
     * Holds at most 30 pending packets. put in addPacket blocks the caller while the queue is
     * full, and take in run blocks the worker while it is empty.
     */
    private BlockingQueue<Request2> queue = new LinkedBlockingQueue<>(30);
    /**
     * The flag is read only at the top of the loop. A stop therefore takes effect after the
     * current item is finished, and a worker waiting on an empty queue stays blocked in take until
     * one more packet arrives.
     */
    private boolean running = true;

    /**
     * Pairs the Bundle with its callback so run can answer the right caller. The sign check case
     * also calls this to re-queue a Bundle whose commandid it has rewritten.
     */
    @Override
    public final void addPacket(Bundle request, IPCCallback callback) {
        Request2 box = new Request2(request, callback);
        try {
            queue.put(box);
        } catch (InterruptedException e) {
            Throwable throwable = e;
            SdkLogger.error(throwable.getLocalizedMessage(), throwable);
            // If the thread is interrupted while waiting for queue space, the packet is not queued
            // and 102299 is reported through sendResult.
            sendResult(102299, null);
        }
    }

    /**
     * The order matters: the context is stored first, the native environment is then pointed at
     * the "ks" directory under the app's files dir, and only after that does Thread.start launch
     * run, which depends on both.
     */
    @Override
    public final void start(Context context) {
        this.context = context;
        KeyHandlerNative.initNativeEnv(this.context.getFilesDir().getPath() + "/ks");
        start();
    }

    @Override
    public final void cancelThread() {
        // Clears the loop flag without interrupting the thread or draining the queue, so packets
        // still queued behind the current one are left unprocessed once the loop exits.
        running = false;
    }

    @Override
    public final void run() {
        SdkLogger.info("BusinessThread start.");
        while (running) {
            try {
                // Blocks until a packet arrives, then copies its Bundle and callback into the
                // shared fields that every reply helper reads.
                Request2 box = queue.take();
                request = box.bundle;
                callback = box.callback;
                // getInt returns 0 for a missing key. 0, like any other unlisted id, matches no
                // case, so such a packet gets no reply.
                int commandid = request.getInt("commandid");
                SdkLogger.info("commandid = " + commandid);
                SdkLogger.info("excuteVersionCheck() sdkVersion: " + request.getString("sdkVersion"));

                // Each case either answers at once through sendResult or hands a Callback2 to a
                // request object whose onResult answers later. Cases 33 and 64 only change
                // settings and send no reply.
                switch (commandid) {
                    case 2: { // app signature check
                        SdkLogger.info("procAppSignCheck start");
                        // App signature check. With no stored app entry for the appid, the server
                        // supplies the encrypted package name and signature. Otherwise the stored
                        // copies are checked first, and the server is asked only if that local
                        // check fails.
                        String appid = request.getString("appid");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        if (appinfo == null) {
                            SdkLogger.info("procAppSignCheck, first login.");
                            // Without a network the reference values cannot be fetched, so the
                            // check ends with 102101.
                            if (!NetworkUtil2.isNetworkAvailable(context)) {
                                SdkLogger.info("procAppSignCheck, network unavailable.");
                                sendResult(102101, null);
                                break;
                            }
                            // A server answer of 103000 carries the encrypted package and
                            // signature plus sourceid and issipapp. Any other code is passed to
                            // the caller unchanged.
                            new SignCheckRequest(context, appid).execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        String enPackage = data.getString("epackage");
                                        String enSign = data.getString("esign");
                                        // The returned values are verified against this app's
                                        // package and signing certificate before anything is
                                        // stored; a mismatch answers 102202.
                                        if (checkAppSign(enPackage, enSign)) {
                                            Context context = BusinessThread.this.context;
                                            String sourceid = data.getString("sourceid");
                                            String isipapp = data.getString("issipapp");
                                            // Only a first successful check writes the entry, so
                                            // an existing stored value for the appid is never
                                            // overwritten here.
                                            if (PrefsStore.getString(context, appid, null) == null) {
                                                // Joins the four values with commas in the order
                                                // sourceid, issipapp, epackage, esign; the local
                                                // path later reads appinfo[2] and appinfo[3] as
                                                // package and signature.
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(sourceid);
                                                sb.append(",");
                                                sb.append(isipapp);
                                                sb.append(",");
                                                sb.append(enPackage);
                                                sb.append(",");
                                                sb.append(enSign);
                                                SdkLogger.info("appinfo save, " + sb.toString());
                                                PrefsStore.putString(context, appid, sb.toString());
                                            }
                                            String sdkVersion = request.getString("sdkVersion");
                                            // Records "0" with TrackPointManager for the
                                            // successful check; deliverCallback later records the
                                            // final result code as well.
                                            TrackPointManager.getInstance(context).saveRecord("0");
                                            SdkLogger.info("SSO online sign check success, sdkVersion: " + sdkVersion);
                                            // A non-empty sdkVersion asks for chaining. The same
                                            // Bundle is re-queued with commandid set to
                                            // nextcommandid, so for example nextcommandid 3 makes
                                            // the next pass run the get-token case with the same
                                            // callback. A caller without sdkVersion just gets
                                            // 102000.
                                            if (sdkVersion != null && sdkVersion.length() > 0) {
                                                SdkLogger.info("++++++++App Sign Check NEW VERSION starting next process");
                                                request.putInt("commandid", request.getInt("nextcommandid"));
                                                addPacket(request, callback);
                                            } else {
                                                SdkLogger.info("++++++++App Sign Check OLD VERSION starting callback");
                                                sendResult(102000, null);
                                            }
                                        } else {
                                            sendResult(102202, null);
                                        }

                                    } else {
                                        sendResult(resultCode, null);
                                    }
                                }
                            });
                            break;
                        }
                        SdkLogger.info("procAppSignCheck, not first login.");
                        // The local check uses the stored encrypted package (appinfo[2]) and
                        // signature (appinfo[3]) and needs no network.
                        if (checkAppSign(appinfo[2], appinfo[3])) {
                            String sdkVersion = request.getString("sdkVersion");
                            SdkLogger.info("SSO Local sign check success, sdkVersion: " + sdkVersion);
                            // Same version rule as the online path: a missing or empty sdkVersion
                            // answers 102000; otherwise the Bundle is re-queued under
                            // nextcommandid.
                            if (sdkVersion == null || sdkVersion.length() <= 0) {
                                SdkLogger.info("++++++++App Sign Check OLD VERSION starting callback");
                                sendResult(102000, null);
                            } else {
                                SdkLogger.info("++++++++App Sign Check NEW VERSION starting next process");
                                request.putInt("commandid", request.getInt("nextcommandid"));
                                addPacket(request, callback);
                            }
                            break;
                        }
                        // A failed local check falls back to the same online check as a first
                        // login. The stored entry is not replaced by it, because the write below
                        // happens only when no entry exists.
                        SdkLogger.info("procAppSignCheck, loacl app check sign failed, go network check.");
                        SdkLogger.info("procAppSignCheck, first login.");
                        if (!NetworkUtil2.isNetworkAvailable(context)) {
                            SdkLogger.info("procAppSignCheck, network unavailable.");
                            sendResult(102101, null);
                            break;
                        }
                        // Same handling as the first-login callback above, so a change to one of
                        // them has to be repeated in the other.
                        new SignCheckRequest(context, appid).execute(new Callback2() {
                            @Override
                            public final void onResult(Bundle data) {
                                int resultCode = data.getInt("resultCode");
                                if (103000 == resultCode) {
                                    String enPackage = data.getString("epackage");
                                    String enSign = data.getString("esign");
                                    if (checkAppSign(enPackage, enSign)) {
                                        Context context = BusinessThread.this.context;
                                        String sourceid = data.getString("sourceid");
                                        String isipapp = data.getString("issipapp");
                                        if (PrefsStore.getString(context, appid, null) == null) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(sourceid);
                                            sb.append(",");
                                            sb.append(isipapp);
                                            sb.append(",");
                                            sb.append(enPackage);
                                            sb.append(",");
                                            sb.append(enSign);
                                            SdkLogger.info("appinfo save, " + sb.toString());
                                            PrefsStore.putString(context, appid, sb.toString());
                                        }
                                        String sdkVersion = request.getString("sdkVersion");
                                        TrackPointManager.getInstance(context).saveRecord("0");
                                        SdkLogger.info("SSO online sign check success, sdkVersion: " + sdkVersion);
                                        if (sdkVersion != null && sdkVersion.length() > 0) {
                                            SdkLogger.info("++++++++App Sign Check NEW VERSION starting next process");
                                            request.putInt("commandid", request.getInt("nextcommandid"));
                                            addPacket(request, callback);
                                        } else {
                                            SdkLogger.info("++++++++App Sign Check OLD VERSION starting callback");
                                            sendResult(102000, null);
                                        }
                                    } else {
                                        sendResult(102202, null);
                                    }

                                } else {
                                    sendResult(resultCode, null);
                                }
                            }
                        });
                        break;
                    }
                    case 3: { // get token
                        // Get token. It first detects a SIM change and clears the previous
                        // account's local credentials, then requires a stored app entry and hands
                        // off to handleNetworkLogin.
                        String username;
                        SdkLogger.info("startGetToken start");

                        String imei;
                        String curimei;
                        SdkLogger.info("checkSimSame start.");
                        // Compares the current subscriber id with the one saved under "IMSI"; when
                        // nothing is saved yet, the current id is simply stored.
                        curimei = DeviceInfo.getSubscriberId2(context);
                        imei = PrefsStore.getString(context, "IMSI", null);
                        SdkLogger.info("OLD SIM SUB ID [" + imei + "]");
                        SdkLogger.info("NEW SIM SUB ID [" + curimei + "]");
                        if (!TextUtils.isEmpty(imei)) {
                            // If getSubscriberId2 returns null while a saved value exists, this
                            // call throws and the outer catch answers 102299.
                            if (!curimei.equals(imei)) {
                                SdkLogger.info("local simcard is changed, imei [" + imei + "] to [ " + curimei + " ].");
                                String username3;
                                String passid;
                                Context context = BusinessThread.this.context;
                                // On a SIM change, the account behind the last passid loses its
                                // native user info, and lastusername is cleared when it names that
                                // same account.
                                passid = AccountStore.getLastPassId(context);
                                if (!TextUtils.isEmpty(passid)) {
                                    username3 = AccountStore.getLinkedAccount(context, passid);
                                    if (!TextUtils.isEmpty(username3)) {
                                        // Native info is removed only when the passid still has a
                                        // linked account name.
                                        KeyHandlerNative.deleteUserInfo(passid);
                                    }
                                    String lastusername = PrefsStore.getString(context, "lastusername", "");
                                    if (!TextUtils.isEmpty(username3) && !TextUtils.isEmpty(lastusername) && username3.equals(lastusername)) {
                                        PrefsStore.putString(context, "lastusername", "");
                                    }
                                }
                                // The new id is saved so that the next call sees no change.
                                PrefsStore.putString(BusinessThread.this.context, "IMSI", curimei);
                            }
                        } else {
                            PrefsStore.putString(BusinessThread.this.context, "IMSI", curimei);
                        }
                        String appid = request.getString("appid");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        // appinfo[0] is the key later handed to getToken, so without an entry the
                        // call ends with 102299.
                        if (appinfo == null) {
                            SdkLogger.info("appinfo is null.");
                            sendResult(102299, null);
                            break;
                        } else {
                            username = request.getString("username");
                            String issipapp = request.getString("issipapp");
                            // Network login goes ahead when the stored entry's second field is
                            // "1", or else when the request's issipapp is "1". Every other
                            // combination reaches the 102299 reply below.
                            if ("1".equals(appinfo[1])) {
                                handleNetworkLogin(appinfo, username);
                                break;
                            } else {
                                if ("1".equals(issipapp)) {
                                    handleNetworkLogin(appinfo, username);
                                    break;
                                }
                            }
                        }
                        sendResult(102299, null);
                        break;
                    }
                    case 4: { // get token for a selected account
                        // Token for an account the caller picked. All three must be present: the
                        // app key from appinfo[0], the stored account info with its passid, and a
                        // non-zero sequence number.
                        SdkLogger.info("procGetTokenBySelected start");
                        String appid = request.getString("appid");
                        String username = request.getString("username");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        JSONObject userinfo = AccountStore.getAccountInfo(context, username);
                        long sqn = AccountStore.getSqn(context, username);
                        // LoginResultHandler writes 0 as the sequence number for ServicePassport
                        // logins, and case 9 writes 0 for a cleared account; both cases end here
                        // with 102299.
                        if (appinfo == null || userinfo == null || 0 == sqn) {
                            SdkLogger.info("appinfo is null or sqn is 0 or username is no exist.");
                            sendResult(102299, null);
                            break;
                        } else {
                            // Each token uses the next sequence number, e.g. stored 5 gives 6. The
                            // new value is saved only after getToken returns a token, so a failed
                            // call leaves 5 in place and answers 102206.
                            long sqn2 = sqn + 1;
                            String token = KeyHandlerNative.getToken(context, username, appinfo[0], sqn2);
                            if (token == null) {
                                sendResult(102206, null);
                                break;
                            } else {
                                AccountStore.saveSqn(context, username, sqn2);
                                PrefsStore.putString(context, "lastusername", username);
                                // The password argument is null here, so the reply carries a null
                                // "password" entry.
                                returnLoginResult(username, null, userinfo.optString("passid"), token);
                            }
                            break;
                        }
                    }
                    case 5: { // login with username and password
                        // Password login. appinfo[0] becomes the key that LoginResultHandler
                        // passes to getToken. The channel is fixed to "mannal", which switches off
                        // the handler's check for an account that differs from the username.
                        SdkLogger.info("procGetTokenByPassword start");
                        String appid = request.getString("appid");
                        String username = request.getString("username");
                        String password = request.getString("password");
                        String sourceid = request.getString("issipapp");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        if (appinfo == null) {
                            SdkLogger.info("appinfo is null.");
                            sendResult(102299, null);
                            break;
                        } else {
                            LoginResultHandler resultHandler = new LoginResultHandler(appinfo[0], sourceid, username, "mannal");
                            // The request object receives appinfo[1] as well as the raw appid
                            // taken from the Bundle.
                            new PasswordLoginRequest(context, username, password, appinfo[1], request.getString("appid")).execute(resultHandler);
                            break;
                        }
                    }
                    case 6: { // login with sms code
                        // SMS-code login, handled like case 5 except that DuplicateVerifyRequest
                        // is used and appid is replaced by appinfo[1] before the call.
                        SdkLogger.info("procGetTokenBySmsCode start");
                        String appid = request.getString("appid");
                        String username = request.getString("username");
                        String password = request.getString("password");
                        String sourceid = request.getString("issipapp");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        if (appinfo == null) {
                            SdkLogger.info("appinfo is null.");
                            sendResult(102299, null);
                            break;
                        }
                        appid = appinfo[1];
                        LoginResultHandler resultHandler = new LoginResultHandler(appinfo[0], sourceid, username, "mannal");
                        new DuplicateVerifyRequest(context, username, password, appid, request.getString("appid")).execute(resultHandler);
                        break;
                    }
                    case 7: { // user list
                        // Replies with the stored user list under "userlist"; when nothing is
                        // stored, sendResult omits the key.
                        sendResult(102000, PrefsStore.getString(context, "username", null));
                        break;
                    }
                    case 8: { // remove account from user list
                        removeUser();
                        break;
                    }
                    case 9: { // clean sso
                        // Clear SSO: asks the server about the passid and, unless the server
                        // confirms with 103000, drops local credentials for the matching account.
                        String appId = request.getString("appid");
                        final String passId = request.getString("passid");
                        // Without a passid there is nothing to query, so the call succeeds at once
                        // with 102000.
                        if (TextUtils.isEmpty(passId)) {
                            sendResult(102000, null);
                            break;
                        } else {
                            SdkLogger.info("startCleanSSO, passid = " + passId);
                            BtidQueryRequest btidQueryRequest = new BtidQueryRequest(context, passId, appId);
                            btidQueryRequest.execute(new Callback2() {
                                @Override
                                public void onResult(Bundle data) {
                                    if (data != null) {
                                        int resultCode = data.getInt("resultCode");
                                        // Any code in the 102 range, such as 102101, goes back
                                        // unchanged and skips local clearing.
                                        if (String.valueOf(resultCode).startsWith("102")) {
                                            sendResult(resultCode, null);
                                            return;
                                        }
                                        // On 103000 nothing is cleared and the caller still
                                        // receives 102000 below.
                                        if (resultCode != 103000) {
                                            Context context = BusinessThread.this.context;
                                            String lastUsername = PrefsStore.getString(context, "lastusername", "");
                                            String lastUser;
                                            if (!TextUtils.isEmpty(passId)) {
                                                // Uses the account linked to passId. If there is
                                                // none, or it equals lastusername, lastusername is
                                                // cleared and that stored name is used instead.
                                                lastUser = AccountStore.getLinkedAccount(context, passId);
                                                if (TextUtils.isEmpty(lastUser) || lastUser.equals(lastUsername)) {
                                                    PrefsStore.putString(context, "lastusername", "");
                                                    lastUser = lastUsername;
                                                }
                                            } else {
                                                lastUser = lastUsername;
                                            }
                                            if (!TextUtils.isEmpty(lastUser)) {
                                                // The account's sequence entry is set to 0 and its
                                                // native user info removed, both keyed here by the
                                                // account name.
                                                PrefsStore.putLong(context, lastUser, 0L);
                                                KeyHandlerNative.deleteUserInfo(lastUser);
                                            }
                                        }
                                    }
                                    // Reached for null data, for 103000 and after local clearing;
                                    // apart from 102 codes, the caller gets 102000.
                                    sendResult(102000, null);
                                }
                            });
                            break;
                        }
                    }
                    case 10: { // register
                        // Register. A username that fails isValidUsername is rejected with 103106
                        // without any network call. Server success 103000 is reported as 102000,
                        // and any other code is passed through.
                        String username = request.getString("username");
                        String password = request.getString("password");
                        String code = request.getString("validcode");
                        if (!StringUtil.isValidUsername(username)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            RegisterRequest registerRequest = new RegisterRequest(context, username, password, code, request.getString("appid"));
                            registerRequest.execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    sendResult(resultCode, null);
                                }
                            });
                            break;
                        }
                    }
                    case 11: { // reset password
                        // Reset password, with the same validation and code mapping as register.
                        String username = request.getString("username");
                        String password = request.getString("password");
                        String code = request.getString("validcode");
                        if (!StringUtil.isValidUsername(username)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(context, username, password, code, request.getString("appid"));
                            resetPasswordRequest.execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    sendResult(resultCode, null);
                                }
                            });
                            break;
                        }
                    }
                    case 12: { // change password
                        // Change password requires only a non-empty username, whereas register and
                        // reset also check its format.
                        String username = request.getString("username");
                        String password = request.getString("password");
                        String newpswd = request.getString("newpassword");
                        if (TextUtils.isEmpty(username)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            PasswordChangeRequest passwordChangeRequest = new PasswordChangeRequest(context, username, password, newpswd, request.getString("appid"));
                            passwordChangeRequest.execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    sendResult(resultCode, null);
                                }
                            });
                            break;
                        }
                    }
                    case 13: { // request a valid code
                        // startTime is taken before the request is built, so the reported duration
                        // covers the whole server round trip.
                        long startTime = System.currentTimeMillis();
                        String username = request.getString("username");
                        String busitype = request.getString("busitype");
                        if (!StringUtil.isValidUsername(username)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            ValidCodeRequest validCodeRequest = new ValidCodeRequest(context, username, busitype, request.getString("appid"));
                            validCodeRequest.execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                        // Both outcomes call reportAuth: success with "OK",
                                        // failure with the text SsoMessages gives for the code.
                                        String errInfo = new String("OK");
                                        long stopTime = System.currentTimeMillis();
                                        ActionReporter.AuthResult res = ActionReporter.AuthResult.SUCCESS;
                                        ActionReporter.ActionResult ret = ActionReporter.ActionResult.SUCCESS;
                                        ActionReporter.reportAuth(username, startTime, stopTime, res, ret, errInfo);
                                    } else {
                                        String errInfo = SsoMessages.messageForCode(resultCode);
                                        long stopTime = System.currentTimeMillis();
                                        ActionReporter.AuthResult res = ActionReporter.AuthResult.FAIL;
                                        ActionReporter.ActionResult ret = ActionReporter.ActionResult.FAIL;
                                        ActionReporter.reportAuth(username, startTime, stopTime, res, ret, errInfo);
                                    }
                                    sendResult(resultCode, null);
                                }
                            });
                            break;
                        }
                    }
                    case 14: {
                        // Answers 102301 without doing any other work.
                        sendResult(102301, null);
                        break;
                    }
                    case 22: { // third party login
                        // Third-party login. openID is given to LoginResultHandler as its
                        // username, and the channel "mannal" switches off its account-mismatch
                        // check.
                        SdkLogger.info("procGetTokenByThird start");
                        String appid = request.getString("appid");
                        String openID = request.getString("openID");
                        String openIDType = request.getString("openIDType");
                        String nickname = request.getString("nickname");
                        String picture = request.getString("headImageUrl");
                        String sourceid = request.getString("issipapp");
                        String[] appinfo = AppInfoProvider.getAppInfo(context, appid);
                        if (appinfo == null) {
                            SdkLogger.info("appinfo is null.");
                            sendResult(102299, null);
                            break;
                        } else {
                            ThirdPartyLoginRequest thirdPartyLoginRequest = new ThirdPartyLoginRequest(context, openID, openIDType, nickname, picture, request.getString("appid"));
                            thirdPartyLoginRequest.execute(new LoginResultHandler(appinfo[0], sourceid, openID, "mannal"));
                            break;
                        }
                    }
                    case 23: { // device info
                        // Device info. On 103000 the device fields are copied into the request
                        // Bundle with resultCode 102000 and delivered directly, so the reply has
                        // no resultString. Other codes go through sendResult.
                        String appid = request.getString("appid");
                        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest(context, appid);
                        deviceInfoRequest.execute(new Callback2() {
                            @Override
                            public void onResult(Bundle data) {
                                int resultCode = data.getInt("resultCode");
                                if (103000 == resultCode && request != null) {

                                    String customerid = data.getString("customerid");
                                    String deviceid = data.getString("deviceid");
                                    String deviceidtype = data.getString("deviceidtype");

                                    request.putInt("resultCode", 102000);
                                    request.putString("customerid", customerid);
                                    request.putString("deviceid", deviceid);
                                    request.putString("deviceidtype", deviceidtype);

                                    deliverCallback(request);
                                } else if (request != null) {
                                    sendResult(resultCode, null);
                                }
                            }
                        });
                        break;
                    }
                    case 33: { // connect address
                        // Only updates the connection address and SMS port in AppConfig; no reply
                        // is sent.
                        String address = request.getString("connectUrl");
                        String port = request.getString("connectSmsPort");
                        AppConfig.setConnectAddress(address, port);
                        break;
                    }
                    case 19: { // verify bound phone number
                        // Verify the bound phone number: oldmsisdn must be non-empty, and 103000
                        // is reported as 102000.
                        String phoneNum = request.getString("oldmsisdn");
                        String dynamicCode = request.getString("validcode");
                        if (StringUtil.isEmptyString(phoneNum)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            BindVerifyRequest bindVerifyRequest = new BindVerifyRequest(context, phoneNum, dynamicCode, request.getString("appid"));
                            bindVerifyRequest.execute(new Callback2() {
                                @Override
                                public void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    if (BusinessThread.this.request != null) {
                                        sendResult(resultCode, null);
                                    }
                                }
                            });
                            break;
                        }
                    }
                    case 20: { // bind new phone number
                        // Bind a new number: both the old number (taken from "username") and
                        // newmsisdn must be non-empty, otherwise the reply is 103106.
                        String oldPhoneNum = request.getString("username");
                        String phoneNum = request.getString("newmsisdn");
                        String dynamicCode = request.getString("validcode");
                        if (StringUtil.isEmptyString(oldPhoneNum) || StringUtil.isEmptyString(phoneNum)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            AccountBindRequest accountBindRequest = new AccountBindRequest(context, oldPhoneNum, phoneNum, dynamicCode, request.getString("appid"));
                            accountBindRequest.execute(new Callback2() {
                                @Override
                                public void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    if (BusinessThread.this.request != null) {
                                        sendResult(resultCode, null);
                                    }
                                }
                            });
                            break;
                        }
                    }
                    case 18: { // set nickname
                        // The "username" entry carries a token here, as it also does in cases 17
                        // and 21.
                        String token = request.getString("username");
                        String nickName = request.getString("nickname");
                        if (StringUtil.isEmptyString(token)) {
                            sendResult(103106, null);
                            break;
                        }
                        NicknameRequest nicknameRequest = new NicknameRequest(context, token, nickName, request.getString("appid"));
                        nicknameRequest.execute(new Callback2() {
                            @Override
                            public final void onResult(Bundle data) {
                                int resultCode = data.getInt("resultCode");
                                if (103000 == resultCode && request != null) {
                                    resultCode = 102000;
                                }
                                if (request != null) {
                                    sendResult(resultCode, null);
                                }
                            }
                        });
                        break;
                    }
                    case 21: { // upload avatar
                        String token = request.getString("username");
                        String avatarPath = request.getString("avatarfilepath");
                        // An empty token answers 103106 and an empty path answers 102401, both
                        // before any upload starts.
                        if (StringUtil.isEmptyString(token)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            if (StringUtil.isEmptyString(avatarPath)) {
                                sendResult(102401, null);
                                break;
                            }
                            UploadAvatarRequest uploadAvatarRequest = new UploadAvatarRequest(context, token, avatarPath, request.getString("appid"));
                            uploadAvatarRequest.execute(new BaseRequest.Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    // On success the avatar value is written into the request
                                    // Bundle. sendResult below uses that same Bundle, so the
                                    // caller receives it along with 102000.
                                    if (103000 == resultCode && request != null) {
                                        String headImage = data.getString("avatar");

                                        request.putInt("resultCode", 102000);
                                        request.putString("avatar", headImage);

                                        // Reassigning data changes only the local parameter;
                                        // resultCode is re-read as the 102000 just written.
                                        data = request;
                                        resultCode = data.getInt("resultCode");
                                    }
                                    if (request != null) {
                                        sendResult(resultCode, null);
                                    }
                                }
                            });
                            break;
                        }
                    }
                    case 17: { // query user profile
                        // Profile query. On success the avatar, nickname, msisdn, email and
                        // implicit fields are copied into the request Bundle and delivered without
                        // a resultString.
                        String cmccToken = request.getString("username");

                        if (StringUtil.isEmptyString(cmccToken)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            UserQueryRequest userQueryRequest = new UserQueryRequest(context, cmccToken, request.getString("appid"));
                            userQueryRequest.execute(new Callback2() {
                                @Override
                                public void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode && request != null) {
                                        String avatar = data.getString("avatar");
                                        String nickname = data.getString("nickname");
                                        String msisdn = data.getString("msisdn");
                                        String email = data.getString("email");

                                        String implicit = data.getString("implicit");

                                        BusinessThread.this.request.putInt("resultCode", 102000);
                                        BusinessThread.this.request.putString("avatar", avatar);
                                        BusinessThread.this.request.putString("nickname", nickname);
                                        BusinessThread.this.request.putString("msisdn", msisdn);
                                        BusinessThread.this.request.putString("email", email);

                                        BusinessThread.this.request.putString("implicit", implicit);

                                        deliverCallback(BusinessThread.this.request);
                                    } else if (BusinessThread.this.request != null) {
                                        sendResult(resultCode, null);
                                    }
                                }
                            });
                            break;
                        }
                    }
                    case 26: {
                        // "username" carries the bound phone number and "password" the dynamic
                        // code for UserInfoRequest.
                        String bindPhoneNumber = request.getString("username");
                        String dynamicCode = request.getString("password");
                        if (StringUtil.isEmptyString(bindPhoneNumber)) {
                            sendResult(103106, null);
                            break;
                        } else {
                            UserInfoRequest userInfoRequest = new UserInfoRequest(BusinessThread.this.context, bindPhoneNumber, dynamicCode, request.getString("appid"));
                            userInfoRequest.execute(new Callback2() {
                                @Override
                                public final void onResult(Bundle data) {
                                    int resultCode = data.getInt("resultCode");
                                    if (103000 == resultCode) {
                                        resultCode = 102000;
                                    }
                                    sendResult(resultCode, null);
                                }
                            });
                            break;
                        }
                    }
                    case 64: { // log level
                        // Levels 0 to 6 inclusive are applied, while e.g. 7 or -1 is ignored; no
                        // reply is sent either way.
                        int level = request.getInt("ssologlevel");
                        if (level >= 0 && level <= 6) {
                            SdkLogger.setLevel(level);
                            break;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception from any handler, including reading a missing key through a null
                // Bundle, is logged and answered with 102299, and the loop then continues with the
                // next packet.
                SdkLogger.error(e.getLocalizedMessage(), e);
                sendResult(102299, null);
            }
        }
    }

    /**
     * Checks the calling app against a reference pair. enPackage is decrypted with the request's
     * appkey and must equal the request's packagename. The signing bytes of that package are then
     * encrypted with the same key and compared with enSign, so enSign itself is never decrypted. A
     * cipher failure, a package mismatch or a null signature gives false.
     */
    private boolean checkAppSign(String enPackage, String enSign) {
        boolean checkOk = false;
        String appkey = request.getString("appkey");
        String request_packagename = request.getString("packagename");
        String local_packagename;
        try {
            local_packagename = AesCipher.decryptCbc(enPackage, appkey);
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            return checkOk;
        }

        // A null packagename in the request fails here.
        if (request_packagename != null && request_packagename.equals(local_packagename)) {
            // The signature is read for the decrypted name, which at this point equals the
            // requested package.
            byte[] sign = SignUtils.getSignature(context, local_packagename);
            if (sign == null) {
                SdkLogger.info("checkAppSign, signByte is null.");
            } else {
                String localSign;
                try {
                    localSign = AesCipher.encryptCbc(StringUtil.bytesToString(sign), appkey);
                } catch (Exception e) {
                    SdkLogger.error(e.getLocalizedMessage(), e);
                    return checkOk;
                }

                // The ciphertext comparison ignores letter case.
                if (localSign != null && localSign.equalsIgnoreCase(enSign)) {
                    SdkLogger.info(" app ckeck ok.");
                    checkOk = true;
                } else {
                    SdkLogger.info("checkAppSign, sign is error.");
                }
            }
        } else {
            SdkLogger.info("checkAppSign, package is error.");
        }
        return checkOk;
    }

    /**
     * Picks a login channel from the device state, tries a silent token for a known account first,
     * and otherwise starts the handshake on whichever channel the caller's logintype allows.
     */
    private void handleNetworkLogin(String[] appinfo, String username) {
        String nextLoginType;
        Context context = this.context;
        // The getSystemService string is the platform's connectivity service name. Network type 0
        // is ConnectivityManager.TYPE_MOBILE, so value 3 below needs mobile data, non-empty extra
        // info and a positive SimChecker.hasCmccSim.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // 1: no network, 2: other network, 3: mobile network with a CMCC sim
        int networkType;
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == 0 && !TextUtils.isEmpty(ni.getExtraInfo())
                    && new SimChecker(context).hasCmccSim()) {
                networkType = 3;
            } else {
                networkType = 2;
            }
        } else {
            networkType = 1;
        }

        if (1 == networkType) {
            SdkLogger.info("network disabled.");
            nextLoginType = "disabled";
        } else if (3 == networkType) {
            SdkLogger.info("wap type.");
            nextLoginType = "wap";
        } else {
            // When the network is not type 3, SMS counts as usable only with a ready SIM and
            // airplane mode off. An IMSI accepted by SimChecker.isCmccImsi then selects "datasms";
            // everything else selects "mannal".
            boolean smsAvailable = false;

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasSim = manager.getSimState() == TelephonyManager.SIM_STATE_READY;
            // airplane_mode_on defaults to 0 when unset, so a missing setting counts as off.
            if (hasSim && Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 1) {
                smsAvailable = true;
            }
            if (!smsAvailable) {
                SdkLogger.info("UP type.");
                nextLoginType = "mannal";
            } else {
                String curimsi = DeviceInfo.getSubscriberId2(context);
                SimChecker simChecker = new SimChecker(context);
                boolean hasCmccSim = SimChecker.isCmccImsi(curimsi);
                if (hasCmccSim) {
                    SdkLogger.info("smshttp type.");
                    nextLoginType = "datasms";
                } else {
                    SdkLogger.info("UP type.");
                    nextLoginType = "mannal";
                }
            }
        }

        // With no network the login ends with 102101 before any stored account is looked at.
        if ("disabled".equals(nextLoginType)) {
            SdkLogger.info("no network.");
            sendResult(102101, null);
        } else {
            String lastpass;
            // With a requested username, a stored account that has a positive sequence number gets
            // a silent token. Otherwise, if the last stored account has a different name and
            // logintype is set, the call stops with 102201 when manual login is allowed, or 102210
            // otherwise.
            if (!TextUtils.isEmpty(username)) {
                JSONObject userinfo = AccountStore.getAccountInfo(context, username);
                long sqn = AccountStore.getSqn(context, username);
                if (userinfo == null || sqn <= 0) {
                    JSONObject lastUserinfo = AccountStore.getLastAccount(context);
                    if (lastUserinfo != null) {
                        String lastUsername = lastUserinfo.optString("username");
                        if (!username.equals(lastUsername) && request != null && request.getString("logintype") != null) {
                            if (request.getString("logintype").contains("mannal")) {
                                sendResult(102201, null);
                                return;
                            } else {
                                sendResult(102210, null);
                                return;
                            }
                        }
                    }
                } else {
                    // Stored sqn 3 produces a token for 4, which is saved only when the token is
                    // non-empty; an empty token falls through to the handshake below.
                    long sqn2 = sqn + 1;
                    String token = KeyHandlerNative.getToken(context, username, appinfo[0], sqn2);
                    if (!TextUtils.isEmpty(token)) {
                        AccountStore.saveSqn(context, username, sqn2);
                        PrefsStore.putString(context, "lastusername", username);
                        returnLoginResult(username, null, userinfo.optString("passid"), token);
                        return;
                    }
                }
            } else {
                // Without a username the last stored account is tried, and its name replaces
                // username for the handshake that follows if no token comes out.
                JSONObject lastUserinfo = AccountStore.getLastAccount(context);
                if (lastUserinfo != null) {
                    username = lastUserinfo.optString("username");
                    lastpass = lastUserinfo.optString("passid");
                    long sqn = AccountStore.getSqn(context, username);
                    if (sqn > 0) {
                        sqn++;
                        String token = KeyHandlerNative.getToken(context, username, appinfo[0], sqn);
                        if (!TextUtils.isEmpty(token)) {
                            AccountStore.saveSqn(context, username, sqn);
                            PrefsStore.putString(context, "lastusername", username);
                            returnLoginResult(username, null, lastpass, token);
                            return;
                        }
                    }
                }
            }

            // The detected channel is filtered through logintype. "disabled" answers 102205, a
            // "datasms" result while logintype also contains "wap" answers 102010, and any other
            // result starts handleShake. logintype is non-null whenever the result is not
            // "disabled", so the contains call only sees a value.
            String loginChannel = resolveLoginChannel(nextLoginType);
            if ("disabled".equals(loginChannel)) {
                sendResult(102205, null);
            } else if ("datasms".equals(loginChannel) && request.getString("logintype").contains("wap")) {
                sendResult(102010, null);
            } else {
                handleShake(appinfo[0], appinfo[1], username, loginChannel);
            }
        }
    }

    /**
     * appinfo1 is used as the sourceid for the request and for LoginResultHandler. "mannal" starts
     * no request and instead answers 102201 with the stored user list, and any other channel value
     * sends no reply.
     */
    private void handleShake(String appinfo0, String appinfo1, String username, String nextLoginType) {
        SdkLogger.info("key handleShake start, loginChannel is [" + nextLoginType + "].");
        String sourceid = appinfo1;
        String account = username;
        if ("wap".equals(nextLoginType)) {
            new WpAuthTask(context, sourceid, request.getString("appid")).execute(new LoginResultHandler(appinfo0, sourceid, account, nextLoginType));
        } else if ("datasms".equals(nextLoginType)) {
            new SmsPasswordLoginRequest(context, sourceid, request.getString("appid")).execute(new LoginResultHandler(appinfo0, sourceid, account, nextLoginType));
        } else if ("mannal".equals(nextLoginType)) {
            sendResult(102201, PrefsStore.getString(context, "username", null));
        }
    }

    /**
     * Maps the detected channel to one that logintype permits, matched by substring. A contained
     * name is kept. Otherwise "wap" falls back to "datasms" and then "mannal", "datasms" falls
     * back to "mannal", and "mannal" or a null logintype yields "disabled". Examples: "wap" with
     * logintype "datasms,mannal" gives "datasms"; "mannal" with logintype "wap" gives "disabled".
     */
    private String resolveLoginChannel(String loginChannel) {
        String channel = null;
        String userLoginType = request.getString("logintype");
        SdkLogger.info("loginChannel is " + userLoginType);
        if (null == userLoginType) {
            channel = "disabled";
        } else if (!userLoginType.contains(loginChannel)) {
            if ("wap".equals(loginChannel)) {
                if (userLoginType.contains("datasms")) {
                    channel = "datasms";
                } else if (userLoginType.contains("mannal")) {
                    channel = "mannal";
                } else {
                    channel = "disabled";
                }
            } else if ("datasms".equals(loginChannel)) {
                if (userLoginType.contains("mannal")) {
                    channel = "mannal";
                } else {
                    channel = "disabled";
                }
            } else {
                channel = "disabled";
            }
        } else {
            channel = loginChannel;
        }
        return channel;
    }

    /**
     * Drops every entry whose "username" equals the request's username from the stored JSON array
     * and replies with what remains as userlist.
     */
    private void removeUser() {
        String userlist = PrefsStore.getString(context, "username", null);
        String username1 = request.getString("username");
        // The substring test is only a quick pre-check, and the loop below still requires an exact
        // match; for example, removing "ab" from a list holding only "abc" leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(userlist) &&
                !TextUtils.isEmpty(username1) &&
                userlist.contains(username1)) {
            try {
                JSONArray newjsa = new JSONArray();
                JSONArray userArr = new JSONArray(userlist);
                int i = 0;
                while (true) {
                    int i2 = i;
                    if (i2 >= userArr.length()) {
                        break;
                    }
                    // getJSONObject throws for a non-object element, which sends control to the
                    // catch below.
                    JSONObject userInfo = userArr.getJSONObject(i2);
                    if (!userInfo.optString("username", "").equals(username1)) {
                        newjsa.put(userInfo);
                    }
                    i = i2 + 1;
                }
                String userlist1 = "";
                // An emptied list becomes "", which sendResult omits, so the reply then has no
                // userlist key.
                if (newjsa.length() > 0) {
                    userlist1 = newjsa.toString();
                }
                userlist = userlist1;
            } catch (JSONException e) {
                SdkLogger.error(e.getLocalizedMessage(), e);
            }
        }
        sendResult(102000, userlist);
    }


    /**
     * Handles a login answer from password, SMS code, third-party, wap or SMS handshake requests.
     * It stores the returned account, its sequence number and any msisdn or email aliases, derives
     * a token and replies. Failures may fall back to another channel through handleFailure.
     */
    final class LoginResultHandler implements Callback2 {
        /**
         * appinfo[0] from the app entry; used as the getToken key and passed on again if a
         * fallback handshake starts.
         */
        private String appSecret;
        /**
         * Source id handed back to handleShake on a fallback.
         */
        private String issipApp;
        /**
         * Channel this handler serves; "mannal" switches off the username-mismatch check and saves
         * the account as a non-SMS login.
         */
        private String loginChannel;

        /**
         * Expected account; when it is empty, any account the server returns is accepted.
         */
        private String username;

        public LoginResultHandler(String appSecret, String sourceId, String username, String loginChannel) {
            this.appSecret = appSecret;
            this.issipApp = sourceId;
            this.username = username;
            this.loginChannel = loginChannel;
        }

        @Override
        public final void onResult(Bundle data) {
            String token;
            int resultCode = data.getInt("resultCode");
            String sourceid = request.getString("issipapp");
            String authType = data.getString("authType");
            String msisdn = data.getString("msisdn");
            String email = data.getString("email");
            if (103000 == resultCode) {
                String passid;
                String account = data.getString("username");

                // A success answer without an account name is treated as failure code 102223,
                // which can still trigger the wap fallback.
                if (TextUtils.isEmpty(account)) {
                    handleFailure(loginChannel, 102223);
                } else {
                    // A different account on an automatic channel is rejected. The caller gets
                    // 102201 with the user list when logintype allows manual login, or 102210
                    // otherwise.
                    if (!TextUtils.isEmpty(username) && !account.equals(username) && !loginChannel.equals("mannal")) {
                        if (request.getString("logintype").contains("mannal")) {
                            sendResult(102201, PrefsStore.getString(context, "username", null));
                        } else {
                            sendResult(102210, null);
                        }
                    } else {
                        passid = data.getString("passid");
                        // The server's sequence number is advanced by one before use, e.g. 7
                        // becomes 8, and that value is both stored and passed to getToken.
                        long sqn = data.getLong("sqn");
                        sqn++;
                        String key = appSecret;
                        boolean isSmsLogin;

                        if (!"mannal".equals(loginChannel)) {
                            isSmsLogin = true;
                        } else {
                            isSmsLogin = false;
                        }
                        // Account, lastusername and sqn are written before the token is derived,
                        // so they remain even when getToken returns empty and 102299 is sent.
                        AccountStore.saveAccount(context, account, passid, isSmsLogin);
                        PrefsStore.putString(context, "lastusername", account);
                        AccountStore.saveSqn(context, account, sqn);
                        token = KeyHandlerNative.getToken(context, account, key, sqn);
                        // For ServicePassport logins the token is still returned, but the native
                        // user info for passid is removed and the account's sequence number is
                        // reset to 0.
                        if ("ServicePassport".equals(authType)) {
                            KeyHandlerNative.deleteUserInfo(passid);
                            AccountStore.saveSqn(context, account, 0L);
                            AccountStore.getLinkedAccount(context, passid);
                        } else {
                            // msisdn and email are saved as extra accounts that share passid and
                            // sqn, provided they are present, not the text "null" and different
                            // from account. Each save also moves lastusername, so when both exist
                            // email ends up as lastusername.
                            if (!TextUtils.isEmpty(msisdn) && !msisdn.equalsIgnoreCase("null") && !msisdn.equals(account)) {
                                AccountStore.saveAccount(context, msisdn, passid, false);
                                PrefsStore.putString(context, "lastusername", msisdn);
                                AccountStore.saveSqn(context, msisdn, sqn);
                            }
                            if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase("null") && !email.equals(account)) {
                                AccountStore.saveAccount(context, email, passid, false);
                                PrefsStore.putString(context, "lastusername", email);
                                AccountStore.saveSqn(context, email, sqn);
                            }
                        }

                        if (TextUtils.isEmpty(token)) {
                            sendResult(102299, null);
                            return;
                        } else {
                            // The password is sent as an empty string here.
                            returnLoginResult(account, "", passid, token);
                            return;
                        }
                    }
                }
            } else if (102101 == resultCode) {
                // 102101 is passed through without trying another channel.
                sendResult(resultCode, null);
                return;
            } else if (103602 == resultCode) {
                // These three codes hand the server's own Bundle to the caller instead of the
                // request Bundle, so the reply carries whatever keys that answer had.
                deliverCallback(data);
            } else if (103507 == resultCode) {
                deliverCallback(data);
            } else if (103607 == resultCode) {
                deliverCallback(data);
            } else {
                handleFailure(loginChannel, resultCode);
            }
        }

        /**
         * Only a failed "wap" attempt gets a second try. If logintype allows "datasms" the caller
         * gets 102010; if only "mannal" is allowed, handleShake answers 102201 with the user list;
         * if neither is allowed, the original code is sent. Every other channel sends the original
         * code.
         */
        private void handleFailure(String channel, int resultCode) {
            if ("wap".equals(channel)) {
                String nextChannel = resolveLoginChannel("datasms");
                if ("datasms".equals(nextChannel)) {
                    sendResult(102010, null);
                    return;
                } else if (!"disabled".equals(nextChannel)) {
                    handleShake(appSecret, issipApp, username, nextChannel);
                    return;
                }
            } else if ("datasms".equals(channel)) {
                sendResult(resultCode, null);
                return;
            }
            sendResult(resultCode, null);
        }
    }

    /**
     * Builds the success reply in the request Bundle. password is null from the silent-token paths
     * and "" from LoginResultHandler.
     */
    private void returnLoginResult(String account, String password, String passid, String token) {
        request.putInt("resultCode", 102000);
        request.putString("username", account);
        request.putString("passid", passid);
        request.putString("token", token);
        request.putString("password", password);
        deliverCallback(request);
    }

    private void sendResult(int resultCode, String userlist) {
        // Keys written earlier stay in the Bundle, so a Bundle re-queued after the sign check
        // still carries its rewritten commandid, and a later reply overwrites resultCode.
        request.putInt("resultCode", resultCode);
        if (102000 != resultCode) {
            // Only failure codes get a resultString, taken from SsoMessages for that code.
            String text = SsoMessages.messageForCode(resultCode);
            request.putString("resultString", text);
        }
        // A null or empty list adds no userlist key.
        if (!TextUtils.isEmpty(userlist)) {
            request.putString("userlist", userlist);
        }
        long randomSso = 0;
        if (randomSso > 0) {
            request.putLong("randomsso", randomSso);
        }
        deliverCallback(request);
    }

    /**
     * Sends the Bundle over IPC and then records its resultCode with TrackPointManager; a Bundle
     * without resultCode records "0", because getInt defaults to 0. If the callback throws, the
     * exception is logged and nothing is recorded.
     */
    private void deliverCallback(Bundle bundle) {
        if (callback != null) {
            try {
                callback.callback(bundle);
                TrackPointManager.getInstance(context).saveRecord(Integer.toString(bundle.getInt("resultCode")));
            } catch (Exception e) {
                Throwable throwable = e;
                SdkLogger.error(throwable.getLocalizedMessage(), throwable);
            }
        }
    }
}
