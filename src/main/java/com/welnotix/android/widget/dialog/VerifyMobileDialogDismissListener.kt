/*
 * Shared dismiss listener that, on each dismissal, sends the Atc086b004 tracking event, cancels
 * the PhoneCheckUtils check when an instance exists, and releases GeeVerifyUtils.
 */
package com.welnotix.android.widget.dialog

import android.content.DialogInterface
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.PhoneCheckUtils

internal object VerifyMobileDialogDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc086b004")
        PhoneCheckUtils.getInstance()?.cancelCheck()
        GeeVerifyUtils.getInstance().release()
    }
}
