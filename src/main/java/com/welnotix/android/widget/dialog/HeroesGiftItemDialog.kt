/*
 * Shows a modal listing reward items taken from an incoming message. The init block wires the
 * close button to dismiss, and the caller then passes the message to showDialog. showDialog sends
 * a bag-refresh command, sets the header text according to the payload class, and calls
 * showGiftInfo for each prop whose count is positive. showGiftInfo fills the first hidden slot of
 * the gift layout, and the dialog is shown at the end.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

class HeroesGiftItemDialog @JvmOverloads constructor(
        context: Context,
        layoutResID: Int? = R.layout.layout_heroes_gift
) : BaseDialog(context, layoutResID!!) {

    /**
     * Runs after the BaseDialog constructor has received the layout id, so the close button can be
     * looked up here.
     */
    init {
        findViewById<RoundRelativeLayout>(R.id.i_know).setOnClickListener {
            dismiss()
        }
    }

    fun showDialog(dataInfo: Message.BaseMessage<Any>) {
        val data = dataInfo.data

        // This command is sent before the payload is checked, so it goes out on every call, even
        // when the payload matches neither branch.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
        if (data is Message.MessageQunXiongGift) {
            findViewById<TextView>(R.id.charge_hint).text = "恭喜您获得以下道具"
            if (data.props.bloodBottle > 0) {
                // Elvis binds tighter than >, so this reads as (critical amount or 0) > 0. If
                // critical.bloodBottle is 2 the crit badge shows; if critical is null it does not.
                showGiftInfo(
                        data.critical?.bloodBottle ?: 0 > 0,
                        data.props.bloodBottle,
                        "血瓶",
                        R.drawable.icon_gift_blood_bottle
                )
            }
            if (data.props.bowAndArrow > 0) {
                showGiftInfo(
                        data.critical?.bowAndArrow ?: 0 > 0,
                        data.props.bowAndArrow,
                        "箭矢",
                        R.drawable.icon_gift_bowandarrow
                )
            }
            if (data.props.coin > 0) {
                showGiftInfo(
                        data.critical?.coin ?: 0 > 0,
                        data.props.coin,
                        "柠檬",
                        R.drawable.icon_gift_coin
                )
            }
        } else if (data is Message.MessageQunXiongPkAward) {
            // Type 0 selects the first header text and any other value selects the second. PK
            // awards pass false, so they never show the crit badge.
            if (data.type == 0) {
                findViewById<TextView>(R.id.charge_hint).text = "守擂成功"
            } else {
                findViewById<TextView>(R.id.charge_hint).text = "攻擂成功"
            }
            if (data.props.bloodBottle > 0) {
                showGiftInfo(
                        false,
                        data.props.bloodBottle,
                        "血瓶",
                        R.drawable.icon_gift_blood_bottle
                )
            }
            if (data.props.bowAndArrow > 0) {
                showGiftInfo(
                        false,
                        data.props.bowAndArrow,
                        "箭矢",
                        R.drawable.icon_gift_bowandarrow
                )
            }
            if (data.props.coin > 0) {
                showGiftInfo(
                        false,
                        data.props.coin,
                        "柠檬",
                        R.drawable.icon_gift_coin
                )
            }
        }
        // Shown for any payload. An unmatched payload leaves the header and slots as the layout
        // defines them.
        super.show()
    }

    fun showGiftInfo(imgCritShow: Boolean, num: Int, name: String, resId: Int) {
        // Use the first slot, or the second one if the first is already taken
        var childAt = findViewById<LinearLayout>(R.id.gift_layout).getChildAt(0)
        // Visibility acts as the occupied flag. With two gifts, the first call takes child 0 and
        // the second finds it visible and takes child 1. A third gift would also land on child 1
        // and replace its text and image.
        if (childAt.visibility == View.VISIBLE) {
            childAt = findViewById<LinearLayout>(R.id.gift_layout).getChildAt(1)
        }
        childAt.visibility = View.VISIBLE
        childAt.findViewById<TextView>(R.id.mGiftDesc).text = "$name $num"
        childAt.findViewById<ImageView>(R.id.mGiftImg).setBackgroundResource(resId)
        if (imgCritShow) {
            childAt.findViewById<ImageView>(R.id.imgCrit).visibility = View.VISIBLE
        }

    }
}
