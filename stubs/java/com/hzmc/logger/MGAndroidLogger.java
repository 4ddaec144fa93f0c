// Stand-in for the request logger com.hzmc.logger.MGAndroidLogger (a private SDK no registry
// serves): it writes each request that CMCallback reports to the Android log.
package com.hzmc.logger;

import android.util.Log;

import java.util.Date;

public class MGAndroidLogger {

    private static final String TAG = "MGAndroidLogger";
    private static final MGAndroidLogger INSTANCE = new MGAndroidLogger();

    public static MGAndroidLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Logs one answered request: who sent it, where, when, how long the answer took (ms), the
     * HTTP code and whether the debug platform was in use.
     */
    public void log(String userId, String host, String path, Date sentTime, long duration, int code,
            boolean debug) {
        Log.i(TAG, "user=" + userId + " host=" + host + " path=" + path + " sent=" + sentTime.getTime()
                + " duration=" + duration + "ms code=" + code + (debug ? " platform=debug" : " platform=release"));
    }
}
