/*
 * Shows a user's followed, guarded or managed streamers as a two-type list: full streamer cards
 * and a summary row that counts streamers who are not live. convert fills each card from a
 * FavStarInfo with the avatar, name, live state, visitor count, level badge and a room-type tag
 * chosen by multi_room_extension_type. A click runs a chain of guards, sends tracking events keyed
 * by item.type and position, builds a StarRoomInfo and enters the room. A long press opens a
 * remove or add action. mContext is set in onCreateViewHolder, so binding and listeners rely on a
 * holder having been created first.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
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
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * Starts with no data, since null is passed to the base adapter; rows are typed through
 * FavStarInfo.itemType.
 */
class MyFavListAdapter2New : BaseMultiItemQuickAdapter<FavStarInfo, BaseViewHolder>(null) {

    /**
     * Read only by the click handler, which passes it to LiveUtils.updateHotRoomList; it may stay
     * null.
     */
    private var roomList: List<RoomListResult.Data>? = null
    /**
     * When true, a click forces extension type 1 and opens BroadCastRoomActivity directly instead
     * of going through ShowUtils.enterRoom.
     */
    var isMultiRoomMode: Boolean = false
    /**
     * In guild mode the stage tag is hidden, tv_live_time shows the guild name, and clicks on
     * rooms that are not live are refused with a toast.
     */
    var isGuildMode: Boolean = false
    /**
     * When true, the last row of the list also shows the total row count.
     */
    var isShowUnliveCount: Boolean = false
    /**
     * Assigned in onCreateViewHolder; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * An empty prefix skips the extra tracking event sent after entering a room.
     */
    var pagePrefix: String = ""

    /**
     * Only stores the reference; no rows are rebound.
     */
    fun setRoomList(roomList: List<RoomListResult.Data>?) {
        this.roomList = roomList
    }

    /**
     * Maps each itemType to its layout, so FavStarInfo.itemType decides which layout a row
     * inflates.
     */
    init {
        addItemType(ITEM_TYPE_STAR, R.layout.layout_my_star_list_item)
        addItemType(ITEM_TYPE_UNSHOW, R.layout.layout_my_star_unshow_item)
    }

    override fun convert(helper: BaseViewHolder, item: FavStarInfo) {

        if (item.itemType == ITEM_TYPE_STAR) {
            ImageUtils.loadUrlAnimated(helper.getView(R.id.img_star),
                    item.userPicUrl, DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72), R.drawable.default_star_img)
            helper.setText(R.id.tv_nick_name, item.getNickName())

            // Live rows show the live marker and the visitor count; other rows show last-live text
            // instead.
            if (item.isShowing() || item.isLive()) {
                helper.setVisible(R.id.pic_live, true)
                // Type 1 items also show how many days remain before expiry while expireTime is
                // still in the future.
                if (item.type == 1) {
                    val nowS = System.currentTimeMillis() // 当前时间戳
                    val expireS = item.expireTime // 守护过期时间戳
                    if (expireS > nowS) {
                        //守护未到期
                        val guardS = (expireS - nowS) / ONE_DAY_MILLIS
                        val guardT = guardS.toInt()
                        val guardT1 = if (guardT < 1) 1 else guardT
                        helper.setText(R.id.tv_live_time, StringUtils.formatCount(item.visitorCount) + " | " + guardT1 + "天到期")
                    } else {
                        helper.setText(R.id.tv_live_time, StringUtils.formatCount(item.visitorCount))
                    }
                } else {
                    helper.setText(R.id.tv_live_time, StringUtils.formatCount(item.visitorCount))
                }
            } else {
                helper.setVisible(R.id.pic_live, false)
                helper.setText(R.id.tv_live_time, FollowedStarUtils.getLastLiveText(item.isShowing() || item.isLive(), item.timestamp))
            }
            helper.setVisible(R.id.img_recommend, item.isRecommend) //是否推荐
            // The badge level comes from the finance object through LevelUtils.
            val level = LevelUtils.getStarLevelInfo(item?.finance).getLevel().toInt()
            val levelTv = helper.getView<TextView>(R.id.level_star)
            levelTv?.let {
                LevelSpanUtils.setLevelDefault(mContext, it, level, DisplayUtils.dpToPx(15), 10)
            }
            // Listeners are rebound on every bind, so each closure holds the current item and the
            // adapter position at bind time.
            bindClickListener(helper, item, helper.adapterPosition)
            bindLongClickListener(helper, item)
            // Each branch sets the visibility of the tag, program and last-live views, because
            // recycled holders keep the previous row's state. The else branch sets only tvProgram.
            when (item.multi_room_extension_type) {
                LiveCommonData.modeStandard -> {
                    // The stage tag appears only for live rooms outside guild mode.
                    helper.setVisible(R.id.tvRoomType, (item.isShowing() || item.isLive()) && !isGuildMode)
                    helper.getView<TextView>(R.id.tvRoomType).text = "多人·舞台房"
                    helper.setTextColor(R.id.tvRoomType, ContextCompat.getColor(mContext, R.color.white))
                    helper.getView<TextView>(R.id.tvRoomType).setBackgroundResource(R.drawable.bg_stage_icon)

                    val program = item.program
                    // A null or empty program hides the program line.
                    helper.setVisible(R.id.tvProgram, !(program == null || program.isEmpty()))
                    if (!(program == null || program.isEmpty())) {
                        helper.setText(R.id.tvProgram, "当前节目：" + item.program)
                    }


                    // Standard-mode rows show the last-live views only when not live, and they
                    // always hide pic_live, overriding the marker set above.
                    helper.setVisible(R.id.tv_last_live_label, !item.isShowing() && !item.isLive)
                    helper.setVisible(R.id.tv_last_live_time, !item.isShowing() && !item.isLive)
                    helper.setVisible(R.id.pic_live, false)
                    // In guild mode the nickname is shown as the guild name in the live-time slot.
                    if (isGuildMode) {
                        helper.setVisible(R.id.tv_live_time, true)
                        helper.setText(R.id.tv_live_time, "公会名称：" + item.getNickName())
                    }
                }

                // The special-mode tag shows whenever the room is live, with no program or
                // last-live views.
                LiveCommonData.modeSpecial -> {
                    helper.getView<TextView>(R.id.tvRoomType).text = "多人·神豪厅"
                    helper.setVisible(R.id.tvRoomType, item.isShowing() || item.isLive())
                    helper.getView<TextView>(R.id.tvRoomType).setBackgroundResource(R.drawable.bg_multi_icon)
                    helper.setTextColor(R.id.tvRoomType, ContextCompat.getColor(mContext, R.color.white))

                    helper.setVisible(R.id.tvProgram, false)


                    helper.setVisible(R.id.tv_last_live_label, false)
                    helper.setVisible(R.id.tv_last_live_time, false)
                }

                // The PK tag uses gold text on its own background and hides the program and
                // last-live views.
                LiveCommonData.modePk -> {
                    helper.setVisible(R.id.tvRoomType, item.isShowing() || item.isLive)

                    helper.getView<TextView>(R.id.tvRoomType).text = "多人·PK房"
                    helper.setTextColor(R.id.tvRoomType, ContextCompat.getColor(mContext, R.color.color_F8D375))
                    helper.getView<TextView>(R.id.tvRoomType).setBackgroundResource(R.drawable.bg_pk_icon)

                    helper.setVisible(R.id.tvProgram, false)

                    helper.setVisible(R.id.tv_last_live_label, false)
                    helper.setVisible(R.id.tv_last_live_time, false)
                }

                // 0 means no multi-room extension: every tag view is hidden and the level badge is
                // shown again.
                0 -> {
                    helper.getView<TextView>(R.id.tvRoomType).visibility = View.GONE
                    helper.setTextColor(R.id.tvRoomType, ContextCompat.getColor(mContext, R.color.white))
                    helper.setVisible(R.id.tvProgram, false)
                    helper.setVisible(R.id.tvRoomType, false)
                    helper.setVisible(R.id.tv_last_live_label, false)
                    helper.setVisible(R.id.tv_last_live_time, false)
                    helper.setVisible(R.id.level_star, true)
                }

                else -> {
                    helper.setVisible(R.id.tvProgram, false)
                }

            }


            // Only the final row carries the count. With 5 rows, row 4 shows the total 5, and that
            // total counts every row in the adapter.
            if (isShowUnliveCount && helper.adapterPosition == data.size - 1) {
                helper.setVisible(R.id.tvAllUnliveStar, true)
                helper.setText(R.id.tvAllUnliveStar, "共" + data.size + "个未开播")
            } else {
                helper.setVisible(R.id.tvAllUnliveStar, false)
            }
        } else if (item.itemType == ITEM_TYPE_UNSHOW) {
            // Registers layAllStar as a child-click view, so the base adapter routes its taps to
            // the adapter's child click listener.
            addChildClickViewIds(R.id.layAllStar)
            // For example, totalSize 10 and onlineSize 3 give (7/10).
            helper.setText(R.id.tvStar, "查看未开播主播（" + (item.totalSize - item.onlineSize) + "/" + item.totalSize + ")")
        }
    }


    /**
     * position is the value captured at bind time and is used in the tracking codes.
     */
    fun bindClickListener(helper: BaseViewHolder, item: FavStarInfo, position: Int) {
        helper.getView<View>(R.id.parent).setOnClickListener {
            // The guards run in order: interrupted live state, active co-hosting (toast), already
            // in this room, and a guild room that is not live. Any one of them stops the click.
            if (LiveCommonData.isInterrupted()) {
                return@setOnClickListener
            }

            if (LiveCommonData.isChatEnabled()) {
                PromptUtils.showToast("当前正在连麦，不能进行此操作")
                return@setOnClickListener
            }

            //已在该直播间时不重复进入
            if (item.roomId == LiveCommonData.getStarId() && ActivityManager.getInstance().containsActivity(BroadCastRoomActivity::class.java)) {
                PromptUtils.showToast("您已在该直播间...")
                return@setOnClickListener
            }

            if (isGuildMode && !item.isLive) {
                PromptUtils.showToast("当前房间未开播，看看其他房间吧...")
                return@setOnClickListener
            }

            // Each item.type sets its own video channel and entry code, built from a prefix plus
            // the position formatted with the "000" pattern.
            when (item.type) {
                1 -> {
                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.GUARD.value  //观看窗口入口
                    val clickEntry = "A046t01l${StringUtils.formatNumber("000", position)}" //我的守护的点击入口
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, clickEntry, item.roomId)
                }
                2 -> {
                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.MANAGER.value  //观看窗口入口
                    val clickEntry = "A047t01l${StringUtils.formatNumber("000", position)}" //我的管理的点击入口
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, clickEntry, item.roomId)
                }
                3 -> {
                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.MY_LIVE_FAV.value  //观看窗口入口
                    val clickEntry = "A088l${StringUtils.formatNumber("000", position)}" //我的关注页面的点击入口
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, clickEntry, item.roomId)
                }
                4 -> {
                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.FAV.value  //观看窗口入口
                    val clickEntry = "A045t02l${StringUtils.formatNumber("000", position)}" //我的关注的点击入口
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, clickEntry, item.roomId)
                }
                else -> {
                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.FAV.value  //观看窗口入口
                    val clickEntry = "A045t01l${StringUtils.formatNumber("000", position)}"
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, clickEntry, item.roomId)
                }
            }


            val isLive = item.isLive
            val roomId = item.roomId
            val starId = item.starId
            val userPic = item.userPicUrl
            val roomPic = item.roomPicUrl
            val nickname = item.nickName
            val visitorCount = item.visitorCount
            // The level here comes from finance.benefitTotal, or 0L when finance is null, while
            // the list badge passes the whole finance object.
            val starLevel =  LevelUtils.getStarLevelInfo(if (item.finance != null) item.finance.benefitTotal else 0L).getLevel().toInt()
            val followers = item.followers
            val vType = item.vtype
            val liveType = item.liveType
            val extensionType = item.extension_type
            val finance = item.finance
            // roomId and starId are widened to Long for StarRoomInfo.
            val starRoomInfo = StarRoomInfo(isLive, roomId.toLong(), starId.toLong(), userPic, roomPic, nickname, 0, 0, "", visitorCount, starLevel, followers, vType, liveType, finance, extensionType)
            // When ShowUtils reports a multi-room case, the info is retargeted to the extension
            // room: both room and star id become extension_room_id, and the room is marked live.
            val handleResultIsBroadROOM: Boolean = ShowUtils.checkInMultiRoom(item)

            if (handleResultIsBroadROOM) {
                val extensionRoomId = item.extension_room_id
                starRoomInfo.setExtensionType(item.multi_room_extension_type)
                starRoomInfo.setmLiveType(item.liveType)
                starRoomInfo.setmRoomId(extensionRoomId.toLong())
                starRoomInfo.setmStarId(extensionRoomId.toLong())
                starRoomInfo.setmIsLive(true)
            }

            // The hot room list is updated before navigation so that it reflects this room's live
            // state.
            LiveUtils.updateHotRoomList(item.isLive(), item.roomId, roomList)
            // Only when MyLiveInfoActivity is in front does the click broadcast a scroll-data
            // reset.
            ActivityManager.getInstance().getCurrentActivity()
                    .takeIf {
                        it is MyLiveInfoActivity
                    }?.apply {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RESET_SCROLL_DATA)
                    }

            // Multi-room mode overrides the extension type set above with 1.
            if (isMultiRoomMode) {
                starRoomInfo.setExtensionType(1)
                ShowUtils.startLiveActivity(mContext, starRoomInfo, BroadCastRoomActivity::class.java)
            } else {
                // fromType is set before enterRoom, and the favourite star id is attached, on the
                // normal entry path.
                PKRoomDialogManager.fromType = PKRoomDialogManager.fromTypeTwo

                starRoomInfo.setmFavStarId(item.starId)
                ShowUtils.enterRoom(mContext, starRoomInfo)
            }

            if (pagePrefix.isNotEmpty()) {
                SensorsAutoTrackUtils.getInstance().trackEvent(pagePrefix + "+" + StringUtils.formatIndex(position))
            }
        }
    }

    /**
     * Recommended and type 1 items get a listener that consumes the long press and does nothing.
     */
    fun bindLongClickListener(helper: BaseViewHolder, item: FavStarInfo) {
        if (item.isRecommend || item.type == 1) {
            helper.getView<View>(R.id.parent).setOnLongClickListener { true }
        } else {

            helper.getView<View>(R.id.parent).setOnLongClickListener {

                // Users who are not logged in are sent to login, and no favourite action runs.
                if (!UserUtils.isLoggedIn()) {
                    AppUtils.showLogin(mContext)
                    return@setOnLongClickListener true
                }

                if (item.isRecommend) {
                    return@setOnLongClickListener true
                }

                // Type 2 (managed) items open the remove-manager dialog. Other items toggle the
                // follow state: a followed star opens the remove dialog, and any other star is
                // followed through ADD_FAV_STAR with the item's fields.
                if (item.type == 2) {
                    showRemoveManagerDialog(item.nickName, item.starId)
                } else {
                    if (FollowedStarUtils.isFollowedStar(item.starId)) {
                        RemoveFavoriteRoomDialog.show(mContext, item.nickName, item.starId)
                    } else {
                        CommandCenter.getInstance().execute(Command(
                                CommandID.ADD_FAV_STAR,
                                mContext,
                                item.starId,
                                item.nickName,
                                item.roomPicUrl,
                                item.userPicUrl,
                                item.visitorCount,
                                item.followers,
                                item.isLive,
                                item.finance))
                    }
                }
                // Returning true consumes the long press, so no click follows it.
                return@setOnLongClickListener true
            }
        }

    }

    /**
     * 显示移除管理直播间对话框
     */
    private fun showRemoveManagerDialog(starNickname: String, roomId: Long) {
        // The callers pass the item's starId as roomId.
        val standardDialog = StandardDialog(mContext)
        val contentStr = mContext.getString(R.string.remove_manage_star)
        val remove = String.format(contentStr, starNickname)
        val removeSpan = SpannableString(remove)
        // The first occurrence of the nickname in the formatted text is bolded. If the nickname is
        // absent, indexOf returns -1 and setSpan throws.
        removeSpan.setSpan(StyleSpan(Typeface.BOLD), remove.indexOf(starNickname), remove.indexOf(starNickname) + starNickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        standardDialog.setContentText(removeSpan)
        standardDialog.setPositiveButtonText(mContext.getString(R.string.remove_manage))
        standardDialog.setCancelButtonText(mContext.getString(R.string.cancle_text))
        standardDialog.setPositiveButtonClickListener {
            // Confirming sends REQUEST_REMOVE_MY_MANAGE_STAR with the given id; cancelling runs an
            // empty listener.
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR, roomId))
        }
        standardDialog.setNegativeButtonClickListener {
        }
        standardDialog.show()
    }

    companion object {
        /**
         * Row types that must match the layouts registered in init.
         */
        const val ITEM_TYPE_STAR = 0
        const val ITEM_TYPE_UNSHOW = 1

        /**
         * These match the literal type values 2, 3 and 4 tested in bindClickListener.
         */
        const val FAV_TYPE_MANAGER = 2 //我的管理
        const val FAV_TYPE_MY_LIVE = 3 //我的关注页面
        const val FAV_TYPE_FAV = 4 //我的关注

        /**
         * 86,400,000 ms; this fits in Int before the conversion to Long.
         */
        private const val ONE_DAY_MILLIS = (24 * 3600 * 1000).toLong()
    }


    /**
     * The context is refreshed from the parent on every holder creation, before the base class
     * inflates the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        return super.onCreateViewHolder(parent, viewType)

    }


}
