package com.welnotix.android.widget.dialog

import android.content.DialogInterface

/**
 * Show listener of the rights action sheet; the sheet needs nothing done when it shows.
 */
internal object ActionSheetOnShowListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
    }
}
