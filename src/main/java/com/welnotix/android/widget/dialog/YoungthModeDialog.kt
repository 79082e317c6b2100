/*
 * A full-screen, non-cancelable youth-mode dialog whose message and two buttons depend on
 * dialogType, which is set through bindInfo before show(). show() calls setClick(), which fills
 * tvMsg, tvknow and tvOpenYouth and wires their listeners for the guide, outside-period and
 * time-used-up cases. The last two cases either exit the app, storing the exit time under a key
 * for that case, or open YoungthSetupActivity through go2Unlock. ImmersionBar is set up against
 * the host activity in show() and destroyed in dismiss(), so the two calls stay paired.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.youngthMode.YoungthModeGuideActivity
import com.welnotix.android.activity.youngthMode.YoungthSetupActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * @Description 青少年模式解锁、延时时间弹框
 */
class YoungthModeDialog(context: Context?) : BaseDialog(context, R.layout.dialog_young_mode_new, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER) {

    /**
     * These are plain Int vals, not const. Any dialogType outside 0..2 matches no branch in
     * setClick, leaving the layout's default text and no listeners.
     */
    companion object {
        // 引导提示
        val DIALOG_TYPE_GUIDE = 0
        // 超过青少年时段
        val DIALOG_TYPE_TIME_PERID = 1
        // 时间到了强退
        val DIALOG_TYPE_TIME_EXRISED = 2
    }

    /**
     * Defaults to the guide case when bindInfo is never called. It is read only inside setClick,
     * so a change after show() has no effect until setClick runs again.
     */
    var dialogType: Int = DIALOG_TYPE_GUIDE

    /**
     * Returns this so the type and show() chain in one expression, e.g.
     * YoungthModeDialog(ctx).bindInfo(DIALOG_TYPE_TIME_PERID).show().
     */
    fun bindInfo(type: Int): YoungthModeDialog {
        dialogType = type
        return this
    }

    /**
     * Releases the ImmersionBar state bound to this dialog in show(). If no activity resolves from
     * the context, nothing is released.
     */
    override fun dismiss() {
        super.dismiss()
        val activity = ActivityManager.getActivity(context)
        if (activity != null) {
            ImmersionBar.destroy(activity,this)
        }
    }

    /**
     * isPeried true (outside-period case) launches with getDelayYoungthPeriedAction, and the
     * default false (time-used-up case) launches with getDelayYoungthAction. Nothing is launched
     * when no activity resolves from the context.
     */
    fun go2Unlock(isPeried: Boolean = false) {
        val activity = ActivityManager.getActivity(context)
        if (activity != null) {
            if (isPeried) {
                YoungthSetupActivity.launchWithAction(activity, YoungthSetupActivity.getDelayYoungthPeriedAction())
            } else {
                YoungthSetupActivity.launchWithAction(activity, YoungthSetupActivity.getDelayYoungthAction())
            }
        }
    }

    fun setClick() {
        when (dialogType) {
            DIALOG_TYPE_GUIDE -> {
                // In the guide case, tvknow opens the youth-mode guide and tvOpenYouth starts
                // MainActivity. Each button tracks its own event and then dismisses.
                findViewById<TextView>(R.id.tvMsg).text = context.getString(R.string.youngth_dialog_hint_msg)
                findViewById<TextView>(R.id.tvknow).text = "进入青少年模式 >"
                findViewById<TextView>(R.id.tvOpenYouth).text = "我知道了"
                findViewById<TextView>(R.id.tvknow).setOnClickListener(
                        object : View.OnClickListener {
                            // Every listener in setClick carries this annotation and ends with
                            // SensorsDataAutoTrackHelper.trackViewOnClick(v), which reports the
                            // click after the handler's own work.
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // With no activity the guide is not started, but the event is
                                // still tracked and the dialog still closes.
                                val activity = ActivityManager.getActivity(context)
                                if (activity != null) {
                                    YoungthModeGuideActivity.startGuideActivity(activity)
                                }
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc089b001")
                                dismiss()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
                findViewById<TextView>(R.id.tvOpenYouth).setOnClickListener(
                        object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                MainActivity.startMainActivity(context)
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc089b002")
                                dismiss()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
                // The screen view is reported only for the guide case, and again each time show()
                // runs setClick.
                SensorsUtils.currentInstance.reportScreenView("Atc089")
            }
            DIALOG_TYPE_TIME_PERID -> {
                // In the outside-period case, tvOpenYouth exits the app and tvknow opens setup
                // with the period action.
                findViewById<TextView>(R.id.tvMsg).text = context.getString(R.string.youngth_dialog_time_perid_msg)
                findViewById<TextView>(R.id.tvOpenYouth).text = "退出应用"
                findViewById<TextView>(R.id.tvknow).text = "输入监护密码"
                findViewById<TextView>(R.id.tvOpenYouth).setOnClickListener(
                        object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // 记录退出应用的时间
                                SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP_PERID", System.currentTimeMillis())
                                // The timestamp is written before dismiss() and exitApp() run. Its
                                // key differs from the time-used-up branch, so the two exit
                                // moments are kept separately.
                                dismiss()
                                ActivityManager.getInstance().exitApp()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
                findViewById<TextView>(R.id.tvknow).setOnClickListener(
                        object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // isPeried = true selects the period variant of the setup action.
                                go2Unlock(isPeried = true)
                                dismiss()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
            }
            DIALOG_TYPE_TIME_EXRISED -> {
                // Same buttons as the period case, but this case uses its own exit-time key and
                // the default unlock action.
                findViewById<TextView>(R.id.tvMsg).text = context.getString(R.string.youngth_dialog_time_exrised_msg)
                findViewById<TextView>(R.id.tvOpenYouth).text = "退出应用"
                findViewById<TextView>(R.id.tvknow).text = "输入监护密码"
                findViewById<TextView>(R.id.tvOpenYouth).setOnClickListener(
                        object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // 记录退出应用的时间
                                SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP", System.currentTimeMillis())
                                dismiss()
                                ActivityManager.getInstance().exitApp()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
                findViewById<TextView>(R.id.tvknow).setOnClickListener(
                        object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // The default isPeried = false selects getDelayYoungthAction.
                                go2Unlock()
                                dismiss()
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        }
                )
            }
        }
    }

    override fun show() {
        super.show()
        // Back presses and outside taps are blocked, so only the buttons wired by setClick, or an
        // explicit dismiss() call, close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Runs after super.show(), so the views reflect the dialogType current at show time. Each
        // later show() sets the texts again and replaces the listeners.
        setClick()
        val activity = ActivityManager.getActivity(context)
        if (activity != null) {
            // Pads the full-screen root below the status bar with dark status-bar icons. The
            // matching destroy call is in dismiss().
            ImmersionBar.with(activity,this)
                    .titleBar(findViewById<RelativeLayout>(R.id.root))
                    .statusBarDarkFont(true)
                    .keyboardEnable(false)
                    .init()
        }
    }
}
