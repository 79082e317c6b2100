/*
 * Sends the request data back into the current web view by calling its JavaScript handler
 * "nativeCallJs" with the data serialized to one JSON string.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.utils.GameUtils

class TestNativeCallJsAction : BaseAction {
    override fun getActionName(): String {
        return "testing.nativeCallJs"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val data = callData.data
        // With no current web view nothing is sent, and callData comes back unchanged in both
        // cases.
        val web = GameUtils.getCurrentWebView()
        web?.callHandler("nativeCallJs", arrayOf(JSONUtils.toJson(data)));
        return callData
    }
}
