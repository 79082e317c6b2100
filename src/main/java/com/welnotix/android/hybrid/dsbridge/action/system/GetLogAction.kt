/*
 * Reads a keys list from the incoming map, collects matching entries via getJsLog and replaces the
 * payload with them under "items".
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.api.JsLog
import com.welnotix.android.hybrid.dsbridge.api.getJsLog
import com.welnotix.android.hybrid.dsbridge.data.CallData

class GetLogAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {

        val keysInfo: LinkedTreeMap<String, ArrayList<String>> = callData.data as LinkedTreeMap<String, ArrayList<String>>
        // Stays 1 unless a keys list exists; a null getJsLog result still gives 0 with empty
        // items.
        callData.code = 1

        val result:ArrayList<JsLog> = ArrayList()

        keysInfo["keys"]?.let {
            getJsLog(it)?.let { logs -> result.addAll(logs) }
            callData.code = 0
        }

        callData.data = mapOf("items" to result)

        return callData
    }

    override fun getActionName(): String {
        return "testing.log.getRecords"
    }
}
