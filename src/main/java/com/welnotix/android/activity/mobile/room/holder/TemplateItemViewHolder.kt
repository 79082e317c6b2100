/*
 * Binds a template message that is drawn over a background, with an icon showing that the template
 * carries a link. An empty href hides the icon and removes the click listeners from both the text
 * and the icon. A non-empty href only makes the icon visible and attaches no listener here. The
 * span text is then rendered with the default background, and any failure is logged at error
 * level.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.cloudapi.data.MessageTemplate
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.welnotix.android.widget.common.IFontTextView
import com.zallevan.android.R
import pl.droidsonroids.gif.MessageTextView

class TemplateItemViewHolder(itemView: View) : FeedAdapter.CommonViewHolder(itemView) {
    var messageText: MessageTextView? = itemView.findViewById(R.id.id_live_message_text_bg)
    var iconView: TextView? = itemView.findViewById<IFontTextView>(R.id.id_live_message_bg_icon)

    init {
        messageText?.setHighlightColor(messageText!!.context.resources.getColor(android.R.color.transparent))
        messageText?.setMovementMethod(LinkMovementClickMethod.getInstance())
    }

    fun bindTemplate(msgHolder: Array<SpannableStringBuilder>?, template: MessageTemplate) {
        if (msgHolder == null) return
        try {
            // The href check runs before the text is converted, so the icon state is updated even
            // when rendering later throws.
            template.getHref().let {
                if (StringUtils.isEmpty(it)) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text does not
                    // shift between rows with and without a link.
                    iconView?.setVisibility(View.INVISIBLE)
                    // Clearing both listeners means a recycled row with no href does not keep a
                    // click handler from another binding.
                    messageText?.setOnClickListener(null)
                    iconView?.setOnClickListener(null)
                } else {
                    iconView?.setVisibility(View.VISIBLE)
                }
            }
            val ssb = convertStringBuilder(msgHolder, messageText!!)
            messageText?.text = ssb
            setViewBackground(messageText, R.drawable.bg_feed_item_default)
            ssb.clearSpans()
            ssb.clear()
        } catch (e: Exception) {
            LogUtils.error("RoomMessageListAdapter", Log.getStackTraceString(e))
        }
    }
}
