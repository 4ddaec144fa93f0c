/*
 * Thin wrappers over android.util.Log that turn any message, even null, into text with
 * String.valueOf, plus a helper that logs its own caller.
 */
package com.obletec.cmlearning.util;

import android.util.Log;

/**
 * 日志工具: the app's log calls, written to the Android log.
 */
public class LogUtil {

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, Throwable tr, Object... args) {
        // Extra arguments follow the throwable's text in brackets, e.g. " [id, 3]"; with none,
        // nothing is added.
        Log.e(tag, String.valueOf(tr) + (args.length == 0 ? "" : " " + java.util.Arrays.toString(args)), tr);
    }

    /**
     * Logs the method that called this one, with its class and line.
     */
    public static void logTrace() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) {
            // Entry 0 is logTrace itself, so entry 1 is the method that called it.
            StackTraceElement caller = trace[1];
            Log.d(caller.getClassName(), caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")");
        }
    }
}
