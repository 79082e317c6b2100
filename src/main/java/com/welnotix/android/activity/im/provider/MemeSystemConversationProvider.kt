/*
 * Draws conversation-list rows for conversations of type "system". It extends the
 * private-conversation provider and replaces its view creation and binding. newView inflates the
 * row against its parent without attaching it and stores a ViewHolder in the tag. bindView binds
 * only when that tag is such a holder and the data is present. Each bind fills the title,
 * formatted time, shortened last-message preview with emoticons and the unread badge, and the
 * avatar when an icon URL exists.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R
import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.model.UIConversation
import io.rong.imkit.utils.RongDateUtils
import io.rong.imkit.widget.provider.PrivateConversationProvider

@ConversationProviderTag(conversationType = "system", portraitPosition = 3)
class MemeSystemConversationProvider : PrivateConversationProvider() {
    val logTag = "MemeSystemConversationProvider"

    override fun newView(context: Context?, group: ViewGroup?): View {
        // Passing the parent with attachToRoot false gives the row layout params from the list
        // without adding it there.
        val view = LayoutInflater.from(context).inflate(R.layout.meme_item_conversation, group, false)
        val holder = ViewHolder(view)
        view.tag = holder
        return view
    }

    inner class ViewHolder(var itemView: View)

    override fun bindView(view: View, i: Int, data: UIConversation?) {
        if (view.tag != null) {
            if (view.tag is ViewHolder) {
                val holder = view.tag as ViewHolder
                if (data == null || holder.itemView == null) {
                    return
                }
                // Pinned conversations are drawn in the selected state.
                view.isSelected = data.isTop

                // StringUtils.truncate cuts the title with a limit of 8 here and the preview below
                // with a limit of 16.
                val nickName = StringUtils.truncate(data.uiConversationTitle, 8)
                holder.itemView.findViewById<TextView>(R.id.tvNickName).text = nickName
                val date = RongDateUtils.getConversationListFormatDate(data!!.uiConversationTime, view.context)
                holder.itemView.findViewById<TextView>(R.id.tvDate).text = date

                // 消息内容
                val contentSpanned = data!!.conversationContent
                val content = StringUtils.truncate(contentSpanned.toString(), 16)
                val messageContent = SpannableStringBuilder(content)
                // EmoticonUtils works over the whole preview builder, from 0 to its length, with
                // the expression_codes array. The same builder is then set as the text.
                EmoticonUtils.loadEmoticon(view.getContext(), holder.itemView.findViewById(R.id.tvContent),
                        messageContent, 0, messageContent.length, R.color.color_mobile_system, com.zallevan.android.R.array.expression_codes, false)
                (holder.itemView.findViewById(R.id.tvContent) as TextView).text = messageContent
                // The unread badge is delegated to ImProviderManager so that it matches the other
                // conversation rows that use it.
                ImProviderManager.bindUnreadCount(holder.itemView.findViewById(R.id.unReadMsgCount), data!!, view.context)

                // With no icon URL nothing is loaded, so the avatar view keeps whatever it already
                // shows.
                if (data!!.iconUrl != null) {
                    val headImageUrl = data!!.iconUrl.toString()
                    ImageUtils.loadUrlWithMaxSize(holder.itemView.findViewById<RoundImageView>(R.id.rivHead), headImageUrl, R.drawable.default_room_user)
                }
            }
        }
    }
}
