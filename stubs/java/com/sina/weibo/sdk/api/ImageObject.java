// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject (see share.WeiboShareSDK).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        // Keeps the bitmap itself; the SDK's setImageObject compresses it into imageData bytes.
        image = bitmap;
    }
}
