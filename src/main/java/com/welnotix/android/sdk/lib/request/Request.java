/*
 * Base class for all HTTP requests. Builders collect path segments, body parameters, query
 * parameters and headers, and doRequest assembles the full URL, sends copies of those maps through
 * the overridable doHttpRequest/executeRequest, and parses the body with Gson into resultClass.
 * Network failures become code -1 and unparsable bodies code -2 on a fresh result instance. Async
 * runs go through one shared AsyncRequestTask keyed by taskKey. Requests with a tag are tracked in
 * a static map so cancelWithTag can cancel them all.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 网络请求基类
 * <p>
 * 请求地址为：服务地址 url，接 getPath()（带 method 的请求是 method），
 * 再接 addPath/appendPath 依次追加的路径参数，例如 user/info/{token}；参数由 addParam 追加。
 * 同步执行用 execute()，异步执行用 execute(callback)（回调在主线程）；
 * 带 key 的异步执行以 key 和请求地址作为任务标识，同一标识的上一个未完成任务会被取消。
 * 子类通过 doHttpRequest/executeRequest 决定 HTTP 方法。
 */
public abstract class Request<R extends BaseResult> {
    private static final String TAG = "Request";

    /**
     * One static runner shared by all requests, so task keys from different requests share one key
     * space.
     */
    private static final AsyncRequestTask ASYNC_REQUEST_TASK = new AsyncRequestTask();

    private final Class<R> resultClass;
    private final String url;
    private final List<String> paths = new ArrayList<String>();
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Unlike params, these go on the URL for every HTTP method and are encoded when each request
     * is sent.
     */
    private final HashMap<String, Object> queryParams = new HashMap<String, Object>();
    private final HashMap<String, Object> headers = new HashMap<String, Object>();
    /** 表单字段（如上传的文件），由子类填充 */
    protected final HashMap<String, Object> formParams = new HashMap<String, Object>();

    /**
     * Remaining retries. It never goes below 0, because the setter clamps and decreaseRetryTimes
     * stops at 0.
     */
    private int retryTimes = 0;
    private int requestType = 0;
    private Object tag;
    /** 最近一次异步执行的任务标识 */
    private int taskKey;

    /** 缓存的完整请求地址（含路径参数），路径变化时失效 */
    private String requestUrlCache;

    public Request(Class<R> resultClass, String url) {
        this.resultClass = resultClass;
        this.url = url;
    }

    // ---------------------------------------------------------------- 构建

    /** 追加一个请求参数，null 值不追加 */
    public Request<R> addParam(String key, Object value) {
        if (key != null && value != null) {
            // A repeated key overwrites the earlier value.
            params.put(key, value);
            invalidate();
        }
        return this;
    }

    public Request<R> removeParam(String key) {
        if (params.remove(key) != null) {
            invalidate();
        }
        return this;
    }

    /** 追加多个请求参数 */
    public Request<R> addParams(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                // Goes through addParam, so null keys and values are filtered here too.
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** 追加 access_token 参数 */
    public Request<R> appendToken(String token) {
        return addParam("access_token", token);
    }

    /** 追加一个拼在地址上的参数（POST 请求也拼在地址上） */
    public Request<R> addQueryParam(String key, Object value) {
        if (key != null && value != null) {
            queryParams.put(key, value);
            invalidate();
        }
        return this;
    }

    public Request<R> addHeader(String key, Object value) {
        if (key != null && value != null) {
            // Headers do not touch the cached URL, so no invalidate is needed.
            headers.put(key, value);
        }
        return this;
    }

    /** 在地址后追加一段路径 */
    public Request<R> addPath(Object segment) {
        if (segment != null) {
            // Segments keep insertion order, and each is turned into text with String.valueOf.
            paths.add(String.valueOf(segment));
            invalidate();
        }
        return this;
    }

    /** 失败后的重试次数 */
    public Request<R> setRetryCount(int count) {
        // Negative counts become 0, meaning no retry.
        this.retryTimes = Math.max(0, count);
        return this;
    }

    public Request<R> setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public int getRequestType() {
        return requestType;
    }

    public Request<R> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    // ---------------------------------------------------------------- 执行

    /** 同步执行，不能在主线程调用；失败时返回带错误码的结果，结果类无法实例化时返回null */
    public R execute() {
        return doRequest();
    }

    /** 异步执行，以请求本身作为任务标识 */
    public void execute(RequestCallback<R> callback) {
        // The identity hash as key means each request object is its own task.
        taskKey = hashCode();
        track();
        ASYNC_REQUEST_TASK.execute(this, callback);
    }

    /** 取消未完成的异步执行，回调不再触发 */
    public void cancel() {
        // Uses the key from the latest execute call, so only that run is canceled.
        ASYNC_REQUEST_TASK.cancelTask(taskKey);
    }

    public void execute(Object key, RequestCallback<R> callback) {
        taskKey = key == null ? hashCode() : (String.valueOf(key) + "|" + getFullUrl()).hashCode();
        track();
        ASYNC_REQUEST_TASK.executeTask(taskKey, this, callback);
    }

    /** 带标签（setTag，页面用页面名）的异步请求，页面销毁时按标签一并取消 */
    private static final Map<Object, Set<Request<?>>> TAGGED = new HashMap<Object, Set<Request<?>>>();

    /**
     * Called before the task is handed off, so a cancelWithTag right after execute already finds
     * the request.
     */
    private void track() {
        if (tag == null) {
            return;
        }
        synchronized (TAGGED) {
            Set<Request<?>> requests = TAGGED.get(tag);
            if (requests == null) {
                // 已结束、没有别处引用的请求自动移出
                requests = Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>());
                TAGGED.put(tag, requests);
            }
            requests.add(this);
        }
    }

    /** 取消以 tag 为标签、还未完成的异步请求，回调不再触发 */
    public static void cancelWithTag(Object tag) {
        List<Request<?>> requests;
        synchronized (TAGGED) {
            // Removing the set under the lock and canceling outside it keeps cancel calls from
            // running while TAGGED is locked. Requests tagged later start a new set.
            Set<Request<?>> tagged = TAGGED.remove(tag);
            if (tagged == null) {
                return;
            }
            requests = new ArrayList<Request<?>>(tagged);
        }
        for (Request<?> request : requests) {
            request.cancel();
        }
    }

    // ---------------------------------------------------------------- 子类扩展

    /** 服务地址之后、路径参数之前的一段：基类没有，带 method 的 GET/DELETE 请求返回 method */
    protected String getPath() {
        return "";
    }

    /** 服务地址加 getPath()（POST/PUT 类请求在此追加 method），不含路径参数和查询参数 */
    protected String getRequestUrl() {
        return StringUtils.join("/", url, getPath());
    }

    /** 完整请求地址：getRequestUrl() 之后接 addPath 追加的路径参数，method 总在路径参数之前 */
    String getFullUrl() {
        if (requestUrlCache == null) {
            requestUrlCache = StringUtils.join("/", getRequestUrl(), StringUtils.join("/", paths.toArray(new String[0])));
        }
        return requestUrlCache;
    }

    /** 参数或路径改变后清掉缓存的地址 */
    protected void invalidate() {
        requestUrlCache = null;
    }

    /**
     * 发出请求，默认交给 executeRequest。GET/DELETE 类请求重写此方法。
     */
    protected HttpRequest.HttpRequestResult doHttpRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        return executeRequest(host, headers, params, formParams);
    }

    /**
     * 默认以 GET 发出，参数拼在地址上。POST/PUT 类请求重写此方法。
     */
    protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
        try {
            return HttpRequest.doGetRequestWithParams(host, headers, params);
        } catch (Exception e) {
            LogUtils.error(TAG, "executeRequest exception url=" + host + " exception=" + e);
        }
        return null;
    }

    // ---------------------------------------------------------------- 执行细节（供 AsyncRequestTask 使用）

    /**
     * 同步发出请求并解析结果。
     * 无法连接时 code 为 -1，无法解析时 code 为 -2。
     */
    R doRequest() {
        String host = getFullUrl();
        if (!queryParams.isEmpty()) {
            // Query parameters are added to a copy on each send and never stored in the cache, so
            // they may change between executions.
            host = appendQuery(host, queryParams);
        }
        HttpRequest.HttpRequestResult httpResult = null;
        try {
            // Copies are passed so a subclass or transport changing its maps cannot alter this
            // request's own state, which keeps the request reusable for retries.
            httpResult = doHttpRequest(host, new HashMap<String, Object>(headers),
                    new HashMap<String, Object>(params), new HashMap<String, Object>(formParams));
        } catch (Exception e) {
            LogUtils.error(TAG, "doRequest exception url=" + host + " exception=" + e);
        }

        if (httpResult == null) {
            // Also covers subclasses that catch their own errors and return null. The result is
            // null if resultClass cannot be instantiated.
            return newErrorResult(-1, "network error");
        }

        String body = null;
        try {
            body = StringUtils.streamToString(httpResult.getStream());
        } finally {
            // Closed in finally so the connection is released even when reading the stream throws.
            httpResult.close();
        }

        R result = null;
        // An empty body skips parsing and falls into the parse-error case.
        if (!StringUtils.isEmpty(body)) {
            try {
                result = JSONUtils.fromJson(body, resultClass);
            } catch (Exception e) {
                LogUtils.error(TAG, "parse result error url=" + host + " exception=" + e);
            }
        }
        if (result == null) {
            // Example: an empty body with HTTP 500 gives code -2 and message "parse error, http
            // code 500".
            return newErrorResult(-2, "parse error, http code " + httpResult.getCode());
        }
        return result;
    }

    private R newErrorResult(int code, String message) {
        R result = newResultInstance();
        if (result != null) {
            result.setCode(code);
            result.setMessage(message);
        }
        return result;
    }

    private static String appendQuery(String host, HashMap<String, Object> query) {
        StringBuilder sb = new StringBuilder(host);
        sb.append(host.contains("?") ? '&' : '?');
        boolean first = true;
        for (String key : query.keySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            try {
                // URLEncoder form encoding turns a space into "+" and "&" into "%26".
                sb.append(java.net.URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(query.get(key)), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(key).append('=').append(query.get(key));
            }
        }
        return sb.toString();
    }

    /** 用无参构造创建一个结果对象，失败返回 null */
    R newResultInstance() {
        try {
            // Needs an accessible no-argument constructor. Otherwise this logs and returns null,
            // and error results become null too.
            return resultClass.newInstance();
        } catch (Exception e) {
            LogUtils.error(TAG, "newResultInstance error " + e);
            return null;
        }
    }

    Class<R> getResultClass() {
        return resultClass;
    }

    /** 请求成功后还要处理结果的类（含一个 static xxx(BaseResult) 方法）；目前没有请求登记 */
    Class<?> getResultHandlerClass() {
        return null;
    }

    int getRetryTimes() {
        return retryTimes;
    }

    void decreaseRetryTimes() {
        // Stops at 0, so extra calls cannot create a negative count.
        if (retryTimes > 0) {
            retryTimes--;
        }
    }
}
