/*
 * Sends the free-box countdown reported by the web page to observers of ISSUE_FREEBOX_COUNTDOWN
 * and returns the call data unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

//把H5上报的免费宝箱倒计时通知出去
class FreeBoxCountDownAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        executeMain {
            val dataOfMap: LinkedTreeMap<String, Any>? = callData?.getData() as? LinkedTreeMap<String, Any>
            // A missing or non-Double count still sends a notification, with the value 0. A count
            // of 59.9 is sent as 59.
            val boxCountDown = dataOfMap?.get("count") as? Double ?: 0.0
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FREEBOX_COUNTDOWN, boxCountDown.toInt())
        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.userTasks.freeBoxCountdown"
    }

}
