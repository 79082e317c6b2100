/*
 * Lays out a room list from mResult on RecyclerView rows, with an optional top banner and an image
 * banner fixed at raw slot 6. onGetItemType and onGetRoomData turn a raw position into a row type
 * or a room by removing the slots taken by the header and the two banners, and getAdapterItemCount
 * adds those slots back. onExtendCreateView builds the two banner holders, and onExtendBindView
 * refills the banner and wires room clicks through adjustPosition and bindItemClick. A room click
 * notifies observers, sends a tracking event, updates the hot room list, sets the PK dialog origin
 * and enters the room. The setters only change what later binds and clicks see.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.StarListActivity
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.adapter.multiple_view.RoomViewAction
import com.welnotix.android.cloudapi.result.BannerResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.rank.RoomListType
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.banner.SimpleImageBanner
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder
import com.zallevan.android.R

class RoomListNewAdapter(mContext: Context) : BaseRoomAdapter() {
    private var pageId: String? = null

    //运营位图片
    private val imgBannerType = 13

    //banner
    private val bannerType = 14

    //资源
    var bannerResult: BannerResult? = null

    //是否显示运营位
    private var showBanner = false

    //列表类型
    private var listType = 0

    /**
     * Set from the constructor; click handlers use it to enter rooms and to start
     * StarListActivity.
     */
    private val context: Context

    /**
     * True only when bannerResult is set and its dataList has entries. Every position mapping
     * checks it, so the top banner slot exists only while this holds.
     */
    private fun hasBannerData(): Boolean {
        val result = bannerResult
        return result != null && !CheckUtils.isEmpty(result.dataList)
    }

    /**
     * With no channel set, the global currentVideoChannel keeps its previous value.
     */
    private fun applyVideoChannel() {
        videoChannelType?.let {
            SensorsConfig.currentVideoChannel = it.value
        }
    }

    /**
     * Stays null until setVideoChannelType is called, and is read on each room click.
     */
    private var videoChannelType: SensorsConfig.VideoChannelType? = null

    fun setVideoChannelType(type: SensorsConfig.VideoChannelType) {
        videoChannelType = type
    }

    init {
        context = mContext
    }

    /**
     * 跳转点击监听
     *
     * @param holder
     * @param subView
     * @param itemData
     * @param position
     */
    private fun bindItemClick(
        holder: UltimateRecyclerviewViewHolder<*>,
        subView: RoomViewAction,
        itemData: RoomListResult.Data?,
        position: Int,
    ) {
        // Each bind replaces the listener, so the handler uses the position and room from the
        // latest bind.
        subView.rootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEARCH_HIDE_INPUT)
                applyVideoChannel()
                // Tracking runs only after setPageId has been called, and itemData must then be
                // non-null.
                if (!StringUtils.isEmpty(pageId)) {
                    //sensor
                    val title: String = StringUtils.formatNumber("000", (position + 1).toLong())
                    SensorsAutoTrackUtils.getInstance().trackEvent(
                        view,
                        "$pageId" + "l+" + "$title",
                        itemData!!.id
                    )
                }
                itemData?.let {
                    // updateHotRoomList receives the room's live state and id together with the
                    // whole room list from result.
                    LiveUtils.updateHotRoomList(
                        it.isLive,
                        it.id,
                        result!!.dataList as MutableList<RoomListResult.Data>
                    )
                }
                // A missing room counts as type 0. Rooms outside link-mic mode store their mid as
                // the favourite star and use origin one, while link-mic rooms use origin three.
                var extensionType = itemData?.extension_type ?: 0
                if (extensionType != LiveCommonData.modeLinkMic) {
                    itemData?.let { it.setmFavStarId(it.mid) }
                    PKRoomDialogManager.setFromType(PKRoomDialogManager.fromTypeOne)
                } else {
                    PKRoomDialogManager.setFromType(PKRoomDialogManager.fromTypeThree)
                }
                // The room is entered before the corner fallback is stored and the search history
                // event is sent.
                ShowUtils.enterRoomFromList(context, itemData, null)

                // The corner name is stored only when both the room and its corner are present.
                var fallbackValue: RoomListResult.Data.Corner? = itemData?.corner
                if (itemData != null && fallbackValue != null) {
                    SensorsConfig.setFallbackValue(fallbackValue.name)
                }
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEARCH_HISTORY_SAVE)

            }
        })
    }

    /**
     * 变更position
     *
     * @param position
     * @return
     */
    private fun adjustPosition(position: Int): Int {
        // Example with a header, showBanner and banner data: 8 becomes 7 (header), then 6 (raw 8 is
        // above 6), then 5 (top banner). The "> 6" test uses the raw position, as onGetItemType
        // does.
        var pos = position
        if (customHeaderView != null) {
            pos -= 1
        }
        if (showBanner) {
            if (position > 6) {
                pos -= 1
            }
        }
        if (hasBannerData()) {
            pos -= 1
        }
        return pos
    }

    /**
     * 全屏高的item需要做特殊处理。
     */
    override fun checkPositionFullItem(viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        // Standard-mode rooms span the row with a 1.33 ratio, and other rooms use 1.0. Positions
        // with no room, such as banners, are not full width and lose their margin. These view
        // changes apply only to RoomViewHolderStyle1 holders.
        var isFull = true
        val newHolder = viewHolder as? RoomViewHolderStyle1
        val item = onGetRoomData(position)
        if (item != null) {
            isFull = item.extension_type == LiveCommonData.modeStandard
            newHolder?.roomView?.setAspectRatio(
                if (isFull) 1.33f else 1.0f)
        } else {
            isFull = false
            newHolder?.roomView?.setMargin(false)
            //占位用
            newHolder?.roomView?.setAspectRatio(1.0f)
        }
        return isFull
    }

    override fun getAdapterItemCount(): Int {
        // One extra slot is added for banner data, and one for showBanner once the rows before
        // it fill slots 0 to 5, as the image banner takes raw slot 6.
        if (mResult == null) {
            return 0
        }
        var count = 0
        if (hasBannerData()) {
            count += 1
        }
        // For example, with totalAdditionalItems at 0, banner data and 5 rooms, 0+1+5 is 6, so the
        // count is 5+2=7.
        if (showBanner && totalAdditionalItems() + count + mResult.dataList.size >= 6) {
            count += 1
        }
        return mResult.dataList.size + count
    }


    /**
     * Both banner types span the whole row. Every other type is decided by isFullRoomType.
     */
    override fun isFullItem(type: Int): Boolean {
        var isFullItem = false
        if (type == imgBannerType || type == bannerType) {
            isFullItem = true
        } else {
            isFullItem = super.isFullRoomType(type)
        }
        return isFullItem
    }

    /**
     * 添加页面pageid
     *
     * @param id
     */
    fun setPageId(id: String) {
        pageId = id
    }

    /**
     * 设置true可展示运营位图片
     */
    fun setShowBanner(isShow: Boolean) {
        showBanner = isShow
    }

    /**
     * A listType of 7 or 8 becomes the view type of rows without a room. Any other value gives
     * type 6.
     */
    fun setListType(type: Int) {
        listType = type
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        // A banner row bound again shows the current bannerResult, which a refresh replaces.
        (holder as? BannerViewHolder)?.fill()
        var pos = position
        // Only real rows pass this check. With a header, slot 0 holds the header, so
        // adapterItemCount itself is still a valid position.
        if (pos < this.itemCount
            && (if (customHeaderView != null) pos <= adapterItemCount else pos < adapterItemCount)
        ) {
            // Slot 0 under a header is the header itself and gets no click handler.
            if (customHeaderView == null || pos > 0) {
                pos = adjustPosition(pos)
                // The image banner holder is ruled out first, so only room holders reach the list
                // lookup.
                if (holder !is ImgBannerViewHolder && holder is RoomViewHolderStyle1) {
                    // The adjusted pos indexes dataList directly, and the cast requires mResult to
                    // be a RoomListResult here.
                    val mRoomItem: RoomListResult.Data? =
                        (mResult as RoomListResult).dataList[pos]
                    bindItemClick(
                        holder as UltimateRecyclerviewViewHolder<*>,
                        holder.roomView,
                        mRoomItem,
                        pos
                    )
                }
            }
        }
    }

    /**
     * Only the two banner types are built here. Any other view type returns null.
     */
    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        var vh: RecyclerView.ViewHolder? = null
        if (viewType == imgBannerType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_img_banner, parent, false)
            vh = ImgBannerViewHolder(view)
        } else if (viewType == bannerType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.banner_layout, parent, false)
            vh = BannerViewHolder(view)
        }
        return vh
    }


    /**
     * Slot 6 is tested first, so the image banner takes that slot before the top banner or a room
     * can. With banner data, the top banner sits at slot 1 under a header and at slot 0 otherwise.
     */
    override fun onGetItemType(position: Int): Int {
        if (showBanner) {
            if (6 == position) {
                return imgBannerType
            }
        }
        if (hasBannerData()) {
            if (customHeaderView != null && 1 == position || 0 == position) {
                return bannerType
            }
        }
        val data = onGetRoomData(position)
        return if (data != null && data is RoomListResult.Data) {
            // Interactive room type 3, extension types 1 to 3, or unset mode with exactly two
            // stars use the 4:3 multiple type. All other rooms use the 1:1 type.
            if (data.getmHuDongRoomType() == 3
                || data.extension_type in 1..3
                || data.extension_type == LiveCommonData.modeUnset && data.multiRoomStarDataList.size == 2
            ) return getRoom4_3MultipleType(data) else getRoom1_1MultipleType(data)
        } else if (listType == 7 || listType == 8) listType else 6
    }

    override fun onGetRoomData(position: Int): RoomListResult.Data? {
        // getDataPosition gives the base index, and then one is subtracted past slot 6 and one
        // more for banner data. For example, raw 8 with both gives base-2. Out-of-range indexes
        // and items that are not Data return null, which callers treat as rows without a room.
        var mPosition: Int = getDataPosition(position)
        if (showBanner) {
            if (position > 6) {
                mPosition -= 1
            }
        }
        if (hasBannerData()) {
            mPosition -= 1
        }
        if (mResult == null || mPosition < 0 || mPosition >= mResult.dataList.size)
            return null
        val item = mResult.dataList[mPosition]
        return if (item !is RoomListResult.Data) null else item
    }

    /**
     * Clicking the image banner opens StarListActivity with the recommended-star room type, using
     * the adapter's context.
     */
    inner class ImgBannerViewHolder(mUltimateBanner: View) :
        UltimateRecyclerviewViewHolder<String?>(mUltimateBanner) {

        init {
            val mImgBannerLayout = mUltimateBanner.findViewById<View>(R.id.id_img_banner)
            mImgBannerLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, StarListActivity::class.java)
                    intent.putExtra("intent_room_type", RoomListType.RECOMMEND_STAR)
                    context.startActivity(intent)
                }
            })
        }
    }

    inner class BannerViewHolder(bannerlayout: View) :
        UltimateRecyclerviewViewHolder<BannerResult?>(bannerlayout) {
        private val banner: SimpleImageBanner

        // The result the banner was last filled from. Binding the same one again keeps the page it
        // shows.
        private var filled: BannerResult? = null

        init {
            banner = bannerlayout.findViewById<View>(R.id.banner) as SimpleImageBanner
        }

        /**
         * A new bannerResult resets the button id, trims the list, picks the scroll mode and
         * restarts scrolling.
         */
        fun fill() {
            if (filled === bannerResult) {
                return
            }
            filled = bannerResult
            // The button id is taken from bannerResult each time the banner is filled.
            banner.setButtonId("A012b" + bannerResult?.getCategoryId().toString() + "n03l+")
            if (bannerResult != null) {
                // More than 8 entries are cut to the first 8.
                // subList returns a view backed by the original list.
                if (bannerResult!!.dataList.size > 8) {
                    val data = bannerResult!!.dataList.subList(0, 8)
                    // setDataList stores the trimmed list back into bannerResult, so the shared
                    // result itself now holds at most 8 entries.
                    bannerResult?.setDataList(data)
                }
            }
            // One entry or none turns auto scroll off and passes false as the second loop flag.
            // More entries scroll automatically with both loop flags true.
            if (bannerResult?.dataList!!.size <= 1) {
                banner.setAutoScroll(false)
                banner.setLoopEnable(true, false)
            } else {
                banner.setAutoScroll(true)
                banner.setLoopEnable(true, true)
            }
            banner.setData(bannerResult).startScroll()
        }
    }
}
