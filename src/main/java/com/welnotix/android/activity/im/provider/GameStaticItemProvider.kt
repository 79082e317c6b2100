/*
 * Renders a chat message that carries a game image as a centred row with no portrait in the Rong
 * IM conversation list. newView inflates the layout and stores a ViewHolder in the view's tag, and
 * bindView reads that holder back to size the image view before loading the image URL into it.
 * Taps do nothing, and the conversation summary shows the message text.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.support.im.message.GameStaticMessage
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import kotlinx.android.synthetic.main.mm_game_static_message.view.*

@ProviderTag(
    messageContent = GameStaticMessage::class,
    showReadState = true,
    centerInHorizontal = true,
    hide = false,
    showPortrait = false,
    showProgress = false,
    showSummaryWithName = false,
    showWarning = false
)
class GameStaticItemProvider : IContainerItemProvider.MessageProvider<GameStaticMessage>() {

    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mm_game_static_message, null)
        view.tag = ViewHolder(view)
        return view
    }

    override fun bindView(v: View?, position: Int, message: GameStaticMessage?, uiMessage: UIMessage?) {
        // The cast relies on the view coming from newView. A view whose tag is not a ViewHolder
        // would throw here.
        val holder = (v ?: return).tag as ViewHolder
        val convertView = holder.itemView
        if (uiMessage == null) return
        val content = message ?: return

        val imgUrl = content.img
        // The message gives width and height in dp, so both are turned into pixels before they are
        // compared with the screen width.
        var imgWidth = DisplayUtils.dpToPxFloat(content.width.toFloat())
        var imgHeight = DisplayUtils.dpToPxFloat(content.height.toFloat())
        val maxImgWidth = DisplayUtils.getScreenWidth()
        // Scale down to the screen width, keeping the aspect ratio
        if (imgWidth > maxImgWidth) {
            // For example, 1200x600 px on a 1080 px screen gives a ratio of 2, so the height
            // becomes 540 and the width 1080. Images narrower than the screen keep their converted
            // size.
            imgHeight = maxImgWidth / (imgWidth / imgHeight)
            imgWidth = maxImgWidth.toFloat()
        }

        val layoutParams = convertView.ivTip.layoutParams
        // toInt truncates, so fractional pixels are dropped from both sides.
        layoutParams.width = imgWidth.toInt()
        layoutParams.height = imgHeight.toInt()
        convertView.ivTip.layoutParams = layoutParams

        // The transparent drawable is passed as the fallback image for this view.
        ImageUtils.loadUrlWithMaxSize(
            convertView.ivTip,
            imgUrl,
            com.xiaoneng.xnchatui.R.drawable.transparent
        )
    }

    override fun onItemClick(v: View?, position: Int, message: GameStaticMessage, uiMessage: UIMessage?) {
    }

    override fun getContentSummary(message: GameStaticMessage?): Spannable {
        // A null message or null text gives an empty summary.
        return SpannableString(message?.text ?: "")
    }

    inner class ViewHolder(var itemView: View)
}
