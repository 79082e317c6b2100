/*
 * Clears JS logs for the keys list the page sends; the code starts at 1 for failure and becomes 0
 * once clearJSLog has run.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.api.clearJSLog
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 调试
 */
class RemoveLogAction : BaseAction {

    override fun getActionName(): String {
        return "testing.log.clear"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val bodyData = callData.getData() as LinkedTreeMap<String, ArrayList<String>>
        callData.code = 1 //默认失败，返回

        if(null != bodyData){
            // Without a keys entry the code stays 1; the list is passed to clearJSLog as it is,
            // even if empty.
            if(bodyData.containsKey("keys")){
                val keys = bodyData.get("keys")

                //清除日志
                clearJSLog(keys)

                callData.code = 0

            }
        }

        return callData
    }
}
