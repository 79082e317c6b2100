/*
 * Shows a centered dialog with one button, which only closes it. setMessage and setCloseText
 * replace the message text and the button label.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class StrandSingleButDialog(context: Context?) : BaseDialog(context, R.layout.dialog_strand_single_but, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {
    init {
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Replaces whatever close label the layout defines.
     */
    fun setCloseText(closeMsg: String) {
        findViewById<TextView>(R.id.tvClose).text = closeMsg
    }

    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.tvMessage).text = msg
    }

}
