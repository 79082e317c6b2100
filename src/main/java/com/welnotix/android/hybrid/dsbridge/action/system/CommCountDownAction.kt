/*
 * Sends a countdown reported by the web page to native observers. The notification key comes from
 * the "type" field: "userDailyTask" and "newUserTask" each have their own key, and any other type
 * is ignored. The call data is returned unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

//把H5上报的任务倒计时按类型通知出去
class CommCountDownAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        executeMain {
            val dataOfMap: LinkedTreeMap<String, Any>? = callData?.getData() as? LinkedTreeMap<String, Any>
            // Gson reads JSON numbers in a LinkedTreeMap as Double, so a count of 12.7 becomes 12.
            // A missing or non-Double count leaves the block with no notification.
            val second: Int = (dataOfMap?.get("count") as? Double)?.toInt() ?: return@executeMain
            // A missing type turns into the string "null", which passes the emptiness check and
            // lands in the else branch.
            val type: String = dataOfMap?.get("type").toString()
            if (type.isNotEmpty()) {
                when (type) {
                    "userDailyTask" -> {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DAILY_TASK_COUNTDOWN, second)
                    }
                    "newUserTask" -> {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NEWUSER_TASK_COUNTDOWN, second)
                    }
                    else -> {}
                }
            }
        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.common.countdown"
    }
}
