/*
 * Shows a centred notice that stage voting has started. It inflates its own layout, then styles
 * the window once the activity is created. The window gets a transparent background, no dim and
 * wrap-content size. AutoDismissDialog closes it, using the millisInFuture value given here.
 */
package com.welnotix.android.widget.dialog.stage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

/**
 * Announces that voting has started on the stage; closes by itself.
 */
class StartStageVoteDialog : AutoDismissDialog() {

    /**
     * 3000 ms, so the notice stays for three seconds.
     */
    override var millisInFuture: Long = 3000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_start_stage_vote, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The call is null-safe: if the dialog or its window is missing, nothing here is applied.
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            setDimAmount(0.0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
