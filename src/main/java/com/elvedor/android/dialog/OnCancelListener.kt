/*
 * Builder step registering an optional cancel-click callback that receives a Boolean.
 */
package com.elvedor.android.dialog

interface OnCancelListener {
    //取消按钮点击监听
    fun setCancelListener(listener: ((Boolean) -> Unit)? = null): PPTipDialog.DialogCharacterSteps
}
