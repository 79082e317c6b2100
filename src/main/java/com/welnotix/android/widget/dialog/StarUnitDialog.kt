/*
 * Shows a non-cancelable dialog with two choices, each reported through starUnitClickListener. The
 * live button only calls clickLive and closes. The unit button records a click event and opens
 * BannerActivity with the action bar hidden and a URL taken from PropertiesUtils. It then calls
 * clickUnit and closes.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.zallevan.android.R

class StarUnitDialog(context: Context?) : BaseDialog(context, R.layout.dialog_star_unit, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

    /**
     * When this is null, the callbacks are skipped but both buttons still close the dialog.
     */
    var starUnitClickListener: StarUnitClickListener? = null

    init {
        setCancelable(false)
        findViewById<TextView>(R.id.tvStartLive).setOnClickListener{
            starUnitClickListener?.clickLive()
            dismiss()
        }
        findViewById<TextView>(R.id.tvStartUnit).setOnClickListener{
            SensorsAutoTrackUtils.getInstance().trackEvent("A054b047")
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("show_action_bar", false)
            val flint = PropertiesUtils.getH5_2339Flint()
            intent.putExtra("click_url", flint.starExam)
            // If the context is null, no activity starts, but clickUnit is still called and the
            // dialog still closes.
            context?.startActivity(intent)
            starUnitClickListener?.clickUnit()
            dismiss()
        }
    }

    interface StarUnitClickListener{

        fun clickLive()

        fun clickUnit()
    }

}
