/*
 * Decides whether to hold a viewer in a live room with one of three dialogs when they try to
 * leave, and tracks their browsing for that decision. The singleton holds mutable state shared
 * across rooms: start time, scroll count, per-room durations, the loaded star list and the current
 * dialog. startObserving subscribes to room events and loads the star list, onDataChanged records
 * a duration on each scroll, and tryShowExitDialog is the exit hook. On exit it checks the daily
 * limit and the browsing numbers, then tries the follow dialog, then the level dialog, then the
 * recommend dialog. Any dialog shown is recorded in Preferences by date. reset clears everything
 * and cancels requests tagged with tag.
 */
package com.welnotix.android.activity.mobile.room

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LeaveRoomStarWrap
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.BaseLeaveDialog
import com.welnotix.android.cloudapi.result.GiftListResult

/**
 * 直播间退出引导挽留弹窗管理器
 *
 * 管理在直播间退出时的 3 种挽留弹窗逻辑：
 * - 关注的主播（10）
 * - 升级提示（11）
 * - 推荐直播（12）
 */
object LeaveRoomDialogManager : OnDataChangeObserver {
    /**
     * Used both as the log tag and as the Retrofit request tag, which lets reset unregister
     * pending list requests.
     */
    var tag = "LeaveRoomDialogManager"

    // 弹窗类型常量
    const val TYPE_FOLLOW_STARS = "10"   // 关注的主播
    const val TYPE_LEVEL_UPGRADE = "11"  // 升级提示
    const val TYPE_RECOMMEND = "12"      // 推荐直播

    // 用户每次进入直播间的开始时间
    var startTime: Long = 0
    // 直播间浏览数量
    private var viewCount = 0
    // 每个直播间的浏览时长
    var viewDurations = IntArray(12)
    // 是否拦截过一次，不需要多次拦截
    var intercepted = false
    // 是否展示了直播间挽留弹窗
    var showDialog = false
    // 关注主播列表
    var starWrap: com.welnotix.android.cloudapi.result.LeaveRoomStarWrap? = null
    /**
     * Filled from the pic of each star in starWrap; when null or empty, the follow and recommend
     * dialogs return before showing anything.
     */
    var picUrls: ArrayList<String>? = null
    // 当前等级信息
    var levelInfo: LevelUtils.UserLevelInfo? = null
    // 挽留弹窗
    var dialog: BaseLeaveDialog? = null

    /**
     * 重置所有状态
     */
    fun reset() {
        startTime = 0
        viewCount = 0
        // Removing the observer stops scroll counting and the destroy and kick handlers until
        // startObserving subscribes again.
        DataChangeNotification.getInstance().removeObserver(this)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
        showDialog = false
        intercepted = false
        viewDurations = IntArray(12)
        starWrap = null
        picUrls = null
        RetrofitManager.unregister(tag)
    }

    /**
     * 检查当前用户是否应该展示弹窗
     */
    fun shouldShowLeaveDialog(): Boolean {
        // Users logged in within a day may see the dialog twice per day: after the first showing
        // the first key holds today, and after the second the _2 key does too. Other users see it
        // at most once per two days, because a date of yesterday or today blocks it.
        val isLoggedInWithinDay = UserUtils.isLoggedInWithinDay()
        val todayString = TimeUtils.getTodayString()
        val newUserShowTime = Preferences.getString("NEW_UER_LEAVE_DIALOG_SHOW_TIME", "")
        val newUserShowTimeTwice = Preferences.getString("NEW_UER_LEAVE_DIALOG_SHOW_TIME_2", "")
        val oldUserShowTime = Preferences.getString("OLD_UER_LEAVE_DIALOG_SHOW_TIME", "")
        val yesterdayString = TimeUtils.getYesterdayString()

        if (isLoggedInWithinDay) {
            // 判断是否超过了两次
            return if (newUserShowTime == todayString) {
                newUserShowTimeTwice != todayString
            } else {
                true
            }
        } else {
            // 昨天或今天展示过则不再展示
            return !(oldUserShowTime == yesterdayString || oldUserShowTime == todayString)
        }
    }

    /**
     * 开始监听直播间事件（在直播间 onCreate 时调用）
     */
    fun startObserving() {
        if (!shouldShowLeaveDialog()) {
            reset()
        } else {
            // The request is asynchronous, so starWrap and picUrls stay null until it succeeds. A
            // dialog checked before then falls through to the level or recommend path.
            requestRoomList()
            viewDurations = IntArray(12)
            DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this)
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        }
    }

    /**
     * 请求退出挽留弹窗的主播列表
     */
    fun requestRoomList() {
        // Without a token key nothing is requested and the previous starWrap is kept.
        val key = UserUtils.getTokenKey() ?: return
        val path = APIConfig.getCryoliteApiV3Url()
        val service = RetrofitManager.getApiService(path, ApiV3Service::class.java)
        val request = service.getLeaveRoomList(key).setTag(tag)
        request.enqueue(object : NetCallBack<LeaveRoomStarWrap>() {
            override fun onRequestSuccess(result: LeaveRoomStarWrap?) {
                starWrap = result
                // picUrls is replaced even when result is null, leaving an empty list that blocks
                // the follow and recommend dialogs.
                picUrls = ArrayList()
                result?.stars?.let { stars ->
                    stars.forEach { star -> picUrls!!.add(star.pic) }
                }
            }
            override fun onRequestFailure(result: LeaveRoomStarWrap?) {}
        })
    }

    /**
     * 标记弹窗已展示
     */
    fun markDialogShown() {
        // Mirrors shouldShowLeaveDialog: a logged-in user's first showing of the day writes the
        // first key, and a second showing writes the _2 key.
        val showtime = Preferences.getString("NEW_UER_LEAVE_DIALOG_SHOW_TIME", "")
        val loggedIn = UserUtils.isLoggedInWithinDay()
        if (loggedIn) {
            if (showtime == TimeUtils.getTodayString()) {
                Preferences.currentEditor().putString("NEW_UER_LEAVE_DIALOG_SHOW_TIME_2", TimeUtils.getTodayString())
            } else {
                Preferences.currentEditor().putString("NEW_UER_LEAVE_DIALOG_SHOW_TIME", TimeUtils.getTodayString())
            }
        } else {
            Preferences.currentEditor().putString("OLD_UER_LEAVE_DIALOG_SHOW_TIME", TimeUtils.getTodayString())
        }
        showDialog = true
        // Setting intercepted makes every later tryShowExitDialog return false until reset.
        intercepted = true
    }

    /**
     * 根据类型展示弹窗
     */
    fun showLeaveDialog(type: String) {
        // With no current activity, nothing is shown and nothing is marked.
        val activity = ActivityManager.getInstance().getCurrentActivity() ?: return

        // A new dialog replaces the field on each call, so reset dismisses only the latest one.
        dialog = BaseLeaveDialog(activity)

        when (type) {
            TYPE_FOLLOW_STARS -> {
                // Returning here also skips markDialogShown, so showDialog stays false and the
                // exit is not intercepted.
                if (picUrls == null || picUrls!!.isEmpty()) return
                dialog?.bindDialogInfo("不了", "去聊聊", "你关注的小可爱想多和你聊聊天", type, picUrls)
                dialog?.show()
                // The first listener posts ISSUE_USER_GOING_2_LEAVE_ROOM and dismisses the dialog;
                // the trailing listener dismisses it and opens the first star's room.
                dialog?.setClickLisener({
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
                    dialog?.dismiss()
                }) {
                    dialog?.dismiss()
                    // 从关注列表中进入直播间
                    enterBroadcastRoom()
                }
            }
            TYPE_LEVEL_UPGRADE -> {
                // This relies on checkLevelDialog having set levelInfo just before it asks for
                // this type.
                val levelInfo = levelInfo!!
                dialog?.bindDialogInfo("不了", "马上升级", "马上就要升至${levelInfo.getLevel() + 1}级了，升级之后可以解锁更多特权哦！", type)
                dialog?.show()
                dialog?.setClickLisener({
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
                    dialog?.dismiss()
                }) {
                    dialog?.dismiss()
                    // 引导到背包中的礼物
                    val resultBean = GiftUtils.getBagGiftResult()
                    val bagGift = resultBean?.data?.getBagMap()
                    if (bagGift != null) {
                        var giftResult: GiftListResult.Gift? = null
                        if (bagGift.isNotEmpty()) {
                            // After the loop, giftResult holds the gift found for the last key
                            // visited. It is null if that lookup finds nothing.
                            for (key in bagGift.keys) {
                                giftResult = GiftUtils.findGiftById(key)
                            }
                        }
                        giftResult?.setTabName("背包")
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GAME_GUIDE_GIFT_IMG, giftResult)
                    } else {
                        // When there is no bag map, the guide event is posted without a gift.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GAME_GUIDE_GIFT_IMG)
                    }
                }
            }
            TYPE_RECOMMEND -> {
                if (picUrls == null || picUrls!!.isEmpty()) return
                dialog?.bindDialogInfo("不了", "去看看", "更多主播在和你打招呼，不去看看吗？", type, picUrls)
                dialog?.show()
                dialog?.setClickLisener({
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
                    dialog?.dismiss()
                }) {
                    dialog?.dismiss()
                    enterBroadcastRoom()
                }
            }
        }

        // Reached only when the chosen branch did not return early, so the showing counts toward
        // the daily limit.
        markDialogShown()
    }

    /**
     * 展示推荐弹窗
     */
    fun showRecommendDialog() {
        showLeaveDialog(TYPE_RECOMMEND)
    }

    /**
     * 展示等级弹窗
     */
    fun checkLevelDialog() {
        LogUtils.debug(tag, " checkDialogD")
        val userInfoResultBean = Cache.getUserInfo()
        val finance = userInfoResultBean.getData().getFinance()
        // Recomputed from the cached user finance on every check, so the upgrade dialog reflects
        // the current experience.
        levelInfo = LevelUtils.getLevelInfo(finance)
        if (levelInfo != null) {
            // A next-level threshold of 0 skips the ratio test and goes straight to the recommend
            // dialog.
            if (levelInfo!!.getNextLevelExp() == 0L) {
                showRecommendDialog()
                return
            }
            // Both conditions must hold. For example, current 9600 with next 10000 gives 0.96 and
            // a gap of 400, so the upgrade dialog is shown. Current 90000 with next 100000 gives
            // 0.9, but the gap of 10000 leads to the recommend dialog.
            if (levelInfo!!.getCurrentExp().toFloat() / levelInfo!!.getNextLevelExp() >= 0.9f && levelInfo!!.getNextLevelExp() - levelInfo!!.getCurrentExp() < 500) {
                showLeaveDialog(TYPE_LEVEL_UPGRADE)
            } else {
                showRecommendDialog()
            }
        } else {
            showRecommendDialog()
        }
    }

    /**
     * 判定是否是关注者
     * 优先级：关注的主播 > 升级提示 > 推荐直播
     */
    fun checkFollowDialog() {
        LogUtils.debug(tag, " checkDialogC")
        // A state equal to 1 selects the follow dialog; any other state or a null starWrap falls
        // back to the level check.
        if (starWrap?.state == 1) {
            showLeaveDialog(TYPE_FOLLOW_STARS)
        } else {
            checkLevelDialog()
        }
    }

    /**
     * 获取平均浏览时长
     */
    fun getAverageViewTime(): Int {
        // Slot 0 is filled only here, with the time since startTime, so the room being watched
        // counts before any scroll. With viewCount 0 the loop adds nothing and 0 is returned.
        if (viewDurations[0] == 0 && startTime != 0L) {
            viewDurations[0] = (System.currentTimeMillis() - startTime).toInt()
        }
        var sum = 0
        for (i in 0 until viewCount) {
            sum += viewDurations[i]
        }
        // Divides by viewCount. For example, viewCount 3 with 20000, 40000 and 30000 ms gives
        // 90000 / 3 = 30000 ms. With viewCount 1 the single duration is returned as is.
        if (viewCount > 1) {
            val average = sum / viewCount
            LogUtils.debug(tag, "直播间逗留时间均" + average)
            return average
        }
        LogUtils.debug(tag, "直播间逗留时间均$sum")
        return sum
    }

    /**
     * 是否需要展示退出弹窗：
     * 1. 浏览数量不超过11个
     * 2. 每次浏览时长平均小于30秒
     * 3. 当天展示次数未达上限
     */
    fun needShowExitDialog(): Boolean {
        // viewCount below 12 and an average stay under 30000 ms must both hold before the
        // Preferences limit is consulted.
        return viewCount < 12 && getAverageViewTime() < 30000 && shouldShowLeaveDialog()
    }

    /**
     * 跳转到列表中第一个主播的直播间
     */
    fun enterBroadcastRoom() {
        // Needs a loaded star list with at least one star; otherwise nothing is opened.
        starWrap?.stars ?: return
        val stars = starWrap!!.stars
        if (stars.size == 0) return

        // 将主播转为房间数据，去掉第一个后交给 LiveUtils
        val list = ArrayList<RoomListResult.Data>()
        for (star in stars) {
            val data = RoomListResult.Data()
            data.setId(star.id.toLong())
            data.setPicUrl(star.pic)
            data.setNickName(star.nick_name)
            list.add(data)
        }
        // The first star is opened directly, and the rest are cached as the room list. With a
        // single star the cached list is left unchanged.
        if (list.size >= 2) {
            list.removeAt(0)
            LiveUtils.cachedRoomList = list
        }

        // The channel recorded for tracking follows the same state check that chose the follow
        // dialog.
        val trackerType = if (starWrap!!.state == 1) {
            SensorsConfig.VideoChannelType.LEAVE_DIALOG_FOLLOW
        } else {
            SensorsConfig.VideoChannelType.LEAVE_DIALOG_ALL
        }
        SensorsConfig.currentVideoChannel = trackerType.getValue()

        // The first star's id fills both id arguments and its pic fills both picture arguments.
        // The room mode is carried over from the current room.
        val starRoomInfo = StarRoomInfo(
            true,
            stars[0].id.toLong(),
            stars[0].id.toLong(),
            stars[0].pic,
            stars[0].pic,
            stars[0].nick_name,
            0, 0, "", 0, 0, 0L, 0, 0, null, LiveCommonData.getRoomMode()
        )
        LiveCommonData.setGiftOnly(true)

        val packageName = ActivityManager.getInstance().getCurrentActivity()
        ShowUtils.startLiveActivity(
            packageName,
            starRoomInfo,
            BroadCastRoomActivity::class.java
        )
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM -> reset()
            IssueKey.ISSUE_ROOM_ONDESTORY -> reset()
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                // On the twelfth scroll tracking stops: reset also removes this observer, so no
                // further scrolls are counted.
                if (viewCount == 12) {
                    reset()
                    return
                }
                // The room just left gets the slot at viewCount - 1. For example, the first scroll
                // stores the time since startTime in slot 0. While startTime is 0, no duration is
                // recorded for that room.
                viewCount++
                if (startTime != 0L) {
                    viewDurations[viewCount - 1] = (System.currentTimeMillis() - startTime).toInt()
                    LogUtils.debug(tag, "观看时间：" + getAverageViewTime() + "观看数量：" + (viewCount - 1))
                }
                // startTime restarts here, so the next scroll measures only the room just entered.
                startTime = System.currentTimeMillis()
            }
            else -> {}
        }
    }

    /**
     * 显示弹窗或拦截退出
     * @return true 表示拦截了退出
     */
    fun tryShowExitDialog(): Boolean {
        // At most one exit is intercepted per session, because markDialogShown sets this flag.
        if (intercepted) {
            LogUtils.debug(tag, "showDialogOrExit 拦截过一次不再拦截")
            return false
        }
        if (needShowExitDialog()) {
            LogUtils.debug(tag, "showDialogOrExit needShowExitDialog:" + needShowExitDialog())
            // This refresh completes later, so checkFollowDialog below still uses the star list
            // loaded earlier.
            requestRoomList()
            checkFollowDialog()
        }
        LogUtils.debug(tag, "showDialogOrExit showDialog:" + showDialog)
        // True only if a dialog was marked shown, which includes one shown during the
        // checkFollowDialog call just made.
        return showDialog
    }
}
