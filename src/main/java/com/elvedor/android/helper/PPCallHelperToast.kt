/*
 * Builds and shows toasts with an inflated custom layout, using the application context so no
 * activity is needed. showDefaultToast fixes the duration, gravity and offset and passes them to
 * showToast. showToast returns the shown Toast, or null after logging any exception.
 */
package com.elvedor.android.helper

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.xiaoneng.xnchatui.R

import java.util.ArrayDeque

object PPCallHelperToast {
    private val toasts = ArrayDeque<Toast>()

    /**
     * 获取 toast 容器
     */
    fun getToasts() = toasts

    /**
     * Short, centred, with a 25 dp downward offset converted to pixels for the current display.
     */
    fun showDefaultToast(message: String?): Toast? {
        return showToast(
            message,
            toastDuration = Toast.LENGTH_SHORT, toastGravity = Gravity.CENTER, xOffset = 0,
            yOffset = DisplayUtils.dpToPx(25)
        )
    }

    /**
     * 自定义 toast
     * @param message 弹框内容
     * @param toastDuration duration 时间
     * @param toastGravity 弹窗展示位置
     * @param xOffset x轴移动距离
     * @param yOffset y轴移动距离
     */
    fun showToast(
        message: String?,
        toastDuration: Int,
        toastGravity: Int,
        xOffset: Int,
        yOffset: Int
    ): Toast? {
        // Any exception from inflating, setting or showing is logged, and null is returned, so
        // callers must handle a null result.
        return try {
            val context = BaseApplication.appContext
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_SHORT

            //显示的布局位置
            toast.setGravity(toastGravity, xOffset, yOffset)

            //显示布局内容
            var toastView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
            // The layout must contain textView_message, and a null message shows as empty text.
            val textMessage = toastView.findViewById<TextView>(R.id.textView_message)
            textMessage.text = message


            // 实现 全局类的 更换展示时间
            toast.duration = toastDuration
            toast.view = toastView
            toast.show()
            return toast
        } catch (ex: Exception) {
            LogUtils.error("Toast", Log.getStackTraceString(ex))
            null
        }
    }
}
