/*
 * Builder step setting the cancel button's text, defaulting to "取消".
 */
package com.elvedor.android.dialog

interface OnCancelButtonText {
    fun setCancelText(cancelText: CharSequence = "取消"): PPTipDialog.DialogCharacterSteps
}
