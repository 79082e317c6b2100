/*
 * Takes the gift flags that the web page sends over the bridge, copies them into a
 * JsActiveGiftInfo and publishes it under ISSUE_HAS_ACTIVE_GIFT through notifyDataChanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class TaskActiveGiftAction : BaseAction {

    override fun getActionName(): String {
        return "custom.userTasks.hasActiveGift"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        // A payload that is not a map skips the notification, but the call still returns code 0.
        val map = callData.data as? LinkedTreeMap<String, Any>
        if (map != null) {
            val info = Message.JsActiveGiftInfo()
            // Both keys must hold Booleans; a missing or non-Boolean value makes the cast throw.
            info.status = map["status"] as Boolean
            info.newuser = map["newuser"] as Boolean
            notifyDataChanged(IssueKey.ISSUE_HAS_ACTIVE_GIFT, info)
        }
        callData.code = 0
        return callData
    }
}
