/*
 * Fragment dialog that dismisses itself millisInFuture after being shown, forwarding countdown
 * ticks to timeCount and the end to timeEnd. show starts the countdown, and dismiss both cancels
 * it and drops the callbacks, so a listener is only notified for the showing it was set for.
 */
package com.welnotix.android.widget.dialog

import androidx.fragment.app.FragmentManager

import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.CountDownWorker

open class AutoDismissDialog : BaseDialogFragment() {

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 回调
    open var timeCount: TimeCount? = null
    var timeEnd: TimeEnd? = null

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 回调
    var countDownWorker: CountDownWorker? = null

    /** 当调用show()后 多长时间dismiss  */
    open var millisInFuture = 3000L
    /** 每隔多长时间回调 ontick  */
    open var countDownInterval = 1000L
    /** 倒计时后是否dismiss  */
    open var isDismiss: Boolean = true

    init {
        millisInFuture = millisInFuture
        countDownInterval = countDownInterval
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
        // Callbacks are cleared on each dismissal, so they must be set again before the next show.
        timeCount = null
        timeEnd = null
        countDownWorker?.cancel()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        startDismissCountDown()
    }

    open fun startDismissCountDown() {
        // With isDismiss false the dialog stays until dismissed by hand and no callbacks fire.
        if (!isDismiss) {
            return
        }
        countDownWorker?.cancel()// 避免 意外情况 没取消计时器时
        countDownWorker = object : CountDownWorker(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks reach timeCount only while the dialog exists and is showing.
                dialog?.let {
                    if (it.isShowing()) {
                        timeCount?.ontick(millisUntilFinished)
                    }
                }
            }

            override fun onFinish() {
                // Read before dismiss, because dismiss sets timeEnd to null.
                val end = timeEnd
                dismiss()
                end?.countEnd()
            }
        }
        countDownWorker?.start()
    }

    interface TimeCount {
        fun ontick(millisUntilFinished: Long)
    }

    interface TimeEnd {
        fun countEnd()
    }
}
