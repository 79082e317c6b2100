/*
 * A full-screen tips dialog shown before the baseball game, with a don't-show-again toggle, a link
 * to the game page and a start button. The toggle stores the inverse of notShow in the preference
 * game_tips_show. Start sends a gift through the room's gift dialog and then closes this dialog.
 */
package com.welnotix.android.game

import android.content.Context
import android.view.ViewGroup
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_baseball_tips.*
import org.json.JSONObject

class BaseBallTipsDialog(context: Context?, layoutResID: Int = R.layout.dialog_baseball_tips) :
    BaseDialog(context, layoutResID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * Starts as false in every new dialog, whatever is stored, so the first tap always writes
     * false to the preference.
     */
    var notShow:Boolean = false

    init {

        imgClose.setOnClickListener {
            dismiss()
        }

        imgNot.setOnClickListener {
            notShow = !notShow
            // commit() writes synchronously, so the choice is saved before the icon changes.
            Preferences.currentEditor().putBoolean("game_tips_show", !notShow).commit()
            if (notShow){
                imgNot.setBackgroundResource(R.drawable.icon_baseball_selected)
            }else{
                imgNot.setBackgroundResource(R.drawable.icon_baseball_select)
            }
        }

        imgPage.setOnClickListener {
            val no = JSONObject()
            no.put("type", "popupWindow")
            no.put("url", APIConfig.getH5Url() + "app/game/baseball")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, no.toString())
            dismiss()
        }

        imgStart.setOnClickListener {
            (RoomBottomManager.getInstance().mRoomMultipleGiftDialog)?.let {
                it.sendGift()
            }
            dismiss()
        }
    }
}
