/*
 * Static helpers that turn result codes or Bundle values into org.json JSONObject results, each
 * with a resultCode key. The Bundle-based builders fix resultCode at 102000, except getUserList,
 * which copies it from the bundle. Each builder catches JSONException, logs it through LogUtil and
 * returns whatever was filled in so far, so callers get an object instead of that exception.
 * Missing Bundle entries come back from getString as null, and JSONObject.put with a null value
 * leaves the key out.
 */
package com.cmcc.migusso.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnResult {
    /**
     * 获取返回结果json
     * @param resultCode
     * @return
     */
    public static JSONObject getResult(int resultCode) {
        JSONObject jsonobj = new JSONObject();
        String resultString = "";
        // Only these four codes have messages; any other code leaves resultString empty, so the
        // key is skipped below. Example: 102203 gives {resultCode:102203, resultString:"input
        // param is null"}, while 999 gives just {resultCode:999}.
        switch (resultCode) {
        case 102001:
            resultString = "ssoservice bind failed.";
            break;
        case 102202:
            resultString = "app sign check failed";
            break;
        case 102203:
            resultString = "input param is null";
            break;
        case 102204:
            resultString = "get token is running";
            break;
        }

        try {
            jsonobj.put("resultCode", resultCode);
            if (!TextUtils.isEmpty(resultString)) {
                jsonobj.put("resultString", resultString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        }

        return jsonobj;
    }

    /**
     * 获取返回结果json
     * @param resultCode
     * @param resultString
     * @return
     */
    public static JSONObject getResult(int resultCode, String resultString) {
        JSONObject jsonobj = new JSONObject();
        
        try {
            jsonobj.put("resultCode", resultCode);
            // A null or empty resultString is left out, so getResult(5, "") holds only resultCode.
            if (!TextUtils.isEmpty(resultString)) {
                jsonobj.put("resultString", resultString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        }

        return jsonobj;
    }
    /**
     * 获取获取token返回userlist结果json
     * @param values
     * @return jsonobj
     */
    public static JSONObject getUserList(Bundle values){
        JSONObject jsonobj = new JSONObject();
        try {
            // Bundle.get returns the stored object whatever its type, so resultCode and userlist
            // keep the types the caller put in. A null bundle raises NullPointerException, which
            // the JSONException catch does not handle.
            jsonobj.put("resultCode", values.get("resultCode"));
            jsonobj.put("userlist", values.get("userlist"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        } 
        return jsonobj; 
    }
    
    /**
     * 获取登录返回结果json
     * @param values
     * @return jsonobj
     */
    public static JSONObject getResultForToken(Bundle values) {

        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("passid", values.getString("passid"));
            json.put("token", values.getString("token"));
            String password = values.getString("password");
            // Credentials are added only when a password is present. An empty or missing password
            // yields just resultCode, passid and token, and username is then omitted too.
            if(!TextUtils.isEmpty(password)){
                json.put("username", values.getString("username"));
                json.put("password", password);
            }
            // 只记录字段名，不记录token和密码
            LogUtil.info("json keys = " + json.names());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        }
        return json;
    }

    /**
     * 获取queryuser返回结果json
     * @param values
     * @return jsonobj
     */
    public static JSONObject getQueryUserResult(Bundle values) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("avatar", values.getString("avatar"));
            json.put("nickname", values.getString("nickname"));
            json.put("msisdn", values.getString("msisdn"));
            json.put("email", values.getString("email"));
            json.put("implicit", values.getString("implicit"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        }
        return json;
    }
    /**
     * 获取设备及客户信息返回结果json
     * @param values
     * @return jsonobj
     */
    public static JSONObject getCustomNameResult(Bundle values){

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("resultCode", 102000);
            // These three values are read as strings; a value stored in the bundle under another
            // type reads as null and is dropped.
            jsonobj.put("deviceid", values.getString("deviceid"));
            jsonobj.put("deviceidtype", values.getString("deviceidtype"));
            jsonobj.put("customerid", values.getString("customerid"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        } 
        return jsonobj; 
    }
    
    /**
     * 获取上传图片返回结果json
     * @param values
     * @return jsonobj
     */
    public static JSONObject getUpLoadAvatarResult(Bundle values){

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("resultCode", 102000);
            jsonobj.put("avatar", values.getString("avatar"));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        } 
        return jsonobj; 
    }
    
    /**
     * 获得带apk地址的返回结果
     * @param resultCode
     * @param uri
     * @return jsonobj
     */
    public static JSONObject callbackForUri(int resultCode,String uri) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("resultCode", resultCode);
            // Unlike the Bundle builders, resultCode here comes from the caller. A null uri leaves
            // apkUrl out.
            jsonobj.put("apkUrl", uri);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.info("JSONException : " + e.getMessage());
        }

        return jsonobj;
    }
    
}
