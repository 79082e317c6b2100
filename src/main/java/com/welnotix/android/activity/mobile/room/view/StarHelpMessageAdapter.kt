/*
 * RecyclerView adapter that lists star help messages newest-first and opens each message's link
 * when its row is tapped. Rows are styled only when the content is a MemeStarHelpMessage: read
 * state picks the colour, HTML text is preferred over plain text, and the link label and send time
 * are filled in. setData replaces the whole list. prependMessage inserts at index 0 and scrolls
 * there, but only if recyclerView was assigned. Other content types leave the row's views
 * unchanged.
 */
package com.welnotix.android.activity.mobile.room.view

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.framework.support.im.message.MemeStarHelpMessage
import com.welnotix.android.framework.utils.MemeHtml
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

import io.rong.imlib.model.Message

class StarHelpMessageAdapter(): BaseRecyclerViewAdapter() {
    /**
     * Backing list for every position. setData copies into it rather than keeping the caller's
     * list, so later changes to that list are not seen.
     */
    var mData: MutableList<Message> = mutableListOf()
    /**
     * Used only by prependMessage to scroll. While it is null, inserts still show but nothing
     * scrolls.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Each colour is applied to both background and stroke, so a row's border blends into its
     * fill.
     */
    var unreadColor = Color.parseColor("#FEE5EA")
    var readColor = Color.parseColor("#F5F5F5")
    override fun getAdapterItemCount(): Int =  mData.size

    override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
        val uiMessage = mData[position]
        val msg = uiMessage.content
        // The cast holds because onExtendCreateView always returns StarHelpViewHolder.
        val h = holder as StarHelpViewHolder
        h.itemView.run {
            if (msg is MemeStarHelpMessage) {
                if (uiMessage.getReceivedStatus().isRead()) {
                    findViewById<RoundRelativeLayout>(R.id.rlContent).delegate.setBackgroundColor(readColor) // 已读背景色
                    findViewById<RoundRelativeLayout>(R.id.rlContent).delegate.setStrokeColor(readColor) // 已读边框色
                } else {
                    findViewById<RoundRelativeLayout>(R.id.rlContent).delegate.setBackgroundColor(unreadColor) // 未读背景色
                    findViewById<RoundRelativeLayout>(R.id.rlContent).delegate.setStrokeColor(unreadColor) // 未读边框色
                }

                if (!msg.getAttributedText().isNullOrEmpty()) {
                    // Html.FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
                    // legacy parser. A null or empty attributed text falls back to plain text.
                    findViewById<TextView>(R.id.tvContent).text =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        MemeHtml.fromHtml(msg.attributedText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        MemeHtml.fromHtmlLegacy(msg.getAttributedText())
                    }
                } else {
                    findViewById<TextView>(R.id.tvContent).text = msg.getText()
                }

                if (!msg.getUrl_text().isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvLinkText).run {
                        // Appends ">" to the label. An empty label hides the view instead, so a
                        // recycled row drops the previous link.
                        text = msg.getUrl_text() + ">"
                        visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.tvLinkText).visibility = View.GONE
                }
                findViewById<DinNumTextView>(R.id.tvSendTime).text = TimeUtils.formatTime(uiMessage.getSentTime(), TimeUtils.DateFormat.YYYYMMDD_HHMM_POINT)
                // Rebound on every bind so the tap uses this row's message URL. All three jump
                // callbacks are empty, so the outcome is ignored.
                setOnClickListener {
                    it.context?.let { context ->
                        ImProviderManager.jumpByAction(context, "star_help", msg.url, object : ImProviderManager.GoLiveRoomListener {
                            override fun jumpSuccess() {
                            }

                            override fun hasInRoom() {}
                            override fun jumpFailed() {}
                        })
                    }
                }
            }
        }
    }

    override fun onExtendCreateView(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val layoutView = inflater.inflate(R.layout.item_star_help_message, parent, false)
        return StarHelpViewHolder(layoutView)
    }

    inner class StarHelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Returns true for every view type.
     */
    override fun isFullItem(type: Int) = true

    /**
     * Clears before adding, so passing mData itself leaves the list empty.
     */
    fun setData(list: MutableList<Message>) {
        this.mData.clear()
        this.mData.addAll(list)
        notifyDataSetChanged()
    }

    // 将消息插入到列表的第一个位置
    fun prependMessage(message: Message) {
        // 先插入到数据集
        mData.add(0, message)
        
        // 更新RecyclerView
        notifyItemInserted(0)
        
        // 滚动到顶部位置
        recyclerView?.smoothScrollToPosition(0)
    }
}
