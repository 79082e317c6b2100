/*
 * Handles a tap on the more rights entry of the user info dialog. It requires a login, asks the
 * owner dialog for the operation labels, and then either shows an upgrade toast or opens an action
 * sheet that lists those labels. Every exit path reports the click to the Sensors auto-track
 * helper before returning.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

internal class MoreRightsClickListener(private val owner: UserInfoDialogNew) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 检查登录状态，未登录则关闭窗口
        if (!UserUtils.ensureLoggedIn()) {
            // A logged-out user only gets the owner dialog closed and sees no options.
            owner.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // A null list and an empty list both end in the same upgrade toast, so an empty sheet is
        // never opened.
        val data: List<String> = owner.prapareOpeationData() ?: run {
            PromptUtils.showToast("升级获得更多权限")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        if (data.isEmpty()) {
            PromptUtils.showToast("升级获得更多权限")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc021b005")
        // The sheet gets one message for each label, in list order; for example, two labels give a
        // two-entry array.
        val messageArray = arrayOfNulls<String>(data.size)
        for (i in messageArray.indices) {
            messageArray[i] = ""
        }
        for (i in data.indices) {
            messageArray[i] = data[i]
        }
        val dialog = ActionSheet.Builder(owner.context)
            .setMessage(messageArray as Array<String>)
            .setCancelable(true)
            .setNeedCancleText(false)
            .setActionSheetClickListener(ActionSheetListener(this@MoreRightsClickListener))
            .create()
        dialog.setOnShowListener(ActionSheetOnShowListener)
        dialog.setOnDismissListener(ActionSheetOnDismissListener)
        dialog.show()
        SensorsUtils.currentInstance.reportScreenView("Atc071")
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
