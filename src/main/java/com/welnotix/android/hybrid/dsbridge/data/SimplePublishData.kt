package com.welnotix.android.hybrid.dsbridge.data

import com.welnotix.android.sdk.lib.util.JSONUtils

/**
 * Message published to the page: an action and its data as text. toString gives the JSON.
 */
class SimplePublishData {
    var action: String? = null
    var data: String? = null

    override fun toString(): String {
        return JSONUtils.toJson(this) ?: ""
    }
}
