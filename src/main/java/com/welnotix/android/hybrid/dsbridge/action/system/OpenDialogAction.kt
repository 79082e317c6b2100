/*
 * Shows a native alert dialog described by the request and reports the user's choice later through
 * the CompletionHandler. call parses the payload into a DialogInfo, starts the dialog and returns
 * at once with code 0, or 1 when parsing yields null. The button and cancel listeners each
 * complete the handler with a JSON ResultInfo.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.app.AlertDialog
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.hybrid.dsbridge.CompletionHandler
import com.welnotix.android.hybrid.dsbridge.action.BaseAsyncAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.hybrid.dsbridge.data.DialogInfo
import com.welnotix.android.sdk.lib.util.JSONUtils

class OpenDialogAction : BaseAsyncAction(){

    override fun call(callData: CallData<*>, handler: CompletionHandler<Any>): CallData<*> {
        val json=JSONUtils.toJson(callData.data)
        callData.code= 1
        JSONUtils.fromJson(json,DialogInfo::class.java)?.let {
            showDialog(it,handler)
            callData.code = 0
        }
        return callData
    }

    fun showDialog(info:DialogInfo,handler:CompletionHandler<Any>){
        val builder=AlertDialog.Builder(ActivityManager.getInstance().currentActivity, AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(info.title)
            .setMessage(info.content)
            .setOnCancelListener {
                handler.complete(JSONUtils.toJson(ResultInfo(false,false)))
            }
        if(info.showCancel){
            // The cancel button reports isOk false and isCancel true, OK reports true and false,
            // and cancelling the dialog itself reports false and false.
            builder.setNegativeButton(info.cancelText){dialog, which ->
                handler.complete(JSONUtils.toJson(ResultInfo(false,true)))
            }
        }
        if(info.showOk){
            builder.setPositiveButton(info.okText){dialog, which ->
                handler.complete(JSONUtils.toJson(ResultInfo(true,false)))
            }
        }
        builder.setOnCancelListener {
            handler.complete(JSONUtils.toJson(ResultInfo(false,false)))
        }
        builder.create().let {
            it.show()
        }
    }


    override fun getActionName(): String {
        return "ui.modal.openAsync"
    }

    /**
     * Serialized as the handler result; isCancel marks only the cancel button, not a plain
     * dismissal.
     */
    data class ResultInfo(var isOk:Boolean,var isCancel:Boolean)
}
