/*
 * Handles a tap on the star tip row: it logs a tracking event, closes the user info dialog, and
 * then asks it to show the star tip action sheet for the task result captured when the row was set
 * up.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.request.StarNotifyTaskResult
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

internal class StarTipClickListener(
    private val owner: UserInfoDialogNew,
    private val result: StarNotifyTaskResult
) : View.OnClickListener {
    override fun onClick(view: View?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A087b082")
        owner.dismiss()
        owner.showStarTipactionSheet(result)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
