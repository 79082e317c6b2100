/*
 * Tracks an X5 web view that plays HTML gift animations. Error callbacks add failing URLs to the
 * manager's recentPaths and report a failure. onPageStarted hides the view and clears the URL from
 * that list. When the page finishes, a URL still in the list is hidden. Any other URL gets a
 * viewport scaled to the screen and starts its audio element, and after 350 ms the manager
 * animates the view into sight and reports success.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.report.trace_gift_play_success
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.webView.MyWebView
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class TencentX5WebViewClient(
    private val myWebView: MyWebView,
    private val manager: RoomGiftPlayManager
) : WebViewClient() {

    override fun onLoadResource(webView: WebView?, url: String?) {
        super.onLoadResource(webView, url)
        LogUtils.info(manager.logTag, "onLoadResource:" + url)
    }

    override fun onPageFinished(webView: WebView?, url: String) {
        LogUtils.info(manager.logTag, "onPageFinished url = " + url)
        // remove returns true only if an error during this load added the URL, so a failed page
        // stays hidden; a URL containing "text/html" is also hidden.
        if (manager.recentPaths.remove(url) || url.contains("text/html")) {
            webView?.visibility = View.INVISIBLE
        } else {
            // Empty URLs and those containing "juzhong" skip the viewport and audio scripts.
            if (!TextUtils.isEmpty(url) && !url.contains("juzhong")) {
                // 注入 viewport，按屏幕宽度与 320dp 的比例缩放页面
                val sb = StringBuilder("var metaTag = document.createElement('meta');")
                sb.append("metaTag.name='viewport';")
                // For example, a 1080 px wide screen at density 3 makes 320 dp equal 960 px,
                // giving an initial and maximum scale of 1.125.
                val scale = (DisplayUtils.getScreenWidth().toFloat() / DisplayUtils.dpToPx(320))
                sb.append(java.lang.String.format("metaTag.content='width=device-width; initial-scale=%1\$f; maximum-scale=%2\$f; user-scalable=no;';", scale, scale))
                sb.append("document.getElementsByTagName('HEAD').item(0).appendChild(metaTag);")
                webView?.loadUrl("javascript: " + sb.toString())
                webView?.loadUrl("javascript:document.getElementById('audio').play()")
            }
            super.onPageFinished(webView, url)
            LogUtils.info(manager.logTag, "showX5ViewForAnimal url = " + url + "  ")
            // The page is shown 350 ms after it finishes, through the manager's animateWebView
            // with true.
            myWebView.postDelayed({
                manager.animateWebView(webView, true)
            }, 350)
            manager.reportTraceEvent(trace_gift_play_success, url, "webView onPageFinished:" + url, manager.htmlType)
        }
    }

    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(webView, url, bitmap)
        LogUtils.info(manager.logTag, "onPageStarted url = " + webView?.url)
        // The view stays hidden while loading, so nothing appears until onPageFinished decides.
        webView?.visibility = View.GONE
        val list = manager.recentPaths
        // Clearing the URL here means only errors raised during this load mark it as failed.
        list?.remove(url)
    }

    override fun onReceivedError(webView: WebView, code: Int, description: String, failingUrl: String) {
        webView.visibility = View.GONE
        manager.reportPlayFailure(failingUrl, "code = $code description = $description", manager.htmlType)
        LogUtils.info(manager.logTag, "onReceivedError")
        // onPageFinished will see this URL in recentPaths and keep the view hidden.
        manager.recentPaths.add(failingUrl)
    }

    override fun onReceivedHttpError(webView: WebView, webResourceRequest: WebResourceRequest, webResourceResponse: WebResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)
        LogUtils.info(manager.logTag, "onReceivedHttpError")
        // Any non-200 status records the request URL. That URL may belong to a subresource, and it
        // affects onPageFinished only when it equals the page URL.
        if (webResourceResponse.statusCode != 200) {
            manager.recentPaths.add(webResourceRequest.url.toString())
            val sUrl = webResourceRequest.url.toString()
            manager.reportPlayFailure(sUrl, "code = " + webResourceResponse.statusCode + " ", manager.htmlType)
        }
    }

    override fun onReceivedSslError(webView: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError) {
        // The load is cancelled on any SSL error rather than proceeding.
        sslErrorHandler.cancel()
        LogUtils.info(manager.logTag, "onReceivedSslError")
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Every navigation is loaded in this same view, and true tells the client it was handled
        // here.
        webView.loadUrl(url)
        return true
    }
}
