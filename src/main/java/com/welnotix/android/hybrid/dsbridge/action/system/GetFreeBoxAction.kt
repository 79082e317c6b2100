/*
 * Tells native observers to handle the free-box message by sending ISSUE_NOTIFY_BOX_MESSAGE with
 * no payload. The call's data is ignored and returned unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

//通知原生端处理免费宝箱消息
class GetFreeBoxAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        notifyDataChanged(IssueKey.ISSUE_NOTIFY_BOX_MESSAGE)
        return callData
    }
    override fun getActionName(): String {
        return "custom.liveEntry.getFreeBoxState"
    }
}
