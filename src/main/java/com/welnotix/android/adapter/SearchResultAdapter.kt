/*
 * Backs a search results list in which section headers, user rows and room cards share one mutable
 * items list, and each entry's class (plus a header's viewKind) picks its view type. Callers fill
 * the list through the add…Section methods, addRoomList and applySearchResult, which also set
 * searchType and liveEndIndex. Click handlers read those two fields later to build analytics event
 * ids, so the order of these calls decides what a click reports. Headers with a count above two
 * post their section type as a data-change notification, user rows open an operate panel, and room
 * cards enter the room. Binding the last row while hasMore is set asks loadMoreListener for the
 * next page.
 */
package com.welnotix.android.adapter

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.family.FamilyDetailsActivity
import com.welnotix.android.adapter.multiple_view.BaseCardView
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.SearchResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_user_search.view.imgHeader
import kotlinx.android.synthetic.main.item_user_search.view.imgUserFamily
import kotlinx.android.synthetic.main.item_user_search.view.imgVipIconImage
import kotlinx.android.synthetic.main.item_user_search.view.tvLevel
import kotlinx.android.synthetic.main.item_user_search.view.tvNickName
import kotlinx.android.synthetic.main.search_content_header.view.img
import kotlinx.android.synthetic.main.search_content_header.view.tvRight
import kotlinx.android.synthetic.main.search_content_header.view.tvTitle

class SearchResultAdapter : BaseRoomAdapter() {

    /**
     * View type ids 31 to 34 are shared by getItemViewType, isFullItem, onExtendCreateView and
     * onExtendBindView, so these four must agree on them.
     */
    val titleType = 31

    val moreTitleType = 32

    val userType = 33

    val roomType = 34

    /**
     * Holds TypeData headers, user infos and room data in display order; an adapter position
     * indexes this list directly.
     */
    var items: MutableList<Any> = ArrayList()
    var hasMore = false
    /**
     * 0 after applySearchResult, 1 anchors, 2 live, 3 users, 4 plain room list; the last add call
     * wins, and bindRoomClick picks its event id prefix from this value.
     */
    var searchType: Int = 0
    /**
     * Items before this index count as live results for click tracking in the mixed (searchType 0)
     * layout.
     */
    var liveEndIndex: Int = 0

    /**
     * A header row; the add methods use sectionType 1 for anchors, 2 for live and 3 for users.
     */
    class TypeData {
        var total: Int = 0
        var sectionType: Int = 0
        var viewKind: Int = 0
        var title: String = ""
        var showMore = true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Throws IndexOutOfBounds for a position outside items, because the list is indexed without a
     * check.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = items[position]
        if (bean is TypeData) {
            // moreTitleType uses the header layout too; with no total it shows no count.
            return if (bean.viewKind == moreTitleType) {
                moreTitleType
            } else {
                titleType
            }
        } else if (bean is SearchResult.UsersData.UserInfo) {
            return userType
        } else if (bean is RoomListResult.Data) {
            return if (bean.getExtension_type() == LiveCommonData.modeUnset) {
                roomType
            } else {
                getRoom1_1MultipleType(bean)
            }
        }

        // Items of any other class get type 6, which falls through to the bottom layout.
        return 6
    }

    /**
     * Room types the base adapter marks as full go first; headers and user rows also take full
     * width.
     */
    override fun isFullItem(type: Int): Boolean {
        val roomType = isFullRoomType(type)
        if (roomType) {
            return true
        }

        return type == titleType || type == moreTitleType || type == userType
    }

    class TitleViewHolder(layout: View) :
        UltimateRecyclerviewViewHolder<String>(layout) {
        fun bind(data: TypeData) {
            view.tvTitle.text = data.title
            view.tvTitle.visibility = View.VISIBLE
            // Sets 16dp horizontal padding each time because holders are recycled.
            view.setPadding(DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(16), 0)
            view.visibility = View.VISIBLE
            view.tvRight.visibility = View.VISIBLE
            // Only a total above two shows the count and arrow, since sections display at most two
            // items inline; for example total 2 hides both and leaves the header inert.
            view.img.visibility = if (data.total > 2) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            view.tvRight.visibility = if (data.total > 2) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            view.tvRight.text = data.total.toString()

            // With total 5 and sectionType 2, the event id becomes "A142b009" and the notification
            // carries 2; with sectionType 3 the string concatenation gives "A142b0010".
            if (data.showMore && data.total > 2) {
                view.setOnClickListener {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A142b00${7 + data.sectionType}")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEARCH_RESULT_INDEX, data.sectionType)
                }
            } else {
                // A recycled header may still hold a listener from an earlier bind, so it is
                // cleared; setOnClickListener marks a view clickable even when given null, so
                // clickable is reset afterwards.
                view.setOnClickListener(null)
                view.isClickable = false
            }
        }
    }

    class BottomViewHolder(layout: View) :
        UltimateRecyclerviewViewHolder<String>(layout) {
        fun bind(title: String) {
            view.tvTitle.text = title
        }
    }

    /**
     * Precondition: the holder is a RoomViewHolderStyle1 and items[position] is room data;
     * otherwise either cast throws.
     */
    fun bindRoomClick(viewHolder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        viewHolder as RoomViewHolderStyle1
        val data = items[position] as RoomListResult.Data
        viewHolder.cardView.getRootLayout().setOnClickListener {
            // Tags the channel as global search before entering, so whatever reads this shared
            // setting sees the source of the entry.
            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.GLOABL_SEARCH.value
            ShowUtils.enterRoomFromList(
                viewHolder.cardView.getRootLayout().context,
                data,
                null
            )
            // Event ids append position + 1. For example, in the mixed layout with liveEndIndex 3,
            // position 2 gives "A142t01L3" and position 4 gives "A142t02L5"; searchType 2 at
            // position 0 gives "A142t05L1"; searchType 4 gives "A140L" plus the number.
            if (searchType == 0) {
                if (position < liveEndIndex) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(
                            viewHolder.cardView.getRootLayout(),
                            "A142t01L${1 + position}"
                        )
                } else {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(
                            viewHolder.cardView.getRootLayout(),
                            "A142t02L${1 + position}"
                        )
                }
            } else if (searchType > 0 && searchType < 4) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(
                        viewHolder.cardView.getRootLayout(),
                        "A142t0${3 + searchType}L${1 + position}"
                    )
            } else {
                SensorsAutoTrackUtils.getInstance().trackViewClick(
                        viewHolder.cardView.getRootLayout(),
                        "A140L${1 + position}"
                    )
            }
        }
    }

    /**
     * Assumes the row holds room data; any other item makes the cast throw.
     */
    override fun onGetRoomData(position: Int): RoomListResult.Data? {
        return items[position] as RoomListResult.Data
    }

    /**
     * Room types other than roomType get only click wiring here; nothing in this branch fills
     * their content.
     */
    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        if (viewType == titleType || viewType == moreTitleType) {
            viewHolder as TitleViewHolder
            viewHolder.bind(items[position] as TypeData)
        } else if (viewType == userType) {
            viewHolder as UserInfoiewHolder
            viewHolder.bind(items[position] as SearchResult.UsersData.UserInfo, position, searchType)
        } else if (viewType == roomType) {
            viewHolder as RoomViewHolderStyle1
            val data = items[position] as RoomListResult.Data
            fillRoomScreen(viewHolder.cardView, data, position)
            bindRoomClick(viewHolder, viewType, position)
        } else {
            if (viewHolder is RoomViewHolderStyle1) {
                bindRoomClick(viewHolder, viewType, position)
            }
        }
    }

    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == titleType || viewType == moreTitleType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.search_content_header, parent, false);
            return TitleViewHolder(v)
        } else if (viewType == userType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_user_search, parent, false);
            return UserInfoiewHolder(v)
        } else if (viewType == roomType) {
            val view = BaseCardView(parent.context)
            view.setShowFollowAndLiveState(true)
            setViewLayoutParams(view)
            return RoomViewHolderStyle1(view)
        }

        // Any view type not matched above gets this bottom layout.
        return BottomViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_bottom_search,
                parent,
                false
            )
        )
    }

    /**
     * Sets searchType 4, so room clicks report the "A140L" ids.
     */
    fun addRoomList(dataList: List<RoomListResult.Data>) {
        items.addAll(dataList)
        searchType = 4
    }

    /**
     * No-op for a null or empty result. With a title and more than two items, only the header and
     * the first two rooms are added; liveEndIndex then marks their end and the method returns
     * before searchType changes. For example, an empty list plus five results leaves header, room,
     * room and liveEndIndex 3.
     */
    fun addLiveSection(result: SearchResult.StarsList?, addTitle: Boolean) {
        if (result == null || CheckUtils.isEmpty(result.items)) {
            return
        }

        if (addTitle) {
            val typeData = TypeData()
            typeData.title = "直播"
            typeData.sectionType = 2
            typeData.total = result.total
            items.add(typeData)
            if (result.items.size > 2) {
                items.addAll(result.items.subList(0, 2))
                liveEndIndex = items.size
                return
            }
        }

        // Reached with no title, or with a title and at most two items; liveEndIndex is left as it
        // was.
        searchType = 2
        items.addAll(result.items)
    }

    fun addAnchorSection(result: SearchResult.StarsList?, addTitle: Boolean) {
        if (result == null || CheckUtils.isEmpty(result.items)) {
            return
        }

        // Set before the title branch, so it applies on both paths.
        searchType = 1

        if (addTitle) {
            val typeData = TypeData()
            typeData.title = "主播"
            typeData.sectionType = 1
            typeData.total = result.total
            items.add(typeData)
            // The early return skips the liveEndIndex update, so only the full-list path moves the
            // live boundary.
            if (result.items.size > 2) {
                items.addAll(result.items.subList(0, 2))
                return
            }
        }

        items.addAll(result.items)
        liveEndIndex = items.size
    }

    /**
     * Unlike the live and anchor sections, all users are appended even under a title.
     */
    fun addUserSection(result: SearchResult.UsersData?, addTitle: Boolean) {
        if (result == null || CheckUtils.isEmpty(result.items)) {
            return
        }

        if (addTitle) {
            val typeData = TypeData()
            typeData.title = "用户"
            typeData.sectionType = 3
            typeData.total = result.total
            items.add(typeData)
        }

        searchType = 3
        items.addAll(result.items)
    }

    /**
     * Clears hasMore so that binding the final row no longer asks for another page. The header has
     * total 0, so its count stays hidden and it takes no clicks.
     */
    fun addUserMoreTitle() {
        hasMore = false
        val typeData = TypeData()
        typeData.title = "用户"
        typeData.viewKind = moreTitleType
        items.add(typeData)
    }

    /**
     * The base binding runs first; when hasMore is set and the last position is bound, the
     * listener is asked for more, and an unset listener makes this a no-op.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        if (hasMore) {
            if (position == itemCount - 1) {
                loadMoreListener?.loadMore()
            }
        }
    }

    class UserInfoiewHolder(layout: View) :
        UltimateRecyclerviewViewHolder<String>(layout) {
        fun bind(data: SearchResult.UsersData.UserInfo, index: Int, searchType: Int) {
            // level
            val mWealthInfoEntity = LevelUtils.getLevelInfo(data.finance)
            LevelSpanUtils.setLevelSpan(
                context,
                view.tvLevel,
                mWealthInfoEntity.level.toInt(),
                DisplayUtils.dpToPx(14),
                12
            )

            view.tvNickName.text = data.nickname
            ImageUtils.loadUrlWithMaxSize(
                view.imgHeader,
                data.pic,
                R.drawable.default_user_bg
            )

            // Visibility is set in both branches because recycled rows may carry the previous
            // user's state.
            if (data.vip == VipType.NONE.value) {
                view.imgVipIconImage.visibility = View.GONE
            } else {
                view.imgVipIconImage.visibility = View.VISIBLE
            }

            val family = data.family
            if (family != null) {
                view.imgUserFamily.visibility = View.VISIBLE
                view.imgUserFamily.setOnClickListener {
                    val intent = Intent(
                        context,
                        FamilyDetailsActivity::class.java
                    )
                    intent.putExtra("family_id", data.family.familyId)
                    intent.putExtra("family_name", data.family.familyName)
                    context.startActivity(intent)
                }
                // weekSupport 1 gets the highlighted background and amber text; any other value
                // gets the grey style.
                if (family.weekSupport == 1) {

                    view.imgUserFamily.setBackgroundResource(R.drawable.icon_game_family)
                    view.imgUserFamily.setTextColor(
                        Color.parseColor("#FFC107")
                    )
                } else {
                    view.imgUserFamily.setTextColor(
                        Color.parseColor("#46505E")
                    )
                    view.imgUserFamily.setBackgroundResource(R.drawable.icon_game_family_grey)
                }

                view.imgUserFamily.text = family.badgeName
            } else {
                // Clears the listener so a recycled row cannot open a family page for someone
                // else.
                view.imgUserFamily.setOnClickListener(null)
                view.imgUserFamily.visibility = View.GONE
            }

            view.setOnClickListener {
                // Builds a minimal StarRoomInfo from the id, picture and nickname, each passed
                // twice where two slots take it, with the remaining fields zero, empty or null.
                val starRoomInfo = StarRoomInfo(
                    false,
                    data.id, data.id,
                    data.pic, data.pic, data.nickname,
                    0, 0, "", 0, 0, 0L, 0, 0, null
                )
                SensorsAutoTrackUtils.getInstance().trackViewClick(
                        view, "${if (searchType == 0)
                            "A142t03L" else "A142t04"}${1 + position}"
                    )
                UserInfoDialogNew(context).showOperatePanel(starRoomInfo, true)
            }
        }
    }

    /**
     * Adds the star results without a header, which moves liveEndIndex to the new list size, then
     * forces searchType 0 so clicks use the mixed-layout ids.
     */
    fun applySearchResult(result: SearchResult) {
        addAnchorSection(result.stars, false)
        searchType = 0
    }

    /**
     * Returns 0 for every position.
     */
    override fun onGetItemType(position: Int): Int {
        return 0
    }

    interface LoadMoreListener {
        fun loadMore()
    }

    /**
     * Stays null until a caller sets it, and loadMore is then skipped.
     */
    var loadMoreListener: LoadMoreListener? = null
}
