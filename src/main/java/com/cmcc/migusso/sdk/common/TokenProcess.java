/*
 * The three hooks a host implements around a login: turn the token into a result, act on the
 * finished login, and act on a cancelled one.
 */
package com.cmcc.migusso.sdk.common;

import org.json.JSONObject;

/**
 * The host's part of a login made on the SDK screens. parseToken runs on a worker thread with the
 * new token; a null return means the host answers later through AuthnHelper.notifyLoginResult.
 */
public interface TokenProcess {
    JSONObject parseToken(String token);

    void afterLogin(JSONObject json);

    void loginCancel(boolean closeAnimation);
}
