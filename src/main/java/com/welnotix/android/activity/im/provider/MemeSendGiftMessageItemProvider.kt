/*
 * Renders gift messages in a chat and supplies their conversation-list summary text. newView
 * inflates mm_gift_message and tags it with a ViewHolder, and bindView reads that tag back. It
 * looks the gift up in Cache by id and fills either the sent-side or the received-side layout,
 * chosen by message direction. Gifts missing from Cache hide both layouts in the chat and fall
 * back to a fixed placeholder summary.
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
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

@ProviderTag(messageContent = GiftMessage::class)
class MemeSendGiftMessageItemProvider  : IContainerItemProvider.MessageProvider<GiftMessage>() {

 override fun bindView(v: View?, position: Int, giftMessage: GiftMessage?, uiMessage: UIMessage?) {
     if (v == null) return
     val viewHolder = v.tag
     val itemView = (viewHolder as ViewHolder).itemView
     if (uiMessage == null || giftMessage == null) return
     // Count is shown as is; a count of 3 renders as 数量 x3.
     val count = giftMessage.giftCount
     // Both gift layouts are hidden when the gift id is not found in Cache.
     val gift = Cache.findGiftById(giftMessage.giftId)
     if (gift != null) {
      // Only SEND direction uses the sent layout with its liv and ltv views; any other direction
      // uses the received layout with its riv and rtv views.
      if (uiMessage.messageDirection == Message.MessageDirection.SEND) {
       itemView.findViewById<RoundRelativeLayout>(R.id.layoutSendGift).visibility = View.VISIBLE
       itemView.findViewById<RoundRelativeLayout>(R.id.layoutReceiveGift).visibility = View.GONE
       ImageUtils.loadUrlWithMaxSize(itemView.findViewById<ImageView>(R.id.livGift),gift.picUrl,R.drawable.default_room_user)
       itemView.findViewById<TextView>(R.id.ltvGiftName).text = gift.name
       itemView.findViewById<TextView>(R.id.ltvGiftNum).text = "数量 x$count"
      } else {
       itemView.findViewById<RoundRelativeLayout>(R.id.layoutReceiveGift).visibility = View.VISIBLE
       itemView.findViewById<RoundRelativeLayout>(R.id.layoutSendGift).visibility = View.GONE
       ImageUtils.loadUrlWithMaxSize(itemView.findViewById<ImageView>(R.id.rivGift),gift.picUrl,R.drawable.default_room_user)
       itemView.findViewById<TextView>(R.id.rtvGiftName).text =gift.name
       itemView.findViewById<TextView>(R.id.rtvGiftNum).text = "数量 x$count"
      }
     } else {
      itemView.findViewById<RoundRelativeLayout>(R.id.layoutSendGift).visibility = View.GONE
      itemView.findViewById<RoundRelativeLayout>(R.id.layoutReceiveGift).visibility = View.GONE
     }
    }

    /**
     * Ids of zero or below skip the Cache lookup; a null message or an unknown gift yields the
     * [礼物消息] placeholder, otherwise name and count are joined with x and no spaces, so a gift
     * named Rose sent 5 times reads Rosex5.
     */
    override fun getContentSummary(data: GiftMessage?): Spannable? {
        val gift =
                if (data != null && data.giftId > 0) Cache.findGiftById(data.giftId) else null
        val summary : String
        summary = if (data == null || gift == null) "[礼物消息]" else gift.name+"x"+data.giftCount

        return SpannableString(summary)
    }

    /**
     * Tapping a gift message does nothing.
     */
    override fun onItemClick(v: View?, position: Int, giftMessage: GiftMessage?, uiMessage: UIMessage?) {
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mm_gift_message, null)
        view.tag = ViewHolder(view)
        return view
    }
    /**
     * Holds only the inflated view; child views are looked up on each bind.
     */
    inner class ViewHolder(var itemView: View)
}
