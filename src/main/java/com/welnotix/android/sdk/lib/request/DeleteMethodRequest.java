/*
 * HTTP DELETE variant of MethodRequest: it sends the request through
 * HttpRequest.doDeleteRequestWithParams and builds its path from the base path plus the method
 * name.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

public class DeleteMethodRequest<R extends BaseResult> extends MethodRequest<R> {
    final private static String LOG_TAG = DeleteMethodRequest.class.getSimpleName();

    /**
     * Passes a null method, so getPath receives null as its last part.
     */
    public DeleteMethodRequest(Class<R> resultClazz, String url) {
        this(resultClazz, url, null);
    }

    public DeleteMethodRequest(Class<R> resultClazz, String url, String method) {
        super(resultClazz, url, method);
    }

    @Override
    protected HttpRequest.HttpRequestResult doHttpRequest(String host, HashMap<String, Object> params, HashMap<String, Object> header, HashMap<String, Object> trafficParams) {
        LogUtils.infoFormat(LOG_TAG, "doHttpRequest in lookNetProblem url=%s", host);
        try {
            return HttpRequest.doDeleteRequestWithParams(host, params, header);
        } catch (Exception e) {
            LogUtils.infoFormat(LOG_TAG, "doHttpRequest exception lookNetProblem url=%s exception=%s", host, e.toString());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getPath() {
        // Hands "/" to StringUtils.join first, followed by the base path from MethodRequest and
        // the method given to the constructor.
        return StringUtils.join("/", super.getPath(), getMethod());
    }
}
