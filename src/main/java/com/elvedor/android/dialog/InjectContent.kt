/*
 * Builder step that takes the dialog content and returns the character steps.
 */
package com.elvedor.android.dialog

interface InjectContent {
    fun setContent(content: CharSequence?): PPTipDialog.DialogCharacterSteps
}
