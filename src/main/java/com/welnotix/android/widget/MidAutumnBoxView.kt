package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

/**
 * Shows the box's remaining count and either a progress bar or a countdown; the tick runnable runs
 * on mHandler.
 */
class MidAutumnBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    var currentBox: Message.MidAutumnGiftInfo? = null
    lateinit var mHandler: Handler
    var runnable: Runnable
    var second = 0
    var boxCacheList: ArrayList<Message.MidAutumnGiftInfo> = ArrayList()
    private var countDown = false

    init {
        LayoutInflater.from(context).inflate(R.layout.midautumn_box, this)
        setOnClickListener(this)
        mHandler = Handler()
        setViewVisibility(GONE)

        // Each tick shows second-1. It reschedules before checking for zero, so reaching zero must
        // clear the handler. A countdown of 3 shows 2 at once, then 1, then 0, and stops.
        runnable = object : Runnable {
            override fun run() {
                second--
                findViewById<RoundTextView>(R.id.tvCountDown).text = DateUtils.formatSeconds(second)
                mHandler.postDelayed(this, 1000)
                if (second <= 0) {
                    second = 0
                    mHandler.removeCallbacksAndMessages(null)
                    setCounrDown(false)
                    findViewById<RoundTextView>(R.id.tvCountDown).visibility = GONE
                    findViewById<BloodProgressTextView>(R.id.tvProgress).visibility = visibility
                }
            }
        }
    }

    fun setViewVisibility(visibility: Int) {
        // The box is always hidden, whatever is passed.
        setVisibility(GONE)
    }

    fun showBox(data: Message.MidAutumnGiftInfo) {
        if (data.box == null) {
            setViewVisibility(GONE)
            return
        }
        // Data that is not stage 2, or is level 5, is ignored and leaves the current display as it
        // is.
        if (data.info == null || data.info.stage != 2 || data.info.level == 5) return

        currentBox = data
        setViewVisibility(VISIBLE)
        findViewById<RoundTextView>(R.id.tvBoxTip).text = (data.box?.remain ?: 0).toString()
        // Gates onClick: clicking only gets past the toast when some boxes remain.
        startBox = (data.box?.remain ?: 0) != 0
        findViewById<BloodProgressTextView>(R.id.tvProgress).maxProgress = data.box.total
        findViewById<BloodProgressTextView>(R.id.tvProgress).progress = data.box.delta
        findViewById<TextView>(R.id.tvProgress).text = data.box.delta.toString()
        var countdown = data.box.countdown
        if (countdown > 0) {
            // While a countdown runs, startCountDown ignores new data, which is still cached here.
            boxCacheList.add(data)
            startCountDown(data)
        } else if (!countDown) {
            findViewById<RoundTextView>(R.id.tvCountDown).visibility = GONE
            findViewById<BloodProgressTextView>(R.id.tvProgress).visibility = VISIBLE
        }
    }

    /**
     * 当前宝箱是否开始开启
     */
    var startBox = false

    fun onBoxClosed() {
    }

    fun onBoxOpened() {
    }

    fun reset() {
        setViewVisibility(GONE)
        boxCacheList.clear()
        mHandler.removeCallbacksAndMessages(null)
        setCounrDown(false)
    }

    /**
     * The first tick is posted with no delay, so the display updates at once.
     */
    fun startCountDown(data: Message.MidAutumnGiftInfo) {
        if (countDown) {
            return
        }
        second = data.box.countdown
        this.findViewById<BloodProgressTextView>(R.id.tvProgress).visibility = GONE
        this.findViewById<RoundTextView>(R.id.tvCountDown).visibility = VISIBLE
        mHandler.postDelayed(runnable, 0)
        countDown = true
    }

    fun setCounrDown(countDown: Boolean) {
        this.countDown = countDown
    }

    fun isCountingDown(): Boolean {
        return countDown
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onClick(v: View?) {
        if (!startBox) {
            PromptUtils.showToast("宝箱还未达到开启条件喔～")
            return
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears pending ticks so the countdown does not run while detached.
        reset()
    }
}
