/*
 * Final builder step: returns the assembled PPTipDialog.
 */
package com.elvedor.android.dialog

interface DialogBuildStep {
    fun build(): PPTipDialog
}
