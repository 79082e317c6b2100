/*
 * Wraps a page's WebViewClient and serves static resources from files. An intercepted http(s)
 * resource whose path ends in a known extension is looked up by the MD5 of its full URL under the
 * cache folder. A missing file is downloaded with the shared OkHttp client, and the file is then
 * returned as a stream. A request that is not cached and cannot be downloaded, and every other
 * callback, goes to the delegate. Downloads write to a per-thread temp file and are renamed into
 * place, so the final name only ever holds a complete file.
 */
package com.welnotix.android.framework.utils.cache;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 给 X5 WebView 的静态资源（js、css、图片、字体）加一层磁盘缓存的 WebViewClient。
 * <p>
 * 其余回调都交给 delegate（页面自己的 WebViewClient）。资源第一次请求时下载到
 * {@code ShowConfig.getCacheDir()/webcache}，之后直接从文件返回；下载失败时交回 WebView 自己加载。
 */
public class X5CacheWebViewClient extends WebViewClient {
    private static final String TAG = "X5CacheWebViewClient";

    /**
     * Maps a lower-case file extension to the MIME type given in the response; an extension
     * missing here is never cached, e.g. "html" or "json" pass straight through.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
    }

    private final WebViewClient delegate;
    private final File cacheDir;

    public X5CacheWebViewClient(WebViewClient delegate) {
        // A null delegate is replaced by a plain WebViewClient, so every forwarding call can skip
        // null checks.
        this.delegate = delegate == null ? new WebViewClient() : delegate;
        // The folder is not created here; download creates it on first use.
        this.cacheDir = new File(ShowConfig.getCacheDir(), "webcache");
    }

    public WebViewClient getDelegate() {
        return delegate;
    }

    /** 删除所有缓存的资源 */
    public void clearCache() {
        // listFiles returns null while the folder does not exist yet, e.g. before any download,
        // and that case does nothing; only files directly in the folder are deleted, leftover .tmp
        // files included.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // ---------------------------------------------------------------- 缓存

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET requests use the cache; a POST to a .js URL goes to the delegate, so its answer
        // is never replaced by a stored file.
        if (request != null && "GET".equalsIgnoreCase(request.getMethod())) {
            WebResourceResponse cached = loadCached(request.getUrl());
            if (cached != null) {
                return cached;
            }
        }
        return delegate.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This url-only variant has no request method, so it checks the cache for any url.
        WebResourceResponse cached = url == null ? null : loadCached(Uri.parse(url));
        return cached != null ? cached : delegate.shouldInterceptRequest(view, url);
    }

    private WebResourceResponse loadCached(Uri uri) {
        // Schemes such as file, data or about return null here; startsWith("http") admits both
        // http and https.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return null;
        }
        String mimeType = mimeTypeOf(uri);
        if (mimeType == null) {
            return null;
        }
        String url = uri.toString();
        // The key is the whole URL, query included, so "a.js?v=1" and "a.js?v=2" are stored as
        // separate files.
        File file = new File(cacheDir, SecurityUtils.MD5.encode(url));
        // An existing file is served as it is and never fetched again; otherwise the download runs
        // synchronously on the calling thread, and null on failure lets the delegate or the
        // WebView load the resource.
        if (!file.isFile() && !download(url, file)) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // The response declares UTF-8 whatever the MIME type is.
            return new WebResourceResponse(mimeType, "UTF-8", in);
        } catch (Exception e) {
            return null;
        }
    }

    private static String mimeTypeOf(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        // Only the text after the final dot counts, and getPath excludes the query, e.g.
        // "/lib/app.min.JS?x=1" gives "js"; paths like "/img." or "/api/list" have no extension
        // and return null.
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        return MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
    }

    private boolean download(String url, File target) {
        // If the folder cannot be created, the resource is left to the WebView.
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return false;
        }
        // The thread id in the temp name lets two threads fetching the same URL each write their
        // own temp file before renaming it to the target.
        File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        Response response = null;
        try {
            response = HttpRequest.getClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status or a missing body caches nothing and returns false, so the WebView
            // loads the resource itself.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed even when reading fails, before the catch deletes the temp
                // file.
                out.close();
            }
            // Success is whatever rename reports, so the target name only appears once the file is
            // fully written.
            return temp.renameTo(target);
        } catch (Exception e) {
            LogUtils.debug(TAG, "cache " + url + " failed: " + e);
            temp.delete();
            return false;
        } finally {
            // The response is closed on every path, the early return for a failed status included,
            // which releases the connection.
            if (response != null) {
                response.close();
            }
        }
    }

    // ---------------------------------------------------------------- 交给 delegate

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Navigation decisions and page events are passed through unchanged, so the page's own
        // client sees them as if it were installed directly.
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        delegate.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        delegate.onReceivedHttpError(view, request, response);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }
}
