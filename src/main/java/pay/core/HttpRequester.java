/*
 * Hands each request to OkHttpUtil, which answers later through the handler; any OkhttpException
 * is logged and rethrown as PayRequestException, so callers deal with one checked type.
 */
package pay.core;

import android.content.Context;
import android.os.Handler;

import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.util.OkHttpUtil;

/**
 * Sends the payment SDK's requests to the billing server through OkHttpUtil. The reply body comes
 * to the handler as message {@code what}; 9999 means the network failed, 9998 that the HTTP status
 * was not 200.
 */
public final class HttpRequester {

    /** Posts a form body. */
    public static void send(String body, String url, int what, Handler handler) throws PayRequestException {
        // Fixes the method to OkHttpUtil.Method.POST and passes no Context.
        send(null, OkHttpUtil.Method.POST, body, url, what, handler);
    }

    /** @param method 0 GET, 1 POST */
    public static void send(Context context, int method, String body, String url, int what, Handler handler)
            throws PayRequestException {
        try {
            OkHttpUtil.stringEnqueueWithHandler(method, body, url, url, what, handler);
        } catch (OkhttpException e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            // The caught exception is only logged; the PayRequestException thrown here carries no
            // cause.
            throw new PayRequestException();
        }
    }
}
