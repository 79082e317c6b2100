/*
 * Renders a game action chat message as a title, then body text followed by a colored
 * call-to-action, and opens the referenced game when the bubble is tapped. The IM kit calls
 * newView to inflate the layout and store a ViewHolder as the view's tag. bindView reads that tag
 * back to reach the item view, so it depends on newView having created the same view. A tap
 * reports the game entry, then requests a "play_game" jump with the game id as a string. Only a
 * successful jump posts ISSUE_CLOSE_IMPAGE through DataChangeNotification.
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
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.message.GameActionMessage
import com.welnotix.android.utils.applyColorSpan
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

/**
 * 游戏行动消息展示
 */

@ProviderTag(
  messageContent = GameActionMessage::class
)
class GameActionItemProvider : IContainerItemProvider.MessageProvider<GameActionMessage>() {

  override fun bindView(v: View?, position: Int, message: GameActionMessage?, uiMessage: UIMessage?) {
    if (v == null) return
    val viewHolder = v.tag as ViewHolder
    val itemView = viewHolder.itemView
    // Nothing is bound when uiMessage is null, even though only message supplies the shown values.
    if (uiMessage == null) return
    message?.let { data ->
      itemView.findViewById<TextView>(R.id.tvTitle).text = data.title
      val builder = SpannableStringBuilder()
      // The click text gets a trailing > and goes through applyColorSpan with #ff007aff, then is
      // appended after the plain text; text "Join the round" and click_text "Play" give "Join the
      // roundPlay>", with only "Play>" styled.
      builder.append(data.text).append(applyColorSpan("${data.click_text}>", "#ff007aff"))
      itemView.findViewById<TextView>(R.id.tvContent).text = builder
    }
  }

  override fun newView(context: Context?, group: ViewGroup?): View {
    val view = LayoutInflater.from(context).inflate(R.layout.mm_game_action_message, null)
    view.tag = ViewHolder(view)
    return view
  }

  override fun onItemClick(v: View?, position: Int, message: GameActionMessage, uiMessage: UIMessage?) {
    // Without a view context there is nothing to start the jump from, so the tap is ignored and no
    // entry is reported.
    val context: Context? = v?.context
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

  override fun getContentSummary(data: GameActionMessage?): Spannable {
    // The summary uses only the plain text, not the title or click text, and is empty when data or
    // its text is null.
    val text = data?.text ?: ""
    return SpannableString(text)
  }

  inner class ViewHolder(var itemView: View) {}
}
