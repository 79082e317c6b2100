package com.welnotix.android.hybrid.dsbridge.data

/**
 * Web view asked for by system.webView.open. type is "popupWindow" or "newWindow".
 */
data class WebViewInfo(
    var type: String? = null,
    var url: String? = null,
    var title: String? = null,
    var showHeader: Boolean = true,
    var disabledRefresh: Boolean = false
)
