/*
 * Renders action messages in the chat list with one of two layouts and routes taps according to
 * the message's action. newView stores a ViewHolder in the view's tag. bindView picks a layout
 * based on whether pre_img is present and fills either the old or the new set of views.
 * onItemClick may report a tracking event, then hands navigation to ImProviderManager.jumpByAction
 * with the message's action and URL.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.support.im.message.MemeActionMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import kotlinx.android.synthetic.main.mm_action_message.view.*

@ProviderTag(messageContent = MemeActionMessage::class)
class MemeActionItemProvider : IContainerItemProvider.MessageProvider<MemeActionMessage>() {
    override fun newView(context: Context?, group: ViewGroup?): View {
        val v = LayoutInflater.from(context).inflate(R.layout.mm_action_message, null)
        v.tag = ViewHolder(v)
        return v
    }

    override fun bindView(v: View?, position: Int, message: MemeActionMessage?, uiMessage: UIMessage?) {
        // The cast relies on the tag set in newView. Binding stops quietly if the view, the UI
        // message or the content is null.
        val viewHolder = (v ?: return).tag as ViewHolder
        if (uiMessage == null) return
        val actionMessage = message ?: return

        val convertView = viewHolder.itemView

        // A null or empty pre_img selects the old layout, which shows the img icon, title and
        // text. Otherwise the new layout shows the pre_img icon, title and click_text as a link.
        if (actionMessage.pre_img.isNullOrEmpty()) {
            // Both containers are set on every bind, because a recycled row may still show the
            // other layout.
            convertView.layoutOldUi.visibility = View.VISIBLE
            convertView.layoutNewUi.visibility = View.GONE
            ImageUtils.loadUrlWithMaxSize(
                convertView.ivTaskIcon,
                actionMessage.img,
                R.drawable.default_gift_icon2
            )
            convertView.tvTitle.text = actionMessage.title
            convertView.tvContent.text = actionMessage.text
        } else {
            convertView.layoutOldUi.visibility = View.GONE
            convertView.layoutNewUi.visibility = View.VISIBLE
            ImageUtils.loadUrlWithMaxSize(
                convertView.ivNewTaskIcon,
                actionMessage.pre_img,
                R.drawable.default_gift_icon2
            )
            convertView.tvNewTitle.text = actionMessage.title
            // For example, a click_text of "Open" is displayed as "Open>".
            convertView.tvLink.text = actionMessage.click_text + ">"
        }


    }

    override fun onItemClick(v: View?, position: Int, message: MemeActionMessage, uiMessage: UIMessage?) {
        // Without a view there is no context, so nothing is tracked and no jump is made.
        val context = v?.context ?: return

        // The event fires only when the action is exactly "h5" and the URL contains
        // "game_mystery_box". A null URL fails the check through the comparison with true.
        if (message.action == "h5" && message.url?.contains("game_mystery_box") == true) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b012")
        }
        // The jump runs for every action once the context is known, whether or not the tracking
        // event fired, and the URL is passed on even when it is null.
        ImProviderManager.jumpByAction(context, message.action, message.url, ActionJumpListener())
    }

    override fun getContentSummary(message: MemeActionMessage?): Spannable {
        // A null message or null text gives an empty summary.
        return SpannableString(message?.text ?: "")
    }

    inner class ViewHolder(var itemView: View)
}
