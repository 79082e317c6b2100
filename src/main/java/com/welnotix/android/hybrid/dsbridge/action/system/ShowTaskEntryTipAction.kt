/*
 * For the custom.userTasks.showTaskEntryTip call, it broadcasts ISSUE_SHOW_TASK_ENTRY_TIP through
 * DataChangeNotification inside an executeMain block. The call returns callData without setting a
 * code or data.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 设置显示任务引导
 */

class ShowTaskEntryTipAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        executeMain {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_ENTRY_TIP)
        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.userTasks.showTaskEntryTip"
    }
}
