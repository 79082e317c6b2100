/*
 * Shows a non-cancelable tip dialog with a single open button, and the dialog itself handles that
 * button's clicks. Clicking it records a click event, then runs the confirm listener if one was
 * set through setPositiveButtonClickListener, then closes the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class StarOpenGroupTipDlg(context: Context?) : BaseDialog(context, R.layout.dialog_love_open),
    View.OnClickListener {

    private var mConfirmListener: View.OnClickListener? = null
    private var mCancelListener: View.OnClickListener? = null

    init {
        setCancelable(false)
        findViewById<TextView>(R.id.tvOpen)?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvOpen) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A054b046")
            if (null != mConfirmListener) {
                mConfirmListener?.onClick(v)
            }
            // The dialog closes after the listener runs, and it closes whether or not a listener
            // was set.
            dismiss()
        }
    }

    fun setNegativeButtonClickListener(listener: View.OnClickListener?) {
        mCancelListener = listener
    }

    fun setPositiveButtonClickListener(listener: View.OnClickListener?) {
        mConfirmListener = listener
    }

}
