/*
 * Performs the "HS" SMS-based login. It sends a data SMS carrying a random nonce to the configured
 * SMS address, waits for the send result, then runs the inherited request with the same nonce and
 * lets KeyHandlerNative.generateKeySms derive the key. The constructor registers SmsSentReceiver
 * for an app-private broadcast. execute sends the SMS, sleeps five seconds, unregisters the
 * receiver and goes on only if the receiver set smsSent. Every failure reaches the callback as
 * result code 102208. The receiver is registered once and unregistered on every path, so execute
 * must be called only once per instance.
 */
package pay.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SmsPasswordLoginRequest extends BaseAuthRequest {

    /** 客户端随机值，用于验证KS */
    private String randomNonce;

    /**
     * Stays 0 here; it is sent as the count parameter and shown in verifyKs logs.
     */
    private Integer retryCount = 0;

    private SmsSentReceiver smsReceiver;
    /**
     * Set only by SmsSentReceiver when the send reports RESULT_OK, and read in execute after the
     * wait.
     */
    boolean smsSent = false;
    private String sipFlag;

    public SmsPasswordLoginRequest(final Context context, String isSipApp, final String appId) {
        super(context, "HS", appId);
        this.sipFlag = isSipApp;

        // The same nonce goes into the SMS body and into the request parameters, which ties the
        // SMS to this request.
        this.randomNonce = StringUtil.md5(Long.toString(new SecureRandom().nextLong()));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cmcc.migupaysdk.SEND_SMS");

        smsReceiver = new SmsSentReceiver();
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from sending this action
        // to the receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(smsReceiver, intentFilter);
        }

    }

    @Override
    public final void execute(final Callback2 callback) {
        // buildDeviceInfo only reports that SmsManager accepted the send, so the fixed five-second
        // sleep gives the sent broadcast time to set smsSent. The receiver has no Handler, so
        // onReceive runs on the main thread; calling execute there would hold the broadcast back
        // until after smsSent is checked.
        if (buildDeviceInfo()) {
            SystemClock.sleep(5000L);
            context.unregisterReceiver(smsReceiver);
            if (smsSent) {
                super.execute(callback);
            }
            else if (callback != null) {
                final Bundle bundle = new Bundle();
                // The same 102208 is used whether the send was never confirmed or could not be
                // started.
                bundle.putInt("resultCode", 102208);
                callback.onResult(bundle);
            }
        }
        else {
            if (callback != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt("resultCode", 102208);
                callback.onResult(bundle);
            }
            context.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    protected final void prepareParams() {
        params.put("rand", randomNonce);
        // The same nonce is sent both in plain as rand and RSA-encrypted as encckek.
        params.put("encckek", RsaCipher.getInstance(context).encrypt(randomNonce));
        params.put("isSipApp", sipFlag);
        // retryCount is turned into a string by concatenation, so the first attempt sends "0".
        params.put("count", retryCount + "");
        TrackPointManager.getInstance(context).prepareRecord(type, AppConfig.getAltServiceName(), username, null);
    }

    private boolean buildDeviceInfo() {
        boolean smssent = false;
        try {
            SdkLogger.info(" smshttp sendDataSMS, " + Thread.currentThread().getName());
            SmsManager smgr = SmsManager.getDefault();

            byte[] ua = randomNonce.getBytes();
            final String appName = "[统一认证服务]";

            // 数据短信: '0' + 随机值 + 20字节的应用标识
            byte[] data = new byte[ua.length + 21];
            // 0x30 is the ASCII '0' that the comment above names as the leading byte.
            data[0] = 0x30;

            System.arraycopy(ua, 0, data, 1, ua.length);
            // Exactly 20 bytes of the app name are copied. With UTF-8, Android's default, the two
            // brackets and six CJK characters give 2 + 18 = 20 bytes. If an encoding yields fewer
            // bytes, arraycopy throws and the send counts as failed.
            System.arraycopy(appName.getBytes(), 0, data, ua.length + 1, 20);

            Intent intent = new Intent("com.cmcc.migupaysdk.SEND_SMS");
            // setPackage restricts the sent broadcast to this app, so only the registered receiver
            // gets it. FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions
            // require.
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The message goes to data port 2000. No delivery intent is passed, so only the send
            // step is ever confirmed.
            smgr.sendDataMessage(AppConfig.getSmsAddress(), null, (short) 2000, data, pendingIntent, null);

            SdkLogger.info("des address :" + AppConfig.getSmsAddress() + ",data content:" + HexUtils.toHexString(data));
            smssent = true;
        } catch (Exception e) {
            SdkLogger.warn("Permission SEND_SMS not Granted");
            smssent = false;
        }
        return smssent;

    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        handleAuthResponse(result);
    }

    @Override
    protected final Boolean verifyKs(final String key, final String nonce, final long expires, final String btid, final long sqn,
                                     final String tsExpires, final String ks) {
        // An empty nonce fails this attempt without calling the native key code.
        if (TextUtils.isEmpty(nonce)) {
            SdkLogger.info("try " + retryCount + "th time, FAIL");
            return false;
        } else {
            SdkLogger.info("try " + retryCount + "th time, SUCCESS");
            // Unlike the password flows there is no ha1; the key comes from the server nonce
            // together with the randomNonce sent by SMS.
            return KeyHandlerNative.generateKeySms(key, nonce, randomNonce,
                    expires, btid, sqn, tsExpires, ks);

        }
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            responseParams.put("resultCode", result.get("resultCode"));
            String auth = (String) result.get("WWW-Authenticate");
            String authtype = "";
            String implicit = "";
            if (!StringUtil.isEmpty(auth)) {
                Map<String, String> authInfo = parseAuthHeader(auth);

                authtype = (String) authInfo.get("authtype");
                implicit = (String) authInfo.get("implicit");
                logJson.put("ksType", authtype);
                logJson.put("isDefaultRegister", implicit);
            }

            responseParams.put("WWW-Authenticate", result.get("WWW-Authenticate"));
            responseParams.put("mac", result.get("mac"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

    final class SmsSentReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The result code carries the SmsManager send status, and only RESULT_OK sets smsSent.
            int resultCode = getResultCode();

            if (resultCode==Activity.RESULT_OK) {
                smsSent = true;
                SdkLogger.debug("Send Sms succeed!");
            } else {
                SdkLogger.debug("Send Sms failed");
            }

        }

    }

}
