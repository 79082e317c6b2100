/*
 * Shows whether youth mode is on for the current user and opens the setup screen to switch it.
 * onCreate reads the status from the user info once into isopen. That flag sets the labels through
 * setYoungthMode and decides which setup action the main button launches. Back, from the system
 * key or the back image, leaves this screen for the main screen or the youth mode entry screen,
 * depending on the same flag. A LOGOUT command closes the screen.
 */
package com.welnotix.android.activity.youngthMode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.MainActivity
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

import java.lang.reflect.Method

class YoungthModeGuideActivity : BaseActivity() {
    /**
     * Set once in onCreate from the user info; a youth status of 1 means on, and any other value
     * means off.
     */
    var isopen = false

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaves to the main screen when youth mode is off, otherwise to the youth mode entry screen
        if (!isopen) {
            MainActivity.startMainActivity(this)
            finish()
        } else {
            YoungthModeEntryActivity.start(this@YoungthModeGuideActivity)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youngth_mode)
        isopen = UserUtils.getUserInfoResult().data.youth.status == 1
        setYoungthMode(isopen)
        // Launches setup with the close action when youth mode is on and the open action when off,
        // and logs the event id matching that choice.
        findViewById<TextView>(R.id.tvOpenYouth).setOnClickListener { view ->
            YoungthSetupActivity.launchWithAction(
                this@YoungthModeGuideActivity,
                if (isopen) YoungthSetupActivity.getCloseYoungthAction() else YoungthSetupActivity.getOpenYoungthAction()
            )
            SensorsAutoTrackUtils.getInstance()
                .trackEvent(if (isopen) "A167b003" else "A167b002")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // The back image goes through onBackPressed, so it follows the same routing as the system
        // back key.
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { view ->
            onBackPressed()
            SensorsAutoTrackUtils.getInstance()
                .trackEvent("A167b001")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>?) {
        // LOGOUT is bound to onLogout by its name string, so renaming that method makes the lookup
        // fail with NoSuchMethodException.
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGOUT, "onLogout")
    }

    fun onLogout() {
        finish()
    }


    fun setYoungthMode(isopen: Boolean) {
        // Reports the screen view on every call, then sets the state label and button text for the
        // given flag.
        SensorsUtils.currentInstance.reportScreenView("A167")
        if (isopen) {
            findViewById<TextView>(R.id.tvYouthState).setText("青少年模式已开启")
            findViewById<TextView>(R.id.tvOpenYouth).setText("关闭青少年模式")
        } else {
            findViewById<TextView>(R.id.tvYouthState).setText("青少年模式未开启")
            findViewById<TextView>(R.id.tvOpenYouth).setText("开启青少年模式")
        }
    }

    companion object {
        fun startGuideActivity(curreActivity: Activity) {
            curreActivity.startActivity(Intent(curreActivity, YoungthModeGuideActivity::class.java))
        }
    }
}
