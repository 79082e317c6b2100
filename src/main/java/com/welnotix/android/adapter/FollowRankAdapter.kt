/*
 * Binds one leaderboard row for each UserInfoRank. It writes a zero-padded rank label coloured by
 * position, the nickname, and an avatar with an optional pendant looked up from Cache, then fills
 * the right side of the row according to rankType. With rankType 1 the row shows a follow button
 * whose text and background depend on FollowedStarUtils, and the button is hidden for the
 * signed-in user. With rankType 2 the row shows the coin amount plus noble and wealth level
 * badges. Any other rankType, including the default -1, leaves that part untouched, so the caller
 * sets rankType before binding data.
 */
package com.welnotix.android.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.result.UserInfoRank
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * 排行榜
 */
class FollowRankAdapter : BaseQuickAdapter<UserInfoRank, BaseViewHolder>(R.layout.item_lay_follow_rank) {
    /**
     * Selects the variant that convert fills in: 1 for the follow layout, 2 for the coin layout;
     * -1 matches neither branch.
     */
    var rankType = -1

    override fun convert(helper: BaseViewHolder, item: UserInfoRank) {
        when (helper.adapterPosition) {
            0 -> {
                helper.setText(R.id.tvRankNumber, "01.")
                helper.setTextColor(R.id.tvRankNumber, ContextCompat.getColor(context, R.color.color_rank_1))
            }
            1 -> {
                helper.setGone(R.id.bgNum, true)
                helper.setText(R.id.tvRankNumber, "02.")
                helper.setTextColor(R.id.tvRankNumber, ContextCompat.getColor(context, R.color.color_rank_2))
            }
            2 -> {
                helper.setGone(R.id.bgNum, true)
                helper.setText(R.id.tvRankNumber, "03.")
                helper.setTextColor(R.id.tvRankNumber, ContextCompat.getColor(context, R.color.color_rank_3))
            }
            else -> {
                // Rank is 1-based. adapterPosition 4 gives num 5, which is below 10 and gets a
                // leading zero, so the label reads "05."; position 11 reads "12.".
                val num = helper.adapterPosition + 1
                val stringBuilder = StringBuilder()
                if (num < 10) {
                    stringBuilder.append(0)
                }
                helper.setText(R.id.tvRankNumber, stringBuilder.append(num).append(".").toString())
                helper.setTextColor(R.id.tvRankNumber, ContextCompat.getColor(context, R.color.color_A1A1A1))
            }
        }
        helper.setText(R.id.tvName, item.nickname)
        var avatarPendant = ""
        // The ornament id falls back to an empty string when the decorator is null. avatarPendant
        // stays empty unless a dress with a non-null picture is found.
        val dress = Cache.findDressUpById(item.attrs.decorator?.curr_ornaments ?: "")
        dress?.let {
            it.picture?.let { picture -> avatarPendant = picture }
        }
        val head = helper.getView<GuardImageHead>(R.id.imgHead)
        head?.let {
            // The guard-first flag defaults to true when the item has no decorator.
            it.setGuardType(0, item.avatar, avatarPendant, item.attrs.decorator?.ornaments_guard_first ?: true)
        }
        when (rankType) {
            1 -> {
                helper.setGone(R.id.tvMcoin, false)
                helper.setGone(R.id.tvItemFollow, true)
                if(!FollowedStarUtils.isFollowedStar(item.uid.toLong())){
                    helper.setText(R.id.tvItemFollow, "关注")
                    helper.setTextColor(R.id.tvItemFollow, Color.WHITE)
                    helper.setBackgroundResource(R.id.tvItemFollow,R.drawable.bg_follow_text_40)
                } else {
                    helper.setText(R.id.tvItemFollow, "已关注")
                    helper.setTextColor(R.id.tvItemFollow,Color.parseColor("#CCFFFFFF"))
                    helper.setBackgroundResource(R.id.tvItemFollow,R.drawable.icon_room_fav)
                }
                // The signed-in user's own row never shows a follow button, which overrides the
                // background and text set just above.
                if(item.uid.toLong() == UserUtils.getUserId()){
                    helper.getView<View>(R.id.tvItemFollow).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tvItemFollow).visibility = View.VISIBLE
                }
                // Here the value v is shown as a count of new follows; under rankType 2 the same
                // field is shown as a coin amount.
                helper.setText(R.id.tvLevel, "本场新增关注数 ${item.v}")
                val tvLevel = helper.getView<TextView>(R.id.tvLevel)
                tvLevel.textSize = 12f
                // Registers the follow button so the adapter's child-click listener receives taps
                // on it.
                addChildClickViewIds(R.id.tvItemFollow)
            }
            2 -> {
                helper.setText(R.id.tvMcoin, item.v.toString() + "柠檬币")
                item.noble?.let {
                    LevelSpanUtils.setNobleLevel(context, helper.getView(R.id.tvNoble), item.noble)
                    helper.setGone(R.id.tvNoble, true)
                } ?: helper.setGone(R.id.tvNoble, false)
                item.attrs?.finance?.let {
                    // The wealth level and tier come from total coins spent, and the badge is only
                    // set when finance data exists.
                    val richLevel = LevelUtils.getLevelInfo(it.coin_spend_total)
                    LevelSpanUtils.setLevel(
                            context,
                            helper.getView(R.id.tvLevel),
                            richLevel.level.toInt(),
                            richLevel.tier.toInt()
                    )
                }
            }
        }
    }
}
