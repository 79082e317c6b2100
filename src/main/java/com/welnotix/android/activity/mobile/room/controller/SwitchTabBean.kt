/*
 * Serializable holder of a tab type string, defaulting to "daily", whose toString returns its JSON
 * form.
 */
package com.welnotix.android.activity.mobile.room.controller

import com.welnotix.android.sdk.lib.util.JSONUtils
import java.io.Serializable

class SwitchTabBean : Serializable {
    var type: String = "daily"

    override fun toString(): String {
        return JSONUtils.toJson(this)
    }
}
