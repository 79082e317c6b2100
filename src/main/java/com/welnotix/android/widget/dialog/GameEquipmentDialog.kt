/*
 * Shows a game equipment dialog, by default from layout_game_equipment. Its close image dismisses
 * it, and clicks on its enter button are recorded for analytics.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.widget.ImageView

import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

class GameEquipmentDialog @JvmOverloads constructor(context: Context, layoutResID: Int? = R.layout.layout_game_equipment) : BaseDialog(context, layoutResID!!) {
    init {
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<RoundTextView>(R.id.tvEnter).setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
