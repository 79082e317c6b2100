package com.welnotix.android.framework.utils.okhttp.data

import java.io.Serializable

/**
 * One recorded app action (key and text value) for the network debug pages.
 */
class ActionData : Serializable {
    var id: String? = null
    var key: String? = null
    var value: String? = null
    var time: Long = 0

    /**
     * The value, or "" when none was recorded, so the list search can match on it directly.
     */
    val content: String
        get() = value ?: ""
}
