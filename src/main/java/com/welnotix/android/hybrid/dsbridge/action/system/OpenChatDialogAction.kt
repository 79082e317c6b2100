/*
 * Serializes the request payload to JSON and passes it to notifyDataChanged under the public chat
 * key; when serialization returns null nothing is sent, and the call data always returns
 * unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.JSONUtils

class OpenChatDialogAction : BaseAction{

    override fun call(callData: CallData<*>): CallData<*> {
        JSONUtils.toJson(callData.data)?.let {
            notifyDataChanged(IssueKey.ISSUE_OPEN_PUBLIC_CHAT,it)
        }

        return callData
    }

    override fun getActionName(): String {
        return "meme.room.focusChatInput"
    }
}
