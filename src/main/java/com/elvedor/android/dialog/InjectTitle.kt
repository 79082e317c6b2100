/*
 * Builder step that takes the title and returns the character steps.
 */
package com.elvedor.android.dialog

interface InjectTitle {
    fun setTitle(title: CharSequence?): PPTipDialog.DialogCharacterSteps
}
