/*
 * Base OkHttp callback that every reply passes through. It logs request timing, stores the
 * server's user-id header, and reduces each outcome to one JSON string carrying resultInfo. That
 * string goes to onResponse(String) and then to onResponse(String, Object) with the request tag.
 * Replies that report a failed verification go to LoginUtil.autoLogin first. Network failures only
 * log and show a toast.
 */
package com.obletec.cmlearning.request;

import android.net.Uri;
import android.text.TextUtils;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.util.DeviceUtil;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.LogUtil;
import com.obletec.cmlearning.util.LoginUtil;
import com.obletec.cmlearning.util.NetworkUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.hzmc.logger.MGAndroidLogger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * 回调callback
 */
public abstract class CMCallback implements Callback {
    public static final String GROUK_TOKEN = "YOUR_GROUK_TOKEN";
    public static final String TAG = CMCallback.class.getSimpleName();
    /**
     * Shared by every callback instance, so the server-error toast is limited across the whole
     * app. After a toast at 100000 ms, a failure at 130000 is silent (30000 is not over 60000),
     * and one at 161000 shows again. Zero means no toast has been shown yet.
     */
    public static long toastTime = 0;
    @Override
    public void onFailure(Request request, IOException e) {
        LogUtil.e(request.urlString(), e.getLocalizedMessage());
        LogUtil.e(request.urlString(), e.getMessage());

        if (NetworkUtil.isNetworkAvailable()) {
            long time = System.currentTimeMillis();
            // 服务器错误提示至多每分钟一次
            if (toastTime == 0 || time-toastTime>60000){
                toastTime = time;
                UIUtils.showShortToast(R.string.sever_error);
            }
        }else {
            UIUtils.showShortToast(R.string.network_exception);
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {

        Headers responseHeaders = response.headers();

        // OkHttp writes these two timing headers on the response. If either is missing,
        // Long.parseLong fails and the catch below skips only the log entry.
        String sentTime = responseHeaders.get("OkHttp-Sent-Millis");// 查询请求时间

        String receivedTime = responseHeaders.get("OkHttp-Received-Millis");// 查询完成时间

        String getUrl = response.request().urlString();

        try {
            Uri uri = Uri.parse(getUrl);

            String userId;

            if (UserManager.getInstance().getUser() != null) {

                userId = UserManager.getInstance().getUser().getUserId();

            } else {
                userId = DeviceUtil.getPseudoUniqueId();
            }
            // Duration is received minus sent; for example, 1250 − 1000 gives 250 ms. The device
            // pseudo id is logged as the user id when nobody is logged in.
            MGAndroidLogger.getInstance().log(userId,
                    uri.getHost(),
                    uri.getPath(),
                    new Date(Long.parseLong(sentTime)),
                    Long.parseLong(receivedTime) - Long.parseLong(sentTime),
                    response.code(), CMRequestManager.DEBUG);


        } catch (Exception e2) {

            e2.printStackTrace();
        }


        Object tag = response.request().tag();
        String userId = response.header("user-id");
        // Writes only when the header is present and differs from the stored visitor id, so
        // unchanged replies do not rewrite preferences.
        if (!TextUtils.isEmpty(userId) && !userId.equals(CMPreferenceManager.getInstance().getVisitorUserId())) {
            CMPreferenceManager.getInstance().setVisitorUserId(userId);
        }

        // Only 200 and 202 have their body read. Any other code becomes a fixed JSON with
        // resultCode 0; for example, 404 gives resultMsg http error:404.
        if (response.code() == 200 || response.code() == 202) {
            // string() consumes the body, which is why the verify-fail path rebuilds the response
            // with a new body made from this text.
            String strResponse = response.body().string();
            LogUtil.d(response.request().urlString(), strResponse);

            try {

                Type type = new TypeToken<Result<?>>() {
                }.getType();
                Result<?> result = GsonUtil.fromJson(strResponse, type);
                if (result.getResultInfo().isVerifyFail()) {
                    boolean loginSucc = onVerifyFail(response.newBuilder()
                            .body(ResponseBody.create(response.body().contentType(), strResponse)).build());
                    // When autoLogin returns true, no handler is called here; what follows is up
                    // to LoginUtil, which receives this callback.
                    if (!loginSucc) {
                        onResponse(strResponse);
                        onResponse(strResponse, tag);
                    }
                } else {
                    onResponse(strResponse);
                    onResponse(strResponse, tag);
                }
            } catch (Exception e) {
                strResponse = "{\"resultInfo\":{\"resultCode\":\"0\", \"resultMsg\":\"result not recongized\"}}";
                onResponse(strResponse);
                onResponse(strResponse, tag);
            }

        } else {
            String strResponse = "{\"resultInfo\":{\"resultCode\":\"0\", \"resultMsg\":\"http error:" + response.code() + "\"}}";
            onResponse(strResponse);
            onResponse(strResponse, tag);

        }
    }

    public abstract void onResponse(String strResult);

    public void onResponse(String strResult, Object tag) {

    }

    public final boolean onVerifyFail(Response response) {
        LogUtil.e(TAG, "verify fail");
        return LoginUtil.autoLogin(response, this);
    }
}
