/*
 * Shows a brief warning in a centered, undimmed window whose button label counts down the seconds
 * left. The message comes from a value held in the companion. newInstance stores the text,
 * onViewCreated installs a tick callback into the inherited timeCount and sets the message, and
 * the button dismisses through closePkRoom.
 */
package com.welnotix.android.widget.dialog.multipstarpk

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

class StaffWarnDialog : AutoDismissDialog() {

    /**
     * Overrides the base class's countdown values: 3000 ms in total, ticking every 1000 ms.
     */
    override var millisInFuture: Long = 3000
    override var countDownInterval: Long = 1000

    companion object {
        /**
         * msg lives in the companion, so every instance shares it and the latest newInstance call
         * decides the text they all show.
         */
        fun newInstance(msg: String): StaffWarnDialog {
            this.msg = msg
            return StaffWarnDialog()
        }

        var msg = ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        val window: Window? = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setDimAmount(0.0f)
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.force_close_pk_room_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeCount = (object : TimeCount {
            override fun ontick(millisUntilFinished: Long) {
                val tvPositiveBut = requireView().findViewById<TextView>(R.id.tvPositiveBut)
                // Integer division truncates, so 2400 ms left shows as 2s.
                tvPositiveBut.text = "我知道了（" + millisUntilFinished / 1000 + "s）"
            }
        })
        requireView().findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener {
            closePkRoom()
        }
        // An empty msg leaves the layout's own message text in place.
        if (msg.isNotEmpty()) {
            val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = msg
        }
    }

    fun closePkRoom() {
        dismiss()
    }
}
