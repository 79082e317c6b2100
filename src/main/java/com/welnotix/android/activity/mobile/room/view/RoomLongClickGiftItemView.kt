/*
 * A tappable number button in the long-press gift panel with two styles: normal mode shows its
 * number, and send mode shows the 发送 label in the send colours. Each tap flips the mode and
 * reports to onItemChooseListener. A tap in normal mode calls onItemDeselected and then switches
 * to send mode; a tap in send mode calls onItemSelected and switches back. The listener runs
 * before the item's own updateMode, so a listener that resets items still leaves the tapped one in
 * the mode chosen here.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

/**
 * 长按聚合礼物gift view
 */
class RoomLongClickGiftItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Mode values are exposed through getters so other views can pass them to updateMode.
     */
    companion object {
        private const val normalMode = 1
        private const val sendMode = 2

        public fun getNormalMode(): Int {
            return normalMode
        }

        public fun getSendMode(): Int {
            return sendMode
        }
    }

    // 初始为0，使构造时的updateMode(normalMode)会应用样式
    var mode = 0

    /**
     * Kept apart from the shown text because send mode replaces the text with a label;
     * updateMode(normalMode) redraws the number from here.
     */
    private var num = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.room_longclick_gift_itemview, this, true)
        updateMode(normalMode)

        setOnClickListener {
            if (mode == normalMode) {
                onItemChooseListener?.onItemDeselected(this)
                updateMode(sendMode)
            } else if (mode == sendMode) {
                onItemChooseListener?.onItemSelected(this)
                updateMode(normalMode)
            }
        }
    }


    fun setNum(num: Int) {
        this.num = num
        findViewById<DinNumTextView>(R.id.tvContent).text = num.toString()
    }

    fun getNum(): Int {
        return num
    }

    //长按选择事件的回调
    var onItemChooseListener: OnItemChooseListener? = null

    interface OnItemChooseListener {
        fun onItemSelected(itemView: RoomLongClickGiftItemView)

        fun onItemDeselected(itemView: RoomLongClickGiftItemView)
    }

    fun updateMode(newMode: Int) {
        // The early return skips restyling when the mode is unchanged. Values other than
        // normalMode and sendMode are stored but apply no style.
        if (mode == newMode) return
        mode = newMode

        val layoutContent = findViewById<RoundRelativeLayout>(R.id.layoutContent)
        val delegate = layoutContent.delegate
        if (mode == normalMode) {
            delegate.setBackgroundPressColor(Color.parseColor("#ffffffff"))
            delegate.setBackgroundColor(Color.parseColor("#ffffffff"))
            delegate.setStrokeColor(Color.parseColor("#ffa3a3a3"))
            delegate.setStrokePressColor(Color.parseColor("#ffa3a3a3"))

            findViewById<DinNumTextView>(R.id.tvContent).setTextColor(Color.parseColor("#ff292929"))
            findViewById<DinNumTextView>(R.id.tvContent).text = "${getNum()}"
        } else if (mode == sendMode) {

            delegate.setBackgroundPressColor(Color.parseColor("#4DFE0034"))
            delegate.setBackgroundColor(Color.parseColor("#ffffffff"))
            delegate.setStrokeColor(Color.parseColor("#4dfe0034"))
            delegate.setStrokePressColor(Color.parseColor("#4DFE0034"))

            findViewById<DinNumTextView>(R.id.tvContent).setTextColor(Color.parseColor("#fffe0034"))
            findViewById<DinNumTextView>(R.id.tvContent).text = "发送"
        }
    }
}
