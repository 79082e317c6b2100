/*
 * Bridge action that broadcasts the open-task-menu issue to observers when the page calls it, then
 * replies with code 0 and no data.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 用户任务
 */
class OpenUserTaskAction : BaseAction {

    override fun getActionName(): String {
        return "custom.liveEntry.openUserTask"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        notifyDataChanged(IssueKey.ISSUE_OPEN_TASK_MENU)
        callData.code = 0
        return callData
    }
}
