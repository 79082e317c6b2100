/*
 * Holds the shared state and checks behind entering live rooms and starting a broadcast. The hot
 * room list is fetched in 20-item pages through PublicAPI. Each page is merged into hotRoomList on
 * a background HandlerThread, and the result is reported to a listener on the current activity's
 * UI thread; release tears that thread down and resets the paging state. Starting a live show runs
 * as a chain of callbacks: checkInviteAndEnterRoom checks the invite, checkStatus reads the apply
 * status, and the love group and exam checks lead to startBroadcast, which requests live
 * permissions only after the phone, identity and license checks pass. Most check methods return
 * true once they have shown a prompt or opened a page, and callers stop there. Small
 * preference-backed helpers keep once-a-day prompts per user id.
 */
package com.welnotix.android.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.activity.user.account.BindPhoneActivity
import com.welnotix.android.activity.user.account.BindSuccessActivity
import com.welnotix.android.activity.verified.VerifiedActivity
import com.welnotix.android.adapter.GameListDialogAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.LoveGroupApi
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.data.AnchorExanInfoResult
import com.welnotix.android.cloudapi.data.FavStarInfo
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.result.ApplyStatusResult
import com.welnotix.android.cloudapi.result.GameDetailResult
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.TrueLoveGroupInfoResult
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.rank.RoomListType
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.ConfigUtil
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.RoomResultUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.dialog.StarDividedIntoDialog
import com.welnotix.android.widget.dialog.StarOpenGroupTipDlg
import com.welnotix.android.widget.dialog.StarUnitDialog
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sensetime.utils.STLicenseUtils
import com.welnotix.android.activity.EditLoveGroupActivity
import com.zallevan.android.R
import java.net.URL
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Being an object, every field here is one process-wide value shared by all rooms and activities;
 * the hot list fields are written on the handler thread and read on the UI thread.
 */
object LiveUtils {
    @JvmStatic
    var currentRoomId: Long = -1
    @JvmField
    var hotRoomList: MutableList<RoomListResult.Data>? = null
    /**
     * Background thread and handler that merge fetched pages; both are created on the first
     * successful fetch and set back to null by release.
     */
    private var hotRoomThread: HandlerThread? = null
    private var hotRoomHandler: Handler? = null
    /**
     * Copied from the last merged page; once it is true, the next load asks for page 1 again
     * instead of the next page.
     */
    private var allDataLoaded: Boolean = false
    /**
     * Accumulates every page merged so far; the paging helpers read it to work out which page to
     * ask for next.
     */
    private var mHotListDataResult: RoomItemListResult? = null
    @JvmStatic
    var checkedFlag: Boolean = false
    @JvmStatic
    var blocked = false
    /** Set when the room scroll list must be rebuilt from the hot list (ISSUE_RESET_SCROLL_DATA). */
    @JvmStatic
    var needResetScroll = false
    /** Set once the host's own stream has been stopped on leaving the room. */
    @JvmStatic
    var streamStopped = false
    var cachedRoomList: List<RoomListResult.Data>? = null
    /**
     * Codes passed to LoveGroupRequestStatusListener.onRequestError: 0 when the response body is
     * null, 1 when the request itself fails.
     */
    val errorCodeEmptyResult = 0
    val errorCodeRequestFailed = 1
    /**
     * The message codes that tell the handler to append a fetched page or to replace the whole
     * list after a refresh.
     */
    private const val MSG_HOT_LIST_APPEND = 0X0b
    private const val MSG_HOT_LIST_REFRESH = 0X0c
    /**
     * Cleared by showApplyDlg when it shows the agreement dialog.
     */
    private var applyFlowPending = false

    /**
     * Receives the whole shared hot list, on the UI thread, after a page has been merged.
     */
    interface OnGetHotRoomListener {
        fun onHotRoomsLoaded(rooms: List<RoomListResult.Data>?)
    }

    /**
     * Callbacks of fetchLoveGroupStatus; the status passed is -1, 0, 1 or 2, as mapped there.
     */
    interface LoveGroupRequestStatusListener {
        fun onStatusResult(status: Int, result: TrueLoveGroupInfoResult?)
        fun onRequestError(errorCode: Int, result: TrueLoveGroupInfoResult?)
    }

    /**
     * Outcome of the exam lookup in checkStarUnitPass; at most one of these runs per request, and
     * none when the response body is null.
     */
    interface AnchorInfoListener {
        fun onExamRequired()
        fun onNoExamNeeded()
        fun onRequestFailed()
    }

    /**
     * 从本地缓存中拿到关注主播的在线列表
     */
    @JvmStatic
    fun getFavStarInfoList(isShowReturnFavStarList: Boolean, type: Int): ArrayList<FavStarInfo> {
        // Builds new FavStarInfo copies from the cached follow list instead of handing out the
        // cached rooms, and stamps the given type on every copy.
        val favStarListResult = Cache.getFavStarList()

        // 在线主播列表
        val onLiveFavStarList = ArrayList<FavStarInfo>()
        // 不在线主播列表
        val undisplayedFavStarList = ArrayList<FavStarInfo>()
        // With no cache or no data the result is an empty list.
        if (favStarListResult != null && favStarListResult.getData() != null) {
            val favStar = favStarListResult.getData()
            val favStarInfos = favStar!!.getStarInfoList()
            // The length is fixed once here; the bound check at the top of the loop stops early if
            // the list gets shorter while it is being walked.
            val favStarLen = if (favStarInfos == null || favStarInfos.isEmpty()) 0
            else favStarInfos.size
            for (i in 0 until favStarLen) {
                // 列表在遍历期间可能变短
                if (i >= favStarInfos.size) break
                val favStarInfoRoom = favStarInfos.get(i).getRoom()
                val favStarInfo = FavStarInfo()
                favStarInfo.setIsLive(favStarInfoRoom!!.isLive())
                favStarInfo.setNickName(favStarInfoRoom.getNickName())
                favStarInfo.setType(type)
                favStarInfo.setRoomId(favStarInfoRoom.getId())
                favStarInfo.setStarId(favStarInfoRoom.getStarId())
                favStarInfo.setRoomPicUrl(favStarInfoRoom.getPicUrl())
                favStarInfo.setUserPicUrl(favStarInfoRoom.getPic())
                // Heat is narrowed to Int for the visitor count.
                favStarInfo.setVisitorCount(favStarInfoRoom.getHeat().toInt())
                favStarInfo.setFollowers(favStarInfoRoom.getFollowers())
                favStarInfo.setLiveType(favStarInfoRoom.getLiveType())
                favStarInfo.setTimestamp(favStarInfoRoom.getTimeStamp())
                favStarInfo.setFinance(favStarInfoRoom.getFinance())
                favStarInfo.setVtype(favStarInfoRoom.getVtype())
                favStarInfo.setExtension_room_id(favStarInfoRoom.getExtension_room_id())
                favStarInfo.setShowing(favStarInfoRoom.isShowing())
                favStarInfo.setMulti_room_extension_type(favStarInfoRoom.getMulti_room_extension_type())
                favStarInfo.setExtension_type(favStarInfoRoom.getExtension_type())
                // Rooms that are live or showing go first; the others are kept aside only when
                // isShowReturnFavStarList is true. Example: a cache of [A live, B offline, C
                // showing] gives [A, C, B] with the flag and [A, C] without it.
                if (favStarInfo.isLive() || favStarInfo.isShowing()) {
                    onLiveFavStarList.add(favStarInfo)
                } else if (isShowReturnFavStarList) {
                    undisplayedFavStarList.add(favStarInfo)
                }
            }
            if (isShowReturnFavStarList && undisplayedFavStarList.size > 0) {
                onLiveFavStarList.addAll(undisplayedFavStarList)
            }
        }
        return onLiveFavStarList
    }

    /**
     * 获取具体的在播主播数量
     */
    @JvmStatic
    fun getLiveFavStarCount(): Int {
        // Counts the rooms that are live or showing, the same test getFavStarInfoList uses for its
        // first group; returns 0 when there is no cache or no data.
        val favStarListResult = Cache.getFavStarList()
        if (favStarListResult != null && favStarListResult.getData() != null) {
            val favStar = favStarListResult.getData()
            val favStarInfos = favStar!!.getStarInfoList()
            val favStarLen = if (favStarInfos == null || favStarInfos.isEmpty()) 0
            else favStarInfos.size
            var count = 0
            for (i in 0 until favStarLen) {
                if (i >= favStarInfos.size) break
                val favStarInfoRoom = favStarInfos.get(i).getRoom()
                if (favStarInfoRoom.isLive() || favStarInfoRoom.isShowing()) {
                    count++
                }
            }
            return count
        }
        return 0
    }

    /**
     * 加载热门列表
     */
    private fun getHotRoomList(listener: OnGetHotRoomListener) {
        // Asks for the page after those already merged, or for page 1 once allDataLoaded is set.
        // Page n maps to offset (n - 1) * 20, so page 3 asks for items 40 to 59.
        val pageCount = if (!allDataLoaded) ResultUtils.getNextItemPage(
            mHotListDataResult,
            20
        ) else 1
        // hotRoomList must already exist here; loadHotRoomListIfNeeded makes sure of it, because
        // isNearEndOfHotList creates the list first.
        LogUtils.error(
            "LiveRoomVerticalScroll",
            "load getHotRoomList=" + hotRoomList!!.size
        );
        PublicAPI.getHotRooms(
            0, 0, (pageCount - 1) * 20, 20
        )
            .execute(object : RequestCallback<RoomItemListResult?> {
                override fun onRequestSuccess(result: RoomItemListResult?) {
                    // Page and size are stamped on the result so the merge and the next page
                    // calculation know where the page belongs.
                    result?.setPage(pageCount);
                    result?.setSize(20);
                    // The merge runs on the background thread, not in this callback. A failed
                    // request is ignored and leaves the list as it was.
                    ensureHotRoomHandler(listener);
                    hotRoomHandler!!
                        .sendMessage(
                            Message.obtain(
                                hotRoomHandler,
                                MSG_HOT_LIST_APPEND,
                                result
                            )
                        )
                    LogUtils.error(
                        "LiveRoomVerticalScroll",
                        "ok getHotRoomList=" + hotRoomList!!
                            .size
                    );
                }

                override fun onRequestFailure(result: RoomItemListResult?) {}
            })
    }

    /**
     * 外部用于拿本次初始化完成的热门主播列表
     */
    @JvmStatic
    fun getHotRoomList(): MutableList<RoomListResult.Data>? {
        return hotRoomList
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo(mContext: Context) {
        // The token key is passed both to the request and to execute.
        UserSystemAPI.getUserInfo(UserUtils.getTokenKey())
            .execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {
                override fun onRequestSuccess(result: UserInfoResult?) {
                    // The result is cached as it is, even when null, before any field is checked.
                    Cache.setUserInfo(result)

                    // 获取是否要显示分成页
                    if (result == null || result.getData() == null || result.getData().getStar() == null) return
                    val star = result.getData().getStar()
                    // The profit share dialog appears when the star's own profit ratio status is
                    // 1, or when the status of its next record is 1.
                    if ((star!!.getProfit_ratio_status() == 1 || (star.getNext() != null && star.getNext()
                            .getProfit_ratio_status() == 1))
                    ) {
                        // 弹出分成对话框
                        val starDividedIntoDialog = StarDividedIntoDialog(mContext)
                        starDividedIntoDialog.show()
                    }
                }

                override fun onRequestFailure(result: UserInfoResult?) {}
            })
    }

    /**
     * 判断热门列表中是否已包含该主播
     */
    @Synchronized
    private fun containsHotRoom(starId: Long): Boolean {
        // Synchronized on LiveUtils, so only one caller scans at a time. A null list counts as not
        // containing the room. The given star id is compared with each entry's getId().
        hotRoomList?.run {
            for (data in hotRoomList!!) {
                if (starId == data.getId()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True when the list is empty or its last entry's id equals the current star id; creates an
     * empty list first if none exists yet.
     */
    private fun isCurrentRoomLast(): Boolean {
        if (hotRoomList == null) {
            hotRoomList = CopyOnWriteArrayList()
        }
        if (hotRoomList!!.size == 0) {
            return true
        } else {
            hotRoomList?.run {
                if (this.isNotEmpty()) {
                    val lastHotStarId: Long = hotRoomList!![hotRoomList!!.size - 1].getId()
                    if (LiveCommonData.getStarId() == lastHotStarId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun isNearEndOfHotList(): Boolean {
        if (hotRoomList == null) {
            hotRoomList = CopyOnWriteArrayList()
        }
        if (hotRoomList!!.size == 0) {
            return true
        }
        val hotRoomListSize = hotRoomList!!.size
        // 判定剩余1/5的元素（至少1个）又到了最后
        val offset = hotRoomListSize / 5
        val lastHotStarId = hotRoomList!![hotRoomListSize - offset - 1].getId()
        return LiveCommonData.getStarId() == lastHotStarId
    }

    /**
     * 是否显示更多推荐布局
     */
    @JvmStatic
    fun shouldShowRecommendForYou(): Boolean {
        // The stored value is the millisecond time written by saveRecommendTime, kept under a key
        // that includes the user id.
        val lastShowTime = Preferences.getString(
            "recommend_for_you_in_live_ids"
                    + UserUtils.getUserId(), ""
        )
        // Example: a value saved yesterday gives true, one saved earlier today gives false.
        return if (TextUtils.isEmpty(lastShowTime)) {
            // 第一次显示更多推荐
            true
        } else {
            // Only saveRecommendTime writes this key here, and it always stores the millisecond
            // time as text.
            val lastTimeLong = lastShowTime.toLong()
            val isSameDay = TimeUtils.isSameDay(lastTimeLong, System.currentTimeMillis())
            // 第二次显示今天是否显示过更多推荐
            !isSameDay
        }
    }

    /**
     * 今天是否还未记录过首次进入红包
     */
    fun shouldShowFirstRedPacket(): Boolean {
        // Same once-a-day rule as shouldShowRecommendForYou, applied to the key written by
        // saveRedPacketTime.
        val lastShowTime = Preferences.getString(
            "first_enter_redpacket_ids"
                    + UserUtils.getUserId(), ""
        )
        return if (TextUtils.isEmpty(lastShowTime)) {
            true
        } else {
            val lastTimeLong = lastShowTime.toLong()
            val isSameDay = TimeUtils.isSameDay(lastTimeLong, System.currentTimeMillis())
            !isSameDay
        }
    }

    /**
     * 接近热门列表末尾时加载更多
     */
    @JvmStatic
    fun loadHotRoomListIfNeeded(listener: OnGetHotRoomListener) {
        // Loads another page only when the current star sits at the near-end position; otherwise
        // nothing is requested and the listener is not called.
        if (isNearEndOfHotList()) {
            getHotRoomList(listener)
        }
    }

    /**
     * 从当前房间中随机抽取一个正在直播的房间
     */
    @JvmStatic
    fun pickRandomLiveRoom(count: Int): RoomListResult.Data? {
        // Picks from indices 0 to size - 1: with 5 rooms, indices 0 to 4 can come out. A single
        // room is taken directly.
        val dataListResult = RoomResultUtils.getRoomListResult(RoomListType.ALL)
        // A missing or empty list returns null at once.
        if (dataListResult != null && dataListResult.getDataList().size > 0) {
            val prePosition = dataListResult.getDataList().size - 1
            var randomRoomListData: RoomListResult.Data? = null
            if (prePosition == 0) {
                randomRoomListData =
                    dataListResult.getDataList().get(0) as RoomListResult.Data?
            } else {
                val random = Random()
                val randomPosition = random
                    .nextInt(prePosition + 1)
                randomRoomListData =
                    dataListResult.getDataList().get(randomPosition) as RoomListResult.Data?
            }
            // A null or not-live pick draws again with count + 1. Called with 0, it draws at most
            // four times, for counts 0 to 3, and then returns null.
            if (randomRoomListData == null || !randomRoomListData.getIsLive()) {
                if (count < 3) {
                    return pickRandomLiveRoom(count + 1)
                }
            } else {
                return randomRoomListData
            }
        }
        return null
    }

    /**
     * 刷新热门列表
     */
    @JvmStatic
    fun refreshHotRoomList(listener: OnGetHotRoomListener) {
        // The page is derived from the merged results, and the reply is sent as a refresh message,
        // which replaces the list instead of appending to it.
        val pageCount = ResultUtils.getRefreshPage(
            mHotListDataResult,
            20
        )
        PublicAPI.getHotRooms(
            0, 0, (pageCount - 1) * 20, 20
        )
            .execute(object : RequestCallback<RoomItemListResult?> {
                override fun onRequestSuccess(result: RoomItemListResult?) {
                    result?.setPage(pageCount);
                    result?.setSize(20);
                    // Uses the same handler as loading; a failed refresh leaves the list
                    // unchanged.
                    ensureHotRoomHandler(listener);
                    hotRoomHandler!!
                        .sendMessage(
                            Message.obtain(
                                hotRoomHandler,
                                MSG_HOT_LIST_REFRESH,
                                result
                            )
                        )
                }

                override fun onRequestFailure(result: RoomItemListResult?) {}
            })
    }

    /**
     * 创建处理热门列表数据的后台线程与Handler
     */
    private fun ensureHotRoomHandler(listener: OnGetHotRoomListener) {
        // Thread and handler are created once and reused until release. The handler captures the
        // listener passed when it was created, so later loads and refreshes report to that first
        // listener.
        if (hotRoomThread == null) {
            hotRoomThread = HandlerThread("get_hot_room_list")
            hotRoomThread!!.start()
        }
        if (hotRoomHandler == null) {
            hotRoomHandler = object : Handler(hotRoomThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        MSG_HOT_LIST_APPEND -> {
                            // Messages that arrive while hotRoomList is null are dropped without
                            // merging.
                            if (hotRoomList == null) {
                                return
                            }
                            LogUtils.debug("switchStar", "process hot live star...")
                            val mergeResult = msg.obj as? RoomItemListResult ?: return
                            // The whole merged set is walked each time, so rooms from earlier
                            // pages are checked again; containsHotRoom keeps repeats out, and
                            // rooms that are not live are skipped.
                            allDataLoaded = mergeResult.isAllDataLoaded()
                            mHotListDataResult = ResultUtils.mergeItemResult(mHotListDataResult, mergeResult)
                            if (mHotListDataResult != null) {
                                // Stays true when nothing new was added; the listener is called
                                // only when at least one room was appended.
                                var allAppended = true
                                for (data in mHotListDataResult!!.dataList) {
                                    if (containsHotRoom(data.id) || !data.isLive) continue
                                    hotRoomList!!.add(data)
                                    allAppended = false
                                }
                                if (!allAppended) {
                                    runOnUiThread(listener)
                                }
                            }
                        }
                        MSG_HOT_LIST_REFRESH -> {
                            if (hotRoomList == null) {
                                return
                            }
                            LogUtils.debug("switchStar", "refresh hot live star...")
                            val refreshResult = msg.obj as? RoomItemListResult ?: return
                            allDataLoaded = refreshResult.isAllDataLoaded()
                            mHotListDataResult = ResultUtils.mergeItemResult(mHotListDataResult, refreshResult)
                            if (mHotListDataResult != null) {
                                // Unlike the append branch, this copies every merged room, live or
                                // not, without checking for repeats.
                                hotRoomList!!.clear()
                                hotRoomList!!.addAll(mHotListDataResult!!.dataList)
                                runOnUiThread(listener)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 在主线程回调热门列表
     */
    private fun runOnUiThread(listener: OnGetHotRoomListener?) {
        // The callback is dropped when there is no current activity or it is finishing; otherwise
        // it runs on that activity's UI thread and receives the shared list itself.
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity == null || activity.isFinishing) {
            return
        }
        activity.runOnUiThread {
            LogUtils.debug("switchStar", "callback to ui...")
            listener?.onHotRoomsLoaded(hotRoomList)
        }
    }

    /**
     * 记录更开推荐开始时间
     */
    @JvmStatic
    fun saveRecommendTime() {
        // Stores the current time in milliseconds as text, so shouldShowRecommendForYou can tell
        // whether it was already shown today.
        Preferences.currentEditor().putString(
            "recommend_for_you_in_live_ids"
                    + UserUtils.getUserId(),
            System.currentTimeMillis().toString() + ""
        ).commit()
    }

    /**
     * Records the time for shouldShowFirstRedPacket in the same way.
     */
    fun saveRedPacketTime() {
        Preferences.currentEditor().putString(
            "first_enter_redpacket_ids"
                    + UserUtils.getUserId(),
            System.currentTimeMillis().toString() + ""
        ).commit()
    }

    /**
     * 用传入的房间列表更新热门列表
     */
    @JvmStatic
    fun updateHotRoomList(floatStarMode: Boolean, roomId: Long, roomList: List<RoomListResult.Data>?) {
        // Ignored unless floatStarMode is on and the list has rooms. The hot list is then replaced
        // by the live rooms only and currentRoomId is set. Example: [A live, B offline] leaves
        // [A].
        if (!floatStarMode || roomList == null || roomList.isEmpty()) {
            return
        }
        if (hotRoomList == null) {
            hotRoomList = CopyOnWriteArrayList()
        } else {
            hotRoomList!!.clear()
        }
        for (data in roomList) {
            if (data.getIsLive()) {
                hotRoomList!!.add(data)
            }
        }
        currentRoomId = roomId
    }

    private fun showApplyDlg(context: Context, hasStartPrestige: Boolean) {
        // An identity-verified user goes straight to the star application H5 page inside
        // BannerActivity; anyone else gets the agreement dialog.
        if (UserUtils.isIdentityAuthed()) {
            val url = APIConfig.getH5Url() + "app/account/star-join"
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("title", "主播入驻")
            intent.putExtra("show_action_bar", false)
            intent.putExtra("click_url", url)
            context.startActivity(intent)
        } else {
            // Marks the flow as blocked and reports the screen view before the dialog shows.
            blocked = true
            applyFlowPending = false
            SensorsUtils.currentInstance.reportScreenView("Atc106")
            val dialog = BaseDialog(context, R.layout.layout_start_agreement)
            dialog.show()
            // The official application's pages take ID photos: MainActivity opens them once the camera and
            // storage are allowed.
            dialog.findViewById<View>(R.id.tvOfficial).setOnClickListener {
                PermissionUtils.requestPermissions(
                    context, PermissionUtils.APPLY_STAR_PERMISSIONS,
                    MainActivity.REQUEST_CODE_APPLY_STAR_PERMISSIONS
                )
                dialog.dismiss()
            }
            // Opens verification with isStarApply set to true.
            dialog.findViewById<View>(R.id.tvToVerufied)
                .setOnClickListener {
                    openVerifiedActivity(context, true)

                    dialog.dismiss()
                }
        }
    }

    private fun showErrorMsgDialog(context: Context, message: String) {
        val dialog = BaseDialog(context, R.layout.layout_start_error_msg_dialog)
        dialog.show()
        // Both listeners are set on tvOfficial, so the second one replaces the first; either way a
        // tap only dismisses the dialog.
        val tvToVerufied = dialog.findViewById<TextView>(R.id.tvOfficial)
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        tvContent.text = message
        tvToVerufied.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tvOfficial).setOnClickListener { dialog.dismiss() }
    }

    /**
     * 原生直播检查邀请
     */
    @JvmStatic
    fun checkInviteAndEnterRoom(mContext: Context, isShowReturnFavStarList: Boolean = true) {
        // Resets blocked so that a check in this attempt can set it again.
        blocked = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Minimum Android version is 4.3.
            val dialog = StandardPromptDialog(mContext, null)
            dialog.setBuyingPromptText(mContext.getString(R.string.mobile_show_os_unsupport))
            dialog.setSureButtonText(mContext.getString(R.string.just_know_about_text))
            dialog.show()
            return
        }
        // 看直播android 强制跳转登陆页面
        if (!UserUtils.isLoggedIn()) {
            AppUtils.showLogin(mContext)
            return
        }
        // Invite status 3 sends the user into PKRoomDialogManager's broadcast room for that room
        // id. Any other status, a null body or a failed request falls through to checkStatus.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .getInviteInfo(UserUtils.getUserId())
            .enqueue(object : NetCallBack<InviteInfo>() {
                override fun onRequestSuccess(result: InviteInfo?) {
                    // 跳转连麦
                    if (null != result && result.getStatus() == 3) {
                        val roomId: Long = result.getRoom_id()
                        PKRoomDialogManager.startBroadCastRoom(mContext, roomId)
                    } else {
                        checkStatus(
                            mContext,
                            isShowReturnFavStarList
                        )
                    }
                }

                override fun onRequestFailure(result: InviteInfo?) {
                    checkStatus(mContext, isShowReturnFavStarList)
                }
            })
    }

    fun showStarUnitDialog(
        context: Context,
        starUnitClickListener: StarUnitDialog.StarUnitClickListener? = null
    ) {
        // The click listener is set before show, so it is in place for the first tap.
        val starUnitDialog = StarUnitDialog(context)
        starUnitDialog.starUnitClickListener = starUnitClickListener
        starUnitDialog.show()
    }

    /**
     * 开播前验证手机号是否绑定
     */
    private fun checkPhoneBound(mContext: Context, isShowReturnFavStarList: Boolean): Boolean {
        // Returns true when the phone is not bound, after prompting: with isShowReturnFavStarList
        // false a dialog offers binding, and with true a toast shows and the bind page opens at
        // once. Returns false when the phone is bound.
        if (!UserUtils.isMobileBound()) {
            if (!isShowReturnFavStarList) {
                showRealNameDialog(mContext)
                return true
            }
            PromptUtils.showToast("开播前需绑定手机号并实名认证")
            openBindPhoneActivity(mContext)
            return true
        }
        return false
    }

    /**
     * 跳转绑定手机页
     */
    private fun openBindPhoneActivity(mContext: Context) {
        val toBindPhoneIntent = Intent(mContext, BindPhoneActivity::class.java)
        // Both extras carry the current bound state, which is false when this is reached from
        // checkPhoneBound.
        toBindPhoneIntent.putExtra(
            BindSuccessActivity.WHETHER_TO_CHANGE_THE_PHONE_NUMBER,
            UserUtils.isMobileBound()
        )
        toBindPhoneIntent.putExtra(
            BindPhoneActivity.REPLACE_PHONE_NUMBER,
            UserUtils.isMobileBound()
        )
        mContext.startActivity(toBindPhoneIntent)
    }

    /**
     * 是否提交了申请
     *
     * @param mContext              上下文
     */
    private fun checkLoveGroup(mContext: Context) {
        //直接获取真爱团状态，根据错误码等信息决定是否需要弹窗
        fetchLoveGroupStatus(object : LoveGroupRequestStatusListener {
            // Any request error still moves on to the exam check.
            override fun onRequestError(errorCode: Int, result: TrueLoveGroupInfoResult?) {
                //错误的情况下否则直接走正常逻辑
                checkStarUnitPass(mContext, true)
            }

            override fun onStatusResult(status: Int, result: TrueLoveGroupInfoResult?) {
                //-1是特殊情况 即未获取到结果的情况 直接返回错误 同时返回当前结果
                if (status != -1) {
                    // Statuses 0, 1 and 2 continue to the exam check as a real start.
                    checkStarUnitPass(mContext, true)
                } else {
                    //跳转真爱团
                    val dlg = StarOpenGroupTipDlg(mContext)
                    dlg.setPositiveButtonClickListener(View.OnClickListener {
                        // Opens the love group editor with an empty name; the start flow does not
                        // go on from this dialog.
                        val intent = Intent(mContext, EditLoveGroupActivity::class.java)
                        intent.putExtra("LOVE_GROUP_NAME", "")
                        mContext.startActivity(intent)
                    })
                    dlg.show()
                }
            }
        })
    }

    /**
     * 判断是否能开播
     */
    private fun checkStatus(mContext: Context, isShowReturnFavStarList: Boolean) {
        // The progress dialog is dismissed first in both callbacks.
        PromptUtils.showProgressDialog(mContext, R.string.requesting)
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV2Url(),
            ApiV2Service::class.java
        )
            .applyStatus()
            .setClass(ApplyStatusResult::class.java)
            .enqueue(object : RequestCallback<ApplyStatusResult?> {
                override fun onRequestSuccess(result: ApplyStatusResult?) {
                    PromptUtils.dismissProgressDialog()
                    val status = result?.getData()?.getStatus()
                    // A missing status opens the apply flow, with false passed.
                    if (status == null) {
                        showApplyDlg(mContext, false)
                        return
                    }
                    // Status 3 opens the apply flow, and status 2 checks the room before starting.
                    // Any other status only refreshes user info, which can show the profit share
                    // dialog.
                    if (status == 3) {
                        showApplyDlg(
                            mContext,
                            isShowReturnFavStarList
                        )
                    } else if (status == 2) {
                        LiveAPI.getRoomStarSummary(UserUtils.getUserId())
                            .execute(object : RequestCallback<RoomStarResult?> {
                                override fun onRequestSuccess(rs: RoomStarResult?) {
                                    if (rs != null) {
                                        val starDatum = rs.getData()
                                        val room = starDatum.getRoom()
                                        // Nothing happens for live type 4. With
                                        // isShowReturnFavStarList true the love group check runs
                                        // first and leads to checkStarUnitPass with true;
                                        // otherwise checkStarUnitPass gets false and starts the
                                        // broadcast without the exam lookup.
                                        if (room.getLiveType() != 4) {
                                            if (isShowReturnFavStarList) {
                                                //需要判定是否填写真爱团信息
                                                checkLoveGroup(mContext)
                                                return
                                            }
                                            checkStarUnitPass(
                                                mContext,
                                                isShowReturnFavStarList
                                            )
                                        }
                                    } else {
                                        // A null summary shows the cannot-start toast.
                                        PromptUtils.showToast("你的身份当前不能手机开播")
                                    }
                                }

                                override fun onRequestFailure(rs: RoomStarResult?) {
                                    // A failed summary with a null body shows nothing.
                                    if (rs != null) {
                                        PromptUtils.showToast(rs.getMessage() ?: "开播失败，请稍后重试")
                                    }
                                }
                            })
                    } else {
                        getUserInfo(mContext)
                    }
                }

                override fun onRequestFailure(result: ApplyStatusResult?) {
                    PromptUtils.dismissProgressDialog()
                    if (result != null) {
                        val statusCode = result.getCode()
                        // On failure, the phone error code shows the server message as a toast,
                        // 4701 and 4702 open the apply flow, and 4706, 4708, 4712 and 4713 show
                        // the server message in a dialog. Any other code, a missing message or a
                        // null body ends at the network error toast.
                        if (statusCode == ResultCode.ERROR_CODE_PHONE_ERROR.getCode()) {
                            val message = result.getServerMsg()
                            if (message != null) {
                                PromptUtils.showToast(message)
                                return
                            }
                        } else if (statusCode == 4701) {
                            showApplyDlg(
                                mContext,
                                isShowReturnFavStarList
                            )
                            return
                        } else if (statusCode == 4702) {
                            showApplyDlg(mContext, false)
                            return
                        } else if (statusCode == 4706 || statusCode == 4712 || statusCode == 4708
                            || statusCode == 4713
                        ) {
                            val message = result.getServerMsg()
                            if (message != null) {
                                showErrorMsgDialog(mContext, message)
                                return
                            }
                        }
                    }
                    PromptUtils.showToast(R.string.internet_error)
                }
            });
    }

    /**
     * 检查主播考核
     *
     * @param context
     * @param isRealStartBroadcast 是否真实开播
     * @param listener             非直播创建时的回调
     */
    fun checkStarUnitPass(context: Context, isRealStartBroadcast: Boolean, listener: AnchorInfoListener? = null) {
        //非真实开播场景
        if (!isRealStartBroadcast) {
            startBroadcast(context, isRealStartBroadcast)
            return
        }
        // Real starts fetch the exam info before going on.
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .anchorExamInfo()
            .setClass(AnchorExanInfoResult::class.java)
            .enqueue(object : RequestCallback<AnchorExanInfoResult?> {
                override fun onRequestSuccess(result: AnchorExanInfoResult?) {
                    // A null body stops here: no broadcast starts and no listener method runs.
                    if (result != null) {
                        //参与了考试并且需要补考
                        if (result.isJoin_exam() && !result.isFormal_pass()) {
                            // When the exam is needed, the dialog's live button starts the
                            // broadcast and its other button does nothing. onExamRequired fires as
                            // soon as the dialog is shown, not after a choice.
                            showStarUnitDialog(context, object : StarUnitDialog.StarUnitClickListener {
                                override fun clickLive() {
                                    startBroadcast(context, isRealStartBroadcast)
                                }

                                override fun clickUnit() {}
                            })
                            listener?.onExamRequired()
                        } else {
                            listener?.onNoExamNeeded()
                            startBroadcast(context, isRealStartBroadcast)
                        }
                    }
                }

                override fun onRequestFailure(result: AnchorExanInfoResult?) {
                    // A failed lookup does not block the start: the broadcast starts first and
                    // then onRequestFailed runs.
                    startBroadcast(context, isRealStartBroadcast)
                    listener?.onRequestFailed()
                }
            })
    }

    /**
     * 正式开播
     */
    @JvmStatic
    fun startBroadcast(mContext: Context, isShowReturnFavStarList: Boolean) {
        // Both checks return true when they have stopped the flow with a prompt, and they
        // short-circuit, so the license is checked only after qualification passes. Permissions
        // are requested with code 2 only when neither check stopped the flow.
        if (!checkLiveQualification(
                mContext,
                isShowReturnFavStarList
            ) && !checkLicense(mContext)
        ) {
            PermissionUtils.requestPermissions(
                mContext, PermissionUtils.LIVE_PERMISSIONS,
                2
            )
            // Users who are not stars also trigger a user info refresh through the command center.
            if (!UserUtils.isStar()) {
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
            }
        }
    }

    fun startBroadcastRoom(mContext: Context) {
        // Qualification is checked with false, so a missing phone binding or identity shows a
        // dialog instead of opening a page. On success the host room opens with the user's own id
        // as the room id; FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        if (!checkLiveQualification(mContext, false) && !checkLicense(mContext)) {
            val intent = Intent(mContext, BroadCastRoomActivity::class.java)
            intent.putExtra("broadcast_role", UserRole.STAR)
            intent.putExtra("room_id", UserUtils.getUserId())
            intent.putExtra("extension_type", LiveCommonData.MODE_UNSET)
            intent.putExtra("is_live", false)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
            if (!UserUtils.isStar()) {
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
            }
        }
    }

    /**
     * 检查License与手机绑定后申请开播权限
     */
    fun checkBeforeStartLive(mContext: Context) {
        blocked = false
        // The license comes first here, and the phone check runs with true, so an unbound phone
        // gets the toast and the bind page; identity is not checked in this path.
        if (!checkLicense(mContext) && !checkPhoneBound(mContext, true)) {
            PermissionUtils.requestPermissions(mContext, PermissionUtils.LIVE_PERMISSIONS, 2)
        }
    }

    /**
     * 检查认证与License后申请连麦权限
     */
    fun checkBeforeLinkMic(mContext: Context) {
        blocked = false
        // Same checks as startBroadcastRoom, but this path ends in a permission request with code
        // 2 instead of opening a room.
        if (!checkLiveQualification(mContext, false) && !checkLicense(mContext)) {
            PermissionUtils.requestPermissions(mContext, PermissionUtils.LIVE_PERMISSIONS, 2)
        }
    }

    /**
     * 是否需要鉴权并提示
     *
     * @param check 是否开播
     * @return 过期，活体认证未通过
     */
    private fun checkLiveQualification(mContext: Context, check: Boolean): Boolean {
        //进入房间不检查手机号 开播前检查
        if (checkPhoneBound(mContext, check)) {
            return true
        }
        UserUtils.isStar()
        //未实名认证时弹窗提示
        if (!UserUtils.isIdentityAuthed()) {
            blocked = true
            if (!check) {
                showVerifieDialog(mContext)
                return true
            } else {
                openVerifiedActivity(mContext, false)
                return true
            }
        }
        return false
    }

    internal fun openVerifiedActivity(mContext: Context, isStarApply: Boolean) {
        val intent = Intent(mContext, VerifiedActivity::class.java)
        // Passes isStarApply under VerifiedActivity.IS_STAR_APPLY; it is true only when opened
        // from the apply agreement dialog.
        intent.putExtra(VerifiedActivity.IS_STAR_APPLY, isStarApply)
        mContext.startActivity(intent)
    }

    /**
     * 直接获取真爱团状态，根据错误码等信息决定是否需要跳转至真爱团填写信息
     */
    @JvmStatic
    fun fetchLoveGroupStatus(listener: LoveGroupRequestStatusListener?) {
        // The request is built with retry(3) before it is enqueued.
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        ).loveGroupInfo()
            .retry(3)
            .setClass(TrueLoveGroupInfoResult::class.java)
            .enqueue(object : RequestCallback<TrueLoveGroupInfoResult?> {
                override fun onRequestSuccess(result: TrueLoveGroupInfoResult?) {
                    if (result != null) {
                        val status = result.getStatus()
                        // Status 0 maps to -1 when the audit name is null or empty and to 0
                        // otherwise; statuses 1 and 2 pass through unchanged. Each mapped value is
                        // also stored with LoveGroupApi.setGroupState. Any other status calls no
                        // listener method.
                        if (status == 0) {
                            val name = result.getAudit_name()
                            if (name == null) {
                                LoveGroupApi.setGroupState(-1)
                                listener?.onStatusResult(-1, result)
                            } else if (name.isEmpty()) {
                                LoveGroupApi.setGroupState(-1)
                                listener?.onStatusResult(-1, result)
                            } else {
                                LoveGroupApi.setGroupState(0)
                                listener?.onStatusResult(0, result)
                            }
                        } else if (status == 1) {
                            //已经加入
                            LoveGroupApi.setGroupState(1)
                            listener?.onStatusResult(1, result)
                        } else if (status == 2) {
                            //已经驳回
                            LoveGroupApi.setGroupState(2)
                            listener?.onStatusResult(2, result)
                        }
                        // Group name and description are stored for every non-null result, with
                        // null fields stored as empty text.
                        LoveGroupApi.setGroupInfo(
                            result.getAudit_name() ?: "",
                            result.getAudit_describe() ?: ""
                        )
                    } else {
                        listener?.onRequestError(errorCodeEmptyResult, result)
                    }
                }

                override fun onRequestFailure(result: TrueLoveGroupInfoResult?) {
                    //走正常流程提醒弹窗
                    listener?.onRequestError(errorCodeRequestFailed, result)
                }
            })
    }

    /**
     * 绑定游戏入口引导
     * @param ivGame 游戏入口图标控件
     * @param parent 点击区域
     * @param listener 点击事件
     */
    fun showGameGuild(ivGame: SVGAImageView, parent: View, listener: View.OnClickListener) {
        var gameDetailInfo: GameDetailInfo? = null

        // The guide applies only within two days and only until the user has taken it once, which
        // the per-user new_user_game_guild flag records; otherwise the plain icon is set.
        if (UserUtils.isWithinTwoDays()) {
            if (Preferences.getBoolean("new_user_game_guild" + UserUtils.getUserId(),
                            false)) {
                updateGameIcon(ivGame)
                return
            }
            val gameResult = ConfigUtil.getConfigData(ConfigUtil.KEY_GAME_LIST, ConfigUtil.CONFIG_FILE,
                            GameDetailResult::class.java)
            // A guide id of 0 or below, no matching entry, or a matching entry without an SVGA url
            // falls back to the plain icon.
            val gameId = gameResult.getGame_guide_id()
            if (gameId > 0) {
                var isHaveDataListInfo = false
                val dataList = gameResult.getDataList()
                if (dataList != null) {
                    for (info in dataList) {
                        if (info.getGameId() == gameId) {
                            isHaveDataListInfo = true
                            val url = info.getSvgaUrl()
                            if (url == null || url.isEmpty()) {
                                updateGameIcon(ivGame)
                            } else {
                                if (url != null) {
                                    gameDetailInfo = info
                                    // The guide info is kept only when the view is not already
                                    // animating, so a call made during an animation sends the
                                    // click to listener. A decode error restores the plain icon,
                                    // but the guide info stays set.
                                    if (!ivGame.isAnimating) {
                                        SVGAParser.shareParser()
                                                .decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                                                    override fun onComplete(videoItem: SVGAVideoEntity) {
                                                        val drawable = SVGADrawable(videoItem)
                                                        ivGame.setImageDrawable(drawable)
                                                        ivGame.setLoops(0)
                                                        ivGame.startAnimation()
                                                    }

                                                    override fun onError() {
                                                        updateGameIcon(ivGame)
                                                    }
                                                })
                                    }
                                }
                            }
                        }
                    }
                }
                if (!isHaveDataListInfo) {
                    updateGameIcon(ivGame)
                }
            } else {
                updateGameIcon(ivGame)
            }
        } else {
            updateGameIcon(ivGame)
        }

        // This click listener replaces any earlier one on parent.
        parent.setOnClickListener { v ->
            if (gameDetailInfo != null) {
                // In special mode only a seat owner can open the guide game; others get a toast,
                // and the guide stays in place.
                if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_SPECIAL && !LiveCommonData.isBigrSeatOwner()) {
                    PromptUtils.showToast("上麦之后才可以参与游戏哦！")
                    return@setOnClickListener
                }
                // Taking the guide sets the flag so later calls skip it, and clears the local info
                // so the next tap goes to listener. The game then opens through the adapter's item
                // click.
                Preferences.currentEditor()
                        .putBoolean("new_user_game_guild" + UserUtils.getUserId(), true)
                        .apply()
                ivGame.stopAnimation(true)
                updateGameIcon(ivGame)
                val info = gameDetailInfo
                gameDetailInfo = null
                val gameItemClickLiener =
                    GameListDialogAdapter.OnItemClick(info, v.context, null)
                if (gameItemClickLiener != null) {
                    gameItemClickLiener.onClick(v)
                }
            } else {
                listener.onClick(v)
            }
        }
    }

    private fun updateGameIcon(ivGame: SVGAImageView) {
        // Uses the default icon unless: with a new-user award, the new-user icon shows in normal
        // mode; without one, the special icon shows in special mode.
        var resId = R.drawable.room_bottom_game
        if (UserUtils.hasNewUserAward()) {
            if (LiveCommonData.isNormalMode()) resId = R.drawable.room_newuser_game
        } else {
            if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_SPECIAL) resId =
                R.drawable.icon_shenhao_game
        }
        ivGame.setImageResource(resId)
    }

    @JvmStatic
    fun release(needRefreshHotList: Boolean) {
        // Clears hotRoomList only when asked. The merged pages are always emptied with page and
        // size set to 0, and allDataLoaded is cleared, so paging starts over.
        if (needRefreshHotList) {
            if (null != hotRoomList) {
                hotRoomList!!.clear()
            }
        }
        if (null != hotRoomThread) {
            // Quitting ends the thread's looper. The handler is then dropped, so the next
            // successful fetch builds a new thread and handler bound to that call's listener. Only
            // pending append messages are removed.
            hotRoomThread!!.quit()
        }
        if (null != mHotListDataResult) {
            mHotListDataResult!!.getDataList().clear()
            mHotListDataResult!!.setPage(0)
            mHotListDataResult!!.setSize(0)
        }
        allDataLoaded = false
        hotRoomThread = null
        if (null != hotRoomHandler) {
            hotRoomHandler!!.removeMessages(MSG_HOT_LIST_APPEND)
        }
        hotRoomHandler = null
    }

    /**
     * 检查License授权
     */
    fun checkLicense(mContext: Context): Boolean {
        // Returns true after a toast when STLicenseUtils.checkLicense fails, so callers treat true
        // as a reason to stop.
        if (!STLicenseUtils.checkLicense(mContext)) {
            PromptUtils.showToast("请检查License授权！")
            return true
        }
        return false
    }

    fun showRealNameDialog(mContext: Context) {
        // Shown when a phone binding is needed before linking mic; the positive button opens the
        // bind phone page, and cancel just closes the dialog.
        UiAlertDialog(mContext)
            .setMessage("应国家法律要求，申请连麦前需要绑定手机号")
            .setNegativeButton("取消")
            .setPositiveButton("去绑定",
                DialogInterface.OnClickListener { dialog, which -> openBindPhoneActivity(mContext) }).show()
    }

    fun showVerifieDialog(mContext: Context) {
        // The positive button opens VerifiedActivity with isStarApply set to false.
        UiAlertDialog(mContext)
            .setMessage("应国家法律要求，视频连麦前需要实名认证")
            .setNegativeButton("取消")
            .setPositiveButton("去认证",
                DialogInterface.OnClickListener { dialog, which -> openVerifiedActivity(mContext, false) }).show()
    }

}
