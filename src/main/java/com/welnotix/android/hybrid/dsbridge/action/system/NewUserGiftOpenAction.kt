/*
 * Forwards the request payload unchanged to notifyDataChanged under the new-user gift refresh key
 * and returns the same call data, leaving its code as it arrived.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class NewUserGiftOpenAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        notifyDataChanged(IssueKey.ISSUE_REFRESH_NEW_USER_GIFT, callData.data)

        return callData
    }

    override fun getActionName(): String {
        return "custom.liveEntry.refreshNewUser"
    }
}
