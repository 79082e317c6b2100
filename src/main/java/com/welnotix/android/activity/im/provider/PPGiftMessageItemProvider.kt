/*
 * Shows gift messages in a chat. newView inflates a layout and caches its views in a ViewHolder,
 * and bindView fills them from the GiftMessage and from the message direction. The gift price is
 * read from a JSON "price" field in the message extra and multiplied by the gift count to show the
 * intimacy gained. The display name comes from the Rong user info cache and falls back to empty
 * when the lookup returns nothing. Two getContentSummary overloads build preview text. One uses
 * the gift name from Cache, and the other uses the message content.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.im.message.GiftMessage
import com.welnotix.android.framework.utils.UserUtils
import com.zallevan.android.R
import io.rong.imkit.emoticon.AndroidEmoji
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import org.json.JSONObject

@ProviderTag(messageContent = GiftMessage::class)
class PPGiftMessageItemProvider : IContainerItemProvider.MessageProvider<GiftMessage>() {
    override fun newView(context: Context?, viewGroup: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.pp_gift_message, null)
        ViewHolder(view).apply {
            view.tag = this
        }
        return view
    }

    /**
     * For example, a giftId of 5 that Cache finds with the name "Rose" and a giftCount of 3 gives
     * "Rosex3". A giftId of zero or below, an id Cache does not find, or a null message gives the
     * generic placeholder instead.
     */
    override fun getContentSummary(content: GiftMessage?): Spannable {
        return content?.run {
            val gift = if (giftId > 0) Cache.findGiftById(giftId) else null
            val text = if (gift != null) {
                "${gift.name}x${giftCount}"
            } else {
                "[礼物消息]"
            }
            SpannableString(text)
        } ?: SpannableString("[礼物消息]")
    }

    /**
     * If the view, the UIMessage or the gift data is null, nothing is bound and the view keeps
     * whatever it showed before.
     */
    override fun bindView(v: View?, position: Int, data: GiftMessage?, message: UIMessage?) {
        v?.let {
            val holder = it.tag as ViewHolder
            message?.let { uiMessage ->
                data?.let { giftMessage ->
                    val giftCount = giftMessage.giftCount
                    // 按消息方向设置背景和预览图
                    if (uiMessage.messageDirection == Message.MessageDirection.SEND) {
                        // A sent message gets the left-named background and preview, and a
                        // received one gets the right-named pair. The other preview is always
                        // hidden, so a recycled view never shows both.
                        holder.itemView.setBackgroundResource(R.drawable.bg_pp_im_gift_message_left)
                        holder.leftPreview.visibility = View.VISIBLE
                        holder.rightPreview.visibility = View.GONE
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.bg_pp_im_gift_message_right)
                        holder.leftPreview.visibility = View.GONE
                        holder.rightPreview.visibility = View.VISIBLE
                    }
                    // For example, an extra of {"price":10} with a giftCount of 3 shows 30
                    // intimacy. A zero price clears the text, so a recycled view does not keep an
                    // old figure.
                    val price = getPrice(giftMessage.extra)
                    if (price > 0) {
                        holder.addIntimacyText.text = String.format(
                            "增加%d亲密度",
                            price * giftCount
                        )
                    } else {
                        holder.addIntimacyText.text = ""
                    }
                    var desc = ""
                    // The name line is built only for a nonzero giftId. It uses the current user's
                    // id for received messages and the conversation target id for sent ones, then
                    // looks up that user's cached name.
                    if (giftMessage.giftId != 0L) {
                        val userName = if (uiMessage.messageDirection != Message.MessageDirection.SEND) {
                            UserUtils.getUserId().toString()
                        } else {
                            uiMessage.message?.targetId ?: ""
                        }
                        desc = when {
                            userName.isEmpty() -> ""
                            else -> {
                                val userInfo = RongUserInfoManager.getInstance().getUserInfo(userName)
                                userInfo?.name ?: ""
                            }
                        }
                    }
                    // For example, an empty name and a count of 2 give "×2", so the count is
                    // always shown even when no name is found.
                    val countText = String.format("×%d", giftCount)
                    holder.giftText.text = desc + countText
                }
            }
        }
    }

    /**
     * This overload uses the message content instead of the gift name. Destructing messages show
     * the chat library's burn string. Other content is cut to its first 100 characters and passed
     * through emoji handling. Null data or null content returns null.
     */
    override fun getContentSummary(context: Context, data: GiftMessage?): Spannable? {
        var str: SpannableString? = null
        if (null != data) {
            if (data.isDestruct) {
                str = SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
            } else {
                val content = data.content
                if (content != null) {
                    val tempStr = if (content.length > 100) {
                        content.substring(0, 100)
                    } else {
                        content
                    }
                    str = SpannableString(AndroidEmoji.ensure(tempStr))
                }
            }
        }
        return str
    }

    override fun onItemClick(v: View?, position: Int, data: GiftMessage?, message: UIMessage?) {
    }

    /**
     * Caches the four views of one inflated layout, and newView attaches it as the view's tag.
     */
    inner class ViewHolder(var itemView: View) {
        val leftPreview: ImageView = itemView.findViewById(R.id.image_gift_preview_left)
        val rightPreview: ImageView = itemView.findViewById(R.id.image_gift_preview_right)
        val giftText: TextView = itemView.findViewById(R.id.text_gift_text)
        val addIntimacyText: TextView = itemView.findViewById(R.id.text_add_intimacy)
    }

    /**
     * Returns the "price" from the extra JSON only when it is positive. A null or empty extra, a
     * missing key (which optInt reads as 0), a negative value or text that does not parse all give
     * 0.
     */
    private fun getPrice(extra: String?): Int {
        if (extra.isNullOrEmpty()) return 0

        try {
            val json = JSONObject(extra)
            val extraPrice = json.optInt("price")
            return if (extraPrice > 0) extraPrice else 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
