// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The WeChat app is
// not on this device, so the API it makes answers as the real one does then: not installed, not
// supported, and nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * Ignores context and appId, which the real SDK uses; every call answers false.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
