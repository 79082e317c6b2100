/*
 * Runs one GET or form POST from HttpRequest on an AsyncTask background thread and reports back on
 * the main thread. doInBackground reads a 200 body into a String, and onPostExecute hands that
 * String, or a failure, to the Callback together with the caller's target object.
 */
package com.welnotix.android.sdk.lib.http;

import android.os.AsyncTask;

import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

/**
 * 使用异步线程执行网络请求
 */
public class HttpRequestAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Passed back unchanged to the callback so the caller can tell which request finished.
     */
    private Object target;
    private String url;
    private HashMap<String, Object> headers;
    private HashMap<String, Object> params;
    private HttpRequest.RequestMode mode;
    private Callback callback;

    public HttpRequestAsyncTask(Object task, String url, HashMap<String, Object> headers, HashMap<String, Object> params, Callback callback, HttpRequest.RequestMode mode) {
        if (url == null) throw new IllegalArgumentException("Url must not be null!!");
        this.target = task;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {

        HttpRequest.HttpRequestResult result = null;
        if (mode == HttpRequest.RequestMode.REQUEST_MODE_GET) {
            result = HttpRequest.doGetRequestWithParams(url, headers, this.params);
        } else {
            result = HttpRequest.postParams(url, headers, this.params);
        }

        if (result != null) {
            int code = result.getCode();
            if (code == 200) {
                return StringUtils.streamToString(result.getStream());
            }
            result.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(target, (String) result);
            } else {
                callback.onFailure(target);
            }
        }
    }

    public interface Callback {
        void onFailure(Object task);

        void onSuccess(Object task, String result);
    }
}
