/*
 * Holds the one bundle key that WebViewFragment uses to write and read its URL.
 */
package com.welnotix.android.widget.webView

private const val urlKey = "WEB_URL"

fun getUrlKey() = urlKey
