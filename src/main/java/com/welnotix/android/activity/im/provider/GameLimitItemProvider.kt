/*
 * Shows a centered message without a portrait that starts collapsed behind a "see more" label and,
 * once that label is tapped, expands into a list of games parsed from the message's JSON payload.
 * bindView resets each item to the collapsed state and records the conversation's targetId in a
 * provider field. The expand click builds a new LimitAdapter, stores it in the adapter field and
 * feeds it the parsed list. LimitAdapter binds each game row and reads the shared targetId to
 * fetch a portrait. It also gates the game jump on the user's level and reports the entry before
 * that check.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.message.GameLimitMessage
import com.welnotix.android.framework.support.im.message.GameNormalMessage
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.UserInfo

/**
 * 限制消息展示
 */

@ProviderTag(
  centerInHorizontal = true,
  messageContent = GameLimitMessage::class,
  showPortrait = false
)
class GameLimitItemProvider : IContainerItemProvider.MessageProvider<GameLimitMessage>() {
  /**
   * Holds the adapter created by the most recent expand click on any item this provider bound;
   * each expand replaces it.
   */
  var adapter: LimitAdapter? = null
  /**
   * Updated by every bindView call with a non-null uiMessage and read later when rows bind, so
   * rows fetch the user info of whichever conversation was bound last.
   */
  var targetId: String = ""

  override fun bindView(v: View?, position: Int, message: GameLimitMessage?, uiMessage: UIMessage?) {
    if (v == null) return
    uiMessage?.let {
      targetId = it.targetId
    }
    val viewHolder = v.tag as ViewHolder
    val itemView = viewHolder.itemView
    if (uiMessage == null) return
    message?.let { data ->
      val tvLookMore = itemView.findViewById<TextView>(R.id.tvLookMore)
      // The collapsed state is restored on every bind, so a recycled view that was expanded for
      // another message shows the label again and hides the list.
      tvLookMore.visibility = View.VISIBLE
      itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
      tvLookMore.setOnClickListener {
        tvLookMore.visibility = View.GONE
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerView).let {
          it.layoutManager = layoutManager
          // A fresh adapter is attached on each expand click rather than reusing the one in the
          // field.
          it.adapter = LimitAdapter().also { it ->
            adapter = it
          }
        }
        // data.data is parsed as a JSON array of GameNormalMessage, and that list fills the newly
        // created adapter.
        adapter?.setData(JSONUtils.fromJson(data.data, object :
          TypeToken<List<GameNormalMessage>>() {}.type))
      }
    }
  }

  override fun newView(context: Context?, html: ViewGroup?): View {
    val view = LayoutInflater.from(context).inflate(R.layout.mm_game_limit_message, html, false)
    view.tag = ViewHolder(view)
    return view
  }

  override fun onItemClick(view: View?, position: Int, message: GameLimitMessage, uiMessage: UIMessage?) {

  }

  override fun getContentSummary(data: GameLimitMessage?): Spannable {
    // The summary is this fixed label whatever the message holds, including null.
    return SpannableString("查看更多游戏>")
  }

  inner class ViewHolder(var itemView: View) {}

  inner class LimitAdapter : BaseRecyclerViewAdapter() {
    /**
     * Backing list owned by the adapter; setData clears and refills this same list object.
     */
    var mData: MutableList<GameNormalMessage> = ArrayList()

    inner class LimitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getAdapterItemCount(): Int {
      return mData.size
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
      val viewHolder = holder as LimitViewHolder
      val data = mData[position]
      data.let { data ->
        val itemView = viewHolder.itemView
        ImageUtils.loadUrlWithMaxSize(itemView.findViewById<ImageView>(R.id.ivNewTaskIcon), data.image,
          com.xiaoneng.xnchatui.R.drawable.transparent)
        // The portrait comes from the user info for the provider's targetId, not from the game
        // entry, so rows bound while targetId is unchanged share one head image; onFailure loads
        // nothing.
        ImHelper.fetchRongUserInfo(targetId, object : ImHelper.UserInfoAttachListener {
          override fun onSuccess(userInfo: UserInfo) {
            ImageUtils.loadUrlWithMaxSize(itemView.findViewById<RoundImageView>(R.id.rivHead), userInfo.portraitUri.toString(), R.drawable.default_room_user)
          }

          override fun onFailure() {

          }
        })
        itemView.findViewById<TextView>(R.id.tvNewTitle).text = data.title
        // The level badge shows only for a positive level, but tvLink is filled either way; level
        // 3 gives "LV3解锁".
        if (data.level > 0) {
          itemView.findViewById<LinearLayout>(R.id.llLevel).visibility = View.VISIBLE
        } else {
          itemView.findViewById<LinearLayout>(R.id.llLevel).visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.tvLink).text = "LV${data.level}解锁"
        itemView.findViewById<RoundRelativeLayout>(R.id.itemLockLayout).setOnClickListener {
          // The entry is reported before the level check, so taps on a locked game are reported
          // too.
          ImProviderManager.reportGameEntry(data.game_id)
          // A level 2 user tapping a level 5 game gets the toast and no jump; a level of 0 never
          // blocks a user whose level is zero or more.
          if (UserUtils.getUserLevel() < data.level) {
            PromptUtils.showToast("等级达到${data.level}级后解锁该游戏")
            return@setOnClickListener
          }
          val context: Context? = itemView.context
          if (context == null) return@setOnClickListener
          val gameId = data.game_id
          ImProviderManager.jumpByAction(context, "play_game", gameId.toString(),
            object : ImProviderManager.GoLiveRoomListener {
              override fun hasInRoom() {
              }

              override fun jumpSuccess() {
                // Only a successful jump posts ISSUE_CLOSE_IMPAGE; hasInRoom and jumpFailed do
                // nothing here.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IMPAGE)
              }

              override fun jumpFailed() {
              }
            })
        }
      }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_game_limit, parent, false)
      return LimitViewHolder(view)
    }

    /**
     * Replaces the whole list and redraws every row, so an empty list leaves the expanded section
     * with no rows.
     */
    fun setData(list: List<GameNormalMessage>) {
      mData.clear()
      mData.addAll(list)
      notifyDataSetChanged()
    }

    override fun isFullItem(viewType: Int): Boolean {
      return true
    }
  }
}
