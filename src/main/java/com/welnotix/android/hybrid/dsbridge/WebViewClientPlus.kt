/*
 * A Tencent X5 WebViewClient that flags load failures and reports both errors and slow page loads.
 * Each error callback calls the onErrer hook, sets isPageError, logs the details and sends a
 * webView_error event through MemeReporter. onPageStarted clears the flag and records the start
 * time, and onPageFinished uses that time to report loads that took five seconds or more.
 * Subclasses override onErrer to react to failures, and can read isPageError after a load to see
 * whether any error arrived since the last page start.
 */
package com.welnotix.android.hybrid.dsbridge

import android.graphics.Bitmap

import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.report.webView as webViewEvent
import com.welnotix.android.framework.utils.report.webView_error
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.lib.util.LogUtils
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

open class WebViewClientPlus : WebViewClient() {

    /**
     * Written only in onPageStarted. Until the first start it is 0, so a finish without a prior
     * start measures from the epoch and always crosses the report threshold.
     */
    private var LOAD_START_TIME:Long = 0
    /**
     * Public so callers can check, after a load, whether any error callback fired since the last
     * onPageStarted.
     */
    var isPageError = false

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // onErrer runs before the flag is set, so an override still sees the value isPageError had
        // before this error.
        onErrer()
        isPageError =true
        // When error is null, the safe call makes the certificate part print as "null" instead of
        // throwing.
        LogUtils.info("webView", "onReceivedSslError: "+error?.url+"    "+error?.certificate.toString())
        var eventParam = EventParam()
        eventParam.event = webViewEvent
        eventParam.event_type = webView_error
        eventParam.content = "onReceivedSslError："+error?.url+"    "+error?.certificate.toString()
        MemeReporter.instance.e(eventParam)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        onErrer()
        isPageError =true
        LogUtils.info("webView", "onReceivedError1:"+error?.errorCode+"     "
                +error?.description)
        var eventParam = EventParam()
        eventParam.event = webViewEvent
        eventParam.event_type = webView_error
        eventParam.content = "onReceivedError三参："+error?.errorCode+" ,  "+ error?.description+" ,  "+request?.url
        MemeReporter.instance.e(eventParam)
    }

    /**
     * Older overload with plain arguments. It reports like the request-based one, and the content
     * prefix tells the two apart.
     */
    override fun onReceivedError(webview: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(webview, errorCode, description, failingUrl)
        onErrer()
        isPageError =true
        LogUtils.info("webView", "onReceivedError2:"+errorCode+"     "+description)
        var eventParam = EventParam()
        eventParam.event = webViewEvent
        eventParam.event_type = webView_error
        eventParam.content = "onReceivedError四参："+errorCode+"   "+description+"   "+failingUrl
        MemeReporter.instance.e(eventParam)
    }

    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        isPageError = false
        LOAD_START_TIME = System.currentTimeMillis()
    }

    override fun onPageFinished(webView: WebView, url: String) {
        super.onPageFinished(webView, url)
        LogUtils.info("webView", "onPageFinished:"+"isPageError："+isPageError)
        val time = System.currentTimeMillis() - LOAD_START_TIME
        // An elapsed 6500 ms is reported as 6 seconds because of integer division, while 4999 ms
        // is not reported. This is reported whether or not isPageError is set.
        if (time >= 5000) {
            val timeOutSecond = time / 1000
            LogUtils.info("webView", "MobileHybridActivityView:onPageFinished："+url+"   timeOut:"+timeOutSecond)
            val eventParam = EventParam()
            eventParam.event = webViewEvent
            eventParam.event_type = webView_error
            eventParam.content = "onPageFinished："+url+"   timeOut:"+timeOutSecond
            MemeReporter.instance.e(eventParam)
        }
    }

    /**
     * Empty by default, so errors are only logged and reported unless a subclass overrides it.
     */
    open fun onErrer() {}

}
