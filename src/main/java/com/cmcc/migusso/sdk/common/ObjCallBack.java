/*
 * Single-method callback that passes one arbitrary object to its implementer.
 */
package com.cmcc.migusso.sdk.common;

public interface ObjCallBack {

    void callback(Object name);
}
