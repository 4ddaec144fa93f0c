/*
 * Logs the user in silently with the stored msisdn: MiguUniUtil supplies a token, and
 * CMRequestManager.login exchanges it for a session. autoLogin(Response, CMCallback) lets request
 * handlers park a response in a static map while a login runs, and it starts a login only if the
 * last one began over a minute ago. After a successful login each parked request is sent again
 * with fresh tId and tokenId headers; after a failed one each parked response body is handed back
 * to its callback. LoginCallback parses the login reply, stores the session in UserManager and
 * CMPreferenceManager, refreshes the Umeng registration id and reports the outcome to MiguUniUtil.
 * The login state moves from NOT_LOGIN to DOING_LOGIN, then to LOGIN or back to NOT_LOGIN.
 */
package com.obletec.cmlearning.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.auth.TokenListener;
import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.bean.User;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.AccountUpgradeEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.request.OkHttpUtil;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.widget.CMWebView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Maps each parked response to the callback that should finally handle it; filled only by
     * autoLogin(Response, CMCallback) and cleared after every login outcome.
     */
    private static HashMap<Response, CMCallback> cachedRequests = new HashMap<Response, CMCallback>();
    /**
     * Start time of the last login begun by autoLogin(Response, CMCallback); zero lets the first
     * attempt through, and the no-argument autoLogin never updates it.
     */
    private static long lastLoginMillis = 0;


    /**
     * Does nothing unless the state is NOT_LOGIN and an msisdn is stored.
     */
    public static void autoLogin() {
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.NOT_LOGIN) {
            String msisdn = CMPreferenceManager.getInstance().getMsisdn();
            if (!TextUtils.isEmpty(msisdn)) {
                autoLogin(msisdn, new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObject) {
                        try {
                            // Only resultCode 102000 is treated as a delivered token; any other
                            // code shows resultString and resets the state to NOT_LOGIN.
                            if (jsonObject.optInt("resultCode") == 102000) {
                                // A null callback makes login use an empty LoginCallback, whose
                                // base onResponse still stores the session.
                                login(jsonObject.getString("token"), null);
                            } else {
                                String resultString = jsonObject.optString("resultString");
                                UIUtils.showShortToast(resultString);
                                UserManager.getInstance().setLoginState(UserManager.LoginState.NOT_LOGIN);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * DOING_LOGIN is set before the token request so that concurrent autoLogin(Response,
     * CMCallback) callers park their responses instead of starting another login.
     */
    private static void autoLogin(String userName, TokenListener tokenListener) {
        UserManager.getInstance().setLoginState(UserManager.LoginState.DOING_LOGIN);
        MiguUniUtil.login(userName, tokenListener);
    }


    /**
     * The null branch substitutes an empty callback so the session handling in
     * LoginCallback.onResponse always runs.
     */
    private static void login(String token, @Nullable LoginCallback loginCallback) {
        if (loginCallback == null) {
            CMRequestManager.login(token, new LoginCallback() {
                @Override
                public void onResult() {

                }

                @Override
                public void onResultError(Result.ResultInfo resultInfo) {

                }
            });
        } else {
            CMRequestManager.login(token, loginCallback);
        }
    }


    /**
     * Clearing the stored msisdn makes both autoLogin variants skip, and the web cookies and
     * UserManager session are removed.
     */
    public static void logout() {
        CMPreferenceManager.getInstance().setUserId(null);
        CMPreferenceManager.getInstance().setMsisdn(null);
        CMWebView.removeCookie(CMLearningApplication.getContext());
        UserManager.getInstance().clear();
    }


    /**
     * Returns true when the response was parked and the callback will be answered later, and false
     * when the caller must handle the response itself: no stored msisdn, or a login began under 60
     * s ago while none is running. For example, a previous start 30 s ago with state LOGIN returns
     * false.
     */
    public static boolean autoLogin(Response response, CMCallback cmCallback) {
        boolean result = false;
        String msisdn = CMPreferenceManager.getInstance().getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            // A login is already running, so the response only joins the queue it will drain.
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.DOING_LOGIN) {
                cachedRequests.put(response, cmCallback);
                result = true;
            } else {
                // 60 * 1000 = 60000 ms, a one-minute gap between login attempts started here.
                if ((System.currentTimeMillis() - lastLoginMillis) < 60 * 1000) {
                    result = false;
                } else {
                    cachedRequests.put(response, cmCallback);
                    result = true;
                    // Stamped when the token request starts, not when it finishes.
                    lastLoginMillis = System.currentTimeMillis();
                    autoLogin(msisdn, new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject jsonObject) {
                            try {
                                if (jsonObject.optInt("resultCode") == 102000) {
                                    String token = jsonObject.getString("token");
                                    login(token, new LoginCallback() {
                                        @Override
                                        public void onResult() {
                                            // Rebuilds each parked request with the tId and
                                            // tokenId headers replaced by the new session values
                                            // and re-enqueues it with the same callback.
                                            Iterator<Map.Entry<Response, CMCallback>> iterator = cachedRequests.entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                Map.Entry<Response, CMCallback> entry = iterator.next();
                                                Response response = entry.getKey();
                                                Request newRq = response.request().newBuilder().removeHeader("tId").addHeader("tId", UserManager.getInstance().gettId())
                                                        .removeHeader("tokenId").addHeader("tokenId", UserManager.getInstance().getTokenId()).build();
                                                CMCallback callback = entry.getValue();
                                                OkHttpUtil.enqueue(newRq, callback);
                                            }
                                            cachedRequests.clear();
                                        }

                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                            // A network failure calls the base handler, which sets
                                            // NOT_LOGIN, and then takes the same path as a server
                                            // error.
                                            super.onFailure(request, e);
                                            onResultError(null);
                                        }

                                        @Override
                                        public void onResultError(Result.ResultInfo resultInfo) {
                                            // On failure each parked response body is delivered
                                            // through both onResponse overloads, the second with
                                            // the original request's tag.
                                            Iterator<Map.Entry<Response, CMCallback>> iterator = cachedRequests.entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                Map.Entry<Response, CMCallback> entry = iterator.next();
                                                Response response = entry.getKey();
                                                CMCallback cmCallback = entry.getValue();
                                                String body = bodyOf(response);
                                                cmCallback.onResponse(body);
                                                cmCallback.onResponse(body, response.request().tag());
                                            }
                                            cachedRequests.clear();
                                        }
                                    });
                                } else {
                                    // The token request failed, so the state is reset and every
                                    // parked response is handed back unchanged.
                                    UserManager.getInstance().setLoginState(UserManager.LoginState.NOT_LOGIN);
                                    Iterator<Map.Entry<Response, CMCallback>> iterator = cachedRequests.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<Response, CMCallback> entry = iterator.next();
                                        Response response = entry.getKey();
                                        CMCallback cmCallback = entry.getValue();
                                        String body = bodyOf(response);
                                        cmCallback.onResponse(body);
                                        cmCallback.onResponse(body, response.request().tag());
                                    }
                                    cachedRequests.clear();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        return result;
    }


    /** The text of a queued response, whose body CMCallback keeps readable. */
    private static String bodyOf(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so it leaves the drain loop and the remaining
            // entries are not delivered.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base callback for login requests: subclasses get onResult or onResultError after the reply
     * has been applied to the session state.
     */
    public static abstract class LoginCallback extends CMCallback {

        @Override
        public void onFailure(Request request, IOException e) {
            super.onFailure(request, e);
            // Network failure resets the state to NOT_LOGIN; onResultError is called only by
            // subclasses that do so themselves, as the replay callback does.
            UserManager.getInstance().setLoginState(UserManager.LoginState.NOT_LOGIN);
        }

        @Override
        public void onResponse(String strResult) {
            try {
                // Each field is read with optString, so a missing field becomes an empty string
                // rather than an error.
                JSONObject object = new JSONObject(strResult);
                JSONObject loginResult = new JSONObject();
                String strResultInfo = object.optString("resultInfo");
                String strTokenId = object.optString("tokenId");
                String strTId = object.optString("tId");
                String strUserInfo = object.optString("userInfo");
                String strIsUpgrade = object.optString("isUpgrade");

                Result.ResultInfo resultInfo = GsonUtil.fromJson(strResultInfo, Result.ResultInfo.class);
                // On success the session is stored and marked LOGIN before the Umeng update, the
                // AccountUpgradeEvent and onResult, so these all see the new session.
                if (resultInfo.isResultOK()) {
                    User user = GsonUtil.fromJson(strUserInfo, User.class);
                    UserManager.getInstance().setTokenId(strTokenId);
                    UserManager.getInstance().settId(strTId);
                    UserManager.getInstance().setUser(user);
                    UserManager.getInstance().setIsUpgrade(strIsUpgrade);
                    UserManager.getInstance().setLoginState(UserManager.LoginState.LOGIN);
                    // Persisting userId and msisdn is what lets autoLogin log in again later
                    // without user input.
                    CMPreferenceManager.getInstance().setUserId(user.getUserId());
                    CMPreferenceManager.getInstance().setMsisdn(user.getMsisdn());
                    final String umengRegistrationId = UmengRegistrar.getRegistrationId(CMLearningApplication.getContext());
                    // The last registration id reported is stored per user id.
                    String updatedUmegTokenid = CMPreferenceManager.getInstance().getUpdatedYoumengTokenId(CMPreferenceManager.getInstance().getUserId());
                    // The server update is sent when no id is stored yet or the stored one differs
                    // from the current id; when they are equal nothing is sent.
                    if(!TextUtils.isEmpty(updatedUmegTokenid)) {
                        if (!updatedUmegTokenid.equals(umengRegistrationId)) {
                            CMRequestManager.updateUmengToken(umengRegistrationId, new CMCallback() {
                                @Override
                                public void onResponse(String strResult) {
                                    Type type = new TypeToken<Result>() {
                                    }.getType();
                                    Result resultInfo = GsonUtil.fromJson(strResult,type);
                                    if (resultInfo.getResultInfo().isResultOK()){
                                        // The id is saved only after an OK reply, so a failed
                                        // update is tried again at the next login.
                                        CMPreferenceManager.getInstance().setUpdatedYoumengTokenId(CMPreferenceManager.getInstance().getUserId(),umengRegistrationId);
                                    }
                                }
                            });
                        }
                    }else {
                        CMRequestManager.updateUmengToken(umengRegistrationId, new CMCallback() {
                            @Override
                            public void onResponse(String strResult) {
                                Type type = new TypeToken<Result>() {
                                }.getType();
                                Result resultInfo = GsonUtil.fromJson(strResult,type);
                                if (resultInfo.getResultInfo().isResultOK()){
                                    CMPreferenceManager.getInstance().setUpdatedYoumengTokenId(CMPreferenceManager.getInstance().getUserId(),umengRegistrationId);
                                }
                            }
                        });
                    }
                    EventBus.getDefault().post(new AccountUpgradeEvent());
                    onResult();
                    loginResult.put("result", true);
                } else {
                    // A rejected login clears the SSO state, with an empty listener for the
                    // result.
                    MiguUniUtil.cleanSso(new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject jsonObject) {

                        }
                    });
                    UserManager.getInstance().setLoginState(UserManager.LoginState.NOT_LOGIN);
                    onResultError(resultInfo);
                    loginResult.put("result", false);
                    loginResult.put("errorCode", resultInfo.getResultCode());
                    loginResult.put("errorString", resultInfo.getResultMsg());
                }
                // MiguUniUtil is told the outcome in both branches, with errorCode and errorString
                // on failure.
                MiguUniUtil.notifyLoginResult(loginResult);
            } catch (Exception e) {
                // Any exception, such as a JSON parse error, is only logged; if it happens before
                // a branch completes, onResult or onResultError may not run and MiguUniUtil is not
                // notified.
                LogUtil.e(strResult, e, new Object[0]);
            }
        }

        public abstract void onResult();
        public abstract void onResultError(Result.ResultInfo resultInfo);
    }
}
