/*
 * Displays a row of gift-receiving users as round avatars with a seat badge, and opens a private
 * chat with the tapped user. setData copies the given list, moves the host entry to the end and
 * refreshes the list. onExtendBindView then reads each entry by position, chooses badge visibility
 * from the current live room type and the host flag, and sets the avatar's left margin. Each view
 * holder keeps the avatar's first-seen left margin, so recycled rows can restore it after the
 * two-item layout has shifted the second avatar.
 */
package com.welnotix.android.activity.im.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.im.IM_EXTRA_TYPE
import com.welnotix.android.activity.im.chatModeValue
import com.welnotix.android.activity.im.entrySourceHeadStar
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.utils.PreferenceUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class HeadStarAdapter : BaseRecyclerViewAdapter() {

    /**
     * Holds the entries in display order; once setData has run, the host entry (if any) is last.
     */
    val mData: MutableList<GiftUserInterface> = mutableListOf()

    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder = viewHolder as HeadStarViewHolder
        val data = mData[position]

        // Badge visibility comes from the room type first: STAGE, PK and SHENHAO show it, while
        // INTERACTIVE, any other type or no room type hide it. The host check below can override
        // this.
        val roomType = LiveCommonData.getRoomType()
        if (roomType != null) {
            when (roomType) {
                RoomType.STAGE -> {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.VISIBLE
                }
                RoomType.PK -> {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.VISIBLE
                }
                RoomType.SHENHAO -> {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.VISIBLE
                }
                RoomType.INTERACTIVE -> {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.GONE
                }
                else -> {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.GONE
                }
            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.GONE
        }


        // The host always shows the badge with the fixed host label, even in room types that hide
        // it. Other users get their seat number: in PK seat 1 shows "1", in every other room type
        // seat 1 shows "C" and seat 3 shows "3".
        if (data.isHost) {
            holder.itemView.findViewById<TextView>(R.id.tvUserSeat).text = "主"
            holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).visibility = View.VISIBLE
        } else {
            if (LiveCommonData.getRoomType() == RoomType.PK) {
                holder.itemView.findViewById<TextView>(R.id.tvUserSeat).text = "${data.giftSeat}"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvUserSeat).text = if (data.giftSeat == 1) "C" else "${data.giftSeat}"
            }
        }

        val rivHead = holder.itemView.findViewById<RoundImageView>(R.id.rivHead)
        rivHead?.let {
            it.layoutParams?.let {p ->
                if (p is ConstraintLayout.LayoutParams) {
                    // The first margin this holder ever sees is cached, so a recycled holder that
                    // was given 18dp does not treat 18dp as its default. For example, a default of
                    // 4 stays 4 when this holder is later bound at position 0.
                    val defaultMargin = holder.defaultLeftMargin ?: p.leftMargin
                    holder.defaultLeftMargin = defaultMargin
                    // Only the second item of a two-item list gets the fixed 18dp margin; every
                    // other case goes back to the cached default.
                    p.leftMargin = if (itemCount == 2 && position == 1) DisplayUtils.dpToPx(18) else defaultMargin
                }
            }
        }
        ImageUtils.loadUrlWithMaxSize(
            holder.itemView.findViewById<RoundImageView>(R.id.rivHead),
            data.giftUserPicUrl, R.drawable.default_room_user
        )

        // The signed-in user's own avatar is dimmed, and tapping it only shows a toast. Alpha is
        // set on both branches because a recycled holder may still carry 0.4 from an earlier bind.
        if (UserUtils.getUserId() == data.giftUserId) {
            holder.itemView.alpha = 0.4F
            holder.itemView.setOnClickListener {
                PromptUtils.showToast("暂不支持和自己私聊哦~")
            }
        } else {
            holder.itemView.alpha = 1.0F
            holder.itemView.findViewById<RelativeLayout>(R.id.layoutSeat).setBackgroundResource(R.drawable.bg_gift_mic_uncheck)

            // Each bind replaces the earlier click listener. It starts a private Rong conversation
            // with the user's id as the target and passes the entry source, chat mode and
            // show-back flag as extras, then records in preferences that a head item was tapped.
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                bundle.putInt(IM_EXTRA_SOURCE, entrySourceHeadStar())
                bundle.putInt(IM_EXTRA_TYPE, chatModeValue())
                bundle.putBoolean(showBackExtraKey(), true)
                RongIM.getInstance().startConversation(
                    holder.itemView.context,
                    Conversation.ConversationType.PRIVATE,
                    "${data.giftUserId}",
                    data.giftUserNickName,
                    bundle
                )
                PreferenceUtils.getInstance().putBoolean("HAS_CLICK_STAR_HEAD_ITEM", true)
            }
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return HeadStarViewHolder(
            LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_im_head_star, parent, false)
        )
    }

    inner class HeadStarViewHolder (itemView: View) :RecyclerView.ViewHolder(itemView) {
        /**
         * Null until the first bind that finds ConstraintLayout params on the avatar. After that
         * it keeps the margin from the inflated layout.
         */
        var defaultLeftMargin: Int? = null
    }
    override fun isFullItem(type: Int): Boolean {
        return false
    }

    fun setData(data: MutableList<GiftUserInterface>) {
        mData.clear()
        mData.addAll(data)

        // forEach keeps overwriting host, so if several entries are hosts, only the last one
        // moves. For example, [A(host), B, C] becomes [B, C, A].
        var host: GiftUserInterface? = null
        mData.forEach {
            if (it.isHost) {
                host = it
            }
        }
        host?.let {
            mData.remove(it)
            mData.add(it)
        }

        notifyDataSetChanged()
    }
}
