/*
 * Saves the user's choice about reading the clipboard. When a switch changes, onCheckedChanged
 * shows a toast with the new state, stores it under HAS_OPEN_CLIP_READ and reports the click to
 * Sensors analytics.
 */
package com.welnotix.android.activity.user.account

import android.widget.CompoundButton
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PromptUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 读取剪切板开关
 */
internal class ClipReadSwitchListener private constructor() : CompoundButton.OnCheckedChangeListener {
    companion object {
        /**
         * There is one shared listener, created on first access. It holds no state, so any switch
         * can reuse it.
         */
        val instance: ClipReadSwitchListener by lazy {
            ClipReadSwitchListener()
        }
    }

    @SensorsDataInstrumented
    override fun onCheckedChanged(buttonView: CompoundButton?, openChecked: Boolean) {
        PromptUtils.showToast(if (openChecked) "读取剪切板已打开" else "读取剪切板已关闭")
        Preferences.currentEditor().putBoolean("HAS_OPEN_CLIP_READ", openChecked).apply()
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

}
