/*
 * Drives a RecyclerView home list from one mixed list, `items`, which holds head, title,
 * recommended-user and room entries in display order. onGetItemType maps each entry's class to a
 * view-type code, onExtendCreateView builds a holder for that code, and onExtendBindView sends the
 * entry to the matching bind method. Rooms arrive through updateRoomList or appendRooms. Only
 * appendRooms also copies them into cachedRoomList, which addPickList and addStarPicks convert,
 * mix in, shuffle and cut to four entries. roomList is the list handed to LiveUtils when a room is
 * clicked, and pickList gives the id sequence for paging through profiles.
 */
package com.zallevan.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.adapter.BaseRoomAdapter
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.HeadItem
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.TitleItem
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.AudioHomeListUserView
import com.zallevan.android.R
import com.zallevan.android.utils.toPickStarInfos
import com.zallevan.android.view.XglRecomHeadView

/**
 * Positions used by every bind and type method index straight into `items`, so any change to
 * `items` has to be followed by a notify before the list redraws.
 */
class XglHomeAdapter(var context: Context) : BaseRoomAdapter() {
    /**
     * A single header view is built once in init and handed to the holder for view type 14, so it
     * is reused rather than inflated per holder.
     */
    lateinit var mHeadView: XglRecomHeadView
    private val items = mutableListOf<Any>()

    //click 推荐的用户
    private var pickList: MutableList<PickStarInfo> = mutableListOf()

    //click 推荐的直播间
    private var roomList: MutableList<RoomListResult.Data> = mutableListOf()

    //转换成推荐用户的直播间数据
    private val cachedRoomList = mutableListOf<RoomListResult.Data>()
    /**
     * Holds at most four entries after addStarPicks runs. It may be a subList view backed by the
     * list that was passed in.
     */
    private var starPickList = mutableListOf<PickStarInfo>()

    var headItemClickListener: XglRecomHeadView.HomeHeadItemClickListener? = null
        set(value) {
            mHeadView.headItemClickListener = value
        }

    init {
        mHeadView = XglRecomHeadView(context)
    }

    /**
     * Does nothing for a null room; otherwise it passes the clicked room's live flag and id,
     * together with the current roomList, to LiveUtils before the room is entered.
     */
    private fun openLiveRoom(data: RoomListResult.Data?, roomList: List<RoomListResult.Data>) {
        data?.let {
            LiveUtils.updateHotRoomList(
                data.isLive,
                data.id, roomList
            )
        }
    }

    /**
     * Rooms added here are both shown and remembered in cachedRoomList, so a later addPickList or
     * addStarPicks call can mix them into the recommendations.
     */
    fun appendRooms(list: MutableList<RoomListResult.Data>) {
        cachedRoomList.addAll(list)
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getAdapterItemCount(): Int {
        return items.size
    }

    /**
     * Empties only the display list. cachedRoomList, roomList and the pick lists keep their
     * contents, and no notify is issued here.
     */
    fun clearItems() {
        items.clear()
    }

    /**
     * 填充头布局中的数据
     */
    fun bindHeadViewHolder(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
        viewHolder as HeadViewHolder
        val itemView = viewHolder.itemView
        // The shared header fills its own layout; the holder and position are not used for
        // binding.
        mHeadView.setupHeadLayout()
    }

    /**
     * Treats the room codes accepted by isFullRoomType, plus this adapter's head (14), title (12),
     * user (16) and live-pick (17) types, as full items.
     */
    override fun isFullItem(type: Int): Boolean {
        return if (isFullRoomType(type)) {
            true
        } else {
            type == 14 || type == 12 ||
                    type == 16 || type == 17
        }
    }


    /**
     * 填充推荐用户中的数据 R.layout.pp_item_home_user_list
     */
    fun bindPickViewHolder(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
        // The entry is re-read from `items` by position; a non-PickStarInfo entry at that position
        // leaves the holder unbound.
        val data = items[position]
        viewHolder as PickViewHolder
        if (data is PickStarInfo) {
            data.run {
                val itemView = viewHolder.itemView
                //主播头像
                val pic = itemView.findViewById<RoundedImageView>(R.id.image_avatar)
                val url = ImageUtils.appendThumbnail480(data.pic)
                // The avatar URL is first passed through appendThumbnail480, unlike the live-pick
                // card, which loads `pic` as is.
                ImageUtils.loadUrlWithMaxSize(pic, url, R.drawable.pp_recommend_list_pic_placeholder)

                val real_name = itemView.findViewById<LottieAnimationView>(R.id.image_chat_strike)
                // Visibility and image are set on every bind because holders are recycled. A true
                // chat_up shows the chat icon, and a false or null value shows the strike icon.
                real_name.visibility = View.VISIBLE
                real_name.clearAnimation()
                if (chat_up == true) {
                    real_name.setImageResource(R.drawable.icon_chat_home_list_user)
                } else {
                    real_name.setImageResource(R.drawable.icon_strike_home_list_user)
                }

                // The online tag shows only for status 1 or 2 and is hidden for every other value,
                // including null.
                if (status == 1 || status == 2) {
                    itemView.findViewById<ImageView>(R.id.image_online_tag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.image_online_tag).visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.text_name).text = StringUtils.truncate(data.nickname, 6)

                //身份
                if (identity_auth == true) {
                    itemView.findViewById<ImageView>(R.id.image_real_name_tag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.image_real_name_tag).visibility = View.GONE
                }

                if (real_people_auth == true) {
                    itemView.findViewById<ImageView>(R.id.image_real_person_tag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.image_real_person_tag).visibility = View.GONE
                }

                //年龄 地址 高度
                var info = StringBuilder()
                run {
                    // An empty or null location falls back to a fixed label. For example, location
                    // "Hangzhou", age 23 and height "170cm" give "Hangzhou | 23岁 | 170cm", and a
                    // null height drops the last segment.
                    info.append(location.takeIf { it.isNullOrEmpty().not() } ?: "西瓜星球")
                    val ageStr = "${data.age}岁"
                    info.append(" | ").append(ageStr)
                    val heightStr = data.height ?: ""
                    if (heightStr.isNotEmpty()) {
                        info.append(" | ").append(heightStr)
                    }
                }
                itemView.findViewById<TextView>(R.id.text_info).text = info.toString()


                // The pair's first value chooses the layout. With 0 the text is shown and the
                // audio view is hidden. With 1 the second value goes to the audio view, with a
                // duration that falls back to 10 when audio_time is null. Any other value shows
                // both views and leaves their content unchanged.
                val autographItem = data.checkShowAutographType()
                when (autographItem.first) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.text_sign).visibility = View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.ll_audio).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.text_sign).text = autographItem.second
                    }

                    1 -> {
                        itemView.findViewById<TextView>(R.id.text_sign).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.ll_audio).visibility = View.VISIBLE
                        itemView.findViewById<AudioHomeListUserView>(R.id.ll_audio)
                            .setData(autographItem.second ?: "", data.audio_time ?: 10)
                    }

                    else -> {
                        itemView.findViewById<TextView>(R.id.text_sign).visibility = View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.ll_audio).visibility = View.VISIBLE
                    }
                }




                // The click reads pickList when it happens, not when the view is bound, so a later
                // addPickList changes which ids the profile screen pages through.
                itemView.setOnClickListener {
                    val isChat = data.listType == 1
                    val ids = pickList.map { it.id.toString() }
                    var idx = 0
                    // Keeps the last index whose id matches, or 0 when none match. For example,
                    // with ids [7, 9, 12] and a clicked id of 9, the profile opens at index 1.
                    ids.forEachIndexed { index, s ->
                        if (s == data.id.toString()) {
                            idx = index
                        }
                    }
                    PPUIManager.openPersonInfo(
                        ArrayList(ids), itemView.context,
                        position = idx
                    )
                }
            }
        }
    }

    /**
     * 填充直播间中的数据
     */
    fun bindRoomViewHolder(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
        // The cast fails for any holder that is not RoomViewHolderStyle1. The room layout itself
        // is bound elsewhere, and this method only installs the click handler.
        val viewHolderStyle1 = (viewHolder as RoomViewHolderStyle1)
        val viewAction = viewHolderStyle1.getRoomViewAction()
        var data = items[position]
        if (data is RoomListResult.Data) {
            viewAction.rootLayout.setOnClickListener {
                // The hot-room list is updated before the room is opened, using roomList as it
                // stands at click time.
                openLiveRoom(data, roomList)
                val annotations = StarRoomInfo.RoomExtraInfo().apply {
                    // Only top-eight rooms get an entry source. For all other rooms, enter_from
                    // keeps the value RoomExtraInfo is built with.
                    if (data.isTop8) {
                        enter_from = EnterFromValue.Companion.homePage
                    }
                }
                // Rooms that are not in link-mic mode get their favourite-star id set from `mid`
                // and use dialog source one. Link-mic rooms use source three.
                if (data.extension_type != LiveCommonData.modeLinkMic) {
                    data.setmFavStarId(data.mid)
                    PKRoomDialogManager.setFromType(PKRoomDialogManager.fromTypeOne)
                } else {
                    PKRoomDialogManager.setFromType(PKRoomDialogManager.fromTypeThree)
                }
                ShowUtils.enterRoomFromListWithExtra(viewAction.context, data, "看看", annotations)

            }
        }
    }

    /**
     * 填充推荐用户中的数据 R.layout.pp_item_top_star_list
     */
    fun bindPickStarViewHolder(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
        val data = items[position]
        viewHolder as PickStarViewHolder
        if (data is PickStarInfo) {
            data.run {
                val itemView = viewHolder.itemView
                //主播头像
                val ivAvatar = itemView.findViewById<RoundedImageView>(R.id.ivAvatar)
                // The avatar URL is loaded without the thumbnail suffix used by the other user
                // card.
                ImageUtils.loadUrlWithMaxSize(ivAvatar, data.pic, R.drawable.pp_recommend_list_pic_placeholder)
                //主播昵称
                val tvName = itemView.findViewById<TextView>(R.id.tvName)
                tvName.text = StringUtils.truncate(data.nickname, 6)

                var info = StringBuilder()
                run {
                    // Besides empty or null, the literal "null-null" also falls back to the fixed
                    // label. The info text is then built the same way as in bindPickViewHolder.
                    info.append(location.takeIf { it.isNullOrEmpty().not() && it != "null-null" } ?: "西瓜星球")
                    val ageStr = "${data.age}岁"
                    info.append(" | ").append(ageStr)
                    val heightStr = data.height ?: ""
                    if (heightStr.isNotEmpty()) {
                        info.append(" | ").append(heightStr)
                    }
                }
                itemView.findViewById<TextView>(R.id.text_info).text = info.toString()


                val tvSign = itemView.findViewById<TextView>(R.id.text_sign)
                tvSign.text = data.autograph
                itemView.setOnClickListener {
                    // Clicking opens BroadCastRoomActivity with a StarRoomInfo built from the
                    // pick's id (passed twice), picture and extension type. Every other
                    // constructor argument is a fixed value.
                    ShowUtils.startLiveActivity(
                        itemView.context,
                        StarRoomInfo(
                            true, data.id, data.id, null, data.pic, null, 0, 0, "", 0, 0, 0L, 0, 0, null,
                            data.extension_type
                        ),
                        BroadCastRoomActivity::class.java
                    )
                }
            }
        }
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
        val item = items[position]
        when {
            item is HeadItem -> bindHeadViewHolder(viewHolder, viewType, position)
            item is TitleItem -> {
                viewHolder as TitleViewHolder
                val itemView = viewHolder.itemView
                itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
                // Only the title with that exact text gets 12dp top corners. Every other title
                // resets both radii to 0, which is needed because a recycled holder may still have
                // rounded corners.
                if (item.title == "遇见") {
                    //需要出发圆角
                    itemView.findViewById<RoundRelativeLayout>(R.id.rlTitleRoot).run {
                        delegate.setTopLeftRadius(DisplayUtils.dpToPx(12))
                        delegate.setTopRightRadius(DisplayUtils.dpToPx(12))
                    }
                } else {
                    //去除圆角
                    itemView.findViewById<RoundRelativeLayout>(R.id.rlTitleRoot).run {
                        delegate.setTopLeftRadius(0)
                        delegate.setTopRightRadius(0)
                    }
                }

            }
            item is PickStarInfo -> {
                if (item.listType == PickStarInfo.PICK_LIVE) {
                    bindPickStarViewHolder(viewHolder, viewType, position)
                } else {
                    bindPickViewHolder(viewHolder, viewType, position)
                }
            }
            // Room entries are bound only through bindRoomViewHolder. Entries of any other class
            // are left unbound.
            item is RoomListResult.Data -> bindRoomViewHolder(viewHolder, viewType, position)
        }
    }


    /**
     * Returns null for any view type not listed here, such as the room codes, which leaves those
     * to the base adapter.
     */
    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            14 -> {
                // The same header instance is given layout params and wrapped each time type 14 is
                // requested.
                setViewLayoutParams(mHeadView)
                viewHolder = HeadViewHolder(mHeadView)
            }
            12 -> {
                viewHolder = TitleViewHolder(
                    LayoutInflater.from(parent?.context).inflate(
                        R.layout.item_xgl_recom_title, parent,
                        false
                    )
                )
            }
            16 -> {
                var view = LayoutInflater.from(parent?.context).inflate(
                    R.layout.pp_item_home_user_list,
                    parent, false
                )
                viewHolder = PickViewHolder(view)
            }
            17 -> {
                var view = LayoutInflater.from(parent?.context).inflate(
                    R.layout.pp_item_top_star_list,
                    parent, false
                )
                viewHolder = PickStarViewHolder(view)
            }

        }
        return viewHolder
    }


    /**
     *获取一个item的类型
     */
    override fun onGetItemType(position: Int): Int {
        val type: Int
        val item = items.get(position)
        type = when {
            item is HeadItem -> {
                item.itemType
            }
            item is TitleItem -> {
                item.itemType
            }
            item is PickStarInfo -> {
                // The code matches onExtendCreateView: live picks get 17 and the
                // pp_item_top_star_list layout, and other picks get 16 and the user-list layout.
                if (item.listType == PickStarInfo.PICK_LIVE) 17 else 16
            }
            item is RoomListResult.Data -> {
                // Rooms with interaction type 3 use the 4:3 type helper, and all other rooms use
                // the 1:1 helper. Entries of an unknown class get type 6.
                if (item.getmHuDongRoomType() == 3) {
                    getRoom4_3MultipleType(item)
                } else {
                    getRoom1_1MultipleType(item)
                }
            }
            else ->
                6
        }
        return type
    }

    override fun onGetRoomData(position: Int): RoomListResult.Data? {
        // getDataPosition converts the adapter position to an index in `items`. A negative result,
        // or an entry that is not a room, yields null.
        val roomPos = getDataPosition(position)
        if (roomPos >= 0) {
            val data = items[roomPos]
            if (data is RoomListResult.Data) {
                return data
            }
        }
        return null
    }

    /**
     * 添加直播类型的数据
     */
    fun addStarPicks(list: MutableList<PickStarInfo>) {
        // Mixes cached rooms, converted to pick entries, into the caller's list before shuffling.
        // This changes the passed list itself.
        if (cachedRoomList.isEmpty().not()) {
            list.addAll(cachedRoomList.toPickStarInfos())
        }
        list.shuffle()
        // Keeps at most four entries after the shuffle. For example, 3 picks plus 5 cached rooms
        // give 8 entries, and 4 random ones are kept. The method appends to `items` but does not
        // notify the adapter.
        starPickList = if (list.size > 4) list.subList(0, 4) else list
        onPicksChanged()
        items.addAll(starPickList)
    }

    /**
     *推荐星牌
     */
    fun addPickList(list: MutableList<PickStarInfo>) {
        //从直播间的数据取一部分加到推荐用户去
        if (cachedRoomList.isEmpty().not()) {
            // Same mixing as addStarPicks. Cached rooms are only available if appendRooms ran
            // earlier.
            list.addAll(cachedRoomList.toPickStarInfos())
        }
        list.shuffle()

        // The capped list becomes pickList, which the user-card click later reads for its id
        // sequence.
        pickList = if (list.size > 4) list.subList(0, 4) else list
        onPicksChanged()
        items.addAll(pickList)
    }

    /**
     * These five codes count as full room types and are also accepted by isFullItem.
     */
    override fun isFullRoomType(type: Int): Boolean {
        return type == 1005 || type == 1004 ||
                type == 1003 ||
                type == 1007 || type == 1006
    }

    //根据传进来的列表最初始的roomlist更新出来的数据
    fun updateRoomList(list: MutableList<RoomListResult.Data>, isRefresh: Boolean) {
        // A refresh replaces roomList with the given list object and empties cachedRoomList, but
        // it does not clear `items`, so the rows are appended after the existing entries.
        if (isRefresh) {
            roomList = list
            cachedRoomList.clear()
        } else {
            // Without a refresh, the new rooms are added to roomList itself, which may be a list
            // that was earlier passed in by a refresh call.
            roomList.addAll(list)
        }

        items.addAll(list)
        notifyDataSetChanged()
    }

    fun onPicksChanged() {

    }

    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class PickViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class PickStarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
