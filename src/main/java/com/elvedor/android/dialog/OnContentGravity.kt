/*
 * Builder step setting the content's alignment from an integer gravity value.
 */
package com.elvedor.android.dialog

interface OnContentGravity {
    //设置内容的对齐方式
    fun setContentGravity(gravity: Int): PPTipDialog.DialogCharacterSteps
}
