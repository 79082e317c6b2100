/*
 * A centred, wrap-content confirmation dialog with a negative and a positive button. Each button
 * calls its listener and then always dismisses the dialog. The handlers read the listener fields
 * at click time, so listeners can be assigned at any point before a click, and a null listener
 * just dismisses.
 */
package com.welnotix.android.framework.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.welnotix.android.framework.R

class RoomStandardDialog(context: Context?) : BaseDialog(context, R.layout.room_standard_dialog,
        WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER) {
    var negativeListener: View.OnClickListener? = null
    var positiveListener: View.OnClickListener? = null

    init {
        findViewById<TextView>(R.id.tvNegativeBut).setOnClickListener {
            negativeListener?.onClick(it)
            dismiss()
        }
        findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener {
            positiveListener?.onClick(it)
            dismiss()
        }
    }

    fun setNegativeText(text: String) {
        // The button is looked up on every call, so text set here replaces whatever the layout
        // defines.
        val negativeButton: TextView = findViewById(R.id.tvNegativeBut)
        negativeButton.text = text
    }

    fun setContentText(message: String) {
        val messageView: TextView = findViewById(R.id.tvMessage)
        messageView.text = message
    }

    /**
     * This is the same as assigning negativeListener directly; it is read only when the negative
     * button is clicked.
     */
    fun setNegativeButtonClickListener(listener: View.OnClickListener) {
        this.negativeListener = listener
    }

    fun setPositiveButtonClickListener(listener: View.OnClickListener) {
        this.positiveListener = listener
    }

    fun setPositiveButtonText(text: String) {
        val positiveButton: TextView = findViewById(R.id.tvPositiveBut)
        positiveButton.text = text
    }
}
