/*
 * Dialog button listener that closes its activity and then records the button click with Sensors
 * analytics.
 */
package com.welnotix.android.activity

import android.content.DialogInterface
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class UnionApplicationActivityShowDialogExitListener constructor(private val activity: UnionApplicationActivity) : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }

}
