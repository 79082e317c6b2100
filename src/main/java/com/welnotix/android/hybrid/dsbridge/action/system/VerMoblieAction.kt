/*
 * Handles the bridge action custom.liveEntry.bindMobile: the call payload is converted with
 * JSONUtils.toJson and, if that yields a non-null value, passed to notifyDataChanged under
 * ISSUE_OPEN_VERTIFY_DIALOG; the call data is always returned unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.JSONUtils

class VerMoblieAction : BaseAction {
    override fun getActionName(): String {
        return "custom.liveEntry.bindMobile"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val bean = JSONUtils.toJson(callData.data)
        bean?.let {
            notifyDataChanged(IssueKey.ISSUE_OPEN_VERTIFY_DIALOG, it)
        }
        return callData
    }
}
