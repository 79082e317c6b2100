/*
 * A bottom-anchored dialog that offers two actions on one chat message: copying its text or
 * deleting it from the server. At construction it shows the copy row and its divider only when the
 * message's object name is "RC:TxtMsg". It then wires both rows so that each logs a tracking event
 * tagged with targetId, runs its action and dismisses the dialog. Deletion goes through the RongIM
 * remote-delete call with a callback, and copying puts the TextMessage content on the system
 * clipboard.
 */
package com.elvedor.android.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.TextMessage

//消息操作弹窗
class PPMessageControlDialog(context: Context?, var message: Message?, var targetId: String?) : BaseDialog(context, R.layout.pp_dialog_message_control, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    init {
        // The safe call sends a null message to the else branch, so the copy row stays hidden when
        // there is no message.
        if (message?.objectName == "RC:TxtMsg") {
            findViewById<TextView>(R.id.mTVCopy).visibility = View.VISIBLE
            findViewById<View>(R.id.mViewLine).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.mTVCopy).visibility = View.GONE
            findViewById<View>(R.id.mViewLine).visibility = View.GONE
        }
        this@PPMessageControlDialog.findViewById<TextView>(R.id.mTVDelete).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af007b017",targetId)
            removeConversation()
            // The dialog is dismissed right after the asynchronous delete is started, so a failure
            // toast appears after the dialog has closed.
            dismiss()
        }
        this@PPMessageControlDialog.findViewById<TextView>(R.id.mTVCopy).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af007b016",targetId)
            copyMessageText()
            dismiss()
        }
    }

    //删除服务器消息
    private fun removeConversation() {
        // The conversation type and target are taken from the message itself, while the
        // constructor's targetId is only used for tracking.
        RongIM.getInstance().deleteRemoteMessages(message?.conversationType, message?.targetId, arrayOf(message), object : RongIMClient.OperationCallback() {
            override fun onSuccess() {
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                // Only a failure gives feedback, and a successful delete is silent.
                PromptUtils.showToast("删除失败")
            }
        })
    }


    /**
     * 复制用户点击消息到剪切板
     */
    fun copyMessageText() {
        val messageContent: MessageContent? = message?.getContent()
        // The type check also covers a null message or null content; any other content type does
        // nothing and shows no toast.
        if (messageContent is TextMessage) {
            val text: String? = messageContent.getContent()
            val clipboardManager: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Calling toString on a nullable String turns a null text into the literal "null"
            // instead of throwing.
            val clipData: ClipData = ClipData.newPlainText("Label", text.toString())
            clipboardManager.setPrimaryClip(clipData)
            PromptUtils.showToast("复制成功")
        }
    }
}
