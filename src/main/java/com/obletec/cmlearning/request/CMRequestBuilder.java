/*
 * Request builder that adds the app's common headers and signing headers. It keeps chained calls
 * typed as CMRequestBuilder, so these extra methods stay reachable after url, post, delete or get.
 */
package com.obletec.cmlearning.request;

import com.obletec.cmlearning.util.RequestHeaderUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

public class CMRequestBuilder extends Request.Builder {

    public CMRequestBuilder addToken() {
        Map<String, String> headers = RequestHeaderUtil.getCommonHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            addHeader(entry.getKey(), entry.getValue());
        }
        // header replaces any existing User-Agent, while the common headers above are appended and
        // repeat if addToken runs twice.
        super.header("User-Agent", RequestHeaderUtil.getUserAgent());
        return this;
    }

    public CMRequestBuilder addSign(String sign, String currentTime) {
        super.addHeader("sign", sign);
        super.addHeader("currentTime", currentTime);
        return this;
    }


    @Override
    public CMRequestBuilder url(String url) {
        super.url(url);
        return this;
    }

    @Override
    public CMRequestBuilder post(RequestBody body) {
        // A null body becomes an empty JSON-typed body, since OkHttp rejects a POST without one.
        if (body == null) {
            body = RequestBody.create(CMRequestManager.MEDIA_TYPE_JSON, "");
        }
        super.post(body);
        return this;
    }

    @Override
    public CMRequestBuilder delete(RequestBody body) {
        if (body == null) {
            body = RequestBody.create(CMRequestManager.MEDIA_TYPE_JSON, "");
        }
        super.delete(body);
        return this;
    }

    @Override
    public CMRequestBuilder get() {
        super.get();
        return this;
    }
}
