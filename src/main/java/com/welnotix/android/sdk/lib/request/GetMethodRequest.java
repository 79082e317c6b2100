/*
 * HTTP GET variant of MethodRequest: it sends through HttpRequest.doGetRequestWithParams and
 * builds its path the same way as the DELETE variant.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class GetMethodRequest<R extends BaseResult> extends MethodRequest<R> {
    final private static String LOG_TAG = GetMethodRequest.class.getSimpleName();

    public GetMethodRequest(Class<R> resultClazz, String url) {
        this(resultClazz, url, null);
    }

    public GetMethodRequest(Class<R> resultClazz, String url, String method) {
        super(resultClazz, url, method);
    }

    @Override
    protected HttpRequest.HttpRequestResult doHttpRequest(String host, HashMap<String, Object> params, HashMap<String, Object> header, HashMap<String, Object> trafficParams) {
        try {
            return HttpRequest.doGetRequestWithParams(host, params, header);
        } catch (Exception e) {
            LogUtils.infoFormat(LOG_TAG, "doHttpRequest exception lookNetProblem url=%s exception=%s", host, e.toString());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getPath() {
        return StringUtils.join("/", super.getPath(), getMethod());
    }
}
