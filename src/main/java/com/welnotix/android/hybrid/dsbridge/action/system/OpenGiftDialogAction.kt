/*
 * Serializes the request payload to JSON and, when that gives a non-null string, passes it to
 * notifyDataChanged under the gift dialog key; the call data returns unchanged either way.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.JSONUtils

class OpenGiftDialogAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        JSONUtils.toJson(callData.data)?.let { data->
            notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG,data)
        }

        return callData
    }

    override fun getActionName(): String {
        return "meme.room.openGiftPanel"
    }
}
