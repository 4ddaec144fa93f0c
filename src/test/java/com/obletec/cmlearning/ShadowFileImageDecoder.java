/*
 * A Robolectric shadow for ImageDecoder on API 31 and above. It answers the native file-descriptor
 * create call by wrapping the descriptor in a FileInputStream and passing it to the inherited
 * stream-based nCreate, so decoding from a file works in tests.
 */
package com.obletec.cmlearning;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's image decoder reads a picture file the way Android 15 opens it
 * (ImageView.setImageURI with a file: URI), which its own shadow leaves out on that SDK.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // The 16 KiB array is handed to the stream overload as its buffer. The length argument is
        // not passed on.
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
