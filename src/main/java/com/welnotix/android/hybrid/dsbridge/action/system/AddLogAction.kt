/*
 * Stores a log record sent from the web page. The payload must hold key and data entries, which
 * are passed to addJsLog. Result code 0 means the record was stored, and 3 means the payload was
 * empty or an entry was missing.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.api.addJsLog
import com.welnotix.android.hybrid.dsbridge.data.CallData

class AddLogAction: BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        val dataEntity = callData.data as LinkedTreeMap<String,String>
        if (dataEntity.isEmpty() || !dataEntity.containsKey("key") || !dataEntity.containsKey("data")){
            callData.code = 3
        }else{
            addJsLog(dataEntity["key"]!!,dataEntity["data"]!!)
            callData.code = 0
        }
        return callData
    }

    override fun getActionName(): String {
        return "testing.log.addRecord"
    }

}
