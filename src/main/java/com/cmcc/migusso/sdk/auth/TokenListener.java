/*
 * A single-method callback that receives the whole result object and leaves reading its fields to
 * the implementer.
 */
package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the result of an AuthnHelper call as JSON: resultCode (102000 is success) and, by
 * command, resultString, token, passid, userlist or profile fields.
 */
public interface TokenListener {
    void onGetTokenComplete(JSONObject json);
}
