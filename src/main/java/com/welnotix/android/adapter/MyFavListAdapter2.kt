/*
 * Shows a list of FavStarInfo entries as full-width RecyclerView rows, each with cover, name, a
 * status line, a recommend badge and a star level. The owner supplies data through setFavStars,
 * setRoomDataList and setManageMode, and each call only replaces a field. onExtendBindView reads
 * these fields to fill a row and attach its click and long-click listeners. A click checks the
 * live state, sets the analytics channel and tracks the event, then builds a StarRoomInfo and
 * opens the room. A long click, once logged in, either removes a room manager, asks to remove a
 * followed star, or adds the star as a favorite.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.show.MyLiveInfoActivity
import com.welnotix.android.cloudapi.data.FavStarInfo
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * 我的收藏
 */
class MyFavListAdapter2(private val mContext: Context) : BaseRecyclerViewAdapter() {
    /**
     * Used only on click, where it is passed to LiveUtils.updateHotRoomList, so it may still be
     * null if setRoomDataList was never called.
     */
    private var roomDataList: List<RoomListResult.Data>? = null

    /**
     * Backing list for every row; while null the item count is zero and binding returns at once.
     */
    private var favStars: List<FavStarInfo>? = null
    /**
     * Read inside the click handler rather than at bind time, so changing it affects the next
     * click without rebinding rows.
     */
    private var manageMode: Boolean = false


    /**
     * Builds a confirm dialog whose title bolds the nickname inside the formatted
     * remove_manage_star text.
     */
    private fun showRemoveManagerDialog(starNickname: String, roomId: Long) {
        val dialog = UiAlertDialog(mContext)
        val removeStr = String.format(mContext.getString(R.string.remove_manage_star), starNickname)
        val content = SpannableString(removeStr)
        // The bold span starts at the first occurrence of the nickname in the formatted string and
        // covers its length.
        content.setSpan(StyleSpan(Typeface.BOLD), removeStr.indexOf(starNickname),
                removeStr.indexOf(starNickname) + starNickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setTitle(content)
        // Only the positive button sends REQUEST_REMOVE_MY_MANAGE_STAR with the given id; the
        // negative button gets no handler here.
        dialog.setPositiveButton(mContext.getString(R.string.remove_manage)) { dialog, which ->
            //确定 移除房管
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR, roomId))
            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        }
        dialog.setNegativeButton(mContext.getString(R.string.cancle_text))
        dialog.show()
    }

    /**
     * 默认类型0, 守护类型1, 房管类型2, 我的直播3, 收藏4
     */
    override fun onExtendBindView(vh: RecyclerView.ViewHolder, position: Int) {
        if (favStars == null) {
            return
        }
        // The list index comes from getDataPosition(position), not the raw adapter position.
        val info: FavStarInfo? = favStars?.get(getDataPosition(position))
        info?.let {
            ImageUtils.loadUrlAnimated(vh.itemView.findViewById<View>(R.id.star_cover) as RoundImageView,
                    info.userPicUrl,
                    DisplayUtils.dpToPx(72),
                    DisplayUtils.dpToPx(72),
                    R.drawable.default_star_img)
            (vh.itemView.findViewById<View>(R.id.star_name) as TextView).text = info.nickName   //昵称
            //守护类型直播中时显示剩余到期天数
            if (info.isLive) {
                // Days left are shown only for a live guard row whose expiry is still in the
                // future; every other live row shows just the visitor count.
                if (info.type == TYPE_GUARD) {
                    val curTime: Long = System.currentTimeMillis()
                    if (info.expireTime > curTime) {
                        // Integer division drops the fraction, so 36 hours left gives 1 and 10
                        // hours left gives 0.
                        var remainedDay = ((info.expireTime - curTime) / ONE_DAY_MILLIS).toInt()
                        // Anything under a full day is shown as 1, so an unexpired guard never
                        // reads 0 days.
                        remainedDay = if (remainedDay < 1) 1 else remainedDay
                        (vh.itemView.findViewById<View>(R.id.star_timestamp) as TextView).text = StringUtils.formatCount(info.visitorCount) + " | " + remainedDay + "天到期"   //60天到期
                    } else {
                        (vh.itemView.findViewById<View>(R.id.star_timestamp) as TextView).text = StringUtils.formatCount(info.visitorCount)
                    }
                } else {
                    (vh.itemView.findViewById<View>(R.id.star_timestamp) as TextView).text = StringUtils.formatCount(info.visitorCount)
                }
            } else {
                (vh.itemView.findViewById<View>(R.id.star_timestamp) as TextView).text = FollowedStarUtils.getLastLiveText(info.isLive, info.timestamp)
            }
            val recommendImageView: ImageView = vh.itemView.findViewById(R.id.recommend)
            recommendImageView.visibility = if (info.isRecommend) View.VISIBLE else View.GONE
            // The level for the badge comes from the star's finance data through LevelUtils and is
            // narrowed to Int.
            val masterId: Int = LevelUtils.getStarLevelInfo(info.finance).getLevel().toInt()
            val imgUserLevel: TextView = vh.itemView.findViewById(R.id.img_user_level)
            LevelSpanUtils.setLevelDefault(mContext, imgUserLevel, masterId, DisplayUtils.dpToPx(15), 10)
            // The listener captures this bind's info and position, and it is set again on every
            // bind so a recycled row never keeps an old entry.
            vh.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // While interrupted, the click is only tracked and nothing else happens.
                    if (LiveCommonData.isInterrupted()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                    //正在连麦时不能进入房间
                    if (LiveCommonData.isChatEnabled()) {
                        PromptUtils.showToast("当前正在连麦，不能进行此操作")
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                    // Stops the user from reopening the room they are already in, judged by the
                    // star id in LiveCommonData and a live BroadCastRoomActivity.
                    if (info.roomId == LiveCommonData.getStarId()
                            && ActivityManager.getInstance().containsActivity(BroadCastRoomActivity::class.java)) {
                        PromptUtils.showToast("您已在该直播间...")
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                    // This default id is kept for TYPE_DEFAULT and any unknown type. For those,
                    // cachedVideoChannelType falls back to the FAV channel.
                    var elementId = "A045t01l"
                    // Each known type sets both the shared channel value and its own element id
                    // before the room opens.
                    when (info.type) {
                        TYPE_GUARD -> {
                            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.GUARD.value
                            elementId = "A046t01l"
                        }
                        TYPE_MANAGER -> {
                            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.MANAGER.value
                            elementId = "A047t01l"
                        }
                        TYPE_MY_LIVE_FAV -> {
                            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.MY_LIVE_FAV.value
                            elementId = "A088l"
                        }
                        TYPE_FAV -> {
                            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.FAV.value
                            elementId = "A045t02l"
                        }
                        else -> SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.FAV.value
                    }
                    // The tracked id is the element id followed by the bind-time adapter position
                    // formatted with the "000" pattern.
                    val trackId = elementId + StringUtils.formatNumber("000", position)
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, trackId, info.roomId)
                    // Positions not known from FavStarInfo are passed as 0, 0 and an empty string,
                    // and the level falls back to 0 benefit when finance is null.
                    val starRoomInfo = StarRoomInfo(info.isLive,
                            info.roomId,
                            info.starId,
                            info.userPicUrl,
                            info.roomPicUrl,
                            info.nickName,
                            0,
                            0,
                            "",
                            info.visitorCount,
                            LevelUtils.getStarLevelInfo(if (info.finance != null) info.finance.benefitTotal else 0L).getLevel().toInt(),
                            info.followers,
                            info.vtype,
                            info.liveType,
                            info.finance, info.extension_type)
                    // For a star in a multi-room, the built info is redirected to the extension
                    // room id and forced to live.
                    val isExtensionRoom = ShowUtils.checkInMultiRoom(info)
                    if (isExtensionRoom) {
                        val extensionRoomId = info.extension_room_id
                        starRoomInfo.setExtensionType(info.multi_room_extension_type)
                        starRoomInfo.setmRoomId(extensionRoomId)
                        starRoomInfo.setmStarId(extensionRoomId)
                        starRoomInfo.setmIsLive(true)
                    }
                    LiveUtils.updateHotRoomList(info.isLive, info.roomId, roomDataList)
                    //当前在MyLiveInfoActivity时通知重置滚动位置
                    val mgr: ActivityManager = ActivityManager.getInstance()
                    // When the top activity is MyLiveInfoActivity, a reset-scroll notice is posted
                    // before leaving for the room.
                    val existingActivity = mgr.topActivity
                    if (null != existingActivity && existingActivity is MyLiveInfoActivity) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RESET_SCROLL_DATA)
                    }
                    // Manage mode opens BroadCastRoomActivity directly with extension type 1,
                    // replacing any type set for a multi-room.
                    if (manageMode) {
                        starRoomInfo.setExtensionType(1)
                        ShowUtils.startLiveActivity(mContext, starRoomInfo, BroadCastRoomActivity::class.java)
                    } else {
                        ShowUtils.enterRoom(mContext, starRoomInfo)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
            // Recommended and guard rows get a long-click listener that consumes the event and
            // does nothing, which also replaces a listener left on a recycled view.
            if (info.isRecommend || info.type == TYPE_GUARD) {
                vh.itemView.setOnLongClickListener { true }
            } else {
                vh.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // A logged-out user is sent to login instead of changing any favorite or
                        // manager state.
                        if (UserUtils.isLoggedIn()) {
                            if (info.isRecommend) return true//超级房间不支持删除、设置房管等操作
                            //房管太特殊 需要进一步处理
                            if (info.type == TYPE_MANAGER) {
                                showRemoveManagerDialog(info.nickName, info.starId)
                            } else {
                                // Already followed stars get a remove confirmation; any other star
                                // is added as a favorite at once through ADD_FAV_STAR.
                                if (FollowedStarUtils.isFollowedStar(info.starId)) {
                                    RemoveFavoriteRoomDialog.show(mContext, info.nickName, info.starId)
                                } else {
                                    CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR, mContext, info.starId, info.nickName, info.roomPicUrl, info.userPicUrl, info.visitorCount, info.followers, info.isLive, info.finance))
                                }
                            }
                        } else {
                            AppUtils.showLogin(mContext)
                        }
                        // Returning true consumes the long press so no click follows it.
                        return true
                    }
                })
            }
        }
    }

    /**
     * Every view type inflates the same row layout.
     */
    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(mContext).inflate(R.layout.layout_my_star_list_item, null)
        return ViewHolder(layout)
    }

    /**
     * No header holder is supplied.
     */
    override fun newHeaderHolder(view: View?): ViewHolder? {
        return null
    }

    /**
     * Every view type spans the full width.
     */
    override fun isFullItem(type: Int): Boolean {
        return true
    }

    /**
     * Holds no view references, so binding looks each view up with findViewById on every bind.
     */
    class ViewHolder(itemView: View) : UltimateRecyclerviewViewHolder<Any>(itemView)

    /**
     * Creates and stores an empty ArrayList on first access when nothing was set, so the result is
     * never null.
     */
    fun getFavStars(): List<FavStarInfo>? {
        if (favStars == null) {
            favStars = ArrayList()
        }
        return favStars
    }

    /**
     * A null list gives zero rows.
     */
    override fun getAdapterItemCount(): Int {
        if (favStars == null) {
            return 0
        }
        return favStars?.size!!
    }

    fun isManageMode(): Boolean {
        return manageMode
    }

    fun setManageMode(data: Boolean) {
        manageMode = data
    }

    /**
     * Only stores the reference and calls no notify method, so visible rows change only when the
     * adapter is refreshed.
     */
    fun setFavStars(value: List<FavStarInfo>?) {
        this.favStars = value
    }

    /**
     * Only stores the list, which is read on the next row click.
     */
    fun setRoomDataList(roomList: List<RoomListResult.Data>?) {
        this.roomDataList = roomList
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, used as the divisor for the days left on
         * guard rows.
         */
        private const val ONE_DAY_MILLIS : Long = 24 * 60 * 60 * 1000L
        //守护类型
        const val TYPE_GUARD = 1
        //房管类型
        const val TYPE_MANAGER = 2
        //我开播收藏类型
        const val TYPE_MY_LIVE_FAV = 3
        //收藏类型
        const val TYPE_FAV = 4
        //默认类型
        const val TYPE_DEFAULT = 0
    }
}
