/*
 * POST request that sends the stored method string itself as a text body to the request URL;
 * headers are passed through and params and form params are not used.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class PostContentRequest<R extends BaseResult> extends Request<R> {

    private String method;

    public PostContentRequest(Class<R> rClass, String url, String method) {
        super(rClass, url);
        this.method = method;
    }

    public PostContentRequest setMethod(String method) {
        // Only a different value replaces the field and calls invalidate(); setting the same value
        // returns without invalidating.
        if (!StringUtils.isEqual(this.method, method)) {
            this.method = method;
            invalidate();
        }
        return this;
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        return HttpRequest.postText(host, headers, this.method);
    }
}
