// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (see share.WeiboShareSDK).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    /**
     * Holds the image here; the SDK keeps it in a separate imageObject field.
     */
    public ImageObject mediaObject;
}
