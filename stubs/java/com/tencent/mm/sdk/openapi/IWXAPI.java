// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served; the served
// opensdk has another package). WeChat is another app that this device lacks: see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
