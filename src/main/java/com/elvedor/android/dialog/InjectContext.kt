/*
 * Builder step that takes a Context and returns the character steps.
 */
package com.elvedor.android.dialog

import android.content.Context

interface InjectContext {
    fun setContext(context: Context?): PPTipDialog.DialogCharacterSteps
}
