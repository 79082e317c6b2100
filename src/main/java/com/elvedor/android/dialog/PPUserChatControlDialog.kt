/*
 * Shows a bottom-sheet menu for one IM conversation, with delete, pin toggle and cancel actions.
 * The pin label is chosen once at construction from conversation.isTop. Tapping it asks RongIM for
 * the opposite state and closes the dialog right away, and only a failure surfaces later as a
 * toast. Delete waits for the RongIM result, toasts the outcome, refreshes the unread total on
 * success and closes in every case.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient

class PPUserChatControlDialog(context: Context?, uiConversation: UIConversation) :
    BaseDialog(
        context,
        R.layout.pp_dialog_user_chat_control,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
    ) {
    /**
     * Assigned once in init from the constructor argument and read by every action.
     */
    var conversation: UIConversation

    init {
        conversation = uiConversation
        findViewById<TextView>(R.id.mTVDelete).setOnClickListener {
            deleteConversation()
        }
        findViewById<TextView>(R.id.mTVCancel).setOnClickListener {
            dismiss()
        }
        if (conversation.isTop) {
            findViewById<TextView>(R.id.mTVTop).text = "取消置顶"
        } else {
            findViewById<TextView>(R.id.mTVTop).text = "置顶"
        }
        findViewById<TextView>(R.id.mTVTop).setOnClickListener {
            // Requests !isTop. The dismiss below runs without waiting, so this callback arrives
            // after the dialog is closed.
            RongIM.getInstance().setConversationToTop(conversation.conversationType, conversation.conversationTargetId, !conversation.isTop, object : RongIMClient.ResultCallback<Boolean>() {
                override fun onSuccess(success: Boolean?) {
                    // A null or false result counts as a failure.
                    if (success != true) {
                        showTopFailure()
                    }
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    showTopFailure()
                }

            })
            dismiss()
        }

    }

    /**
     * Dismisses only inside the callbacks, so the dialog stays open until RongIM answers.
     */
    private fun deleteConversation() {
        RongIM.getInstance().removeConversation(conversation.conversationType, conversation.conversationTargetId
            , object : RongIMClient.ResultCallback<Boolean>() {
                override fun onSuccess(success: Boolean?) {
                    if (success == true) {
                        PromptUtils.showToast("删除会话成功")
                        // The total unread count is refreshed only after a successful removal.
                        ImHelper.refreshTotalUnreadCount()
                    } else {
                        PromptUtils.showToast("删除会话失败")
                    }
                    dismiss()
                }
                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    PromptUtils.showToast("删除会话失败")
                    dismiss()
                }
            }
        )
    }

    private fun showTopFailure() {
        // The message is chosen by isTop: true reports a failed unpin, false a failed pin.
        if (conversation.isTop) {
            PromptUtils.showToast("取消置顶失败")
        } else {
            PromptUtils.showToast("置顶失败")
        }

    }
}
