/*
 * Static wrapper over android.util.Base64 that always encodes with the NO_WRAP flag.
 */
package com.obletec.cmlearning.util;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

    /**
     * Standard Base64 of the bytes, without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
