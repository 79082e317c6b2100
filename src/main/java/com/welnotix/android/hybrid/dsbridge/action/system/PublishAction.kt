/*
 * Shows the page's published parameters as a toast on the main thread. A null payload does
 * nothing, and the call data always comes back unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 发布
 */
class PublishAction : BaseAction {
    override fun getActionName(): String {
        return "lib.message.publish"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val param = callData.getData() as LinkedTreeMap<String, String>?
        if(null != param){
            executeMain {
                // Shows the map's toString form, not formatted JSON.
                PromptUtils.showToast(param.toString())
            }
        }
        return callData
    }
}
