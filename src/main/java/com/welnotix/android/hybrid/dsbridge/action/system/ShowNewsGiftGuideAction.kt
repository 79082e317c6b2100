/*
 * For the custom.userTasks.showNewsGiftGuide call, it runs a block through executeMain that asks
 * SendGiftGuideManager.shouldShowGuide(true). When that returns false, it broadcasts
 * ISSUE_NATIVE_CLOSE_WEBVIEW through DataChangeNotification. callData is returned unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.utils.guide.SendGiftGuideManager

/**
 * 通知首页显示新礼物引导
 */

class ShowNewsGiftGuideAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        executeMain {
            if(!SendGiftGuideManager.shouldShowGuide(true)){
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW)
            }
        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.userTasks.showNewsGiftGuide"
    }
}
