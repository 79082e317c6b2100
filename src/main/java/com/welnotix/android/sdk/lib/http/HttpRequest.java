/*
 * Synchronous HTTP helper built on one shared, lazily created OkHttp client. Each public request
 * method builds a request through newRequestBuilder, runs it on the caller's thread with
 * getClient().newCall(...).execute(), and turns the response into an HttpRequestResult via
 * parseResponse. On an exception it logs and returns null, while HTTP error statuses still come
 * back as a result carrying their code. The client, the connection pool, the proxy settings and
 * the traffic counter are static state shared by every caller. setProxy and resetClient drop the
 * client, so the next getClient builds a fresh one from the current settings.
 */
package com.welnotix.android.sdk.lib.http;

import com.welnotix.android.framework.utils.okhttp.NetworkInterceptor;
import com.welnotix.android.framework.utils.okhttp.NetworkListener;
import com.welnotix.android.framework.utils.okhttp.TokenRefreshIntercepter;
import com.welnotix.android.framework.utils.okhttp.UserHeaderIntercepter;
import com.welnotix.android.framework.utils.okhttp.utils.DnsFactory;
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.InteractionInfoUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.sdk.lib.util.ZIPUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * 对外提供的网络请求接口类
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HEADER_ACCEPT_GZIP = "Accept-Gzip";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String MIME_JSON = "application/json";

    public static final String ENCODING_GZIP = "gzip";

    public static final String ENCODING_NOT_GZIP = "not-gzip";
    public static final String ENCODING_DEFLATE = "deflate";

    private static final String ERROR_HOOK_SUFFIX = ".HttpRequestErrorHook";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_RANGE = "Range";
    public static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * 移动设备(Android)使用的默认UA
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    private static final int SOCKET_BUFFER_SIZE = 800;
    private static final int MAX_HEADER_VALUE_LENGTH = 400;

    private static final int CACHE_MAX_AGE_MS = 60 * 1000;    // 1分钟
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 20 * 1000;

    private static final int HTTP_DEFAULT_PORT = 80;
    private static final int HTTPS_DEFAULT_PORT = 443;

    private static final int MAX_RETRY_COUNT = 500;

    private static final int WRITE_TIMEOUT_MS = 5 * 1000;
    /**
     * 默认代理服务器端口
     */
    private static final int DEFAULT_PROXY_PORT = 8080;

    /**
     * Static so that idle connections (up to 5, each kept for 30 seconds) survive the client
     * rebuilds caused by setProxy or resetClient; every built client reuses this same pool.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(5, 30, TimeUnit.SECONDS);
    /**
     * Created on the first getClient call; resetClient and setProxy set it back to null so the
     * next getClient rebuilds it.
     */
    private static OkHttpClient CLIENT = null;
    /**
     * Running total of response body bytes, which parseResponse adds to only while countingTraffic
     * is true.
     */
    private static long downloadedBytes;

    private static boolean countingTraffic = false;

    /**
     * Read only when buildClient runs, so changes take effect on the next rebuild; a null or empty
     * host means no proxy.
     */
    private static String proxyUser = "";
    private static String proxyPassword = "";
    private static String proxyHost = "";
    private static int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * Lets callers reset or seed the counter, for example to 0 before a measured period.
     */
    public static void setDownloadedBytes(long downloadedBytes) {
        HttpRequest.downloadedBytes = downloadedBytes;
    }

    public enum RequestMode {
        REQUEST_MODE_GET,
        REQUEST_MODE_POST
    }

    /**
     * Null values are skipped; arrays and collections are sent as the JSON text JSONUtils
     * produces, and everything else as toString(). For example {"id": 7, "tags": a list of two
     * strings, "x": null} yields the fields id=7 and tags=JSON of the list, with no x field. Field
     * order follows HashMap iteration, not insertion order. Null or empty params give an empty
     * form body.
     */
    private static RequestBody buildFormBody(HashMap<String, Object> params) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                Object o = params.get(key);
                if (o == null) {
                    continue;
                }
                if (o.getClass().isArray() || o instanceof Collection<?>) {
                    o = JSONUtils.toJson(o);
                }

                formBuilder.add(key, o.toString());
            }
        }
        return formBuilder.build();
    }


    /**
     * Every request gets Accept-Encoding: gzip and a device-id header before the caller's headers.
     * addHeader appends rather than replaces, so a caller header with the same name adds a second
     * value, and a null value is sent as the text "null". Because Accept-Encoding is set by hand,
     * OkHttp does not decompress the body itself, which is why parseResponse does it.
     */
    private static Request.Builder newRequestBuilder(String url, final HashMap<String, Object> headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        builder.addHeader("device-id", EnvironmentUtils.GeneralParameters.getDeviceId());
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }
        return builder;
    }


    /**
     * Wraps the body stream without reading it, so the caller owns the result and should call
     * close() on it to release the connection. A gzip or deflate Content-Encoding
     * (case-insensitive) makes the stream decompress through ZIPUtils; any other encoding gets the
     * raw body stream.
     */
    private static HttpRequestResult parseResponse(Response response) throws Exception {

        Headers headers = response.headers();
        String encoding = headers != null ? headers.get(HEADER_CONTENT_ENCODING) : null;

        InputStream stream = null;
        if (ENCODING_GZIP.equalsIgnoreCase(encoding)
                || ENCODING_DEFLATE.equalsIgnoreCase(encoding)) {
            stream = ZIPUtils.decompress(response.body().byteStream());
        } else {
            stream = response.body().byteStream();
        }

        int code = response.code();
        // OkHttp reports -1 when the length is unknown, as with chunked replies; that -1 is kept
        // in the result but never added to the traffic total.
        long priContentLen = response.body().contentLength();
        // Lengths above Integer.MAX_VALUE do not fit this int, while the traffic total uses the
        // long value.
        int contentLen = (int) priContentLen;
        HttpRequestResult requestResult = new HttpRequestResult(code, headers, stream, contentLen);
        if (isCountingTraffic()) {
            if (priContentLen > 0) {
                // The lock keeps concurrent responses from losing increments to the shared total.
                synchronized (HttpRequest.class) {
                    downloadedBytes += priContentLen;
                }
            }
        }
        // True only when the server sends exactly Accept-Ranges: bytes, which tells the caller
        // that a Range request can resume a download.
        requestResult.acceptRanges = "bytes".equals(headers.get("Accept-Ranges"));

        requestResult.contentType = headers.get(HEADER_CONTENT_TYPE);
        requestResult.contentEncoding = encoding;
        requestResult.contentLength = contentLen;

        if (!response.isSuccessful()) {
            String urlStr = response.request().url().toString();
            int p = urlStr.indexOf('?');
            if (p > 0) {
                urlStr = urlStr.substring(0, p);
            }
        }

        return requestResult;
    }

    /**
     * Sends a DELETE with no body; it returns null only when building or executing the call
     * throws.
     */
    public static HttpRequestResult doDeleteRequest(String url, final HashMap<String, Object> headers) {
        try {
            Request.Builder builder = newRequestBuilder(url, headers);
            builder.delete();
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();
            return parseResponse(response);
        } catch (Exception e) {
            LogUtils.error(TAG, "doDeleteRequest lookNetProblem exception: " + e.toString());
            e.printStackTrace();
        } catch (Throwable th) {
            LogUtils.error(TAG, "doDeleteRequest occurs error:" + th.toString());
            th.printStackTrace();
        }
        return null;
    }

    /**
     * params are put into the query string by UrlUtils.appendParams, and the final URL is recorded
     * before the request is sent.
     */
    public static HttpRequestResult doDeleteRequestWithParams(String url, final HashMap<String, Object> headers, HashMap<String, Object> params) {
        String formatUrl = UrlUtils.appendParams(url, params);
        InteractionInfoUtils.record("[url:sdk]", formatUrl);
        return doDeleteRequest(formatUrl, headers);
    }

    /**
     * Runs on the calling thread and blocks until the response headers arrive, so it must not be
     * called from Android's main thread.
     */
    public static HttpRequestResult doGetRequest(String url, final HashMap<String, Object> headers) {
        try {
            Request.Builder builder = newRequestBuilder(url, headers);
            builder.get();
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();

            HttpRequestResult httpResult = parseResponse(response);
            onRequestComplete();
            return httpResult;
        } catch (Exception e) {
            LogUtils.error(TAG, "doGetRequest2 lookNetProblem exception: " + e.toString());
            e.printStackTrace();
        } catch (Throwable th) {
            LogUtils.error(TAG, "doGetRequest2 occurs error:" + th.toString());
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Same query-string path as doDeleteRequestWithParams, ending in a GET.
     */
    public static HttpRequestResult doGetRequestWithParams(String url, final HashMap<String, Object> headers, HashMap<String, Object> params) {
        String formatUrl = UrlUtils.appendParams(url, params);
        InteractionInfoUtils.record("[url:sdk]", formatUrl);
        return doGetRequest(formatUrl, headers);
    }

    /**
     * patchContent is sent as a UTF-8 JSON body, and its text is not checked to be JSON.
     */
    public static HttpRequestResult doPatchRequest(String url, final HashMap<String, Object> headers, String patchContent) {
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, patchContent);
            Request.Builder builder = newRequestBuilder(url, headers);
            builder.patch(requestBody);
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();
            return parseResponse(response);
        } catch (Exception e) {
            LogUtils.error(TAG, "doPatchRequest lookNetProblem exception: " + e.toString());
            e.printStackTrace();
        } catch (Throwable th) {
            LogUtils.error(TAG, "doPatchRequest occurs error:" + th.toString());
            th.printStackTrace();
        }
        return null;
    }

    /**
     * 以multipart表单上传文件。
     */
    public static HttpRequestResult uploadFile(String uri, String filePath) {
        // The file is streamed from disk as one multipart part named file, under the name
        // FileUtils gives it. A missing file surfaces as an exception when the call executes,
        // which doPostRequest turns into a null result.
        try {
            File file = new File(filePath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", FileUtils.getFileName(filePath), fileBody)
                    .build();
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Content-Type", "multipart/form-data");
            return doPostRequest(uri, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpRequestResult postForm(String url, final HashMap<String, Object> headers
            , final HashMap<String, Object> params) {
        // Unlike postParams, every value is sent as toString() with no JSON step. params and each
        // value must be non-null, or the NullPointerException is caught and null is returned.
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key).toString());
            }
            return doPostRequest(url, headers, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpRequestResult postJson(
            String url, final HashMap<String, Object> headers, final String postContent) {
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, postContent);
            return doPostRequest(url, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null media type gives a UTF-8 body with no Content-Type of its own, so any type has to
     * come from the caller's headers.
     */
    public static HttpRequestResult postText(String url, final HashMap<String, Object> headers, final String postContent) {
        try {
            InteractionInfoUtils.record("[url:sdk_content]", postContent);
            RequestBody requestBody = RequestBody.create(null, postContent);
            return doPostRequest(url, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The params map is recorded as text before buildFormBody encodes it, so arrays and
     * collections travel as JSON.
     */
    public static HttpRequestResult postParams(String url, final HashMap<String, Object> headers, final HashMap<String, Object> params) {
        try {
            InteractionInfoUtils.record("[url:sdk_content]", String.valueOf(params));
            RequestBody requestBody = buildFormBody(params);
            return doPostRequest(url, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared end point of every POST helper. Only Exception is caught here, so an Error thrown
     * during the call reaches the caller, unlike the GET, DELETE and PATCH paths, which also catch
     * Throwable.
     */
    public static HttpRequestResult doPostRequest(String url, final HashMap<String, Object> headers, RequestBody body) {
        InteractionInfoUtils.record("[url:sdk]", url);
        try {
            Request.Builder builder = newRequestBuilder(url, headers);
            builder.post(body);
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();
            HttpRequestResult httpResult = parseResponse(response);
            onRequestComplete();
            return httpResult;
        } catch (Exception e) {
            LogUtils.error(TAG, "doPostRequest exception: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private static void onRequestComplete() {
    }


    /**
     * JSON counterpart of putText; the body text is taken as given and sent as UTF-8.
     */
    public static HttpRequestResult putJson(
            String url, final HashMap<String, Object> headers, final String putContent) {
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, putContent);
            return doPutRequest(url, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpRequestResult putText(String url, final HashMap<String, Object> headers, final String putContent) {
        try {
            InteractionInfoUtils.record("[url:sdk_content]", putContent);
            RequestBody requestBody = RequestBody.create(null, putContent);
            return doPutRequest(url, headers, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors doPostRequest with PUT; the URL is recorded, but the body is not.
     */
    public static HttpRequestResult doPutRequest(String url, final HashMap<String, Object> headers, RequestBody body) {
        InteractionInfoUtils.record("[url:sdk]", url);
        try {
            Request.Builder builder = newRequestBuilder(url, headers);
            builder.put(body);
            Request request = builder.build();
            Response response = getClient().newCall(request).execute();
            HttpRequestResult httpResult = parseResponse(response);
            onRequestComplete();
            return httpResult;
        } catch (Exception e) {
            LogUtils.error(TAG, "doPutRequest exception: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once a client exists, and
     * the second check under the lock keeps two threads from both building one.
     */
    public static OkHttpClient getClient() {
        if (CLIENT == null) {
            synchronized (HttpRequest.class) {
                if (CLIENT == null) {
                    CLIENT = buildClient();
                }
            }
        }
        return CLIENT;
    }

    /**
     * Returns the running total, which only grows while isCountingTraffic() is true.
     */
    public static long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Looks up a class named after the app package plus ".HttpRequestErrorHook" by reflection and
     * calls the first public method taking (int, String) with null as the receiver, so that method
     * has to be static. The order of getMethods() is not fixed, so the first match is not
     * predictable if several qualify. A missing class or a failed call is caught and only printed.
     */
    private static void notifyErrorHook(int code, String message) {
        String pkgName = EnvironmentUtils.getPackageName();
        try {
            String className = pkgName + ERROR_HOOK_SUFFIX;
            Class<?> clazz = Class.forName(className);
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                Class<?>[] paramTypes = method.getParameterTypes();
                if (paramTypes.length == 2 && paramTypes[0] == int.class && paramTypes[1] == String.class) {
                    method.invoke(null, code, message);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isCountingTraffic() {
        return countingTraffic;
    }

    /**
     * Builds the client from the current static settings; only getClient calls it.
     */
    private static OkHttpClient buildClient() {
        final Dispatcher disp;
        // Keeps no idle threads, grows to at most 20 and lets idle ones die after 3 seconds, while
        // the SynchronousQueue hands each task straight to a thread. Only calls queued with
        // enqueue use it; the execute() calls in this class run on the caller's thread.
        final ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 20, 3, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
        disp = new Dispatcher(executorService);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectionPool(CONNECTION_POOL)
                .dispatcher(disp);
        // HTTP/2 is used when the server negotiates it, and OkHttp requires HTTP/1.1 to be in this
        // list.
        List<Protocol> protocolList = Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2);
        builder.protocols(protocolList);

        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // Application interceptors run in the order they are added, so the user-header and token
        // interceptors see a request before NetworkInterceptor does.
        builder.addInterceptor(new UserHeaderIntercepter());
        builder.addInterceptor(new TokenRefreshIntercepter());

        builder.addInterceptor(new NetworkInterceptor());
        // The event listener is attached only in debug mode.
        if (EnvironmentUtils.Config.isDebugMode()) {
            builder.eventListenerFactory(NetworkListener.factory());
        }
        builder.dns(DnsFactory.createDns());
        // 设置了代理服务器时经它连接，有用户名时以它应答代理的认证
        if (proxyHost != null && proxyHost.length() > 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort)));
            if (proxyUser != null && proxyUser.length() > 0) {
                // OkHttp calls this when the proxy answers 407, and it retries the same request
                // with Basic credentials built from proxyUser and proxyPassword.
                builder.proxyAuthenticator((route, response) -> response.request().newBuilder()
                        .header("Proxy-Authorization", Credentials.basic(proxyUser, proxyPassword)).build());
            }
        }

        return builder.build();
    }

    /**
     * The shared connection pool is left as it is, so the new client can reuse the old client's
     * connections.
     */
    public static void resetClient() {
        CLIENT = null;
        IDataPoolHandleImpl.enabled = true;
    }


    /**
     * Turning this off stops parseResponse from adding to the total but keeps the current value.
     */
    public static void setCountingTraffic(boolean countingTraffic) {
        HttpRequest.countingTraffic = countingTraffic;
    }

    /**
     * 设置代理服务器
     *
     * @param host     代理服务器地址
     * @param port     代理服务器端口
     * @param username 用户名
     * @param password 密码
     */
    public static void setProxy(String host, int port, String username, String password) {

        proxyHost = host;
        proxyPort = port;
        proxyUser = username;
        proxyPassword = password;
        // 已建好的client不带新的代理，下次getClient时重建
        CLIENT = null;
    }

    /**
     * Holds the status code, headers and an unread body stream. contentType, contentEncoding and
     * acceptRanges have no setters and are filled in directly by parseResponse.
     */
    public static final class HttpRequestResult {
        private String contentType;
        private String contentEncoding;
        private boolean acceptRanges;
        private int code;
        private Headers headers;
        private InputStream stream;
        private int contentLength;

        public HttpRequestResult(int responeCode, Headers headers, InputStream stream, int contentLength) {
            this.code = responeCode;
            this.headers = headers;
            this.stream = stream;
            this.contentLength = contentLength;
        }

        /**
         * Can be called repeatedly: the stream is set to null even when closing fails, so later
         * calls do nothing.
         */
        public void close() {
            if (this.stream != null) {
                try {
                    this.stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.stream = null;
                }
            }
        }

        /**
         * The Content-Encoding as sent by the server, even though the stream is already
         * decompressed.
         */
        public String getContentEncoding() {
            return contentEncoding;
        }

        /**
         * Null after close(), and already decompressed when the reply was gzip or deflate.
         */
        public InputStream getStream() {
            return stream;
        }

        /**
         * -1 when the server gave no length; for compressed replies it is the compressed size, not
         * the number of bytes the stream yields.
         */
        public int getContentLength() {
            return contentLength;
        }

        public String getContentType() {
            return contentType;
        }

        public Headers getHeaders() {
            return headers;
        }

        public int getCode() {
            return code;
        }

        public boolean isAcceptRanges() {
            return acceptRanges;
        }

        public void setContentLength(int contentLength) {
            this.contentLength = contentLength;
        }

        public void setHeaders(Headers headers) {
            this.headers = headers;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}
