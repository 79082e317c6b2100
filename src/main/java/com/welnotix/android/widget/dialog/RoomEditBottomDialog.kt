/*
 * A bottom dialog holds its own RoomGiftBottomLayout in edit mode so the user can type a custom
 * gift count above the keyboard. addBottomToDialog copies the gift, the track state and the
 * current count from the on-screen bottom layout, keeping that count in the layout's tag. getCount
 * returns the typed text and falls back to the tag. Both the send button and the keyboard's done
 * action post that value under ISSUE_CHANGE_BOTTOM_EDIT_NUM.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.view.RoomGiftBottomLayout
import com.welnotix.android.activity.mobile.room.view.editMode
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

/**
 * 房间送礼自定义数字编辑框
 */
class RoomEditBottomDialog(context: Context?) : BaseDialog(context, R.layout.room_edit_bottom_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    init {
        // A dim amount of 0 keeps the room fully visible behind the dialog. ADJUST_RESIZE resizes
        // the window so the bottom layout stays above the soft keyboard.
        window?.setDimAmount(0f)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The count is posted before the send-click event so listeners already have the new number
        // when sending. The dialog stays open after a send.
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<TextView>(R.id.tvGiftSend).setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, getCount())
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_GIFT_SEND_CLICK)
        }
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<EditText>(R.id.tvCountEdit).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Only the done action is consumed; other actions return false so the editor
                // handles them itself.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, getCount())
                dismiss()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Call this before showing the dialog, because getCount falls back on the tag set here.
     */
    fun addBottomToDialog(view: RoomGiftBottomLayout) {
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).switchMode(editMode())
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).bindGift(view.mSelectedGift)
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<EditText>(R.id.tvCountEdit).setText("")
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<EditText>(R.id.tvCountEdit).hint = "自定义"
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<ImageView>(R.id.checkTrack).apply {
            isSelected = view.findViewById<ImageView>(R.id.checkTrack).isSelected
        }
        // For example, an outside layout showing a count of 10 leaves the tag as "10".
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).tag = view.getGiftCount().toString()
    }

    override fun dismiss() {
        super.dismiss()
        // Hides the keyboard for whichever view had focus.
        InputMethodUtils.hideSoftInputForView(this.currentFocus)
        findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout)?.dismissActivityWindow()
    }

    fun getCount(): String {
        val count = findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).findViewById<EditText>(R.id.tvCountEdit).text.toString()
        // Empty or "0" input falls back to the stored count; with tag "10", an empty field yields
        // "10".
        if (TextUtils.isEmpty(count) || count == "0") {
            return findViewById<RoomGiftBottomLayout>(R.id.roomGiftBottomLayout).tag.toString()
        }
        return count
    }
}
