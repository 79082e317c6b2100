/*
 * A two-tab switch for choosing between public and private chat. It inflates a layout that holds
 * the two tab views. A tap on a tab updates isPrivate, restyles both tabs and sends a tracking
 * event. Only the private tab is gated, first by AudienceUtils.checkAllowed and then by an
 * optional clickCheckListener. resetTabs restores the public tab without tracking.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

/**
 * 聊天 公聊/私聊 切换栏
 * 选中样式：浅红底 + 红边 + 红字
 * 未选中：透明底 + 灰字
 */
class ChatSwitchView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : RoundRelativeLayout(context, attrs) {

    /** 外部可在切换到私聊前拦截并阻止切换 */
    var clickCheckListener: OnClickCheckListener? = null

    /** 当前是否为私聊模式 */
    var isPrivate: Boolean = false

    /**
     * Return true to veto the switch to private. Returning false lets it proceed.
     */
    interface OnClickCheckListener {
        fun onClick(): Boolean
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_switch, this, true)

        findViewById<RoundTextView>(R.id.rlPrivate).setOnClickListener { v ->
            if (!AudienceUtils.checkAllowed(true, context)) return@setOnClickListener
            // Asked only after checkAllowed passes. A veto leaves isPrivate and the styling
            // unchanged.
            if (clickCheckListener != null && clickCheckListener!!.onClick()) {
                return@setOnClickListener
            }
            isPrivate = true
            selectTab(v)
            deselectTab(findViewById<RoundTextView>(R.id.rlPublic))
            // Sent only when the switch goes through, including a tap on an already selected tab.
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc023b002")
        }

        findViewById<RoundTextView>(R.id.rlPublic).setOnClickListener { v ->
            isPrivate = false
            selectTab(v)
            deselectTab(findViewById<RoundTextView>(R.id.rlPrivate))
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc023b005")
        }
    }

    /** 选中样式：浅红底 + 红边 + 红字 */
    private fun selectTab(target: View?) {
        // Targets that are not RoundTextView are silently skipped.
        if (target == null || target !is RoundTextView) return
        val delegate = target.delegate
        // Background and stroke live on the round delegate, while the text color is set on the
        // view itself.
        delegate.setBackgroundColor(Color.parseColor("#0FFE0034"))
        delegate.setStrokeColor(Color.parseColor("#4DFE0034"))
        target.setTextColor(Color.parseColor("#FFFE0034"))
    }

    /** 未选中样式：透明底 + 灰字 */
    private fun deselectTab(target: View?) {
        if (target == null || target !is RoundTextView) return
        val delegate = target.delegate
        delegate.setBackgroundColor(Color.TRANSPARENT)
        delegate.setStrokeColor(Color.TRANSPARENT)
        target.setTextColor(Color.parseColor("#FFA3A3A3"))
    }

    /** 重置为公聊状态 */
    fun resetTabs() {
        // Unlike a tap, this sends no tracking event and skips both gates.
        isPrivate = false
        selectTab(findViewById<RoundTextView>(R.id.rlPublic))
        deselectTab(findViewById<RoundTextView>(R.id.rlPrivate))
    }
}
