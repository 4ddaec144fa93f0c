/*
 * A callback that hands one boolean result back to its caller.
 */
package com.cmcc.migusso.sdk.common;

public interface BoolCallBack {
    void callback(boolean result);
}
