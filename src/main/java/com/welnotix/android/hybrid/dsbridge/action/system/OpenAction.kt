/*
 * Handles a web view open request. If no user is logged in, it triggers the login flow and returns
 * at once. Otherwise it round-trips the payload through JSON into a WebViewInfo and branches on
 * its type. A "popupWindow" type hands the JSON to notifyDataChanged, a "newWindow" type starts
 * BannerActivity from the current activity, and any other type sets code 2.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.content.Intent
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.hybrid.dsbridge.data.WebViewInfo
import com.welnotix.android.sdk.lib.util.JSONUtils

class OpenAction  : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        if(!UserUtils.isLoggedIn()){
            UserUtils.ensureLoggedIn()
            return callData
        }
        // The payload is serialized and parsed again so any map shape becomes a typed WebViewInfo;
        // a null at either step skips everything and returns the call data untouched.
        JSONUtils.toJson(callData.data)?.let { json->
            JSONUtils.fromJson(json,WebViewInfo::class.java)?.let {
                when(it.type){
                    "popupWindow"->{
                        if(!UserUtils.isLoggedIn() && ActivityManager.getInstance().currentActivity is BroadCastRoomActivity) {
                            UserUtils.ensureLoggedIn()
                            return callData
                        }
                        notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW,json)
                        return callData
                    }
                    "newWindow"->{
                        val intent = Intent(ActivityManager.getInstance().currentActivity, BannerActivity::class.java)
                        intent.putExtra("title", it.title)
                        // The extra is the inverse of disabledRefresh, so disabledRefresh true
                        // sends false.
                        intent.putExtra("intent_refresh_not", !it.disabledRefresh)
                        intent.putExtra("click_url", it.url)
                        intent.putExtra("show_action_bar", it.showHeader)
                        ActivityManager.getInstance().currentActivity.startActivity(intent)
                        return callData
                    }
                }
                callData.code = 2
            }
        }
        return callData
    }

    override fun getActionName(): String {
        return "system.webView.open"
    }
}
