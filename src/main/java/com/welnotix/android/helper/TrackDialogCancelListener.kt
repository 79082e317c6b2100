/*
 * Stateless singleton click listener whose click does nothing, shareable by any number of dialogs.
 */
package com.welnotix.android.helper

import android.content.DialogInterface

/**
 * 取消按钮，无额外操作
 */
internal object TrackDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
