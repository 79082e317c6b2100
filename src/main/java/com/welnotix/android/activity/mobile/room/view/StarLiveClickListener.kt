/*
 * Start-live handler: it marks startClicked, then either publishes at once and dismisses the
 * dialog, or applies for the stage and leaves the dialog open. With no manager attached it does
 * nothing.
 */
package com.welnotix.android.activity.mobile.room.view

import android.view.View

internal class StarLiveClickListener(val dialog: StageVideoDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.mcManager?.let {
            it.startClicked = true
            // Stage index 0, a ready mic or PK mode skip the apply step. In those cases a publish
            // failure calls restartPublish.
            if (it.stageIndex == 0 || it.micReady) {
                it.publishStream(dialog.mcManager!!.getStreamId()) {
                    dialog.mcManager!!.restartPublish()
                }
                dialog.dismiss()
                return
            }
            val mode = if (it.voiceMode) "voice" else "video"
            if (it.pkMode) {
                it.publishStream(dialog.mcManager!!.getStreamId()) {
                    dialog.mcManager!!.restartPublish()
                }
                dialog.dismiss()
                return
            }
            // Mode is "voice" after closeCamera switched to audio, otherwise "video".
            it.requestStageApply(it.stageIndex, mode, dialog)
        }
    }
}
