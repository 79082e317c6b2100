/*
 * Handles the bridge action system.webView.topBar: the payload is converted with JSONUtils.toJson
 * and, only when that result is non-null, passed to notifyDataChanged under
 * ISSUE_WEB_STATUS_BAR_FIX; the call data comes back unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.JSONUtils

class WebStatueBarAction : BaseAction {
    override fun getActionName(): String {
        return "system.webView.topBar"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val statueBean = JSONUtils.toJson(callData.data)
        statueBean?.let {
            notifyDataChanged(IssueKey.ISSUE_WEB_STATUS_BAR_FIX, it)
        }
        return callData
    }
}
