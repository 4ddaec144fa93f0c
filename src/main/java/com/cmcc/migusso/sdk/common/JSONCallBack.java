/*
 * A callback that hands one JSON object result back to its caller.
 */
package com.cmcc.migusso.sdk.common;

import org.json.JSONObject;

public interface JSONCallBack {
    void callback(JSONObject json);
}
