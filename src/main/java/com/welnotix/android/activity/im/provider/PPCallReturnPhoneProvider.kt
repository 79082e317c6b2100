/*
 * Shows missed-call messages as a fixed row that does nothing on tap. newView inflates the layout
 * and keeps a ViewHolder in the view's tag. bindView and onItemClick are empty, so the row always
 * looks like the bare layout. The rich summary is a constant text, and the context-free summary is
 * null.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.welnotix.android.framework.support.im.message.CallReturnMessage
import com.zallevan.android.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(
        messageContent = CallReturnMessage::class
)
class PPCallReturnPhoneProvider : IContainerItemProvider.MessageProvider<CallReturnMessage>() {

    override fun bindView(view: View?, position: Int, data: CallReturnMessage?, content: UIMessage?) {}

    override fun getContentSummary(data: CallReturnMessage?): Spannable? {
        return null
    }

    override fun getContentSummary(context: Context, data: CallReturnMessage?): Spannable? {
        // Every message gets the same summary, even when data is null.
        return SpannableStringBuilder("未接听,快来回拨吧")
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.pp_item_call_return_phone_provider, null)
        val viewHolder = ViewHolder(itemView)
        itemView.tag = viewHolder
        return itemView
    }

    override fun onItemClick(view: View?, position: Int, data: CallReturnMessage?, content: UIMessage?) {}

    class ViewHolder(var view: View) {

        /**
         * Both icon lookups run once, when newView builds the holder, and not on each bind.
         */
        val selfIcon = view.findViewById<ImageView>(R.id.mLLSelf)
        val otherIcon = this.view.findViewById<ImageView>(R.id.mLLOther)
    }
}
