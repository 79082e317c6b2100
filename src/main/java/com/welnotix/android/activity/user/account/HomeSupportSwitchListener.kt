/*
 * Records the per-user choice for the home support switch. Each change sends a click event with an
 * on/off value to Sensors analytics. It then saves the flag under a key that ends with the current
 * user id, so each user on one device keeps a separate value.
 */
package com.welnotix.android.activity.user.account

import android.widget.CompoundButton
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.json.JSONObject

internal class HomeSupportSwitchListener private constructor() : CompoundButton.OnCheckedChangeListener {
    companion object {
        val instance: HomeSupportSwitchListener by lazy {
            HomeSupportSwitchListener()
        }
    }

    @SensorsDataInstrumented
    override fun onCheckedChanged(buttonView: CompoundButton?, openHomeSupport: Boolean) {
        val json = JSONObject()
        json.put(
            "display_contents_concretely",
            if (openHomeSupport) "开" else "关"
        )
        SensorsAutoTrackUtils.getInstance().trackViewClick("A055b017", json)
        // commit() writes synchronously. PrivacyActivity reads this key and treats a missing value
        // as true.
        Preferences.currentEditor().putBoolean("HAS_OPEN_HOME_SUPPORT" + UserUtils.getUserId(), openHomeSupport).commit()

        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

}
