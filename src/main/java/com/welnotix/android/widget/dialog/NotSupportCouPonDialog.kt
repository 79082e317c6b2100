/*
 * Shows a full-screen, centered confirmation dialog whose cancel and continue buttons each call
 * onConfrimListener, if one is set, and then dismiss. With no listener, either button only closes
 * the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class NotSupportCouPonDialog(context: Context?) : BaseDialog(context, R.layout.not_support_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), View.OnClickListener {

    var onConfrimListener: OnConfrimListener? = null

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The listener runs before dismiss, while the dialog is still showing.
        if (v == findViewById<View>(R.id.tvCancel)) {
            onConfrimListener?.onCancel()
            dismiss()
        } else if (v == findViewById<View>(R.id.tvContinue)) {
            onConfrimListener?.onContinue()
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    init {
        findViewById<View>(R.id.tvCancel).setOnClickListener(this)
        findViewById<View>(R.id.tvContinue).setOnClickListener(this)
    }

    /**
     * Callbacks for the two choices; each tap on a button calls exactly one of them.
     */
    interface OnConfrimListener {
        fun onCancel()
        fun onContinue()
    }
}
