package com.welnotix.android.widget.dialog

import android.content.DialogInterface

/**
 * Dismiss listener of the rights action sheet; the sheet needs nothing done when it closes.
 */
internal object ActionSheetOnDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
    }
}
