/*
 * PATCH request that sends a JSON body kept as a string; the inherited method value and the params
 * and form params are not used when it executes.
 */
package com.welnotix.android.sdk.lib.request;

import android.text.TextUtils;

import com.welnotix.android.sdk.lib.http.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class PatchMethodRequest<R extends BaseResult> extends MethodRequest<R> {
    private String body;

    public PatchMethodRequest(Class<R> rClass, String url, String method, JSONObject  body) {
        super(rClass, url, method);
        // A null JSONObject leaves body null.
        if ( body != null ) {
            this.body = body.toString();
        }
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        // A null or empty body is replaced by an empty string before sending, and the replacement
        // is kept for later calls.
        if (TextUtils.isEmpty(body)) {
            body = "";
        }
        return HttpRequest.doPatchRequest(host, headers, body);
    }
}
