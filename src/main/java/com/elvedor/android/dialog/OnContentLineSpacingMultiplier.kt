/*
 * Builder step setting content line spacing from an added amount and a multiplier.
 */
package com.elvedor.android.dialog

interface OnContentLineSpacingMultiplier {
    //设置内容文字行间距
    fun setContentLineSpacingMultiplier(add: Float, mult: Float): PPTipDialog.DialogCharacterSteps
}
