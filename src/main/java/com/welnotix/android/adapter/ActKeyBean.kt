/*
 * Holds one key string and prints itself as JSON through JSONUtils.
 */
package com.welnotix.android.adapter

import com.welnotix.android.sdk.lib.util.JSONUtils

class ActKeyBean {
    var key = ""

    override fun toString(): String {
        return JSONUtils.toJson(this)
    }
}
