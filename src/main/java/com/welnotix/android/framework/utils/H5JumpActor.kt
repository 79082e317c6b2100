/*
 * Opens web content as a popup over the current activity and signals the web layer. openPopupUrl
 * wraps a URL in a popupWindow JSON request for GameUtils, openChargeSignPopup picks the
 * charge-sign URL from Flint properties, and refreshGameTool sends a bridge action through
 * DataChangeNotification.
 */
package com.welnotix.android.framework.utils

import android.content.Context
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.widget.KeyboardHeightProvider
import org.json.JSONObject

fun openPopupUrl(context: Context, url: String?) {
    // A null or empty URL opens nothing.
    if (url == null || url.isEmpty()) return
    val jSONObject = JSONObject()
    jSONObject.put("type", "popupWindow")
    jSONObject.put("url", url)
    // Nothing is shown when the context has no activity or its activity is finishing.
    ActivityManager.getActivity(context)?.let { activity ->
        if (activity.isFinishing.not()) {
            GameUtils.showH5ActivityWindow(
                context,
                activity.getWindow().decorView,
                jSONObject.toString(),
                KeyboardHeightProvider.getKeyboardHeight(context)
            )
        }
    }
}

fun openChargeSignPopup(context: Context, isInLive: Boolean) {
    // The in-live URL is used for live rooms. An empty URL here stops at openPopupUrl's early
    // return.
    var url: String = if (isInLive) {
        PropertiesUtils.getAct2339Flint().charge_signInLive
    } else {
        PropertiesUtils.getAct2339Flint().charge_sign
    }
    openPopupUrl(context, url)
}

fun refreshGameTool() {
    val jSONObject = JSONObject()
    try {
        jSONObject.put("action", "bridge.gameTool.refresh")
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_NATIVE_TO_JS, jSONObject.toString())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
