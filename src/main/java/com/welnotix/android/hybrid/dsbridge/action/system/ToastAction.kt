/*
 * Shows the "content" string from a bridge request as a toast and returns the request unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * show a toast,
 * args: {
 *      type,
 *      content: toast内容,
 *      duration
 * }
 */
class ToastAction : BaseAction {


    override fun getActionName(): String {
        return "ui.toast.open"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        // A null payload skips the toast. The call itself leaves callData.code as it arrived.
        val map  = callData.data as LinkedTreeMap<String, String>?
        if (map != null) {
            val type = map?.get("type")
            val content = map?.get("content");
            val time = map?.get("duration")
            // The toast is wrapped in executeMain, the same way ToPageAction.close() is.
            this@ToastAction.executeMain {
                PromptUtils.showToast(content)
            }
        }
        return callData
    }
}
