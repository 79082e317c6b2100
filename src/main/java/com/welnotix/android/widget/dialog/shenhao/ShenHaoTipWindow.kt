/*
 * Shows a focusable popup that closes on an outside tap and works in one of two modes. With a
 * non-blank tip, it only shows that text and closes when tapped. Without one, a tap acts on the
 * kick-out message before closing. If the message's room differs from the current star id, it
 * opens an out-of-room kick-out dialog for that room. Otherwise it notifies observers with the
 * room id.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.BasePopupWindow
import com.zallevan.android.R

class ShenHaoTipWindow: BasePopupWindow {

    constructor(context: Context, shenhaoKickout: Message.ShenhaoKickout? = null, tip: String? = null): super(context) {
        isFocusable = true
        isOutsideTouchable = true
        // A null or blank tip selects the kick-out mode, and the tip label keeps its layout text.
        if (tip.isNullOrBlank()) {
            mRootView?.setOnClickListener {
                // If the message or its data is null, a tap only dismisses the popup.
                shenhaoKickout?.let { shenhaoKickout ->
                    shenhaoKickout.getmData()?.let { mData ->

                        if (mData.room_id != LiveCommonData.getStarId()) {
                            ShenhaoKickOutDialog(context, isInRoom = false, roomId = mData.room_id).show()
                        } else {
                            // For the current room, no dialog is opened here; observers registered
                            // for this key get the room id.
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHENHAO_RECOMMED_SHOW_KICK_OUT_DIALOG, mData.room_id)
                        }
                    }
                }
                dismiss()
            }
        } else {
            mRootView?.findViewById<RoundTextView>(R.id.shenhaoTipTv)?.text = tip
            mRootView?.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun getLayoutId():Int {
        return R.layout.shenhao_tip_window
    }
}
