/*
 * Builder step choosing whether a single button is shown, false by default.
 */
package com.elvedor.android.dialog

interface OnIsOnlyOneButton {
    fun isOnlyShowOneButton(isOnlyOne: Boolean = false): PPTipDialog.DialogCharacterSteps
}
