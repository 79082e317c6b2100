/*
 * Builds the settings About screen, which shows the app version and sends taps on its rows to
 * help, feedback, app-store rating, web notices, other settings and a debug floating window.
 * onCreate inflates the layout, attaches this activity as the one click listener, and may start an
 * update check. It then calls debug() last to attach hidden multi-tap gestures to the update row
 * and the app icon. The click counter and its window start time are the only mutable state kept
 * across taps, and only the app-icon branch of onClick reads or changes them.
 */
package com.welnotix.android.activity.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.user.account.OtherSettingActivity
import com.welnotix.android.cloudapi.data.NewUserGroup
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.ConfigUtil
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.TouchListenerCountHelper
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.util.DebugUtils
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.PreferenceUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.VersionUtils
import com.welnotix.android.widget.AgreementPopHelper
import com.welnotix.android.widget.window.FloatWindowManager
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import tinker.welnotix.android.util.MemeSopHixHelper
import java.io.Serializable

/**
 * A single View.OnClickListener implementation serves every clickable row, and onClick dispatches
 * on the view id.
 */
@EnableDragToClose()
class AboutActivity : BaseTitleBarActivity(), View.OnClickListener {
    // 用于记录关于页面的点击次数及第一次点击的系统时间
    private var clickCount = 0
    /**
     * Start of the current 1500 ms tap window for the app icon; 0 means no window is open.
     */
    private var timeMillis: Long = 0

    /**
     * A tap on the update row calls checkUpdate(true) only while this is true; it starts false.
     */
    private var mUpdate: Boolean = false
    private var mVersionTxt: TextView? = null
    /**
     * Loaded from the public properties config in onCreate; while null, a tap on rlNewUser only
     * records the tracking event.
     */
    var newUserGroupResult: NewUserGroup? = null

    /**
     * Sent as the click_url extra when the function-intro row opens BannerActivity.
     */
    private val FUNCTION_INTRO_URL = "http://www.notice.example/mobile/notice/223"
    private val COMMUNITY_CONVENTION_URL = "http://www.notice.example/mobile/notice/222"

    /**
     * Receives one boolean result from an update check.
     */
    interface Callback {
        fun onCheckResult(isUpdate: Boolean)
    }

    /**
     * Must run after setContentView, because every view it touches is looked up with findViewById.
     */
    private fun debug() {
        // 连续点击7次检查更新触发补丁检测
        TouchListenerCountHelper.attach(findViewById(R.id.A074b004), 7,
                object : TouchListenerCountHelper.EventListener {
                    override fun onDebugTap(): Boolean {
                        // Outside debug mode the seven-tap gesture does nothing; both gesture
                        // listeners return false.
                        if (!EnvironmentUtils.Config.isDebugMode()) return false
                        val helper = MemeSopHixHelper.instance
                        helper.clearLocalPatches()
                        PromptUtils.showToast("开始检测补丁")
                        helper.checkSopHixLoad()
                        return false
                    }
                }
        )
        // 连续点击10次App图标切换调试模式
        TouchListenerCountHelper.attach(findViewById(R.id.app_icon_view), 10,
                object : TouchListenerCountHelper.EventListener {
                    override fun onDebugTap(): Boolean {
                        // The debug flag is toggled and config reloaded before the HTTP client and
                        // logger are reset, so both are reset after the new flag is in place.
                        val debugEnabled = DebugUtils.toggleDebugMode()
                        EnvironmentUtils.Config.reload(applicationContext)
                        HttpRequest.resetClient()
                        LogUtils.instance.initFromFolder(this@AboutActivity)
                        PromptUtils.showToast("开启调试 --" + debugEnabled + "--")
                        // Writes the device identifiers to the log under the deviceInfo tag.
                        LogUtils.info("deviceInfo", "androidId:" + EnvironmentUtils.Network.getAndroidId())
                        LogUtils.info("deviceInfo", "imei:" + EnvironmentUtils.Network.getImei())
                        LogUtils.info("deviceInfo", "mac:" + EnvironmentUtils.Network.getMacAddress())
                        LogUtils.info("deviceInfo", "oaid:" + AppUtils.getOaid())
                        return false
                    }
                }
        )

        // The label is set once from the stored floating-window flag when the screen opens; the
        // rlDebug click does not refresh it.
        if (Preferences.getBoolean("OPEN_FLOATING_WINDOW", false)) {
            val tmpBt = findViewById<View>(R.id.tvDebug) as TextView
            tmpBt.text = "关闭调试悬浮框"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about)
        // All rows share this activity as listener, and onClick tells them apart by id.
        findViewById<RelativeLayout>(R.id.id_settings_advise_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.id_settings_help_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A074b001).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A074b002).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A074b003).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A074b005).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlNewUser).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlOther).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDebug).setOnClickListener(this)
        // The listener on rlDebug is attached whatever the mode, but the row is only made visible
        // here in debug mode.
        if (EnvironmentUtils.Config.isDebugMode()) {
            findViewById<RelativeLayout>(R.id.rlDebug).visibility = View.VISIBLE
        }

        setBackBtnId("A074b007")
        findViewById<TextView>(R.id.id_ttshow_version).text = VersionUtils.getVersionDisplayName(this)
        mVersionTxt = findViewById<TextView>(R.id.version_hint)
        findViewById<ImageView>(R.id.app_icon_view).setOnClickListener(this)
        // When update checks are disabled the update row is hidden, though its click listener is
        // still attached below.
        if (!AppUtils.isUpdateCheckDisabled()) {
            checkUpdate(false)
        } else {
            findViewById<RelativeLayout>(R.id.A074b004).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.A074b004).setOnClickListener(this)

        newUserGroupResult = ConfigUtil.getConfigObject(ObjectCacheID.PROPERTIES_PUBLIC, "new_user_qq_group", NewUserGroup::class.java)
        findViewById<RelativeLayout>(R.id.rlNewUser).visibility = View.GONE

        // Called last, so the gesture helpers attach to views whose click listeners are already
        // set.
        debug()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_settings_help_layout -> {
                startActivity(Intent(this, HelpActivity::class.java))
            }
            R.id.id_settings_advise_layout -> {
                ShowUtils.initFeedback()
                FeedbackAPI.openFeedbackActivity()
            }
            R.id.A074b001 -> {
                // Opens this package's store page through the market scheme; NEW_TASK is added to
                // the intent.
                val uri = Uri.parse("market://details?id=com.welnotix.android")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // With no app able to handle the market URI, the exception is caught and a toast
                // is shown instead of crashing.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    PromptUtils.showToast("您的手机没有安装应用市场，无法评分！")
                }
            }
            // BannerActivity gets its title and the page to load through the title and click_url
            // extras; the next two rows do the same.
            R.id.A074b002 -> {
                val introIntent = Intent(this, BannerActivity::class.java)
                introIntent.putExtra("title", getString(R.string.function_intro))
                introIntent.putExtra("click_url", FUNCTION_INTRO_URL)
                startActivity(introIntent)
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b002")
            }
            R.id.A074b003 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b003")
                val conventionIntent = Intent(this, BannerActivity::class.java)
                conventionIntent.putExtra("title", getString(R.string.community_convention))
                conventionIntent.putExtra("click_url", AgreementPopHelper.noticeUrl10278)
                startActivity(conventionIntent)
            }
            R.id.A074b005 -> {
                val introIntent = Intent(this, BannerActivity::class.java)
                introIntent.putExtra("title", "隐私政策")
                introIntent.putExtra("click_url", AgreementPopHelper.noticeUrl10279)
                startActivity(introIntent)
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b005")
            }
            R.id.app_icon_view -> {
                // 点击App图标10次开启开挂模式
                if (timeMillis == 0L || clickCount == 0) {
                    timeMillis = System.currentTimeMillis()
                }
                // The 1500 ms is measured from the first tap, not between taps. Taps at 0, 150, …,
                // 1350 ms make ten and flip the mode. A tap at 1600 ms instead resets both values
                // and is not counted.
                if (System.currentTimeMillis() - timeMillis <= 1500) { // ms
                    clickCount++
                    if (clickCount >= 10) {
                        // Resetting here makes the next tap start a fresh window.
                        clickCount = 0
                        timeMillis = 0
                        // Flips whatever value getBoolean returns for super_user_mode and stores
                        // the result.
                        val newValue = !PreferenceUtils.getInstance().getBoolean("super_user_mode")
                        PreferenceUtils.getInstance().putBoolean("super_user_mode", newValue)
                        PromptUtils.showToast("开挂模式：" + if (newValue) "开" else "关")
                    }
                } else {
                    clickCount = 0
                    timeMillis = 0
                }
            }
            R.id.A074b004 -> {
                // Only when mUpdate is true does the tap re-run the check with the prompt on; the
                // tracking event is sent either way.
                if (mUpdate) {
                    checkUpdate(true)
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b004")
            }
            R.id.rlNewUser -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b008")
                // The group page opens only if the config lookup returned a value.
                newUserGroupResult?.let {
                    val intent = Intent(this@AboutActivity, WXQQManageActivity::class.java)
                    intent.putExtra("INTENT_TITLE_KEY", it.title)
                    // The cast makes Kotlin pick the Serializable overload of putExtra.
                    intent.putExtra("INTENT_KEY", it.qqGroup as Serializable)
                    startActivity(intent)
                }
            }
            R.id.rlOther -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A074b006")
                startActivity(Intent(this@AboutActivity, OtherSettingActivity::class.java))
            }
            R.id.rlDebug -> {
                // The stored flag decides the action: the floating window is hidden when the flag
                // is set and enabled otherwise.
                val bret = Preferences.getBoolean("OPEN_FLOATING_WINDOW", false)
                if (bret) {
                    FloatWindowManager.hideFloatWindow()
                } else {
                    FloatWindowManager.enableFloatWindow(this)
                }
            }
        }
    }

    /**
     * Called with false from onCreate and with true from a tap on the update row.
     */
    private fun checkUpdate(showPromptV: Boolean) {
    }
}
