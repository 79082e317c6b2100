/*
 * PUT request that sends each non-null parameter as a URL-encoded form field through
 * HttpRequest.doPutRequest. The formParams argument is not used. Any exception is logged and
 * returns null, which Request turns into a code -1 result.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.HashMap;

import okhttp3.FormBody;

/**
 * PUT请求，参数以表单提交
 */
public class PutMethodRequest<R extends BaseResult> extends MethodRequest<R> {
    private static final String TAG = "PutMethodRequest";

    public PutMethodRequest(Class<R> rClass, String url, String method) {
        super(rClass, url, method);
    }

    public PutMethodRequest(Class<R> rClass, String url) {
        this(rClass, url, null);
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value != null) {
                        // Values are turned into text with String.valueOf, e.g. true becomes
                        // "true".
                        builder.add(key, String.valueOf(value));
                    }
                }
            }
            // An empty form is still sent when there are no parameters.
            return HttpRequest.doPutRequest(host, headers, builder.build());
        } catch (Exception e) {
            LogUtils.error(TAG, "executeRequest exception url=" + host + " exception=" + e);
        }
        return null;
    }
}
