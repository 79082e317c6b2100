/*
 * Status bar mode and background colour string for a web view.
 */
package com.welnotix.android.hybrid.dsbridge.data

data class WebViewStatusBarInfo(
    var mode: String,
    var bgColor: String
)
