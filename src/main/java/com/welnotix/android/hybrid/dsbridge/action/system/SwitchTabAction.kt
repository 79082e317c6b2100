/*
 * Switches the home screen tab named by the "tab" parameter. It maps the name to an index, opens
 * MainActivity if another activity is in front, then broadcasts ISSUE_SWITCH_MAIN_TAB with that
 * index. A known tab leaves code 0, and an unknown or missing one sets code 2.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 切换首页标签
 */

class SwitchTabAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        callData.code=  0
        // The safe cast turns non-map data into null, which leads to the else branch below.
        val valueMap = callData.data as? LinkedTreeMap<String, String>

        val tab=valueMap?.get("tab")

        // For example, "focus" gives 1, while null or "home" sets code 2 and yields -1, so no
        // switch happens.
        val tabIndex =when (tab){
            "index"->0
            "focus"->1
            "me"->2
            else -> {
                callData.code=  2
                -1
            }
        }

        if(tabIndex>=0){
            // MainActivity is started first so a screen exists to receive the tab switch
            // notification sent next.
            if(ActivityManager.getInstance().getCurrentActivity() !is MainActivity){
                MainActivity.startMainActivity(ActivityManager.getInstance().getCurrentActivity())
            }
            notifyDataChanged(IssueKey.ISSUE_SWITCH_MAIN_TAB,tabIndex)
        }

        return callData
    }

    override fun getActionName(): String {
        return "system.navigation.switchTab"
    }
}
