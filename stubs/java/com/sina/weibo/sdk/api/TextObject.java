// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (see share.WeiboShareSDK).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
