/*
 * Checked exception that only passes its message to Exception; caught around OkHttpUtil request
 * calls.
 */
package com.cmcc.migupaysdk.exception;

public class OkhttpException extends Exception {
    public OkhttpException(String message) {
        super(message);
    }
}
