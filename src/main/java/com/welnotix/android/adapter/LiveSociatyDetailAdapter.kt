/*
 * Turns a RoomRankResult into a SparseArray of typed rows keyed by position, which drives the
 * count, the view types and each bind. The page sets the period with setExpenseType, which clears
 * the rows and notifies. It then feeds data through updateRankData, which rebuilds the rows but
 * does not notify. Society and empty rows share header id 9, so one header sits over them, and its
 * layout and text depend on the period.
 */
package com.welnotix.android.adapter

import android.text.Html
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.EmptyItem
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.GuardImageHead
import com.zallevan.android.R

/**
 * Society (公会) ranking of the current or the last period. Rows are the societies with their
 * rank, name and lemon total, then a closing notice. The sticky header counts down to the end of
 * the week for the current period ([currentTime] is the server time; each header bind moves it on
 * by a second) and titles last period's list otherwise.
 */
class LiveSociatyDetailAdapter : BaseRecyclerViewAdapter() {

    /**
     * Last period until setExpenseType is called. It decides the header layout, the footer notice
     * and the tracking event.
     */
    private var expenseType = ExpenseType.SOCIETY_LAST
    /**
     * Starts at device time and is replaced only through setCurrentTime.
     */
    private var currentTime = System.currentTimeMillis()
    private var items = SparseArray<TypeViewData>()
    /**
     * Next free key while rows are added, so keys run from 0 to n-1 and match adapter positions.
     */
    private var itemIndex = 0

    /** The last ranking shown; its `me` entry is the user's own society. */
    var rankResult = RoomRankResult()
        private set

    inner class SociatyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setExpenseType(type: ExpenseType) {
        expenseType = type
        items.clear()
        itemIndex = 0
        notifyDataSetChanged()
    }

    fun setCurrentTime(time: Long) {
        currentTime = time
    }

    fun updateRankData(result: RoomRankResult) {
        items.clear()
        itemIndex = 0
        // Each result item becomes an empty or a normal row according to its isEmpty flag. A null
        // item list leaves the rows empty and adds no footer.
        val length = result.items?.size ?: 0
        result.items?.forEach { itemBean ->
            if (itemBean.isEmpty) {
                items.put(itemIndex++, TypeViewData(EmptyItem(), itemBean))
            } else {
                items.put(itemIndex++, TypeViewData(NormalItem(), itemBean))
            }
        }
        // A footer is added only after at least one row, and only if getRankNotice gives text for
        // the current period, so setExpenseType has to come first. For example, 20 items with a
        // notice give keys 0 to 20, which is 21 rows.
        if (length > 0) {
            val notice = getRankNotice(expenseType, length)
            if (notice.isNotEmpty()) {
                val footerItem = FooterItem()
                footerItem.text = notice
                items.put(itemIndex++, TypeViewData(footerItem, footerItem))
            }
        }
        // Stored after the rows are rebuilt. The caller still has to notify the list for them to
        // show.
        rankResult = result
    }

    override fun getAdapterItemCount(): Int {
        return items.size()
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.getItemType()
    }

    override fun getHeaderId(position: Int): Long {
        // Society rows (6) and empty rows (10) share one sticky header.
        val type = items[position].type.getItemType()
        if (type == 6 || type == 10) {
            return 9
        }
        // The footer and any other type take the base's header id.
        return super.getHeaderId(position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The layout is chosen when the header holder is created, from the period set at that
        // moment.
        val layout = if (expenseType == ExpenseType.SOCIETY_CURRENT) R.layout.rank_countdown_item else R.layout.rank_title_item
        return SociatyViewHolder(LayoutInflater.from(parent?.context).inflate(layout, parent, false))
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        super.onBindHeaderViewHolder(viewHolder, position)
        val itemView = viewHolder?.itemView ?: return
        currentTime += 1000
        if (expenseType == ExpenseType.SOCIETY_CURRENT) {
            // Seconds left to the end of the week, clamped at zero. For example, 90061 seconds is
            // 1 day and 3661 seconds and shows "距本周结束 1天 01:01:01"; the day part is left out when
            // it is 0.
            val left = Math.max(0L, TimeUtils.getWeekEndMillis(currentTime) - currentTime) / 1000
            val days = left / 86400
            val text = "距本周结束 " + (if (days > 0) "${days}天 " else "") +
                    String.format("%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60)
            itemView.findViewById<TextView>(R.id.tvCountDownTitle)?.text = text
        } else {
            itemView.findViewById<TextView>(R.id.tvStart)?.text = "上周排名"
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val resID = when (viewType) {
            10 -> R.layout.rank_empty_item
            11 -> R.layout.rank_footer_item
            else -> R.layout.rank_normal_item_new
        }
        return SociatyViewHolder(LayoutInflater.from(parent?.context).inflate(resID, parent, false))
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val itemView = viewHolder?.itemView ?: return
        val item = items[position].data
        when (items[position].type.getItemType()) {
            6 -> {
                if (item is RoomRankResult.ItemsBean) {
                    val tvRank = itemView.findViewById<DinNumTextView>(R.id.tvRank)
                    // Ranks 1 to 3 show a medal background with no text. Other ranks set the font,
                    // the text and a transparent background, which also clears a medal left behind
                    // by a recycled row.
                    if (item.rank in 1..3) {
                        tvRank.text = ""
                        when (item.rank) {
                            1 -> tvRank.setBackgroundResource(R.drawable.icon_room_listrank_1)
                            2 -> tvRank.setBackgroundResource(R.drawable.icon_room_listrank_2)
                            3 -> tvRank.setBackgroundResource(R.drawable.icon_room_listrank_3)
                        }
                    } else {
                        tvRank.setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
                        tvRank.text = StringUtils.formatRank(item.rank)
                        tvRank.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.transparent))
                    }
                    // The society name is used first, and the nickname when it is null or empty.
                    // The name is cut by StringUtils.truncate with 12 and then parsed as HTML.
                    val name = if (!item.getGonghui_name().isNullOrEmpty()) item.getGonghui_name() else item.nickname
                    itemView.findViewById<TextView>(R.id.tvNickName).text =
                        Html.fromHtml(StringUtils.truncate(name, 12))
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).text = StringUtils.formatCount(item.lemon)
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum)
                        .setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
                    // A null avatar is passed as empty text, with guard type 0.
                    itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(0, item.avatar ?: "", "", false)
                    // A society row has no personal level, noble or love-group marks.
                    itemView.findViewById<TextView>(R.id.tvLevelIcon).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNobleIcon).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.GONE
                    // Guard background type 0 is applied to every society row.
                    LiveAudienceAdapter.applyGuardBackground(itemView.findViewById<ImageView>(R.id.bgParent), 0)
                    itemView.setOnClickListener {
                        // The position is the adapter position captured at bind time and is used
                        // as the tracked index.
                        trackItemClick(position)
                    }
                }
            }

            10 -> {
                if (item is RoomRankResult.ItemsBean) {
                    // Empty rows show the entry's rank as text in place of the empty image.
                    itemView.findViewById<ImageView>(R.id.ivRankEmpty).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvRankEmpty).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvRankEmpty).text = item.rank.toString()
                }
            }

            11 -> {
                if (item is FooterItem) {
                    itemView.findViewById<TextView>(R.id.tvRankFoot).text = item.text
                }
            }
        }
    }

    override fun isFullItem(type: Int): Boolean {
        return true
    }

    private fun trackItemClick(position: Int) {
        // The current and last periods report different event names, each ending in the formatted
        // position. Any other expense type reports nothing.
        when (expenseType) {
            ExpenseType.SOCIETY_CURRENT ->
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t06l" + StringUtils.formatIndex(position))
            ExpenseType.SOCIETY_LAST ->
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t07l" + StringUtils.formatIndex(position))
            else -> {
            }
        }
    }
}
