/*
 * Handles the "more" tap on the user info card. A signed-out user has the card closed. An empty
 * list of operations from prapareOpeationData gets a toast. Otherwise an action sheet of those
 * labels opens, and the sheet's listener is built from this object. Every path reports the click
 * to the analytics helper before returning.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * "More" of the user info card: opens the action sheet of the operations the signed-in user may
 * do on the selected user; UserInfoDialogActionSheetListener runs the chosen one.
 */
internal class UserInfoDialogMoreClickListener(val dialog: UserInfoDialogNew) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A signed-out user gets no sheet; the card is dismissed instead.
        if (!UserUtils.ensureLoggedIn()) {
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The labels go into the sheet in list order, so the sheet listener must read positions in
        // that same order.
        val data = dialog.prapareOpeationData()
        if (data.isEmpty()) {
            PromptUtils.showToast("升级获得更多权限")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc021b005")
        ActionSheet.Builder(dialog.context)
            .setMessage(data.toTypedArray())
            .setCancelable(true)
            .setNeedCancleText(false)
            .setActionSheetClickListener(UserInfoDialogActionSheetListener(this))
            .create()
            .show()
        SensorsUtils.currentInstance.reportScreenView("Atc071")
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
