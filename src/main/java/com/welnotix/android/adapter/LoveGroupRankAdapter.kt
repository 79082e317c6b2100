/*
 * Builds a ranking list for a RecyclerView from a RoomRankResult. Each rank bean becomes a
 * TypeViewData entry (empty or normal) in a SparseArray keyed by adapter position, and an optional
 * footer entry can be appended after them. refreshItems rebuilds the map and stores the result,
 * and bindRankResult appends to it; addFooter should follow either one so the footer lands last.
 * Row layouts are chosen by each entry's item type. Types 6 and 10 share header id 9, and the
 * labels on that header follow expenseType.
 */
package com.welnotix.android.adapter

import android.text.Spannable
import android.text.SpannableString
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
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmptyItem
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

class LoveGroupRankAdapter : BaseRecyclerViewAdapter() {
    /**
     * Next SparseArray key to hand out. Keys start at 0 and only grow by one between resets, so
     * each key equals the adapter position that getItemViewType, getHeaderId and onExtendBindView
     * look up directly.
     */
    private var nextKey = 0
    private val viewDataMap = SparseArray<TypeViewData>()

    /**
     * Chooses which labels onBindHeaderViewHolder writes. Only WEEK and TOTAL set text, so it
     * should be assigned before the header is bound.
     */
    var expenseType: ExpenseType = ExpenseType.WEEK

    /**
     * Holds the last result given to refreshItems; bindRankResult appends rows without changing
     * it.
     */
    var rankResult: RoomRankResult = RoomRankResult()
        private set

    /**
     * Appends one entry per bean in order, using EmptyItem when bean.isEmpty is set and NormalItem
     * otherwise. For example, with nextKey at 3 and two beans, they take keys 3 and 4 and nextKey
     * ends at 5.
     */
    private fun addItems(value: RoomRankResult) {
        for (bean in value.items) {
            if (bean.isEmpty) {
                viewDataMap.put(nextKey++, TypeViewData(EmptyItem(), bean))
            } else {
                viewDataMap.put(nextKey++, TypeViewData(NormalItem(), bean))
            }
        }
    }

    /**
     * Appends the beans after the existing entries without clearing anything. Every expenseType
     * branch does the same, and no notify call is made here, so the caller must update the view.
     */
    fun bindRankResult(value: RoomRankResult) {
        when (expenseType) {
            ExpenseType.WEEK -> {
                addItems( value)
            }
            ExpenseType.TOTAL -> {
                addItems( value)
            }
            else -> {
                addItems( value)
            }
        }
    }

    /**
     * An empty footText adds nothing. Otherwise the FooterItem serves as both type and data and
     * takes the next key, so adding items after it would leave the footer mid-list.
     */
    fun addFooter(footText: String) {
        if (footText.isNotEmpty()) {
            val footerItem = FooterItem().apply { text = footText }
            viewDataMap.put(nextKey++, TypeViewData(footerItem, footerItem))
        }
    }

    fun refreshItems(value: RoomRankResult) {
        // Clearing the map and resetting nextKey must happen together. Resetting only the counter
        // would leave stale entries at higher keys, and clearing only the map would leave gaps
        // from 0.
        viewDataMap.clear()
        nextKey = 0
        val size = value.items.size
        when (expenseType) {
            ExpenseType.WEEK -> {
                addItems( value)
            }
            ExpenseType.TOTAL -> {
                addItems( value)
            }
            else -> {
                addItems( value)
            }
        }
        // Stored only after the entries have been rebuilt from it.
        rankResult = value
    }

    /**
     * The count includes the footer entry when one was added.
     */
    override fun getAdapterItemCount(): Int {
        return viewDataMap.size()
    }

    /**
     * Rows of type 6 or 10 report header id 9 so they group under the same header. Any other type,
     * such as a footer entry, falls back to the base class's id.
     */
    override fun getHeaderId(position: Int): Long {
        val data = viewDataMap[position]
        return if (data.type.getItemType() == 6
                || data.type.getItemType() == 10)
            9
        else super.getHeaderId(position)
    }

    override fun getItemViewType(position: Int): Int {
        // Relies on position equalling key. SparseArray returns null for a missing key, so any gap
        // would fail here.
        return viewDataMap[position].type.getItemType()
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        super.onBindHeaderViewHolder(viewHolder, position)

        // The header holder always comes from onCreateHeaderViewHolder, so this cast holds. For
        // expense types other than WEEK and TOTAL, both labels keep whatever text they already
        // had.
        val itemView = (viewHolder as LiveSupportDetailViewHolder).itemView
        when (expenseType) {
            ExpenseType.WEEK -> {
                itemView.findViewById<TextView>(R.id.tvStart)?.text = "按本周亲密度排序"
                itemView.findViewById<TextView>(R.id.tvTitleSpend)?.text = "本周亲密度"
            }
            ExpenseType.TOTAL -> {
                itemView.findViewById<TextView>(R.id.tvStart)?.text = "按总体亲密度排序"
                itemView.findViewById<TextView>(R.id.tvTitleSpend)?.text = "总体亲密度"
            }
            else -> {
            }
        }
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup?): RecyclerView.ViewHolder {
        // Inflated without attaching to the parent, because RecyclerView attaches the view itself.
        val inflate = LayoutInflater.from(viewGroup?.context)
                .inflate(R.layout.rank_title_item, viewGroup, false)
        return LiveSupportDetailViewHolder(inflate)
    }

    protected override fun onExtendBindView(
        viewHolder: RecyclerView.ViewHolder?,
        position: Int
    ) {
        val liveSupportDetailViewHolder = viewHolder as LiveSupportDetailViewHolder
        // Types 6 and 10 expect an ItemsBean as data and type 11 a FooterItem. Any other type, or
        // mismatched data, is left unbound.
        when (viewDataMap[position].type.getItemType()) {
            6 -> {
                val itemView = viewHolder.itemView

                val item = viewDataMap[position].data
                if (item is RoomRankResult.ItemsBean) {
                    val rankItem = item
                    // Ranks 1 to 3 show a medal drawable. For example, rank 2 uses
                    // icon_room_listrank_2, while rank 0 or 4 falls to the numeric branch.
                    if (1 <= rankItem.rank && 3 >= rankItem.rank) {
                        // Clears the text so a recycled view does not show a number over the
                        // medal.
                        itemView.findViewById<TextView>(R.id.tvRank).text = ""

                        when (rankItem.rank) {
                            1 -> {
                                itemView.findViewById<TextView>(R.id.tvRank)
                                        .setBackgroundResource(R.drawable.icon_room_listrank_1)
                            }
                            2 -> {
                                itemView.findViewById<TextView>(R.id.tvRank)
                                        .setBackgroundResource(R.drawable.icon_room_listrank_2)
                            }
                            3 -> {
                                itemView.findViewById<TextView>(R.id.tvRank)
                                        .setBackgroundResource(R.drawable.icon_room_listrank_3)
                            }
                        }

                    } else {
                        // Numeric ranks switch the background to transparent so a recycled view
                        // does not keep a medal from a top-three row.
                        itemView.findViewById<DinNumTextView>(R.id.tvRank).setTypefaceRaw(
                            TypefaceUtils.getDinProMediumFont())
                        itemView.findViewById<TextView>(R.id.tvRank).text = StringUtils.formatRank(rankItem.rank)
                        itemView.findViewById<TextView>(R.id.tvRank).setBackgroundColor(
                            ContextCompat.getColor(itemView.context, com.faceunity.R.color.transparent))

                    }
                    // The count is formatted by StringUtils.formatCount and shown in the same font
                    // as the rank.
                    itemView.findViewById<TextView>(R.id.tvLemonNum).text = StringUtils.formatCount(rankItem.v)
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
                    //点击用户头像/名字 弹出个人信息
                    itemView.setOnClickListener {
                        // Set on every bind so the listener captures this row's bean rather than
                        // the one from a recycled view.
                        UserInfoDialogNew(itemView.context).showOperatePanel(item)
                    }
                    // The nickname is passed through StringUtils.truncate with a limit of 12.
                    itemView.findViewById<TextView>(R.id.tvNickName).text =StringUtils.truncate(rankItem.nickname,12)
                    val attrs = rankItem.attrs
                    // With attrs present, the row shows the guard head, love group badge and guard
                    // icon. Without them, the badge views and icon are hidden and the head and
                    // background get guard type 0, so a recycled row does not keep them.
                    if (attrs != null) {
                        val decorator = rankItem.decorator
                        val currOrnamentsId = decorator.curr_ornaments
                        // A null ornament id is replaced by an empty string before the lookup, and
                        // a lookup with no match gives an empty picture.
                        val findDressUp = Cache.findDressUpById(currOrnamentsId ?: "")
                        val picture: String = findDressUp?.picture ?: ""
                        itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                            attrs.guard_type, rankItem.avatar, picture,
                            rankItem.decorator.ornaments_guard_first
                        )
                        // The badge span is sized with 18dp converted to pixels, and is built from
                        // the level, name and guard type in attrs.
                        val s = LevelSpanUtils.createGuardLevelSpan(
                            itemView.context,
                            attrs.level,
                            DisplayUtils.dpToPx(18),
                            8,
                            attrs.name,
                            attrs.guard_type
                        )
                        if (s != null) {
                            // The leading space stays outside the span, which runs from index 1 to
                            // the end, so only the text after the space carries it.
                            val spannableString = SpannableString(" loveGroup")
                            spannableString.setSpan(s, 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemView.findViewById<TextView>(R.id.tvLoveGroup).text = spannableString
                            itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.VISIBLE
                            itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility =View.VISIBLE
                        } else {
                            // When no span can be built, the whole container is hidden.
                            itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility =View.GONE
                        }
                        //守护类型
                        itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.VISIBLE
                        // The row background follows the same guard type as the head and icon.
                        LiveAudienceAdapter.applyGuardBackground(
                            itemView.findViewById<ImageView>(R.id.bgParent),
                            attrs.guard_type
                        )
                        // Maps each GuardImageHead constant to its icon drawable.
                        when (attrs.guard_type) {
                            GuardImageHead.TYPE_NONE -> {
                                itemView.findViewById<ImageView>(R.id.imGuardType)
                                    .setImageResource(com.xiaoneng.xnchatui.R.drawable.transparent)
                            }
                            GuardImageHead.TYPE_FIRST -> {
                                itemView.findViewById<ImageView>(R.id.imGuardType)
                                    .setImageResource(R.drawable.bg_rank_img_star)
                            }
                            GuardImageHead.TYPE_SECOND -> {
                                itemView.findViewById<ImageView>(R.id.imGuardType)
                                    .setImageResource(R.drawable.bg_rank_img_king)
                            }
                            GuardImageHead.TYPE_THIRD -> {
                                itemView.findViewById<ImageView>(R.id.imGuardType)
                                    .setImageResource(R.drawable.bg_rank_img_god)
                            }
                        }

                    } else {
                        itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility =View.GONE
                        itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility =View.GONE
                        val decoratorEmpty = rankItem.decorator
                        val currOrnamentsEmptyId = decoratorEmpty.curr_ornaments
                        val dressUpEmpty = Cache.findDressUpById(currOrnamentsEmptyId ?: "")
                        val pictureEmpty: String =
                            dressUpEmpty?.picture ?: ""
                        // Guard type 0 is passed because the bean has no attrs to supply one.
                        itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                            0, rankItem.avatar, pictureEmpty,
                            rankItem.decorator.ornaments_guard_first
                        )
                        itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.GONE
                        LiveAudienceAdapter.applyGuardBackground(
                            itemView.findViewById(R.id.bgParent),
                            0
                        )
                    }
                } else {
                    // Data that is not an ItemsBean leaves the row unbound.
                    return
                }
            }

            10 -> {
                val itemView = viewHolder.itemView
                val item = viewDataMap[position].data
                if (item is RoomRankResult.ItemsBean) {
                    // Empty-type rows show the rank number as text instead of the image.
                    itemView.findViewById<ImageView>(R.id.ivRankEmpty).visibility = View.GONE
                    itemView.findViewById<DinNumTextView>(R.id.tvRankEmpty).visibility =View.VISIBLE
                    itemView.findViewById<DinNumTextView>(R.id.tvRankEmpty).text = item.rank.toString()
                }
            }
            11 -> {
                val itemView = viewHolder.itemView
                val item = viewDataMap[position].data
                if (item is FooterItem) {
                    // Footer rows show the text given to addFooter.
                    itemView.findViewById<TextView>(R.id.tvRankFoot).text = item.text
                }
            }
            else -> {
            }
        }
    }

    protected override fun onExtendCreateView(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Types 10 and 11 get their own layouts, and every other type uses the normal row layout.
        // Each view is wrapped in the same holder class so the casts in the bind methods hold.
        val inflate = LayoutInflater.from(parent?.context)
                .inflate(
                        when (viewType) {
                            10 -> R.layout.rank_empty_item
                            11 -> R.layout.rank_footer_item
                            else ->  R.layout.rank_normal_item_new
                        }, parent, false
                )
        return LiveSupportDetailViewHolder(inflate)
    }

    override fun isFullItem(type: Int): Boolean {
        // Every item type spans the full width.
        return true
    }

    /**
     * The single holder class shared by the header and all row types.
     */
    inner class LiveSupportDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
