/*
 * Each tap builds a fresh StandardDialog from string resources, shows it, and then reports the tap
 * to the Sensors Data click tracker.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.view.View
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * The "?" of the PK bar: shows how a PK is played and won.
 */
class ImgDescClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = StandardDialog(context)
        dialog.setTitle(context.getString(R.string.pk_desc_title))
        dialog.setContentText(R.string.pk_desc_content)
        // With the cancel button hidden, the positive button is the only way to answer, so the
        // dialog just explains and is acknowledged.
        dialog.setCancelButtonVisible(false)
        dialog.setPositiveButtonText(context.getString(R.string.pk_desc_ok))
        dialog.show()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
