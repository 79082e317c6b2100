/*
 * Shows a chat message of the PPGetWechatMessage type as a centered item with no portrait. The
 * item shows the message text and, when the message names a target user, agree and refuse buttons.
 * Control runs from newView to bindView. A tap in bindView calls handleFriendRequest, which posts
 * the reply asynchronously, shows a toast and, on success or on one failure code, calls
 * deleteMessage to remove the message from the remote conversation.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.im.message.PPGetWechatMessage
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient

/**
 * 微信或好友申请
 */
@ProviderTag(messageContent = PPGetWechatMessage::class, showPortrait = false, centerInHorizontal = true)
class PPGetWechatMessageItemProvider : IContainerItemProvider.MessageProvider<PPGetWechatMessage>() {
    private val logTag = PPGetWechatMessageItemProvider::class.java.simpleName

    /**
     * Inflates the layout with no parent and stores a ViewHolder in the view's tag, which bindView
     * casts back without checking.
     */
    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.pp_im_get_wechat_message, null)
        view.tag = ViewHolder(view, context)
        return view
    }

    override fun bindView(v: View, position: Int, content: PPGetWechatMessage, message: UIMessage) {
        val holder = v.tag as ViewHolder
        holder.contentView.text = content.content

        // Views are recycled, so when the target user id is empty both buttons are hidden and
        // their listeners are cleared to drop any left by an earlier message.
        if (TextUtils.isEmpty(content.targetUserId)) {
            holder.agreeView.visibility = View.GONE
            holder.refuseView.visibility = View.GONE
            holder.agreeView.setOnClickListener(null)
            holder.refuseView.setOnClickListener(null)
        } else {
            holder.agreeView.visibility = View.VISIBLE
            holder.refuseView.visibility = View.VISIBLE
            // Each listener captures this call's content and UIMessage, so a tap answers and
            // deletes the message that was bound at that moment.
            holder.agreeView.setOnClickListener { handleFriendRequest(content.targetUserId, true, message) }
            holder.refuseView.setOnClickListener { handleFriendRequest(content.targetUserId, false, message) }
        }
    }

    /**
     * The conversation summary is the same fixed text for every message of this type, whatever it
     * contains.
     */
    override fun getContentSummary(s: PPGetWechatMessage?): Spannable = SpannableString("索要微信")

    override fun onItemClick(v: View, position: Int, content: PPGetWechatMessage, message: UIMessage) {}

    /**
     * Sends ok as the string "true" or "false" together with the target user id, and the result
     * arrives later in the callbacks below.
     */
    private fun handleFriendRequest(toUser: String, ok: Boolean, message: UIMessage) {
        val postRequest = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).replyAskFor(toUser, ok.toString())
        postRequest.setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(result: BaseResult) {
                if (ok) {
                    PromptUtils.showToast("通过成功，已获得收益80.00元，平台禁止诈骗行为，请确保通过对方的用户好友申请")
                } else {
                    PromptUtils.showToast("已成功拒绝")
                }
                // Both an accepted and a refused request end with the message being deleted.
                deleteMessage(message)
            }

            override fun onRequestFailure(result: BaseResult) {
                PromptUtils.showToast(result.serverMsg)
                // A failure always shows the server's message, but the chat message is deleted
                // only when the code is 1000. Otherwise it stays with its buttons active, so it
                // can be answered again.
                if (result.code == 1000) {
                    deleteMessage(message)
                }
            }

        })
    }

    /**
     * Holds the views found once per inflated layout, so that bindView does not look them up
     * again.
     */
    class ViewHolder(view: View, context: Context?) {
        var context: Context? = null
        val contentView: TextView = view.findViewById(R.id.text_content)
        val refuseView: TextView = view.findViewById(R.id.text_refuse)
        val agreeView: TextView = view.findViewById(R.id.text_agree)

        init {
            this.context = context
        }

    }

    /**
     * Deletes this one message from the remote conversation given by its type and target id.
     * Success does nothing further, and an error only shows a toast.
     */
    private fun deleteMessage(message: UIMessage){
        RongIM.getInstance().deleteRemoteMessages(message.conversationType, message.targetId, arrayOf(message.message), object : RongIMClient.OperationCallback(){
            override fun onSuccess() {
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                PromptUtils.showToast("删除失败")
            }
        })
    }
}
