/*
 * Shows a recharge prompt with a countdown: tapping the recharge text broadcasts a request for the
 * pay dialog, and when the countdown finishes the whole view hides itself. Callers drive the
 * countdown through startCountDown and stopCountDown.
 */
package com.elvedor.android.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_view_recharge_hint.view.*

class PPRechargeHintView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_recharge_hint, this, true)
        mCountDownTimeBreak.setFormat("%s秒后自动断开")
        mTVRecharge.setOnClickListener {
            // Only posts ISSUE_SHOW_LIVE_PAY_DLG to observers; this view does not open any dialog
            // itself.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG)
        }
        mCountDownTimeBreak.setOnChronometerTickListener(object : DownChronometer.OnChronometerTickListener {
            override fun onChronometerTick(chronometer: DownChronometer?) {}

            override fun onFinish() {
                // Nothing in this class makes the view visible again.
                this@PPRechargeHintView.visibility = View.GONE
            }
        })

    }

    //开始倒计时Need：毫秒数
    fun startCountDown(time: Long) {
        // base is an absolute point on the elapsedRealtime clock, not a duration: time 30000 at
        // elapsedRealtime 1000000 gives base 1030000.
        mCountDownTimeBreak.base = SystemClock.elapsedRealtime() + time

        mCountDownTimeBreak.startTicking()
    }

    fun stopCountDown() {
        // Stopping leaves the view visible and does not reset base.
        mCountDownTimeBreak.stopTicking()
    }
}
