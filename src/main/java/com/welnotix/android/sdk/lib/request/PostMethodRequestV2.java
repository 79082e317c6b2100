/*
 * POST request that appends the method to the URL and sends only params through
 * HttpRequest.postParams, ignoring form params.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class PostMethodRequestV2<R extends BaseResult> extends PostMethodRequest<R> {

    private static final String TAG = "PostMethodRequestV2";

    public PostMethodRequestV2(Class<R> cls, String url, String method) {
        super(cls, url, method);
    }

    public PostMethodRequestV2(Class<R> cls, String url) {
        super(cls, url);
    }

    @Override
    protected String getRequestUrl() {
        String method = this.getMethod();
        String host = super.getRequestUrl();
        // The method is added with "/" only when it is non-empty; otherwise the base URL stands.
        if (!StringUtils.isEmpty(method)) {
            return StringUtils.join("/", host, method);
        }
        return host;
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        // Any exception from postParams is logged under TAG and swallowed, so this returns null
        // and callers must handle a null result.
        try {
            return HttpRequest.postParams(host, headers, params);
        } catch (Exception e) {
            LogUtils.errorFormat(TAG, "%s create arguments error, cause by %s", e.getMessage());
        }
        return null;
    }

}
