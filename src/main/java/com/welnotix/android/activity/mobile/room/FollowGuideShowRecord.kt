package com.welnotix.android.activity.mobile.room

import com.welnotix.android.sdk.lib.util.JSONUtils
import java.io.Serializable

/**
 * Holds one follow-guide show count and last show time; toString yields JSON for storage in
 * Preferences.
 */
class FollowGuideShowRecord :Serializable {
    var showCount: Int = 0
    var lastShowTime: Long = System.currentTimeMillis()

    override fun toString(): String {
        return JSONUtils.toJson(this)
    }
}
