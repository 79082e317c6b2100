/*
 * Asks the user to confirm leaving a game. One click handler serves all three buttons: close and
 * cancel just dismiss, and exit calls onExitClickListener and then dismisses.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class ExitGameDialog(context: Context) : BaseDialog(context, R.layout.dialog_exit_game), View.OnClickListener {
    init {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tvExit).setOnClickListener(this)
    }

    /**
     * The listener may stay null, and then the exit button only closes the dialog.
     */
    var onExitClickListener: OnExitClickListener? = null

    interface OnExitClickListener {
        fun exit()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose, R.id.tvCancel -> dismiss()
            R.id.tvExit -> {
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                onExitClickListener?.exit()
                dismiss()
            }
        }
    }


}
