/*
 * Renders task chat messages as a title above a body that ends in a coloured link label, and opens
 * the message URL on tap. newView stores a ViewHolder in the view tag that bindView casts back, so
 * rows must come from newView. A tap first reports a tracking event, then passes the URL to
 * ImProviderManager with the "h5" action and MemeTaskItemClickListener.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.framework.support.im.message.MemeTaskMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.utils.applyColorSpan
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = MemeTaskMessage::class)
class MemeTaskItemProvider : IContainerItemProvider.MessageProvider<MemeTaskMessage>() {
    override fun onItemClick(view: View?, position: Int, message: MemeTaskMessage, uiMessage: UIMessage?) {
        // The event is sent even when the view or its context is null and no jump follows.
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b007")
        view?.context?.let {
            ImProviderManager.jumpByAction(it,"h5",message.getUrl(), MemeTaskItemClickListener())
        }
    }

    override fun bindView(view: View?, i: Int, taskMessage: MemeTaskMessage?, uiMessage: UIMessage?) {
        if (view == null) {
            return
        }
        val holder = view.tag as ViewHolder
        val itemView = holder.itemView
        if (uiMessage == null || taskMessage == null) {
            return
        }
        // A fresh builder is used on each bind, so spans from an earlier message never carry over.
        val titleSpannale = SpannableStringBuilder()

        itemView.findViewById<TextView>(R.id.tvTitle).text = taskMessage.getTitle()
        // Body text and label share one builder, so the label follows the text directly. Only the
        // label carries the #ff007aff colour span, and "Go" shows as "Go>".
        titleSpannale.append(taskMessage.getText()).append(applyColorSpan(taskMessage.getUrl_text() + ">", "#ff007aff"))
        itemView.findViewById<TextView>(R.id.tvContent).text = titleSpannale
    }

    override fun newView(context: Context?, viewGroup: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mm_task_message, null)
        val holder = ViewHolder(view)
        view.tag = holder
        return view
    }

    override fun getContentSummary(taskMessage: MemeTaskMessage?): Spannable {
        // A null message gives an empty summary.
        val text: String? = taskMessage?.getText() ?: ""
        return SpannableString(text)
    }

    inner class ViewHolder(var itemView: View)
}
