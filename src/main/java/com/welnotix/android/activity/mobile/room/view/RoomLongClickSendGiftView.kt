/*
 * Builds the long-press gift panel from three item views numbered 66, 88 and 666, and gives them
 * one shared listener. A first tap on an item resets all three to normal and then lets that item
 * show its send label, so taps leave at most one item in send mode. A second tap on that item
 * publishes its number on ISSUE_CHANGE_BOTTOM_EDIT_NUM, then fires
 * ISSUE_ROOM_GIFT_SEND_LONG_CLICK, and resets every item.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.zallevan.android.R

/**
 * 直播间长按礼物layout，66、88、666发送长按礼物
 */
class RoomLongClickSendGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    var list: MutableList<RoomLongClickGiftItemView> = ArrayList()

    private val itemClickListener = object : RoomLongClickGiftItemView.OnItemChooseListener {
        override fun onItemSelected(itemView: RoomLongClickGiftItemView) {

            // The count is published before the send event fires; swapping these two would fire
            // the send event before the new count goes out.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, itemView.getNum())
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_GIFT_SEND_LONG_CLICK)

            SensorsAutoTrackUtils.getInstance().trackEvent("Atc070b004")

            list.forEach {
                it.updateMode(RoomLongClickGiftItemView.getNormalMode())
            }
        }

        override fun onItemDeselected(itemView: RoomLongClickGiftItemView) {
            // Resets every item, the tapped one included. The tapped item then switches itself to
            // send mode after this returns, which leaves it the only one in that mode.
            list.forEach {
                it.updateMode(RoomLongClickGiftItemView.getNormalMode())
            }

            val num = itemView.getNum()
            SensorsAutoTrackUtils.getInstance().trackEvent(
                when (num) {
                    66 -> {
                        "Atc070b001"
                    }
                    88 -> {
                        "Atc070b002"
                    }
                    666 -> {
                        "Atc070b003"
                    }
                    else -> {
                        ""
                    }
                }
            )
        }
    }

    init {

        LayoutInflater.from(context).inflate(R.layout.room_longclick_sendgift, this, true)

        // A screen view is reported each time this panel is constructed.
        SensorsUtils.currentInstance.reportScreenView("Atc070")

        findViewById<RoomLongClickGiftItemView>(R.id.giftBut_66).setNum(66)
        findViewById<RoomLongClickGiftItemView>(R.id.giftBut_88).setNum(88)
        findViewById<RoomLongClickGiftItemView>(R.id.giftBut_666).setNum(666)

        list.add(findViewById(R.id.giftBut_66))
        list.add(findViewById(R.id.giftBut_88))
        list.add(findViewById(R.id.giftBut_666))

        list.forEach {
            it.onItemChooseListener = itemClickListener
        }
    }

    /**
     * Returns all items to normal mode, dropping any pending send label.
     */
    fun clearSelection() {
        list.forEach {
            it.updateMode(RoomLongClickGiftItemView.getNormalMode())
        }
    }


}
