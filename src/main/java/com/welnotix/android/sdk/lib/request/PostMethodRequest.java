/*
 * POST request built on MethodRequest. Without form fields it sends a JSON body holding "method"
 * (when non-empty) and all parameters. When addFileParam or other form fields exist, it sends a
 * multipart form with the parameters as text parts and each File as a binary part. Any exception
 * while building or sending is logged and turns into a null result, which Request reports as code
 * -1.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST请求
 * <p>
 * 默认把 method 和参数组成 JSON 作为请求体；有文件字段时以 multipart 表单上传。
 */
public class PostMethodRequest<R extends BaseResult> extends MethodRequest<R> {
    private static final String TAG = "PostMethodRequest";

    public PostMethodRequest(Class<R> rClass, String url, String method) {
        super(rClass, url, method);
    }

    public PostMethodRequest(Class<R> rClass, String url) {
        this(rClass, url, null);
    }

    /** 追加一个上传的文件 */
    public PostMethodRequest<R> addFileParam(String key, File file) {
        // A null key or file is ignored, so formParams only ever holds non-null Files from this
        // method.
        if (key != null && file != null) {
            formParams.put(key, file);
        }
        return this;
    }

    @Override
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        try {
            // Any form field switches the whole request to multipart, so parameters are then sent
            // as text parts instead of JSON.
            if (formParams != null && formParams.size() > 0) {
                return HttpRequest.doPostRequest(host, headers, buildMultipartBody(params, formParams));
            }
            return HttpRequest.postJson(host, headers, buildJsonBody(headers, params));
        } catch (Exception e) {
            LogUtils.error(TAG, "executeRequest exception url=" + host + " exception=" + e);
        }
        return null;
    }

    /** 请求体：method（非空时）加上全部参数 */
    protected String buildJsonBody(HashMap<String, Object> headers, HashMap<String, Object> params) throws JSONException {
        JSONObject json = new JSONObject();
        // "method" is written first, so a parameter that is also named "method" replaces it.
        putMethod(json);
        putParams(json, params);
        return json.toString();
    }

    protected void putMethod(JSONObject json) throws JSONException {
        if (!StringUtils.isEmpty(getMethod())) {
            json.put("method", getMethod());
        }
    }

    /** 把 map 中的键值逐个写入 json，null 或空 map 不写 */
    protected void putParams(JSONObject json, HashMap<String, Object> params) throws JSONException {
        // An empty map adds nothing, leaving a body of just {} or {"method":...}.
        if (params == null || params.size() <= 0) {
            return;
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            json.put(key, params.get(key));
        }
    }

    private static RequestBody buildMultipartBody(HashMap<String, Object> params, HashMap<String, Object> formParams) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            // Each parameter becomes a text part through String.valueOf, e.g. 5 becomes "5". Null
            // values are skipped.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    builder.addFormDataPart(key, String.valueOf(value));
                }
            }
        }
        for (String key : formParams.keySet()) {
            Object value = formParams.get(key);
            if (value instanceof File) {
                File file = (File) value;
                // Example: key "avatar" with File "/tmp/a.png" sends a part named "avatar" with
                // file name "a.png" and type application/octet-stream.
                builder.addFormDataPart(key, file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
            } else if (value != null) {
                builder.addFormDataPart(key, String.valueOf(value));
            }
        }
        return builder.build();
    }
}
