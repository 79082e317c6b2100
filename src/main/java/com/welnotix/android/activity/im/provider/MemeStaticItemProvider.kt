/*
 * Shows a static image message centred horizontally, without portrait, progress, warning or sender
 * name in the summary, sized from the dimensions the message carries. bindView converts the
 * message's width and height from dp to pixels and shrinks them to fit the screen width. It then
 * applies them to the image view's layout params and loads the image URL with a transparent
 * placeholder. Taps do nothing, and getContentSummary returns the message text or an empty string.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotix.android.framework.support.im.message.MemeStaticMessage
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = MemeStaticMessage::class, showReadState = true,
        hide = false, showProgress = false, showPortrait = false, showWarning = false, showSummaryWithName = false, centerInHorizontal = true)
class MemeStaticItemProvider : IContainerItemProvider.MessageProvider<MemeStaticMessage>() {

    /**
     * Empty on purpose of the code shown: tapping a static message triggers no action.
     */
    override fun onItemClick(view: View?, position: Int, message: MemeStaticMessage, uiMessage: UIMessage?) {
    }

    override fun bindView(view: View?, i: Int, content: MemeStaticMessage?, uiMessage: UIMessage?) {
        if (view == null) {
            return
        }
        // The tag cast needs a view made by newView; the null checks after it only guard the
        // message data.
        val holder = view.tag as ViewHolder
        val itemView = holder.itemView
        if (uiMessage == null || content == null) {
            return
        }
        val img = content.getImg()
        var dw = DisplayUtils.dpToPx(content.getWidth())
        var dh = DisplayUtils.dpToPx(content.getHeight())
        val maxWidth = DisplayUtils.getScreenWidth()
        // Scale down to the screen width, keeping the aspect ratio
        if (dw > maxWidth) {
            // Height is divided by the aspect ratio. For example, 1200x600 px on a 1080 px wide
            // screen gives a ratio of 2, so the image becomes 1080x540. Images no wider than the
            // screen keep their size.
            dh = maxWidth / (dw / dh)
            dw = maxWidth
        }
        val imageView: ImageView = itemView.findViewById<View>(R.id.ivTip) as ImageView
        // The existing params object is changed and set back, so any other params from the layout
        // are kept.
        val params: ViewGroup.LayoutParams = imageView.getLayoutParams()
        params.width = dw.toInt()
        params.height = dh.toInt()
        imageView.setLayoutParams(params)
        ImageUtils.loadUrlWithMaxSize(itemView.findViewById<ImageView>(R.id.ivTip), img, com.xiaoneng.xnchatui.R.drawable.transparent)
    }

    override fun getContentSummary(content: MemeStaticMessage?): Spannable {
        val text: String? = content?.getText() ?: ""
        return SpannableString(text)
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mm_static_message, null)
        val holder = ViewHolder(view)
        view.tag = holder
        return view
    }

    inner class ViewHolder(var itemView: View)
}
