/*
 * Builds the JSON objects returned as results, each holding a resultCode plus fields read from a
 * Bundle or from a fixed error table. Optional strings are left out when empty, and the success
 * builders always write 102000 as resultCode regardless of the Bundle. A JSONException is logged
 * and the object built so far is returned, so every method returns a non-null JSONObject.
 */
package pay.core;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultJsonBuilder {

    /**
     * Maps four known codes to fixed messages; any other code gets an empty message, which
     * buildResponse omits. For example, 102999 yields only {"resultCode":102999}.
     */
    public static JSONObject buildErrorResponse(int errCode) {
        String msg;
        switch (errCode) {
        case 102202:
            msg = "应用签名校验失败";
            break;
        case 102203:
            msg = "输入参数为空";
            break;
        case 102204:
            msg = "处理中，请稍后再试~";
            break;
        case 102001:
            msg = " 系统异常，请稍后再试~";
            break;
        default:
            msg = "";
            break;
        }
        return buildResponse(errCode, msg);
    }

    public static JSONObject buildResponse(int resultCode, String resultString) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            // TextUtils.isEmpty treats both null and "" as empty, so resultString appears only
            // when it has text.
            if (!TextUtils.isEmpty(resultString)) {
                json.put("resultString", resultString);
            }
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildBindAccountResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        // Bundle.getInt returns 0 when the key is absent, so a missing code becomes resultCode 0.
        int resultCode = bundle.getInt("resultCode");
        String resultString = bundle.getString("resultString");
        String bindAccount = bundle.getString("bindAccount");
        try {
            json.put("resultCode", resultCode);
            if (!TextUtils.isEmpty(resultString)) {
                json.put("resultString", resultString);
            }
            if(!TextUtils.isEmpty(bindAccount)){
                json.put("bindAccount", bindAccount);
            }
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildSmsEmailResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        int resultCode = bundle.getInt("resultCode");
        String resultString = bundle.getString("resultString");
        String smsCode = bundle.getString("smsCode");
        String isEmailAccount = bundle.getString("isEmailAccount");
        try {
            json.put("resultCode", resultCode);
            if (!TextUtils.isEmpty(resultString)) {
                json.put("resultString", resultString);
            }
            if(!TextUtils.isEmpty(smsCode)){
                json.put("smsCode", smsCode);
            }
            if(!TextUtils.isEmpty(isEmailAccount)){
                json.put("isEmailAccount", isEmailAccount);
            }
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildSmsCodeResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        int resultCode = bundle.getInt("resultCode");
        String resultString = bundle.getString("resultString");
        String smsCode = bundle.getString("smsCode");
        try {
            json.put("resultCode", resultCode);
            if (!TextUtils.isEmpty(resultString)) {
                json.put("resultString", resultString);
            }
            if(!TextUtils.isEmpty(smsCode)){
                json.put("smsCode", smsCode);
            }
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildUserListResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            // Values are copied as stored in the Bundle, with no type check. In org.json, putting
            // a null value removes the key, so a missing entry is simply absent.
            json.put("resultCode", bundle.get("resultCode"));
            json.put("userlist", bundle.get("userlist"));
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildCredentialsResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            // A null passid or token from getString leaves that key out, for the same null-removal
            // reason.
            json.put("passid", bundle.getString("passid"));
            json.put("token", bundle.getString("token"));
            String password = bundle.getString("password");
            // Username and password are added together and only when password is non-empty;
            // username can still be absent if the Bundle lacks it.
            if (!TextUtils.isEmpty(password)) {
                json.put("username", bundle.getString("username"));
                json.put("password", password);
            }
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildProfileResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            // Each profile field whose getString result is null is left out of the object.
            json.put("resultCode", 102000);
            json.put("avatar", bundle.getString("avatar"));
            json.put("nickname", bundle.getString("nickname"));
            json.put("msisdn", bundle.getString("msisdn"));
            json.put("email", bundle.getString("email"));
            json.put("implicit", bundle.getString("implicit"));
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildDeviceResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("deviceid", bundle.getString("deviceid"));
            json.put("deviceidtype", bundle.getString("deviceidtype"));
            json.put("customerid", bundle.getString("customerid"));
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildAvatarResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("avatar", bundle.getString("avatar"));
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    public static JSONObject buildSimpleResult(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            // Unlike buildResponse, no emptiness check is made: null drops the key, but "" is
            // kept.
            json.put("resultString", bundle.getString("resultString"));
        } catch (JSONException e) {
            SdkLogger.info("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }
}
