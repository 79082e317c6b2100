/*
 * Counts down the seconds before a red packet becomes available and then requests it, but only
 * when the current user's id equals the owner id from LiveCommonData. startCountdown sets second,
 * shows the view and posts the shared runnable on mHandler. Each tick decrements second, updates
 * the text and reposts itself. When second reaches zero, the tick requests the packet, hides the
 * view and clears the handler. stopCountdown, which also runs on detach, hides the view and
 * cancels any pending tick.
 */
package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class MidAutumnRedPacketView : FrameLayout {

    lateinit var mHandler: Handler

    /**
     * Remaining seconds. startCountdown sets it, each tick decrements it, and it is clamped to 0
     * when the countdown ends.
     */
    var second = 0

    /**
     * Keeps a second startCountdown from posting another loop; while running, it only replaces
     * second, and the existing loop continues from the new value.
     */
    var isRunning = false

    // Ticks once a second; when the countdown ends the red packet is requested and the view hides.
    var runnable: Runnable = object : Runnable {
        override fun run() {
            isRunning = true
            // The first tick runs with no delay, so a countdown of 3 shows 2, 1 and then 0,
            // reaching zero about two seconds after the start.
            second--
            findViewById<RoundTextView>(R.id.tvCountDown).text =
                DateUtils.formatSeconds(second)
            // The repost comes before the zero check, so removeCallbacksAndMessages below is what
            // cancels it on the final tick.
            mHandler.postDelayed(this, 1000)
            if (second <= 0) {
                requestRedPacket()
                second = 0
                setViewVisibility(View.GONE)
                mHandler.removeCallbacksAndMessages(null)

                isRunning = false
            }
        }
    }

    fun startCountdown(data: Message.MidAutumnGiftInfo.RedpacketBean) {
        if (data.countdown > 0) {
            second = data.countdown
            setViewVisibility(View.VISIBLE)
            if (!isRunning) {
                isRunning = true
                mHandler.postDelayed(runnable, 0)
            }
        } else {
            // A countdown of zero or less requests at once and never shows the view.
            requestRedPacket()
        }
    }

    fun stopCountdown() {
        setViewVisibility(View.GONE)
        mHandler.removeCallbacksAndMessages(null)
        isRunning = false
    }

    fun requestRedPacket() {
        if (LiveCommonData.getOwnerId() == UserUtils.getUserId()) {
            PublicAPI.sendRedPacket(UserUtils.getTokenKey()).execute(RedPacketRequestCallback())
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.midautumn_redpacket, this)
        this.mHandler = Handler()
        setViewVisibility(View.GONE)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopCountdown()
    }

    fun setViewVisibility(visibility: Int) {
        setVisibility(visibility)
    }


}
