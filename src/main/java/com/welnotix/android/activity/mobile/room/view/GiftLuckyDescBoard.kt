/*
 * Shows the lucky-crit state of the selected gift in a panel inflated from a layout. bindGift
 * looks up the gift's entry by id in the cached room lucky-gift map, then shows either
 * accumulation progress or, once accumulation reaches 1, a second-by-second countdown to the
 * entry's end time. The countdown runs on a CountDownWorker held in a field, and each new bind or
 * countdown cancels the old one first. The owner can stop it with cancelCountDown, and help taps
 * go to an optional listener.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.zallevan.android.R

class GiftLuckyDescBoard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface OnHelpClickListener {
        fun onHelpClick()
    }

    /**
     * Read at tap time, so it can be set after construction; taps do nothing while it is null.
     */
    var helpClickListener: OnHelpClickListener? = null
    var countDownWorker: CountDownWorker? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.gift_lucky_desc_board, this)
        findViewById<TextView>(R.id.tvLuckyHelp).setOnClickListener { helpClickListener?.onHelpClick() }
    }

    fun bindGift(selectedGift: GiftListResult.Gift) {
        // Stops the previous gift's ticks so they cannot overwrite this gift's text. With no cache
        // entry only the name is set, and the background, text and progress keep their earlier
        // values.
        countDownWorker?.cancel()
        val luckyInfo = Cache.getRoomLuckyGiftMap()[selectedGift.id]
        findViewById<TextView>(R.id.tvLuckyGiftName).text = selectedGift.name
        luckyInfo?.let {
            // Accumulation is read as a fraction: 0.4 gives progress 40, and 1 or more switches to
            // the countdown.
            if (it.getAccunulate() >= 1) {
                setBackgroundResource(R.drawable.luck_gift_cir_desc)
                updateCountDown(it)
            } else {
                setBackgroundResource(R.drawable.luck_gift_normal_desc)
                findViewById<TextView>(R.id.tvLuckCountDown).text = "蓄力中"
                findViewById<ProgressBar>(R.id.luckyProgressBar).progress = (it.getAccunulate() * 100).toInt()
            }
        }

    }

    private fun updateCountDown(item: LuckyCritInfoResult.ItemsBean) {
        // Whole seconds left, truncated: an end time 30,500 ms ahead gives 30, and with
        // getTotalTime() returning 60 the bar starts at 50.
        val countDown = (item.getEndTime() - System.currentTimeMillis()) / 1000L
        if (countDown < 0) {
            findViewById<ProgressBar>(R.id.luckyProgressBar).progress = 0
            findViewById<TextView>(R.id.tvLuckCountDown).text = "蓄力中"
        } else {
            findViewById<TextView>(R.id.tvLuckCountDown).text = "倒计时：${countDown}秒"
            findViewById<ProgressBar>(R.id.luckyProgressBar).progress = (countDown.toFloat() / item.getTotalTime() * 100).toInt()

            countDownWorker?.cancel()
            countDownWorker = object : CountDownWorker(countDown * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val resultCountDown = millisUntilFinished / 1000
                    findViewById<TextView>(R.id.tvLuckCountDown).text = "倒计时：${resultCountDown}秒"
                    findViewById<ProgressBar>(R.id.luckyProgressBar).progress = (resultCountDown.toFloat() / item.getTotalTime() * 100).toInt()
                }

                override fun onFinish() {
                    findViewById<ProgressBar>(R.id.luckyProgressBar).progress = 0
                    findViewById<TextView>(R.id.tvLuckCountDown).text = "蓄力中"
                }
            }
            countDownWorker!!.start()
        }
    }

    fun cancelCountDown() {
        countDownWorker?.cancel()
    }
}
