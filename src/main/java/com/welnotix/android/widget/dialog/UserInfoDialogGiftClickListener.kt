/*
 * Handles the gift button. A logged-in user gets an analytics event, and the gift-target step runs
 * 100 ms later through UserInfoDialogGiftClickRunnable. Otherwise the dialog is only dismissed.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 赠送点击事件处理器
 */
internal class UserInfoDialogGiftClickListener(val owner: UserInfoDialogNew) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (UserUtils.ensureLoggedIn()) {
            // The runnable goes through the view's message queue, so the dialog is still open when
            // this handler returns. The runnable dismisses it later.
            v.postDelayed(UserInfoDialogGiftClickRunnable(this), 100L)
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc021b003")
        } else {
            owner.dismiss()
        }
        // The click is tracked in both branches.
        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
