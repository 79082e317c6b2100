/*
 * Handles system.webView.setProps, whose payload must be a string-keyed map. The layer entry sets
 * the result code and, when valid, is forwarded under ISSUE_ADJUST_HIBRID_WINDOW_LEVEL;
 * separately, a Boolean disableSwipeRoute sends a disable or enable notification carrying objTag.
 * setHashCode should run before call so those notifications carry the assigned code rather than 0.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.mobile.room.MobileHybridManager
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.LogUtils

class WebViewLevelAction : BaseAction {
    var objTag: Int = 0
    override fun getActionName(): String {
        return "system.webView.setProps"
    }

    override fun setHashCode(code: Int) {
        super.setHashCode(code)
        objTag = code
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val stylesMap = callData.data as LinkedTreeMap<String, Any>
        LogUtils.info(
            MobileHybridManager.TAG,
            "WebViewLevelAction----data:${stylesMap.toString()}"
        )
        // A missing layer counts as bottom, so an empty map yields code 0; a value such as
        // "middle" gives code 3 and sends no notification.
        val layer = stylesMap["layer"] ?: "bottom"
        if (layer == "top" || layer == "bottom") {
            callData.code = 0
            notifyDataChanged(IssueKey.ISSUE_ADJUST_HIBRID_WINDOW_LEVEL, layer)
        } else {
            //3:表示窗口级别不在（top、bottom）之间
            callData.code = 3
        }
        stylesMap["disableSwipeRoute"]?.let {
            if (it is Boolean) {
                if (it) {
                    notifyDataChanged(IssueKey.ISSUE_WEB_DISABLE_CLOSE, objTag)
                } else {
                    notifyDataChanged(IssueKey.ISSUE_WEB_ENABLE_CLOSE, objTag)
                }
            }
        }

        return callData
    }
}
