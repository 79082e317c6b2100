/*
 * A full-screen, centred dialog that reports a failed login. It cannot be cancelled, so only its
 * retry and close controls end it. Each control notifies the optional clickListener and then
 * dismisses the dialog, and the message and retry label can be replaced after construction.
 */
package com.welnotix.android.framework.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.R

class LoginFailedDialog(context: Context?) : BaseDialog(context, R.layout.dialog_login_failed, MATCH_PARENT, MATCH_PARENT, Gravity.CENTER), View.OnClickListener {
    var retryView: TextView? = null
    var messageView: TextView? = null

    init {
        messageView = findViewById(R.id.tvMessage)
        retryView = findViewById(R.id.tvRetry)
        retryView?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        // Back press and outside touches are disabled, so a listener always hears either onRetry
        // or onClose before the dialog goes away.
        setCancelable(false)
    }

    var clickListener: OnLoginFailedClickListener? = null
    fun setRetryText(content: String) {
        retryView?.text = content
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by equality against the two controls; any other view is
        // ignored. The close icon is looked up again on each click rather than stored.
        when (view) {
            retryView -> {
                clickListener?.onRetry()
                dismiss()
            }
            findViewById<ImageView>(R.id.ivClose) -> {
                clickListener?.onClose()
                dismiss()
            }
        }
    }

    fun setContentText(content: String) {
        messageView?.text = content
    }

    interface OnLoginFailedClickListener {
        fun onRetry()
        fun onClose()
    }
}
