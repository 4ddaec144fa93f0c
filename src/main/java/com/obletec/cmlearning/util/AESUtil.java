/*
 * Static helper whose encryptPassword passes the password and the class's fixed key string to
 * AesCipher.encryptCbc and returns that result unchanged.
 */
package com.obletec.cmlearning.util;

import pay.core.AesCipher;

/**
 * AES 加密: the password sent with the account upgrade.
 */
public class AESUtil {

    /** The key is not in the sources; this 16-byte placeholder stands in its place. */
    public static final String PASSWORD_KEY = "YOUR_PWD_AES_KEY";

    /**
     * AES/CBC/PKCS5 with a zero IV, Base64 encoded (as pay.core.AesCipher.encryptCbc does).
     */
    public static String encryptPassword(String password) {
        return AesCipher.encryptCbc(password, PASSWORD_KEY);
    }
}
