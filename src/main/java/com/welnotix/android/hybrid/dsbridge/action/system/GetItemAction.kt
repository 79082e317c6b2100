/*
 * Reads a stored value by key for the web page and writes the result back into the same CallData.
 * When "persistent" is true the value comes from Preferences; otherwise it comes from JsApiHelper.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.hybrid.dsbridge.JsApiHelper
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class GetItemAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        val data: LinkedTreeMap<String, String>? = callData.data as LinkedTreeMap<String, String>
        // The code stays 1 while the lookup runs and is set to 0 only after the result is stored.
        // If a step throws, the object is left with code 1.
        callData.setCode(1)
        data?.containsKey("key")!!
        val key = data["key"]
        // The flag counts only when it is stored as a real Boolean. A missing flag or any other
        // type reads as false.
        val persistent: Boolean = data["persistent"] as? Boolean ?: false
        if (persistent) {
            //提取sharepreference
            val value: String? = Preferences.getString(key, "")
            // In persistent mode the reply is a map holding both the key and the value. A value
            // that was never stored comes back as "".
            val map: HashMap<String, String?> = hashMapOf("key" to key, "value" to value)
            (callData as CallData<Any>).setData(map)
        } else {
            //提取jsData
            val value = JsApiHelper.getInstance().getData(key)
            (callData as CallData<Any>).setData(value)
        }
        callData.setCode(0)
        return callData
    }


    override fun getActionName(): String {
        return "lib.storage.getItem"
    }
}
