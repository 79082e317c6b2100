/*
 * Shows a draggable floating debug button above other windows and opens or closes an H5 debug
 * window when a data-change notification arrives. enableFloatWindow checks overlay permission by
 * API level and either opens the system permission screen or calls showSideWindow. showSideWindow
 * builds and attaches the button once and only re-shows it on later calls. Each drag step moves
 * the window and saves its x and y to Preferences, and the next build reads them back as its start
 * position. The init block registers the object as an observer when it is first accessed, and
 * onDataChanged then toggles h5Window.
 */
package com.welnotix.android.widget.window

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.welnotix.android.cloudapi.data.OpenUrlData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.okhttp.ui.OkHttpStatisticsActivity
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

@SuppressLint("StaticFieldLeak")
object FloatWindowManager : OnDataChangeObserver {
    /**
     * The one overlay view, null until showSideWindow first builds it; hiding sets it to GONE but
     * leaves it attached, so it is reused rather than inflated again.
     */
    var floatView: View? = null
    var xPositionKey = "fx"
    var yPositionKey = "fy"

    @JvmStatic
    fun hideFloatWindow() {
        floatView?.visibility = View.GONE
        Preferences.currentEditor().putBoolean("OPEN_FLOATING_WINDOW", false)
    }

    /**
     * 展示悬浮窗
     */
    @JvmStatic
    fun enableFloatWindow(context: Activity?) {
        // A null activity does nothing and writes no flag. On API 23 and up without overlay
        // permission, this opens the permission screen with request code 1004 and shows nothing,
        // yet the flag below is still stored as true.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0及以上
                if (!Settings.canDrawOverlays(context)) {//没有开启悬浮权限
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    context.startActivityForResult(intent, 1004)
                } else {
                    showSideWindow()
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0至7.1
                if (!Settings.canDrawOverlays(context)) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    // Only this branch adds the package URI, so the settings screen opens on this
                    // app's own entry.
                    intent.data = Uri.parse("package:${context.packageName}")
                    context.startActivityForResult(intent, 1004)
                } else {
                    showSideWindow()
                }
            } else {//Android 6.0以下
                showSideWindow()
            }
            Preferences.currentEditor().putBoolean("OPEN_FLOATING_WINDOW", true)
        }
    }

    @JvmStatic
    fun showSideWindow() {
        // Outside debug mode this returns at once, even if enableFloatWindow has just stored the
        // flag as true.
        if (!EnvironmentUtils.Config.isDebugMode()) {
            return
        }
        if (floatView != null) {
            floatView!!.visibility = View.VISIBLE
            return
        }
        val windowManager = BaseApplication.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var params = WindowManager.LayoutParams()
        // 总是出现在应用程序窗口之上
        params.width = DensityUtil.dp2px(50f)
        params.height = DensityUtil.dp2px(50f)
        //设置窗口初始停靠位置.
        params.x = Preferences.getInt(xPositionKey, 100)
        params.y = Preferences.getInt(yPositionKey, 50)
        params.format = PixelFormat.TRANSPARENT
        params.gravity = Gravity.LEFT or Gravity.TOP
        // With FLAG_NOT_FOCUSABLE, key input still goes to the windows below the button.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        // The overlay type is chosen by API level: TYPE_APPLICATION_OVERLAY from 8.0, TYPE_PHONE
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        floatView = LayoutInflater.from(BaseApplication.application).inflate(R.layout.layout_float_window, null)
        // The touch listener keeps these locals across events: x and y hold the last raw pointer
        // position, and downX and downY hold where the press began.
        var x = 0
        var y = 0
        var downX = 0
        var downY = 0
        val touchSlop = ViewConfiguration.get(BaseApplication.application).scaledTouchSlop
        var moved = false
        floatView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        x = event.rawX.toInt()
                        y = event.rawY.toInt()
                        downX = x
                        downY = y
                        moved = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val nowX = event.rawX.toInt()
                        val nowY = event.rawY.toInt()
                        // Each move adds only the change since the last event. For example, if x
                        // was 300 and rawX is now 312, params.x grows by 12. The moved flag turns
                        // true once the pointer has gone more than touchSlop from the press point.
                        val movedX = nowX - x
                        val movedY = nowY - y
                        if (Math.abs(nowX - downX) > touchSlop || Math.abs(nowY - downY) > touchSlop) moved = true
                        x = nowX
                        y = nowY
                        params.x += movedX
                        params.y += movedY
                        // The position is saved on every move event, so the last step of a drag is
                        // what persists.
                        savePosition(params.x, params.y)
                        //重新设置
                        windowManager.updateViewLayout(floatView, params)
                    }
                }
                // Only the release after a drag past the touch slop is consumed, so a tap still
                // reaches the click listener below.
                return moved && event.action == MotionEvent.ACTION_UP
            }
        })
        // The view was inflated from the application context, so view.context is not an activity
        // and the launch needs FLAG_ACTIVITY_NEW_TASK.
        floatView?.setOnClickListener { view ->
            LogUtils.debug("tools_", " 点击了")
            val context = view.context
            val intent = Intent(context, OkHttpStatisticsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // The view is added to the window manager only on this first build; later calls return at
        // the visibility check above.
        windowManager.addView(floatView, params)
    }

    fun savePosition(x: Int, y: Int) {
        Preferences.currentEditor().putInt(xPositionKey, x).putInt(yPositionKey, y).apply()
    }

    /**
     * Only ISSUE_OPEN_H5_DEBUG_WINDOW is handled, and any other key is ignored.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (IssueKey.ISSUE_OPEN_H5_DEBUG_WINDOW == key) {
            toggleDebugWindow()
        }
    }

    /**
     * A non-null value means the debug window is open, and toggleDebugWindow uses this to decide
     * between opening and closing.
     */
    var h5Window: H5JsActivityComWindow? = null

    /**
     * 开关H5调试工具
     */
    fun toggleDebugWindow() {
        // If the window is open, this closes it through GameUtils and clears the reference, so the
        // next call opens it again.
        if (h5Window != null) {
            GameUtils.closeWindow()
            h5Window = null
            return
        }
        val topActivity = ActivityManager.getInstance().topActivity
        if (topActivity == null) {
            PromptUtils.showToast("当前页面不支持，请还APP内页面再次点击~")
        }
        val url = PropertiesUtils.getHybridJsBridge()
        LogUtils.debug("tools_", url)
        // An empty or null bridge URL shows a toast and stops before any window is created.
        if (TextUtils.isEmpty(url)) {
            PromptUtils.showToast("调试链接没有配置，请配置后重启APP再次重试~")
            return
        }
        val activity = ActivityManager.getInstance().topActivity
        // The top activity is read again here; the window opens only if one exists, with the URL
        // wrapped in OpenUrlData and sent as JSON.
        if (activity != null) {
            val openUrl = OpenUrlData(url, 1)
            h5Window = GameUtils.showH5ActivityWindow(activity, activity.window.decorView, JSONUtils.toJson(openUrl), 220) as H5JsActivityComWindow?
        }
    }

    /**
     * This runs once, on the first access to the object, such as the first call to any of its
     * methods.
     */
    init {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_H5_DEBUG_WINDOW, this)
    }
}
