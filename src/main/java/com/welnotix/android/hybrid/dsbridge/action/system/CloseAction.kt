/*
 * Handles system.webView.close by closing the window this action was given, which may be a
 * PopupWindow, an Activity or a Dialog. When the payload type is exit_app, it instead logs out and
 * ends the process. The window must be stored through addWindowToken before calls arrive. Closing
 * runs on the main thread and then resets stream volume, refreshes the bag gift count and tells
 * RoomUnitManager the web view closed.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.app.Activity
import android.app.Dialog
import android.widget.PopupWindow
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.taobao.sophix.SophixManager
import org.json.JSONObject

/**
 * 用来关闭微窗口
 * @see PopupWindow
 */
class CloseAction : BaseAction {

    /**
     * 微窗口
     */
    var window: Any? = null

    /**
     * 添加一个微窗口可被删除
     */
    fun addWindowToken(window: Any) {
        this.window = window
    }

    val ACTION_NAME = "system.webView.close"

    override fun call(callData: CallData<*>): CallData<*> {
        val jsonObject = JSONObject(callData.data.toString())
        val type = jsonObject.optString("type")
        // The exit_app path returns the payload as received, without setting a code, and runs
        // logout before the process is killed on the main thread.
        if ("exit_app" == type) {
            Manager.getInstance().postToMainThread {
                UserUtils.logout()
                SophixManager.getInstance().killProcessSafely()
            }
            return callData
        }
        // Code 1 means no window was registered, and 0 means the close was posted. Either way, the
        // returned data is an empty string.
        if (window == null) {
            callData.code = 1
        } else {
            close()
            callData.code = 0
        }
        (callData as CallData<Any?>).data = ""
        return callData
    }

    fun close() {
        executeMain {
            when (val window = window) {
                is PopupWindow -> {
                    if (window is H5JsActivityComWindow) {
                        window.setKeepOpen(true)
                    }
                    window.dismiss()
                }

                is Activity -> {
                    window.finish()
                }

                is Dialog -> {
                    window.dismiss()
                }
            }
            StreamPlayerManager.resetVolume()
            RoomBottomManager.getInstance().refreshBagGiftCount()
            RoomUnitManager.notifyWebClose()
        }
    }

    override fun getActionName(): String {
        return ACTION_NAME
    }

}
