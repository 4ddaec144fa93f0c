// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Only a web page here; the SDK's field takes any IMediaObject.
     */
    public WXWebpageObject mediaObject;
}
