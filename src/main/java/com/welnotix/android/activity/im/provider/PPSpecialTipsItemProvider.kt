/*
 * Shows a special tips message as a centred, portrait-less line of text built from separately
 * coloured segments, and builds its plain summary. newView inflates the tip layout and tags it
 * with a PPTipMessageItemProvider.ViewHolder. bindView reads that holder back and sets only its
 * text and background. getContentSummary joins the segment texts and cuts the result to 100
 * characters.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.support.im.message.PPSpecialTipsMessage
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.AutoLinkTextView
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = PPSpecialTipsMessage::class, showPortrait = false, centerInHorizontal = true)
class PPSpecialTipsItemProvider : IContainerItemProvider.MessageProvider<PPSpecialTipsMessage>() {

    override fun onItemClick(view: View?, position: Int, content: PPSpecialTipsMessage?, message: UIMessage?) {

    }

    override fun getContentSummary(data: PPSpecialTipsMessage?): Spannable? {
        return null
    }

    override fun bindView(v: View, position: Int, content: PPSpecialTipsMessage, data: UIMessage) {
        // A malformed colour falls back to the default colour. Any other exception is caught, the
        // whole bind is skipped, and the view keeps whatever it showed before.
        try {
            // A message with no segment list returns early, leaving the recycled view's earlier
            // text and background in place.
            val tipContent = content.content ?: return
            val ssb = SpannableStringBuilder()
            tipContent.forEach {
                val itemSS = SpannableString(it.text)
                // Here each segment's colour string must carry its own '#'. A null colour, or one
                // that fails to parse, uses C1C1CF, so one bad segment does not drop the others.
                val textColor = try {
                    Color.parseColor(it.color ?: "#C1C1CF")
                } catch (e: Exception) {
                    Color.parseColor("#C1C1CF")
                }
                // The span is set on each segment before appending, so every segment keeps its own
                // colour within the joined text.
                itemSS.setSpan(ForegroundColorSpan(textColor), 0, itemSS.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append(itemSS)
            }

            // The cast succeeds only for views made by this provider's newView; any other tag ends
            // in the outer catch.
            val holder = v.tag as PPTipMessageItemProvider.ViewHolder
            holder.textView?.setBackgroundResource(R.drawable.bg_radius_100dp)
            holder.textView?.text = ssb
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getContentSummary(context: Context, data: PPSpecialTipsMessage?): Spannable? {
        if (data == null) {
            return null
        }

        return if (data.isDestruct) {
            SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
        } else {
            val tipContent = data.content

            if (tipContent == null) {
                null
            } else {
                // Colours are dropped and the segment texts are joined in order.
                val sb = StringBuilder()
                tipContent.forEach {
                    sb.append(it.text)
                }
                var tipText = sb.toString()
                // A 130-character join keeps only characters 0 to 99.
                if (tipText.length > 100) {
                    tipText = tipText.substring(0, 100)
                }
                SpannableString(tipText)
            }
        }
    }

    /**
     * All six holder fields are looked up here, though bindView in this provider uses only
     * textView. The tag uses PPTipMessageItemProvider's holder type, which bindView casts back to.
     */
    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.rc_item_destruct_tip_message, null)

        val holder = PPTipMessageItemProvider.ViewHolder()

        holder.textView = view.findViewById<View>(android.R.id.text1) as AutoLinkTextView
        holder.unreadView = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.tv_unread) as TextView
        holder.sendFireLayout = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.fl_send_fire) as FrameLayout
        holder.receiverFireLayout = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.fl_receiver_fire) as FrameLayout
        holder.receiverFireIcon = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.iv_receiver_fire) as ImageView
        holder.receiverFireText = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.tv_receiver_fire) as TextView

        view.tag = holder

        return view
    }
}
