/*
 * Builder step setting the confirm button's text, defaulting to "确定".
 */
package com.elvedor.android.dialog

interface OnConfirmButtonText {
    fun setConfirmText(cancelText: CharSequence = "确定"): PPTipDialog.DialogCharacterSteps
}
