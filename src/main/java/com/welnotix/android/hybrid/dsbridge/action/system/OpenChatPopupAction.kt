/*
 * Inside an executeMain block, reads userId from the request map and opens a private chat with
 * that user from the current activity, or the conversation list when the id is missing or empty.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class OpenChatPopupAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {

        executeMain {
            // The cast sits inside the block, so a payload of another type fails there, not in
            // call.
            val data= callData.data as LinkedTreeMap<String, String>
            val userId=data["userId"]?:""
            if(userId.isNotEmpty()){
                ImProviderManager.openPrivateChat(ActivityManager.getInstance().currentActivity, userId)
            }else{
                ImProviderManager.openConversationList(ActivityManager.getInstance().currentActivity)
            }
        }

        return callData
    }

    override fun getActionName(): String {
        return "custom.im.openChatPopup"
    }
}
