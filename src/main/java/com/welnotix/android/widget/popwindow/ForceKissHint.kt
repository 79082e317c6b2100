package com.welnotix.android.widget.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.widget.common.BasePopupWindow

/**
 * Small bubble shown above the force-kiss badge: who started the force kiss, how much was spent
 * and how long is left. The text is taken from the bean when [show] is called and is not updated
 * while the bubble stays open; a touch outside closes it.
 */
class ForceKissHint(context: Context) : BasePopupWindow(context) {

    private val textView: TextView = TextView(context)

    init {
        val density = context.resources.displayMetrics.density
        val padH = (10 * density).toInt()
        val padV = (6 * density).toInt()
        textView.setPadding(padH, padV, padH, padV)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.gravity = Gravity.CENTER
        textView.background = GradientDrawable().apply {
            setColor(Color.parseColor("#B3000000"))
            cornerRadius = 8 * density
        }
        contentView = textView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = false
    }

    /**
     * Shows the bubble centered above [anchor] (or toggles it closed when it is already showing).
     */
    fun show(anchor: View, bean: Message.ForceKissBean?) {
        if (isShowing) {
            dismiss()
            return
        }
        if (bean == null) {
            return
        }
        val name = bean.nickname ?: ""
        textView.text = "${name}正在强吻主播\n累计消费${bean.coin_spend_total}柠檬币，剩余${DateUtils.formatSeconds(bean.expires_sec)}"
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val xOff = (anchor.width - textView.measuredWidth) / 2
        val yOff = -(anchor.height + textView.measuredHeight)
        showAsDropDown(anchor, xOff, yOff, Gravity.START)
    }
}
