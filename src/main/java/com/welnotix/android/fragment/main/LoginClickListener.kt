/*
 * Shared click listener that runs UserUtils.ensureLoggedIn and then reports the click to Sensors
 * auto-tracking; as an object, one instance serves every view it is set on.
 */
package com.welnotix.android.fragment.main

import android.view.View

import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object LoginClickListener : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        UserUtils.ensureLoggedIn()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
