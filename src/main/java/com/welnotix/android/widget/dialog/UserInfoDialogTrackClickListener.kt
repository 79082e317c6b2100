/*
 * Passes the tapped view to the analytics auto-track helper and does nothing else. It suits views
 * that need click tracking with no other action.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 自动埋点点击事件处理器
 */
internal object UserInfoDialogTrackClickListener : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
