/*
 * Builder step choosing whether the checkbox appears, hidden by default.
 */
package com.elvedor.android.dialog

interface OnShowCheckBox {
    //是否显示checkbox
    fun isShowCheckBox(show: Boolean = false): PPTipDialog.DialogCharacterSteps
}
