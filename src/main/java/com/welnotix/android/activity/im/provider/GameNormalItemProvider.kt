/*
 * Displays a game message as an icon, a title and a call-to-action link, and starts the referenced
 * game when tapped. newView inflates the layout and stores a ViewHolder as the view's tag.
 * bindView reads that tag back, so it relies on newView having created the view. A tap reports the
 * game entry, then requests a "play_game" jump with the game id as a string. ISSUE_CLOSE_IMPAGE is
 * posted through DataChangeNotification only when the jump succeeds.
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
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.message.GameNormalMessage
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

/**
 * 游戏消息展示
 */

@ProviderTag(
  messageContent = GameNormalMessage::class
)
class GameNormalItemProvider : IContainerItemProvider.MessageProvider<GameNormalMessage>() {

  override fun bindView(v: View?, position: Int, message: GameNormalMessage?, uiMessage: UIMessage?) {
    if (v == null) return
    val viewHolder = v.tag as ViewHolder
    val itemView = viewHolder.itemView
    // Nothing is bound when uiMessage is null, though only message supplies the shown values.
    if (uiMessage == null) return
    message?.let { data ->
      ImageUtils.loadUrlWithMaxSize(itemView.findViewById<ImageView>(R.id.ivNewTaskIcon), data.image, R.drawable.default_gift_icon2)
      itemView.findViewById<TextView>(R.id.tvNewTitle).text = data.title
      // The click text gets a trailing >, so "Play" shows as "Play>".
      itemView.findViewById<TextView>(R.id.tvLink).text = "${data.click_text}>"
    }
  }

  override fun newView(context: Context?, html: ViewGroup?): View {
    val view = LayoutInflater.from(context).inflate(R.layout.mm_game_normal_message, null)
    view.tag = ViewHolder(view)
    return view
  }

  override fun onItemClick(v: View?, position: Int, message: GameNormalMessage, uiMessage: UIMessage?) {
    val context: Context? = v?.context
    // Without a context the tap is dropped before the entry is reported.
    if (context == null) return
    val gameId = message.game_id
    ImProviderManager.reportGameEntry(gameId)
    ImProviderManager.jumpByAction(context, "play_game", gameId.toString(),
      object : ImProviderManager.GoLiveRoomListener {
        override fun hasInRoom() {
        }

        override fun jumpSuccess() {
          DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IMPAGE)
        }

        override fun jumpFailed() {
        }
      })
  }

  override fun getContentSummary(data: GameNormalMessage?): Spannable {
    // The conversation summary is the title, or empty when the message or its title is null.
    val text = data?.title ?: ""
    return SpannableString(text)
  }

  inner class ViewHolder(var itemView: View) {}
}
