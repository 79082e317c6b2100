/*
 * Carries per-stream playback options such as urls, fallback urls and hardware decoding, and
 * toString renders it as JSON.
 */
package com.welnotix.android.framework.utils.streamPlayer

import com.welnotix.android.sdk.lib.util.JSONUtils

class StreamOption {
    var url: String? = null
    var backupUrls: Array<String>? = null // 备用uri
    var urls: Array<String>? = null
    var isHardwareDecode = false

    override fun toString(): String {
        return JSONUtils.toJson(this)
    }
}
