/*
 * Keeps one OkHttpClient for the whole app. Requests go out through it asynchronously and are
 * cancelled through it by tag, so every call shares its connection pool and timeouts.
 */
package com.obletec.cmlearning.request;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

/**
 * 对OkHttp进行的封装：全应用共用一个OkHttpClient
 */
public class OkHttpUtil {

    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    // 15秒请求超时
    static {
        // The static block runs once, when the class loads, so both timeouts are in place before
        // any enqueue can use the client.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
    }

    public static void enqueue(Request request, Callback responseCallback) {
        mOkHttpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * 取消所有以tag标记的请求
     */
    public static void cancel(Object tag) {
        // Only requests whose Request was built with this same tag object are cancelled.
        mOkHttpClient.cancel(tag);
    }
}
