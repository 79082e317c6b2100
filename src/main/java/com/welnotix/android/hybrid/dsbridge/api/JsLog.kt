/*
 * Holds one logged JavaScript value with its key and millisecond timestamp.
 */
package com.welnotix.android.hybrid.dsbridge.api

data class JsLog(
        var key: String,
        var data: String,
        var timestamp: Long)
