/*
 * A call-answer bottom bar that shows a price line, a tip line and an accept button from the
 * pp_live_bottom layout. A main-looper Handler runs two delayed messages: a timeout armed through
 * setIsUserActive and setTime, which posts 101 on refuseEvent, and a tip rotation started by
 * refreshTip. Tapping accept disables the button, cancels the timeout and posts 1 on acceptEvent.
 * It then either switches the tips to pick_system_text or stops the rotation. After release the
 * handler is null, so every later handler call does nothing.
 */
package com.elvedor.android.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.data.PickParamsData
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.bean.isPeiPei
import com.zallevan.android.R
import kotlin.random.Random

/**
 * <pre>
 * 聊天底部接听界面
 * </pre>
 */
open class PPLiveBottomView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    var systemProxy: Boolean? = null
    var data: PickParamsData? = null
    /**
     * Overwritten by setTime, which falls back to 30 when given null.
     */
    private var timeoutSeconds = 30
    private val timeoutWhat = 10001
    private val rotateWhat = 10002
    private var handler: Handler? = null
    var tipList: ArrayList<String>? = null

    init {
        // The Handler is bound to the main looper, so handleMessage can update views directly.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    timeoutWhat -> {
                        PromptUtils.showToast("本次接听已超时，平台已记录，下次请及时接听", 500)
                        LiveEventBus.get<Any>(PPConstant.refuseEvent).post(101)
                    }
                    rotateWhat -> {
                        // show a random tip and schedule the next rotation
                        val index = Random.nextInt(tipList?.size ?: 0)
                        findViewById<TextView>(R.id.tev_tip)?.text = tipList?.get(index)
                        // Reschedules itself every 5000 ms, so rotation only ends when rotateWhat
                        // is removed (accept, refreshTip, hideAcceptButton, release).
                        sendEmptyMessageDelayed(rotateWhat,5000)
                    }
                }
            }
        }
        LayoutInflater.from(context).inflate(R.layout.pp_live_bottom, this, true)
        findViewById<ImageView>(R.id.img_accept)?.setOnClickListener { view ->
            findViewById<ImageView>(R.id.img_accept).isEnabled = false
            handler?.removeMessages(timeoutWhat)
            // systemProxy must be exactly true, so null counts as false.
            if (systemProxy == true && !isPeiPei())
            {
                tipList = data?.pick_system_text
                refreshTip()
            }else
            {
                // Without a system proxy, the tip text stays on whatever was last shown.
                handler?.removeMessages(rotateWhat)
            }
            LiveEventBus.get(PPConstant.acceptEvent, Int::class.java).post(1)
        }
    }

    /**
     * Removing any pending rotation first keeps at most one rotation chain alive. A single tip is
     * shown statically, two or more start the rotation at once, and a null or empty list leaves
     * the text unchanged.
     */
    private fun refreshTip() {
        handler?.removeMessages(rotateWhat)
        tipList?.run {
            if (isNotEmpty()) {
                if (size == 1)
                    findViewById<TextView>(R.id.tev_tip)?.text = tipList?.get(0)
                else {
                    handler?.sendEmptyMessage(rotateWhat)
                }
            }
        }
    }


    /**
     * For example, 15 fires the timeout after 15000 ms and null after 30000 ms. An explicit 0, the
     * default in setIsUserActive, queues it with no delay.
     */
    private fun setTime(time: Int?) {
        timeoutSeconds = time ?: 30
        // Clearing first stops repeated calls from stacking several timeouts.
        handler?.removeMessages(timeoutWhat)
        handler?.sendEmptyMessageDelayed(timeoutWhat, (timeoutSeconds) * 1000L)
    }

    fun release() {
        handler?.removeMessages(timeoutWhat)
        handler?.removeMessages(rotateWhat)
        handler = null
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE used in setIsUserActive.
     */
    fun hideAcceptButton() {
        handler?.removeMessages(rotateWhat)
        findViewById<ImageView>(R.id.img_accept).visibility = View.INVISIBLE
    }

    /**
     * True hides the button without arming a timeout. False or null shows it and arms one.
     */
    fun setIsUserActive(isUserActive: Boolean?, surplus_time: Int? = 0) {
        if (isUserActive == true) {
            findViewById<ImageView>(R.id.img_accept).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.img_accept).visibility = View.VISIBLE
            setTime(surplus_time)
        }
    }

    fun updateView(
        data: PickParamsData?,
        userActive: Boolean?,
        systemProxy: Boolean?,
        tipText: String?
    ) {
        // Stored for the accept click, which reads both fields.
        this.data = data
        this.systemProxy = systemProxy
        if (!isPeiPei()) {
            // The price falls back to 200 when data or pick_unit_price is null.
            if (userActive == true || systemProxy == true) {
                findViewById<TextView>(R.id.tev_coin_tip)?.text =
                    "${data?.pick_unit_price ?: 200}/分钟"
            }
            // A positive free_times replaces the price text and removes its drawables; for
            // example, 3 shows a three-free-minutes message.
            if ((data?.free_times ?: 0) > 0) {
                findViewById<TextView>(R.id.tev_coin_tip)?.setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tev_coin_tip)?.text = "本次通话前${data?.free_times}分钟免费"
            }
        }
        if (isPeiPei())
        {
            // This branch only hides the tip and never sets it back to VISIBLE.
            if (tipText.isNullOrEmpty())
            {
                findViewById<TextView>(R.id.tev_tip)?.visibility = View.INVISIBLE
            }else {
                findViewById<TextView>(R.id.tev_tip)?.text = tipText
            }
        } else{
            findViewById<TextView>(R.id.tev_tip)?.visibility = View.VISIBLE
            // False and null both pick pick_remind_text.
            when (userActive) {
                true -> tipList = data?.pick_pending_text
                else -> tipList = data?.pick_remind_text
            }
            refreshTip()
        }
    }

    /**
     * On the non-PeiPei path the text is filled only when empty, so a price already set by
     * updateView wins. A missing tev_coin_tip makes the template "null", which is not empty.
     */
    fun setPickPrice(price: Int?) {
        if (isPeiPei())
        {
            findViewById<TextView>(R.id.tev_coin_tip)?.setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tev_coin_tip)?.text = "可获得${price ?: 0}维C/分钟"
        }else {
            if (TextUtils.isEmpty("${findViewById<TextView>(R.id.tev_coin_tip)?.text}"))
                findViewById<TextView>(R.id.tev_coin_tip)?.text = "${price ?: 200}/分钟"
        }
    }
}
