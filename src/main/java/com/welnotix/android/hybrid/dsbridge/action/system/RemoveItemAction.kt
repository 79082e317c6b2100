/*
 * Deletes a stored value named by key. It removes it from Preferences when persistent is true, and
 * otherwise through JsApiHelper. Code 0 reports a handled key, and 1 a missing, empty or keyless
 * payload.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.hybrid.dsbridge.JsApiHelper
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 删除缓存
 */
class RemoveItemAction : BaseAction {
    override fun getActionName(): String {
        return "lib.storage.removeItem"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val bodyData = callData.getData() as LinkedTreeMap<String, String>?
        if(null != bodyData && !bodyData.isEmpty() && bodyData.containsKey("key")){
            //删除
            val key = bodyData.get("key")
            // A missing or non-Boolean persistent value counts as non-persistent, so the
            // JsApiHelper store is used.
            val isPersistent =  bodyData.get("persistent") as? Boolean
            if(true == isPersistent){
                Preferences.currentEditor().remove(key)
            } else {
                JsApiHelper.getInstance().removeData(key)
            }
            callData.code = 0
        } else {
            callData.code = 1
        }
        return callData
    }
}
