/*
 * Turns a RoomRankResult into a RecyclerView list of ranking rows: champion, normal, empty,
 * top-three and footer entries, plus a section header whose layout and title depend on
 * expenseType. rebuildItems clears the items SparseArray and refills it under keys 0, 1, 2…
 * through the add/promote helpers. The keys are handed out from the shared itemIndex counter, so
 * every key equals the row position later read by getItemViewType, getHeaderId and
 * onExtendBindView. Binding then switches on each entry's item type to fill views, attach
 * user-info dialogs and send click-tracking events coded by expenseType and position.
 */
package com.welnotix.android.adapter

import android.text.Html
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
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.ChampionItem
import com.welnotix.android.utils.DoubleClickCheckListener
import com.welnotix.android.utils.EmptyItem
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.Top3Item
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.LiveRankTop3View
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * Set expenseType before calling rebuildItems, because it decides which helpers run and which
 * header layout is inflated. Each bind also reads it again, and so do click handlers when they
 * fire.
 */
class LiveSupportDetailAdapter() : BaseRecyclerViewAdapter() {
    var expenseType = ExpenseType.LIVE
    /**
     * 需要维持在 Adapter 内部的变量
     */
    private var dayStartMillis = TimeUtils.getWeekEndMillis(System.currentTimeMillis())
    /**
     * Like dayStartMillis, this is set once at construction from the current clock and set again
     * each time currentTime is assigned.
     */
    private var weekStartMillis = TimeUtils.getMonthEndMillis(System.currentTimeMillis())
    /**
     * Next free key in items. It must be reset to 0 after items.clear(), or keys would no longer
     * match row positions and items[position] would return null.
     */
    private var itemIndex = 0
    /**
     * Writing this property also recomputes dayStartMillis and weekStartMillis from the new value.
     * The header bind adds 1000 ms here each time it runs.
     */
    var currentTime = System.currentTimeMillis()
        set(value) {
            field = value
            dayStartMillis = TimeUtils.getWeekEndMillis(value)
            weekStartMillis = TimeUtils.getMonthEndMillis(field)
        }
    /**
     * Sparse map from row position to its type and data. Keys are contiguous from 0, so size() is
     * the row count.
     */
    private var items = SparseArray<TypeViewData>()
    /**
     * Holds the last result passed to rebuildItems. For history types its items list has already
     * lost its first entry to promoteChampion.
     */
    var rankResult = RoomRankResult()
        private set

    inner class LiveSupportDetailViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    /**
     * 消耗金币更新
     */
    private fun bindLevelInfo(viewHolder: LiveSupportDetailViewHolder, data: Any?) {
        /**
         * Outside room mode, shows a level badge for ItemsBean rows, computed from coinSpendTotal
         * through LevelUtils, and shows layLoveGroup. The noble badge appears only when data.noble
         * is non-null. In room mode, or for other data, nothing is touched and the views keep
         * their current state.
         */
        val itemView = viewHolder.itemView
        if (!LiveCommonData.isRoomModeActive()) {
            if (data is RoomRankResult.ItemsBean) {
                val levelsBean =
                    LevelUtils.getLevelInfo(data.finance.coinSpendTotal)
                LevelSpanUtils.setLevelSpan(
                    itemView.context, itemView.findViewById(R.id.tvLevelIcon),
                    levelsBean.level.toInt(),
                    DisplayUtils.dpToPx(14),
                    levelsBean.levelType.toInt()
                )
                itemView.findViewById<TextView>(R.id.tvLevelIcon).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.VISIBLE

                if (data.noble != null) {
                    LevelSpanUtils.setNobleLevel(
                        itemView.context, itemView.findViewById(R.id.tvNobleIcon),
                        data.noble
                    )
                    itemView.findViewById<TextView>(R.id.tvNobleIcon).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvNobleIcon).visibility = View.GONE
                }
            }
        }
    }


    override fun getAdapterItemCount(): Int {
        return items.size()
    }

    ////////////////////////////////////////////////////////// HeaderView ///////////////////////////////////////////////////////////////////////

    override fun getHeaderId(position: Int): Long {
        // Normal (6) and empty (10) rows both report header id 9, so they share one id. Every
        // other type uses the base class's id.
        val type = items[position].type
        if (type.getItemType() == 6 || type.getItemType() == 10) {
            return 9
        }
        return super.getHeaderId(position)
    }

    /**
     * The view type is the numeric type of the stored TypeViewData. onExtendCreateView and
     * onExtendBindView switch on the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.getItemType()
    }

    /**
     * WEEK and MONTH get the countdown header layout. Every other type gets the plain title
     * layout.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view: View
        if ((expenseType == ExpenseType.WEEK) || (expenseType == ExpenseType.MONTH)) {
            view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.rank_countdown_item, parent, false)
        } else {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.rank_title_item, parent, false)
        }
        return LiveSupportDetailViewHolder(view)
    }

    /**
     * Each header bind advances currentTime by one second, which also recomputes the derived
     * millis fields. Title views are looked up with ?. because only one of tvCountDownTitle and
     * tvStart exists in the inflated layout, and LIVE and TOTAL set no title here.
     */
    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        super.onBindHeaderViewHolder(viewHolder, position)
        val holder: LiveSupportDetailViewHolder = viewHolder as LiveSupportDetailViewHolder
        currentTime += 1000
        val itemView = viewHolder.itemView

        if (expenseType == ExpenseType.WEEK) {
            itemView.findViewById<TextView>(R.id.tvCountDownTitle)?.setText("Top10")
        } else if (expenseType == ExpenseType.MONTH) {
            itemView.findViewById<TextView>(R.id.tvCountDownTitle)?.setText("Top10")
        } else if (expenseType == ExpenseType.HISTORY_LASTWEEK) {
            itemView.findViewById<TextView>(R.id.tvStart)?.setText("上周TOP10")
        } else if (expenseType == ExpenseType.HISTORY_LASTMONTH) {
            itemView.findViewById<TextView>(R.id.tvStart)?.setText("上月TOP10")
        }
    }

    ////////////////////////////////////////////////////////// HeaderView   Finish ///////////////////////////////////////////////////////////////////////

    fun rebuildItems(newResult: RoomRankResult) {
        // Example: HISTORY_LASTWEEK with 10 items. length is taken as 10 before promotion. The
        // champion goes to key 0, the remaining 9 rows to keys 1–9, and a footer, if getRankNotice
        // returns text, to key 10.
        items.clear()
        itemIndex = 0
        val length = newResult.items.size
        when (expenseType) {
            ExpenseType.LIVE,
            ExpenseType.TOTAL -> {
                addNormalItems(newResult)
            }

            ExpenseType.HISTORY_LASTWEEK,
            ExpenseType.HISTORY_LASTMONTH -> {
                promoteChampion(newResult)
                addNormalItems(newResult)
            }

            ExpenseType.WEEK,
            ExpenseType.MONTH -> {
                addChampionItem(newResult)
                addNormalItems(newResult)
            }

            else -> {
                addNormalItems(newResult)
            }
        }

        // Uses the count taken before promoteChampion removed an entry, so the notice is based on
        // the full list size.
        addFooterItem(length)
        this.rankResult = newResult
    }

    /**
     * Puts the result's last_top1 at the next key with the champion type. It adds no entry from
     * newResult.items.
     */
    private fun addChampionItem(newResult: RoomRankResult) {
        val itemBean = newResult.last_top1
        items.put(itemIndex++, TypeViewData(ChampionItem(), itemBean))
    }

    /**
     * 将List中的 top1 拿出来作为一个单独冠军布局item
     */
    fun promoteChampion(newResult: RoomRankResult) {
        // Removes the first entry from newResult.items in place and copies its identity, finance,
        // family, lemon and guild fields into a LastTop1Bean for the champion row. An empty list
        // adds nothing.
        if (newResult.items.size > 0) {
            val resultItemList = newResult.items
            val basicTop1 = resultItemList[0]
            resultItemList.remove(basicTop1)

            val itemBean = RoomRankResult.LastTop1Bean()
            itemBean.uid = basicTop1.uid
            itemBean.nickname = basicTop1.nickname
            itemBean.avatar = basicTop1.avatar
            itemBean.finance = basicTop1.finance
            itemBean.family = basicTop1.family
            itemBean.lemon = basicTop1.lemon
            itemBean.gonghui_id = basicTop1.gonghui_id
            itemBean.gonghui_name = basicTop1.gonghui_name
            items.put(itemIndex++, TypeViewData(ChampionItem(), itemBean))
        }
    }

    /**
     * 插入前三
     */
    private fun addTop3Item(newResult: RoomRankResult) {
        // Moves the first three entries out of newResult.items into one row. The list must hold at
        // least three entries, or removeAt throws IndexOutOfBoundsException.
        val dataList = ArrayList<RoomRankResult.ItemsBean>()
        dataList.add(newResult.items.removeAt(0))
        dataList.add(newResult.items.removeAt(0))
        dataList.add(newResult.items.removeAt(0))
        items.put(itemIndex++, TypeViewData(Top3Item(), dataList))
    }

    /**
     * 插入普通Item
     */
    private fun addNormalItems(newResult: RoomRankResult) {
        // Each remaining entry becomes one row in list order. Entries flagged isEmpty get the
        // empty type and keep their bean, so the bind step can still show their rank.
        newResult.items.forEach { itemBean ->
            if (itemBean.isEmpty) {
                items.put(itemIndex++, TypeViewData(EmptyItem(), itemBean))
                return@forEach
            }
            items.put(itemIndex++, TypeViewData(NormalItem(), itemBean))
        }
    }

    /**
     * 结尾提示
     */
    private fun addFooterItem(length: Int) {
        // Adds a footer only for a non-empty result with non-blank notice text. The FooterItem is
        // both the type and the data, which is what the footer bind branch checks for.
        if (length > 0) {
            val str = getRankNotice(expenseType, length)
            if (str.isNotEmpty()) {
                val footerItem = FooterItem()
                footerItem.text = str
                items.put(itemIndex++, TypeViewData(footerItem, footerItem))
            }
        }
    }

    ////////////////////////////////////////////////////////// 数据绑定 ///////////////////////////////////////////////////////////////////////

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Maps view types to layouts. Any type not listed, including 6, falls back to the normal
        // row layout.
        val resID = when (viewType) {
            10 -> R.layout.rank_empty_item
            11 -> R.layout.rank_footer_item
            7 -> R.layout.rank_champion_item
            8 -> R.layout.rank_top3_item
            else -> R.layout.rank_normal_item_new
        }

        val view = LayoutInflater.from(parent?.context).inflate(resID, parent, false)
        return LiveSupportDetailViewHolder(view)
    }

    /**
     * item and the per-branch itemData are the same object from items[position]. Each branch
     * checks or casts it before use.
     */
    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder: LiveSupportDetailViewHolder = viewHolder as LiveSupportDetailViewHolder
        val item = items[position].data
        when (items[position].type.getItemType()) {
            6 -> {//Normal
                val itemView = viewHolder!!.itemView
                val itemData = items[position].data
                val isNormalItem = itemData is RoomRankResult.ItemsBean
                if (isNormalItem) {
                    val itemBean = item as RoomRankResult.ItemsBean
                    //设置排行
                    //1、2、3名显示背景样式 @<-------------------------------------------------
                    if (1 <= itemBean.rank && 3 >= itemBean.rank) {
                        itemView.findViewById<DinNumTextView>(R.id.tvRank).text = ""
                        when (itemBean.rank) {
                            1 -> itemView.findViewById<DinNumTextView>(R.id.tvRank).setBackgroundResource(R.drawable.icon_room_listrank_1)
                            2 -> itemView.findViewById<DinNumTextView>(R.id.tvRank).setBackgroundResource(R.drawable.icon_room_listrank_2)
                            3 -> itemView.findViewById<DinNumTextView>(R.id.tvRank).setBackgroundResource(R.drawable.icon_room_listrank_3)
                        }
                    } else {
                        //4名以上显示数字+背景样式
                        itemView.findViewById<DinNumTextView>(R.id.tvRank).setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
                        itemView.findViewById<DinNumTextView>(R.id.tvRank).text = StringUtils.formatRank(itemBean.rank)
                        itemView.findViewById<DinNumTextView>(R.id.tvRank).setBackgroundColor(
                            ContextCompat.getColor(itemView.context, R.color.transparent)
                        )
                    }

                    //设置柠檬币数量
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).text =
                        StringUtils.formatCount(itemBean.lemon)
                    // The lemon count is formatted by StringUtils.formatCount and drawn with the
                    // DIN Pro medium typeface, the same face as ranks above 3.
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum)
                        .setTypefaceRaw(TypefaceUtils.getDinProMediumFont())

                    //设置点击监听（查看用户信息）
                    itemView.setOnClickListener { v ->
                        trackItemClick(position)
                        // The click casts the row's ItemsBean to ChatUserInfo when the click
                        // happens. It logs the tracking event first, then opens the user panel.
                        val userInfoDialog = UserInfoDialogNew(itemView.context)
                        userInfoDialog.showOperatePanel(itemData as ChatUserInfo)
                    }

                    // The nickname is cut to 12 by StringUtils.truncate and then parsed as HTML,
                    // so markup in names is rendered, not shown literally.
                    itemView.findViewById<TextView>(R.id.tvNickName).text =
                        Html.fromHtml(StringUtils.truncate(itemBean.nickname, 12))

                    //设置团信息
                    val guardBean = itemBean.group_info
                    if (guardBean != null) {
                        // A null curr_ornaments is looked up as "". A missing dress-up or picture
                        // gives an empty bubble URL.
                        val curOrn = Cache.findDressUpById(itemBean.decorator.curr_ornaments ?: "")
                        val bubbleUrl = curOrn?.picture ?: ""
                        itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                            guardBean.guard_type,
                            itemBean.avatar,
                            bubbleUrl,
                            itemBean.decorator.ornaments_guard_first
                        )

                        // This runs before the love-group visibility below is set, so that
                        // branch decides whether layLoveGroup is shown.
                        bindLevelInfo(holder, itemData)
                        // Builds the guard-group badge from group level, name and guard type at 18
                        // dp height. A null span hides the whole love-group row.
                        val groupLevel = LevelSpanUtils.createGuardLevelSpan(
                            itemView.context,
                            guardBean.group_level,
                            DisplayUtils.dpToPx(18),
                            8,
                            guardBean.group_name,
                            guardBean.guard_type
                        )
                        if (groupLevel != null) {
                            val text: Spannable = SpannableString(" loveGroup")

                            // The span covers characters 1 to 10 of the 10-character string, so
                            // the leading space stays unstyled and the badge replaces the word
                            // after it.
                            text.setSpan(groupLevel, 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemView.findViewById<TextView>(R.id.tvLoveGroup).text = text
                            itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.VISIBLE
                            itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.GONE
                        }
                        // The guard icon is made visible for every guard type. TYPE_NONE gets a
                        // transparent drawable, so it takes space but shows nothing.
                        itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.VISIBLE
                        LiveAudienceAdapter.applyGuardBackground(itemView.findViewById<ImageView>(R.id.bgParent), guardBean.guard_type)
                        if (guardBean.guard_type == GuardImageHead.TYPE_NONE) {
                            itemView.findViewById<ImageView>(R.id.imGuardType)
                                .setImageResource(R.drawable.transparent)
                        } else if (guardBean.guard_type == GuardImageHead.TYPE_FIRST) {
                            itemView.findViewById<ImageView>(R.id.imGuardType)
                                .setImageResource(R.drawable.bg_rank_img_star)
                        } else if (guardBean.guard_type == GuardImageHead.TYPE_SECOND) {
                            itemView.findViewById<ImageView>(R.id.imGuardType)
                                .setImageResource(R.drawable.bg_rank_img_king)
                        } else if (guardBean.guard_type == GuardImageHead.TYPE_THIRD) {
                            itemView.findViewById<ImageView>(R.id.imGuardType)
                                .setImageResource(R.drawable.bg_rank_img_god)
                        }
                    } else {
                        // Without group info the row is bound with guard type 0, a null avatar
                        // becomes "", and the love-group row, guard icon and guard background are
                        // all cleared.
                        bindLevelInfo(holder, itemData)
                        itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.GONE
                        val curOrn = Cache.findDressUpById(itemBean.decorator.curr_ornaments ?: "")
                        val bubbleUrl = curOrn?.picture ?: ""
                        itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                            0,
                            itemBean.avatar ?: "",
                            bubbleUrl,
                            itemBean.decorator.ornaments_guard_first
                        )

                        itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.GONE
                        LiveAudienceAdapter.applyGuardBackground(itemView.findViewById<ImageView>(R.id.bgParent), 0)
                    }
                }
            }

            // The data is last_top1 for WEEK and MONTH and the promoted LastTop1Bean for history
            // types. Only WEEK and MONTH change the title image.
            7 -> {//上周/上月冠军
                val itemView = viewHolder!!.itemView
                if (item is RoomRankResult.LastTop1Bean) {
                    if (expenseType == ExpenseType.WEEK) {
                        itemView.findViewById<ImageView>(R.id.tvChampionTitle)
                            .setImageResource(R.drawable.tag_champion_lastweek)
                    } else if (expenseType == ExpenseType.MONTH) {
                        itemView.findViewById<ImageView>(R.id.tvChampionTitle)
                            .setImageResource(R.drawable.tag_champion_lastmonth)
                    }
                    // The champion nickname is cut to 6 by StringUtils.truncate, shorter than the
                    // 12 used in normal rows. The lemon total sits inside a fixed label.
                    itemView.findViewById<TextView>(R.id.tvChampionNickName).text = StringUtils.truncate(item.nickname, 6)
                    itemView.findViewById<TextView>(R.id.tvChampionLemonNum).text =
                        "总贡献值： " + StringUtils.formatCount(item.lemon) + " 柠檬币"
                    ImageUtils.loadUrlWithMaxSize(itemView.findViewById<RoundImageView>(R.id.rivChampionHead), item.avatar, R.drawable.placeholder_avatar)
                    itemView.setOnClickListener { v ->
                        trackItemClick(position)
                        val userInfoDialog = UserInfoDialogNew(itemView.context)
                        userInfoDialog.showOperatePanel(item as ChatUserInfo)
                    }
                }
            }

            // The footer text is the notice string stored by addFooterItem.
            11 -> {
                val itemView = viewHolder!!.itemView
                if (item is FooterItem) {
                    itemView.findViewById<TextView>(R.id.tvRankFoot).text = item.text
                }
            }

            // Empty rows hide the image and show only the bean's rank number as text.
            10 -> {
                val itemView = viewHolder!!.itemView
                val itemData = items[position].data
                val isNormalItem = itemData is RoomRankResult.ItemsBean
                if (isNormalItem) {
                    itemView.findViewById<ImageView>(R.id.ivRankEmpty).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvRankEmpty).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvRankEmpty).text =
                        (itemData as RoomRankResult.ItemsBean).rank.toString()
                }
            }

            // Slot i picks the view: 1 is rankTop2, 2 is rankTop3, and 0 (or any index past 2) is
            // rankTop1. Empty entries get the fixed placeholder nickname and no head click
            // listener.
            8 -> {
                val itemData = items[position].data as ArrayList<RoomRankResult.ItemsBean>
                val itemView = viewHolder!!.itemView
                var i = 0
                itemData.forEach { itemBean ->
                    val view: LiveRankTop3View
                    when (i) {
                        1 -> view = itemView.findViewById<LiveRankTop3View>(R.id.rankTop2)
                        2 -> view = itemView.findViewById<LiveRankTop3View>(R.id.rankTop3)
                        else -> view = itemView.findViewById<LiveRankTop3View>(R.id.rankTop1)
                    }
                    if (itemBean.isEmpty) {
                        val nickname = "虚位以待"
                        view.setRankAndNickname(i,nickname)
                    } else {
                        val avatar = itemBean.avatar
                        val nickname = itemBean.nickname
                        val lemon = itemBean.lemon
                        // The bound data comes from the bean: avatar, nickname, lemon count and
                        // total coin spend.
                        val spend = itemBean.finance.coinSpendTotal

                        view.bindRankItem(avatar, i, nickname, lemon, spend)
                        view.setHeadClickListener {
                            trackItemClick(position)
                            val userInfoDialog = UserInfoDialogNew(itemView.context)
                            userInfoDialog.showOperatePanel(itemBean as ChatUserInfo)
                        }
                    }
                    ++i
                }
                ////////////////////////////////////历史Top10 展示
                if (expenseType == ExpenseType.WEEK || expenseType == ExpenseType.MONTH) {
                    itemView.findViewById<LinearLayout>(R.id.layoutHistory).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.layoutHistory)
                        .setOnClickListener(object : DoubleClickCheckListener() {
                            override fun onDebouncedClick() {
                                if (expenseType == ExpenseType.WEEK) {
                                    SensorsAutoTrackUtils.getInstance().trackEvent("A149t02b002")
                                } else if (expenseType == ExpenseType.MONTH) {
                                    SensorsAutoTrackUtils.getInstance().trackEvent("A149t03b002")
                                }
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_HISTORY_RANK_DIALOG, expenseType)
                            }
                        })
                }
                ////////////////////////////////////历史Top10 展示   End
            }
        }
    }

    /**
     * Reports every view type as a full item, whatever type number is passed in.
     */
    override fun isFullItem(type: Int): Boolean {
        return true
    }

    /**
     * Event codes combine a fixed prefix for each expenseType with StringUtils.formatIndex of the
     * position captured at bind time. In WEEK the first normal row sits after the champion, so it
     * sends index 1. Types not listed send no event.
     */
    private fun trackItemClick(position: Int) {
        when (expenseType) {
            ExpenseType.LIVE ->{//本场
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t01l" + StringUtils.formatIndex(position))
            }
            ExpenseType.WEEK ->{//本周
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t02l" + StringUtils.formatIndex(position))
            }
            ExpenseType.MONTH ->{//本月
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t03l" + StringUtils.formatIndex(position))
            }
            ExpenseType.TOTAL ->{//总榜
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t04l" + StringUtils.formatIndex(position))
            }
            ExpenseType.HISTORY_LASTWEEK ->{//上周
                SensorsAutoTrackUtils.getInstance().trackEvent("A150t01l" + StringUtils.formatIndex(position))
            }
            ExpenseType.HISTORY_LASTMONTH ->{//上月
                SensorsAutoTrackUtils.getInstance().trackEvent("A150t02l" + StringUtils.formatIndex(position))
            }
            else -> {}
        }
    }

}
