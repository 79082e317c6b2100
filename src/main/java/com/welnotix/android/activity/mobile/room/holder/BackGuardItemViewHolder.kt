/*
 * Binds a chat feed row. The joined span text goes into one MessageTextView, whose background is
 * chosen from the sender's guard status and level, while an optional icon reflects the chat frame
 * code. The views are looked up once per holder and reused across binds.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.zallevan.android.R
import pl.droidsonroids.gif.MessageTextView

class BackGuardItemViewHolder(view: View) : FeedAdapter.CommonViewHolder(view) {

    var messageText: MessageTextView? = containerView.findViewById(R.id.id_live_message_text_bg)
    var bgIcon: ImageView? = containerView.findViewById(R.id.id_live_message_bg_icon)

    /**
     * This runs once per holder: a transparent highlight, plus a link movement method so clickable
     * spans receive touches.
     */
    init {
        messageText?.apply {
            setHighlightColor(this.context.resources.getColor(android.R.color.transparent))
            movementMethod = LinkMovementClickMethod.getInstance()
        }
    }


    /**
     * Null spans skip the whole bind, leaving the previous row's icon, text and background in
     * place.
     */
    fun bind(spans: Array<SpannableStringBuilder>?, chatFrame: Int, messageObject: Any?) {
        spans?.let {
            // This clears any listener left from an earlier binding, so the row itself is not
            // clickable, while links inside the spans still work.
            messageText?.setOnClickListener(null)
            var viewBg = R.drawable.bg_feed_item_default
            // Guard status, taken from the message or from the room guard list, wins first; then
            // level thresholds are checked from highest down. For example, level 28 fails the 30
            // check, passes 26 and gets level_135. Levels below 17 and messages that are not a
            // ReceiveModel keep the default background.
            if (messageObject != null && messageObject is Message.ReceiveModel) {
                val level = messageObject.level
                if (messageObject.from.isGuard || AudienceUtils.isGuard(messageObject.from.id, LiveCommonData.getGuardList())) {
                    viewBg = R.drawable.bg_feed_item_guard
                } else if (level >= 30) {
                    viewBg = R.drawable.bg_feed_item_level_179
                } else if (level >= 26) {
                    viewBg = R.drawable.bg_feed_item_level_135
                } else if (level >= 17) {
                    viewBg = R.drawable.bg_feed_item_level_66
                }
            }

            // Only frame codes 6 and 10 show an icon. Any other code hides it, so a recycled row
            // does not keep an old icon.
            when (chatFrame) {
                6 -> {
                    bgIcon?.visibility = View.VISIBLE
                    bgIcon?.setImageResource(R.drawable.love_group_chat_tip)
                }
                10 -> {
                    bgIcon?.visibility = View.VISIBLE
                    bgIcon?.setImageResource(R.drawable.football)
                }
                else -> bgIcon?.visibility = View.GONE
            }
            val messageTextStringBuild = convertStringBuilder(spans, messageText!!)

            messageText?.let {
                it.text = messageTextStringBuild
                setViewBackground(it, viewBg)
            }
            // The builder is cleared only after the text and background have been applied.
            messageTextStringBuild.clearSpans()
            messageTextStringBuild.clear()
        }


    }

}
