/*
 * Binds visitor list items through BaseQuickAdapter with load-more support. A full bind sets the
 * thumbnail, name, action icon, online dot, recent-time label and read state. A bind with the
 * payload "SAY_HELLO" or "READ" updates only the action icon or only the item's selected state.
 * peiPeiMode decides whether say_hello or chat_up drives the action icon.
 */
package com.elvedor.android.adapter

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.elvedor.android.bean.PickStarInfo1
import com.zallevan.android.R

class PPVisitorAdapter(isPeiPei: Boolean) : BaseQuickAdapter<PickStarInfo1, BaseViewHolder>(R.layout.pp_item_visitor), LoadMoreModule {

    /**
     * A null flag counts as not sent; isSelected mirrors the flag, so the view's selected state
     * matches the icon shown.
     */
    private fun PickStarInfo1.updateActionIcon(imgAnchorAction: LottieAnimationView) {
        if (peiPeiMode) {
            val hasSentHello = this.say_hello ?: false
            if (hasSentHello) imgAnchorAction.setImageResource(R.drawable.icon_chat_home_list_user)
            else imgAnchorAction.setImageResource(R.drawable.icon_hello_home_list_user)
            imgAnchorAction.isSelected = hasSentHello
        } else {
            val hasSentChat = this.chat_up ?: false
            if (hasSentChat) imgAnchorAction.setImageResource(R.drawable.icon_chat_home_list_user)
            else imgAnchorAction.setImageResource(R.drawable.icon_strike_home_list_user)
            imgAnchorAction.isSelected = hasSentChat
        }
    }

    /**
     * Read only when an icon is bound, so changing it affects only rows bound or refreshed
     * afterwards.
     */
    var peiPeiMode: Boolean = isPeiPei

    override fun convert(holder: BaseViewHolder, item: PickStarInfo1) {
        item.apply {
            ImageUtils.loadUrlWithMaxSize(
                holder.getView(R.id.mIV),
                ImageUtils.appendThumbnail360(item.pic),
                com.xiaoneng.xnchatui.R.drawable.pp_list_pic_placeholder_8dp
            )
        }
        holder.setText(R.id.mTVName, item.nickname)
        val imgAnchorAction = holder.getView<LottieAnimationView>(R.id.img_anchor_action)
        item.updateActionIcon(imgAnchorAction)
        val onlineView = holder.getView<View>(R.id.mIVOnLine)
        // Statuses 1 and 2 show the online dot; any other value, including null, hides it.
        when (item.online_status) {
            1, 2 -> {
                onlineView.visibility = View.VISIBLE
            }
            else -> {
                onlineView.visibility = View.GONE
            }
        }
        // A missing timestamp is formatted as the current time.
        holder.setText(R.id.mIVCallIcon, TimeUtils.formatRecentTime(item.timestamp ?: System.currentTimeMillis()))
        holder.itemView.isSelected = item.read
    }
    /**
     * Payloads other than "SAY_HELLO" and "READ" are ignored, and several payloads in one update
     * are each applied in turn.
     */
    override fun convert(holder: BaseViewHolder, item: PickStarInfo1, payloads: List<Any>) {
        for (payload in payloads) {
            when (payload) {
                "SAY_HELLO" -> {
                    val imgAnchorAction = holder.getView<LottieAnimationView>(R.id.img_anchor_action)
                    item.updateActionIcon(imgAnchorAction)
                }
                "READ" -> {
                    holder.itemView.isSelected = item.read
                }
                else -> {

                }
            }
        }
    }
}
