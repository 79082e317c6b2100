/*
 * Records one fixed analytics event each time the dialog this listener is attached to is
 * dismissed.
 */
package com.welnotix.android.widget.dialog

import android.content.DialogInterface
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils

/**
 * 视图消除监听器，用于埋点
 */
internal object UserInfoDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b005")
    }
}
