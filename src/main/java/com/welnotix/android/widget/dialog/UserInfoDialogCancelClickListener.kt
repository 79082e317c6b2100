/*
 * Closes the guild-removal confirmation when its cancel view is tapped, then reports the click to
 * the analytics helper. No request is made.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class UserInfoDialogCancelClickListener(private val `delDialog`: BaseDialog) : View.OnClickListener  {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        delDialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
