/*
 * A callback with no arguments that only signals that something finished.
 */
package com.cmcc.migusso.sdk.common;

public interface ICallBack {
    void callback();
}
