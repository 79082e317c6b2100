/*
 * Builder step registering an optional confirm-click callback that receives a Boolean.
 */
package com.elvedor.android.dialog

interface OnConfirmListener {
    //确认按钮点击监听
    fun setConfirmListener(listener: ((Boolean) -> Unit)? = null): PPTipDialog.DialogCharacterSteps

}
