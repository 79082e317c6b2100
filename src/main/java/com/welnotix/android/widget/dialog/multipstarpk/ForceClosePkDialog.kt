/*
 * Shows a non-cancelable, centered, undimmed notice that the PK room was force-closed. The
 * overridden timing values hand the AutoDismissDialog base a total of 3000 ms in 1000 ms steps.
 * onViewCreated installs a TimeCount whose ontick rewrites the button label with the seconds left,
 * and tapping the button closes the dialog at once.
 */
package com.welnotix.android.widget.dialog.multipstarpk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

/**
 *  PK 房间被强制关闭的提示
 */
class ForceClosePkDialog : AutoDismissDialog() {
    companion object {
        fun newInstance(): ForceClosePkDialog {
            return ForceClosePkDialog()
        }
    }

    override var millisInFuture: Long = 3000
    override var countDownInterval = 1000L

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0f)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.staff_force_close_pk_room_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeCount = object : TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                // Integer division truncates the remaining time, so 2400 ms shows 2s and anything
                // under 1000 ms shows 0s.
                requireView().findViewById<TextView>(R.id.tvPositiveBut).text = "我知道了" + "（" + millisUntilFinished / 1000 + "s）"
            }
        }
        requireView().findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener {
            dismiss()
        }
    }
}
