/*
 * Turns a successful reply into an object of the class or Type given at construction, hands it to
 * onObjectResponse and then calls finallyExecute. On a network failure it keeps the base failure
 * handling and then calls finallyExecute with the request tag.
 */
package com.obletec.cmlearning.request;

import com.obletec.cmlearning.util.GsonUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 将json转换成bean callback
 *
 * @param <T> bean class
 */
public class AutoTransformCMCallBack<T> extends CMCallback {
    /**
     * Checked before type, so it wins if both are set. The no-argument constructor leaves both
     * null, and then nothing is parsed and only finallyExecute runs.
     */
    private Class<T> tClass;
    private Type type;

    public AutoTransformCMCallBack() {

    }

    public AutoTransformCMCallBack(Class<T> entity) {
        super();
        tClass = entity;
    }

    public AutoTransformCMCallBack(Type type) {
        super();
        this.type = type;
    }

    @Override
    public void onResponse(String strResult) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(String strResponse, Object tag) {
        super.onResponse(strResponse, tag);
        if (tClass != null) {
            try {
                // A parse error is only printed. onObjectResponse is skipped, but finallyExecute
                // below still runs.
                T result = GsonUtil.fromJson(strResponse, tClass);
                onObjectResponse(result, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null) {
            try {
                Object result = GsonUtil.fromJson(strResponse, type);
                onObjectResponse((T) result, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finallyExecute(tag);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        super.onFailure(request, e);
        finallyExecute(request.tag());
    }

    protected void finallyExecute(Object tag) {

    }

    protected void onObjectResponse(T result, Object tag) {

    }
}
