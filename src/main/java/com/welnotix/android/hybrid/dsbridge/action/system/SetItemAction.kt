/*
 * Handles the lib.storage.setItem bridge call. A map missing "key" or "value" gets code 3.
 * Otherwise the pair is stored through JsApiHelper, also written to Preferences when "persistent"
 * reads as a true Boolean, and the call gets code 0.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.hybrid.dsbridge.JsApiHelper
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 设置数据项
 */

class SetItemAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {

        val valueMap = callData.data as LinkedTreeMap<String, String>?

        if (valueMap == null || valueMap.isEmpty()||!valueMap.containsKey("key")||!valueMap.containsKey("value")) {
            //参数不合法
            callData.code=3

        } else{
            val key=valueMap["key"]
            val value=valueMap["value"]
            var isPersistent=valueMap["persistent"] as? Boolean

            JsApiHelper.getInstance().putData(key,value)

            if(isPersistent!=null&&isPersistent){
                // commit() writes synchronously, so the value is on disk before the call returns;
                // a non-Boolean or absent "persistent" skips this.
                Preferences.currentEditor().putString(key,value).commit()
            }

            callData.code=0
        }
        return callData
    }

    override fun getActionName(): String {
        return "lib.storage.setItem"
    }
}
