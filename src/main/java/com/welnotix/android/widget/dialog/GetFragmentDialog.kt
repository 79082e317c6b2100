/*
 * Shows a full-screen, centred, cancelable dialog built from get_fragment_dialog, with three tap
 * targets that each dismiss it. Only the leapfrog button also sets isLeapfrog, which callers can
 * read after the dialog closes to tell which way it was left.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.bonree.sdk.agent.engine.external.Instrumented
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Both dimensions are MATCH_PARENT, so the root layout covers the whole window and Gravity.CENTER
 * places its content in the middle.
 */
class GetFragmentDialog(context: Context?) :
    BaseDialog(context, R.layout.get_fragment_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER) {
    /**
     * Only ever set to true in this class, so a reused instance keeps reporting true after one
     * leapfrog tap.
     */
    var isLeapfrog: Boolean = false

    init {
        setCancelable(true)
        // A tap on the root outside the two buttons closes the dialog, since the buttons take
        // their own clicks.
        findViewById<RoundRelativeLayout>(R.id.rootlayout).setOnClickListener(@Instrumented object :
            View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<RoundTextView>(R.id.btnAccept).setOnClickListener(@Instrumented object :
            View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                dismiss()
            }
        })
        findViewById<RoundTextView>(R.id.btnLeapfrog).setOnClickListener(@Instrumented object :
            View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                dismiss()
                // The flag is set right after dismiss(), so the value is true once the tap handler
                // returns.
                isLeapfrog = true
            }
        })
    }
}
