/*
 * Popup window that closes itself a fixed time after any show call. Each show overload delegates
 * to the base class and then restarts the countdown; ticks record the remaining time in
 * millisUntilFinished, and the finish dismisses the window, which also cancels the worker.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View

import com.welnotix.android.sdk.lib.util.CountDownWorker

abstract class AutoDismissPopWindow(context: Context, private var millisInFuture:Long, private var countDownInterval:Long) : BasePopupWindow(context) {

    init {
        // Touches outside the popup may also close it before the countdown ends.
        this.setOutsideTouchable(true)
    }

    override fun dismiss() {
        super.dismiss()
        countDownWorker?.cancel()
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        startDismissCountDown()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        startDismissCountDown()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        startDismissCountDown()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        startDismissCountDown()
    }

    var countDownWorker: CountDownWorker? = null
    /**
     * Remaining time from the latest tick; stays 0 until the first tick arrives.
     */
    public var millisUntilFinished: Long = 0

    /** 开始倒计时，结束后 dismiss  */
    open fun startDismissCountDown() {
        // Cancels any earlier countdown so showing again restarts the timer instead of running two
        // at once.
        countDownWorker?.cancel()
        countDownWorker = object : CountDownWorker(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                this@AutoDismissPopWindow.millisUntilFinished = millisUntilFinished
            }

            override fun onFinish() {
                dismiss()
            }
        }
        countDownWorker?.start()
    }
}
