/*
 * Builder step setting the checkbox label, which may be null by default.
 */
package com.elvedor.android.dialog

interface OnSetCheckBoxText {
    //设置checkbox文字
    fun setCheckBoxText(checkBoxText: CharSequence? = null): PPTipDialog.DialogCharacterSteps
}
