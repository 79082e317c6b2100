/*
 * Reports one screen view under a fixed page name each time the dialog this listener is attached
 * to is shown.
 */
package com.welnotix.android.widget.dialog

import android.content.DialogInterface
import com.welnotix.android.framework.support.sensors.SensorsUtils

/**
 * 显示视图监听器
 */
internal object UserInfoDialogShowListener : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        SensorsUtils.currentInstance.reportScreenView("Atc100")
    }
}
