/*
 * Checked exception that only passes its message string to Exception.
 */
package com.cmcc.migupaysdk.exception;

/**
 * 网络连接异常
 *
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
