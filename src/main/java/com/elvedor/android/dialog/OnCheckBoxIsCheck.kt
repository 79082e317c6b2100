/*
 * Builder step setting the checkbox's initial checked state, unchecked by default.
 */
package com.elvedor.android.dialog

interface OnCheckBoxIsCheck {
    //checkbox是否勾选
    fun isChecked(isChecked: Boolean = false): PPTipDialog.DialogCharacterSteps
}
