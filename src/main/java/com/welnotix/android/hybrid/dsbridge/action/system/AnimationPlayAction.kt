/*
 * Shows an animation dialog requested by the web page and hands the page's completion handler to
 * that dialog. The call converts the payload through JSON into H5PlayAnimAsyncInfo. It then shows
 * at most one H5AnimPlayDialog at a time on the current FragmentActivity, tracked by isShow
 * through the dialog's show and dismiss callbacks.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import androidx.fragment.app.FragmentActivity
import com.welnotix.android.activity.mobile.room.H5AnimPlayDialog
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.hybrid.dsbridge.CompletionHandler
import com.welnotix.android.hybrid.dsbridge.action.BaseAsyncAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.hybrid.dsbridge.data.H5PlayAnimAsyncInfo
import com.welnotix.android.sdk.lib.util.JSONUtils

/**
 * 动画播放异步方法
 */
class AnimationPlayAction : BaseAsyncAction() {

    /**
     * Set true by the dialog's show callback and false by its dismiss callback. While it is true,
     * further calls show nothing.
     */
    var isShow: Boolean = false

    var time: Long = 0

    init {
        time = System.currentTimeMillis()
    }

    override fun call(callData: CallData<*>, handler: CompletionHandler<Any>): CallData<*> {
        // Calls arriving within 1000 ms of construction, or of the last dialog shown, return the
        // payload with its code unchanged. For example, a call 400 ms after a dialog was shown
        // does nothing.
        if (System.currentTimeMillis() - time < 1000) {
            return callData
        }
        val objToJson = JSONUtils.toJson(callData.data)
        // Code 1 remains when the JSON cannot be read into an info object. It becomes 0 once
        // parsing succeeds, even if no dialog is then shown.
        callData.code = 1
        val info = JSONUtils.fromJson(objToJson, H5PlayAnimAsyncInfo::class.java)
        if (info != null) {
            callData.code = 0
            info.handler = handler
            val activity =
                ActivityManager.getInstance().getCurrentActivity()
            if (activity != null && !activity.isFinishing && activity is FragmentActivity) {
                if (!isShow) {
                    val dialog = H5AnimPlayDialog()
                    dialog.info = info
                    dialog.showListener = object : H5AnimPlayDialog.DialogShowListener {
                        override fun dismiss() {
                            isShow = false
                        }

                        override fun show() {
                            isShow = true
                        }
                    }
                    val supportFragmentManager  = activity.supportFragmentManager
                    dialog.show(supportFragmentManager, "")
                    time = System.currentTimeMillis()
                }
            }
        }
        return callData
    }

    override fun getActionName(): String {
        return "ui.animation.playAsync"
    }

}
