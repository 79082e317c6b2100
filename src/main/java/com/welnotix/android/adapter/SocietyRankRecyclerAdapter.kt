/*
 * Shows a ranked list of guilds in a RecyclerView. Each row gets a medal image or a "NO." label
 * for its rank, the guild name, the master's nickname and level badge, and the score, and a click
 * opens a detail web page. setData refills mData and refreshes the whole list, and the base
 * adapter reads the size from getAdapterItemCount and calls onExtendCreateView and
 * onExtendBindView for each row.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.SocietyRoomRankResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.society_rank_item.view.*

class SocietyRankRecyclerAdapter(internal var context: Context) : BaseRecyclerViewAdapter() {

    /**
     * 数据源
     */
    var mData: MutableList<SocietyRoomRankResult.ItemsBean> = ArrayList()

    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.society_rank_item, parent, false)
        return SocietyRankViewHolder(view)
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, position: Int) {
        // The position must lie in 0 until mData.size, the count that getAdapterItemCount reports.
        val bean = mData[position]


        // Each branch sets the visibility of both order_img and order because rows are recycled;
        // without this, a reused rank-1 row bound to rank 8 would keep its medal.
        when {
            bean.rank == 1 -> {
                holder.itemView.order_img.visibility = View.VISIBLE
                holder.itemView.order.visibility = View.GONE
                ImageUtils.loadCircleResource(holder.itemView.order_img, R.drawable.rank_group1)
            }
            bean.rank == 2 -> {
                holder.itemView.order_img.visibility = View.VISIBLE
                holder.itemView.order.visibility = View.GONE
                ImageUtils.loadCircleResource(holder.itemView.order_img, R.drawable.rank_group2)
            }
            bean.rank == 3 -> {
                holder.itemView.order_img.visibility = View.VISIBLE
                holder.itemView.order.visibility = View.GONE
                ImageUtils.loadCircleResource(holder.itemView.order_img, R.drawable.rank_group3)
            }
            else -> {
                holder.itemView.order_img.visibility = View.GONE
                holder.itemView.order.visibility = View.VISIBLE
                var rankStr = "NO.${bean.rank}"
                // Example: rank 7 shows "NO.7" and rank 100 shows "NO.99+"; rank 0 or a negative
                // rank also reaches this branch and is shown as it is.
                if (bean.rank > 99) {
                    rankStr = "NO.99+"
                }
                holder.itemView.order.text = rankStr
            }


        }
        holder.itemView.tvSoceityName.text = bean.gonghui_name
        holder.itemView.tvMonsterName.text = bean.master.nickname

        // The level comes from the master's total coin spend through LevelUtils and is narrowed to
        // Int for the badge.
        val userLevel: Int = LevelUtils.getLevelInfo(bean.master.finance.coin_spend_total).level.toInt()
        LevelSpanUtils.setLevelSpan(context, holder.itemView.tvUserLevel, userLevel, DisplayUtils.dpToPx(12), 12)

        // A zero or negative score shows "-" instead of a formatted count, so the row reads "-"
        // followed by the suffix.
        val score = if (bean.score > 0) {
            "${StringUtils.formatCount(bean.score)}"
        } else "-"

        holder.itemView.tvLemon.text = "${score}柠檬"

        // The listener is set on every bind so the click uses this row's bean; the page URL
        // carries the current token and gonghui_id as query parameters.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, BannerActivity::class.java).apply {
                putExtra("title", "军团详情")
                putExtra("show_action_bar", false)
                putExtra("click_url", APIConfig.getH5Url() + "app/ultraman/guild/info?access_token=${UserUtils.getTokenKey()}&id=${bean.gonghui_id}")
            })
        }


    }


    inner class SocietyRankViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun isFullItem(type: Int): Boolean {
        return true
    }

    /**
     * 数据源设置
     */
    fun setData(data: List<SocietyRoomRankResult.ItemsBean>) {
        // Copies the elements into mData, so later changes to the caller's list do not show;
        // passing mData itself would clear it before the copy.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

}
