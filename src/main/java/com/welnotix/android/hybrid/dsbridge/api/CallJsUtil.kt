/*
 * Keeps a process-wide log of strings reported from JavaScript, grouped by key in jsLog, and sends
 * messages to the page. addJsLog appends timestamped JsLog entries per key, getJsLog reads them
 * back and clearJSLog drops them; callJs wraps a string in a lib.message.publish envelope for the
 * nativeCallJs handler.
 */
package com.welnotix.android.hybrid.dsbridge.api

import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.data.SimplePublishData

@JvmField
val jsLog = mutableMapOf<String, MutableList<JsLog>>()

/**
 * jsLog 日志判断
 */
fun addJsLog(key: String, value: String) {
    if (jsLog.containsKey(key)) {
        jsLog[key]?.add(JsLog(key, value, System.currentTimeMillis()))
    } else {
        jsLog[key] = mutableListOf(JsLog(key, value, System.currentTimeMillis()))
    }
}

/**
 * An empty key list returns every entry; otherwise unknown keys are skipped, so the result is an
 * empty list rather than null.
 */
fun getJsLog(keys: List<String>): List<JsLog>? {
    val allJsLog = mutableListOf<JsLog>()
    if (keys.size > 0) {
        for (key in keys) {
            if (jsLog.containsKey(key)) {
                jsLog[key]?.let { allJsLog.addAll(it) }
            }
        }
    } else {
        for ((_, value) in jsLog) {
            allJsLog.addAll(value)
        }
    }
    return allJsLog
}

fun clearJSLog(keys: List<String>?) {
    if ((keys?.size ?: 0) > 0) {
        keys?.forEach {
            jsLog[it]?.clear()
            jsLog.remove(it)
        }
    } else {
        for ((_, value) in jsLog) {
            value.clear()
        }
        jsLog.clear()
    }
}

fun callJs(webview: DX5WebView?, o: Any) {
    val response = SimplePublishData()
    response.action = "lib.message.publish"
    if (o is String) {
        response.data = o
    }

    webview?.callHandler("nativeCallJs", arrayOf(response.toString()))
}
