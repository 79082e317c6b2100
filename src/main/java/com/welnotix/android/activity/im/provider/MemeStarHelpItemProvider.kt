/*
 * Renders star-help chat messages as a row with body text, an optional link label and a send time,
 * and handles taps on that row. newView inflates the layout and stores a ViewHolder in the view's
 * tag, and bindView casts that tag back, so bindView expects views made by newView. A tap reports
 * a tracking event when the message carries extra JSON that parses, then hands the message URL to
 * ImProviderManager with the "star_help" action. getContentSummary supplies the plain text used
 * where only a summary is shown.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.data.ImExtraData
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.message.MemeStarHelpMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.MemeHtml
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import org.json.JSONObject

@ProviderTag(messageContent = MemeStarHelpMessage::class)
class MemeStarHelpItemProvider : IContainerItemProvider.MessageProvider<MemeStarHelpMessage>() {

    override fun onItemClick(view: View?, position: Int, message: MemeStarHelpMessage, uiMessage: UIMessage?) {
        view?.context?.let {
            // Tracking runs only when the extra string is non-empty and parses into ImExtraData. A
            // null parse result skips it silently.
            val extra = ImHelper.getMessageExtra(message)
            if (!extra.isNullOrEmpty()) {
                val imExtraData = JSONUtils.fromJson(extra, ImExtraData::class.java)
                imExtraData?.let {
                    val jSONObject = JSONObject()
                    jSONObject.put("display_contents_concretely", it.getAutoMessageId())
                    SensorsAutoTrackUtils.getInstance().trackViewClick("Atc062b010", jSONObject)
                }
            }
            // The jump runs whether or not tracking happened, so a message without extras still
            // opens its URL with MemeStarHelpItemClickListener.
            ImProviderManager.jumpByAction(it,"star_help",message.getUrl(), MemeStarHelpItemClickListener())
        }
    }

    override fun bindView(view: View?, i: Int, starHelpMessage: MemeStarHelpMessage?, uiMessage: UIMessage?) {
        if (view == null) {
            return
        }
        val holder = view.tag as ViewHolder
        val itemView = holder.itemView
        if (uiMessage == null || starHelpMessage == null) {
            return
        }
        //内部调用方法，设置消息阅读状态为已读
        val receiveStatus = uiMessage.receivedStatus
        // The read status is written only when the message is unread, so rebinding an already read
        // row does no write.
        if (!receiveStatus.isRead) {
            ImHelper.putReceivedStatus(uiMessage.messageId, receiveStatus)
        }

        // Attributed text, when present, is parsed as HTML and replaces the plain text. On API 24
        // (N) and above the flags overload is called with flags 0; below it the legacy parser is
        // used.
        val attributeText = starHelpMessage.getAttributedText()
        if (attributeText.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tvContent).text = starHelpMessage.getText()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.findViewById<TextView>(R.id.tvContent).text = MemeHtml.fromHtml(starHelpMessage.getAttributedText(), 0)
            } else {
                itemView.findViewById<TextView>(R.id.tvContent).text = MemeHtml.fromHtmlLegacy(starHelpMessage.getAttributedText())
            }
        }
        // A null or empty label hides the view, so a recycled row never keeps the previous
        // message's label.
        if (starHelpMessage.getUrl_text().isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tvLinkText).visibility = View.GONE
        } else {
            // The label gets a trailing ">", so "Details" shows as "Details>".
            itemView.findViewById<TextView>(R.id.tvLinkText).text = starHelpMessage.getUrl_text() + ">"
            itemView.findViewById<TextView>(R.id.tvLinkText).visibility = View.VISIBLE
        }
        // The send timestamp is shown in the TimeUtils YYYYMMDD_HHMM_POINT format.
        itemView.findViewById<DinNumTextView>(R.id.tvSendTime).text = TimeUtils.formatTime(uiMessage!!.sentTime, TimeUtils.DateFormat.YYYYMMDD_HHMM_POINT)
    }

    override fun newView(context: Context?, viewGroup: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mm_starhelp_message, null)
        val holder = ViewHolder(view)
        view.tag = holder
        return view
    }

    /**
     * A null message gives an empty summary rather than null text.
     */
    override fun getContentSummary(starHelpMessage: MemeStarHelpMessage?): Spannable {
        val text: String? = starHelpMessage?.getText() ?: ""
        return SpannableString(text)
    }

    inner class ViewHolder(var itemView: View)
}
