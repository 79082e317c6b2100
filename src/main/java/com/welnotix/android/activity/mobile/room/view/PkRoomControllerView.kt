/*
 * Runs the screen for a multi-host PK live room. It inflates the room layout, polls the server for
 * stage room info and passes each result to the player grid, timer and title views, and it reacts
 * to room events that arrive through DataChangeNotification. The lifecycle callbacks set the order
 * of work: roomStartLoad registers observers and the stream listener; roomDataLoad connects the
 * socket, sends the info commands and starts polling; roomStopLoad removes the observers, cancels
 * polling and destroys the stage manager. A lazily created RoomStageLiveManager tracks whether the
 * current user publishes on a stage seat, and that state picks which end-of-PK flow runs.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.mobile.room.MutiRandowPkManager
import com.welnotix.android.activity.mobile.room.LuckyGiftDialogManager
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.activity.mobile.room.RoomStageLiveManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.data.LuckyGiftReward
import com.welnotix.android.cloudapi.data.MultiPkLadderResult
import com.welnotix.android.cloudapi.data.PkMvp
import com.welnotix.android.cloudapi.data.PkStaffMessage
import com.welnotix.android.cloudapi.data.StarPKRankWarp
import com.welnotix.android.cloudapi.data.StreamChangeCloseData
import com.welnotix.android.cloudapi.data.StreamChangeData
import com.welnotix.android.cloudapi.result.DataMapResult
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.TimeStatisticsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.utils.streamPlayer.BaseOnStreamPlayListener
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.RoomBannerRunwayView
import com.welnotix.android.widget.dialog.multipstarpk.ForceClosePkDialog
import com.welnotix.android.widget.dialog.multipstarpk.PkMvpDialog
import com.welnotix.android.widget.dialog.multipstarpk.PkWishPoolDialog
import com.welnotix.android.widget.dialog.multipstarpk.StaffWarnDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_pk_room_fragment.view.*
import java.lang.reflect.Method
import kotlin.jvm.JvmOverloads

class PkRoomControllerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseRoomControllerView(context, attrs, defStyleAttr) {
    /**
     * Values compared with StreamChangeData.type in the stream-change branch of onDataChanged.
     */
    val CLOSE_CAMERA = 1
    val CLOSE_MIC = 2

    val OPEN_CAMERA = 3
    val OPEN_MIC = 4

    /**
     * Values compared with StreamChangeData.type in the progress-change branch. ENTER_FAREWELL
     * equals OPEN_MIC, but the two are never tested against the same event.
     */
    val FAREWELL_END = 0
    val ENTER_FAREWELL = 4

    companion object {
        /**
         * Shared by every instance. setRoomResult replaces it only when the result has a non-empty
         * member list, and the farewell dialogs read it.
         */
        var stageRoomInfo: StageRoomInfoResult? = null
        /**
         * Used as the Retrofit tag on every room-info request, so roomStopLoad can unregister all
         * pending requests with a single call.
         */
        val fragmentTag: String = "PKRoomFragment"
    }

    /**
     * Created on demand by ensureMcManager and set back to null in roomStopLoad. Several call
     * sites dereference it with !!, so they must call ensureMcManager first.
     */
    var mcManager: RoomStageLiveManager? = null
    /**
     * Set on the first decoded video frame. This class never resets it, so the watch state is sent
     * at most once per instance.
     */
    var pullSuccess: Boolean = false
    var previewDialog: StageVideoDialog? = null

    /**
     * Attached to the shared stream player in roomStartLoad and detached in roomStopLoad. A failed
     * play hands the stream id back to the player grid so that stream's player is refreshed.
     */
    var streamPlayListener: BaseOnStreamPlayListener = object : BaseOnStreamPlayListener() {
        override fun onPlayResult(stream: String?, success: Boolean) {
            if (!success) {
                stream?.let {
                    player?.updateStreamPlayer(it)
                }
            }
        }

        override fun onVideoSizeChanged(streamID: String?, width: Int, height: Int) {
            if (!pullSuccess) {
                pullSuccess = true
                MessageSendUtils.sendWatchState(true)
            }
            // Measures the time since roomStartLoad began the roomLiveTag session and reports it
            // with the stream id, or with an empty id when the stream id is null.
            val firstFrameCostTime = TimeStatisticsUtils.checkElapsed(TimeStatisticsUtils.roomLiveTag, 1000, true)
            MemeReporter.getInstance().reportFirstFrameCostTime(streamID
                    ?: "", firstFrameCostTime)
        }

    }

    /**
     * Starts at -1, so the first setRoomResult sees a change and sends the pkmode-change notice,
     * unless member_source is -1.
     */
    var pkmode: Int

    /**
     * initView runs after inflate because it reaches views in the inflated layout.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_pk_room_fragment, this)
        initView()
        pkmode = -1
    }

    private var runwayView: RoomBannerRunwayView? = null

    var hasShowAnim = false

    /**
     * Set when a staff warning arrives but no dialog was shown. The FAREWELL_END dialog callback
     * reads it, shows a staff warning dialog once and clears the flag.
     */
    var needShowStaffWarnDialog = false

    /**
     * Binds LOGIN_FINISHED to onLoginFinish by name through reflection, so renaming the method
     * breaks the binding without any compile error.
     */
    override fun collectCommands(commandMap: Map<CommandID, Method>?) {
        super.collectCommands(commandMap)
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    /**
     * After a successful login, reconnects the socket, refreshes the scroll room list and hybrid
     * views, and reloads the players so they pick up the logged-in user's state.
     */
    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            CommandCenter.getInstance().execute(Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.isRoomDetached()))
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM)
            resetPlayerAndReload()
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
        }
    }

    override fun initView() {
        ivPkLight.setTag(R.id.tag_keep, 1)
        bgVs.setTag(R.id.tag_keep, 1)
        player.setTag(R.id.tag_keep, 0)
    }

    /**
     * Handles every observed room event. The base class sees each event first.
     */
    override fun onDataChanged(issue: IssueKey, value: Any?) {
        super.onDataChanged(issue, value)
        // Makes sure the manager exists before the branches below dereference it with !!.
        ensureMcManager()
        when (issue) {
            IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM -> {
                // A user who is publishing or has a pending link-mic request must confirm before
                // the activity finishes. Anyone else leaves at once.
                if (mcManager!!.isLiveStarted() || mcManager!!.isRequesting()) {
                    mcManager?.showConfirmDialog(context, "正在进行连麦。离开直播间将断开连麦", "离开", DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                        activity?.finish()
                    })
                } else {
                    activity?.finish()
                }
            }
            IssueKey.ISSUE_MULTI_PK_REPULL -> {
                getRoomData()
            }

            IssueKey.ISSUE_MUTI_PK_MVP -> {
                value.let {
                    // The MVP dialog appears only on the device of the user the MVP event names.
                    if (it is PkMvp) {
                        if (UserUtils.getUserId() == it.uid) {
                            PkMvpDialog().let { dialog ->
                                dialog.setUserData(it)
                                activity?.let {
                                    getSupportFragmentManager()?.let {
                                        dialog.show(it, "PkMvpDialog")
                                    }
                                }
                            }
                        }

                    }
                }
            }
            IssueKey.ISSUE_MUTI_PK_USER_RANK_CHANGE -> {
                // Each map key is a seat identifier, and each value is a list of Gson tree maps.
                // Every entry adds its avatar field as a string, and a missing avatar becomes the
                // text "null" through the string template. The collected list then goes to the
                // matching PK seat view, if one exists.
                if (value is DataMapResult<*, *>) {
                    value.map.forEach {
                        var mvps = arrayListOf<String>()
                        (value.map.get(it.key) as? ArrayList<Any>)?.let { list ->
                            list.forEach { obj ->
                                if (obj is LinkedTreeMap<*, *>) {
                                    "${obj.get("avatar")}".let { a ->
                                        mvps.add(a)
                                    }
                                }
                            }
                        }
                        (player.findPkView(it.key.toString()) as? MultipStarPkPlayerView)?.let { player ->
                            player?.showMvpUsers(mvps)
                        }
                    }
                }

            }
            IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE -> {
                // Refreshes room data first so the views match the new progress, then handles the
                // farewell types.
                getRoomData()
                if (value is StreamChangeData) {
                    if (value.type == FAREWELL_END) {
                        // A publishing user stops streaming and moves to the broadcast room. A
                        // viewer gets the end selection dialog.
                        if (mcManager!!.isLiveStarted()) {
                            mcManager!!.stopStreaming()
                            LiveUtils.startBroadcastRoom(context)
                        } else {
                            activity?.let {
                                // Passes the source room id from the intent (0 when absent), the
                                // last stored room info, the star chosen by getEndSelectStarId,
                                // and a callback that shows a deferred staff warning at most once.
                                PkRoomHinttDialog().showSelectDialog(context, it.intent.getLongExtra("from_room_id_key", 0), stageRoomInfo, getEndSelectStarId(),
                                        if (needShowStaffWarnDialog) {
                                            { getSupportFragmentManager()?.apply { StaffWarnDialog.newInstance("").show(this, "StaffWarnDialog") }; needShowStaffWarnDialog = false }
                                        } else {
                                            {}
                                        })
                            }

                        }
                    } else if (value.type == ENTER_FAREWELL) {
                        // Clears all players. If the current user is a member, shows the PK-end
                        // dialog with the event's duration; the return then leaves onDataChanged
                        // entirely.
                        player.resetPlayers()
                        stageRoomInfo?.members?.forEach {
                            if (it.uid == UserUtils.getUserId()) {
                                PKRoomDialogManager.showPKEnd(context, value.duration)
                                return
                            }
                        }
                    }
                }
            }
            IssueKey.ISSUE_MULTI_PK_STREAM_CHANGE -> {
                // A closed stream clears that seat's progress. A user whose own stream was closed
                // by someone else also stops publishing.
                if (value as? StreamChangeCloseData != null) {
                    value.let { data ->
                        if (data.uid == UserUtils.getUserId() && UserUtils.getUserId() != data.operator_id) {
                            mcManager?.stopPublish()
                        }

                        player.getPkView(data.index).updatePkProgress(null, 0)
                    }
                } else if (value as? StreamChangeData != null) {
                    value.let { data ->
                        player.let {
                            var pk = it.getPkView(data.index)
                            // Toggles the local manager only when the event concerns the current
                            // user, shows a toast only when another user made the change, and
                            // always updates the seat view at data.index.
                            when (data.type) {
                                CLOSE_CAMERA -> {
                                    if (data.uid == UserUtils.getUserId()) {
                                        mcManager?.setMicEnabled(false)
                                        if (data.operator_id != data.uid) {
                                            PromptUtils.showToast("对方暂时关闭了你的摄像头")
                                        }
                                    }

                                    pk.releasePk()
                                }
                                CLOSE_MIC -> {
                                    if (data.uid == UserUtils.getUserId()) {
                                        mcManager?.setAudioEnabled(false)
                                        if (data.operator_id != data.uid) {
                                            PromptUtils.showToast("对方暂时关闭了你的麦克风")
                                        }
                                    }

                                    pk.enablePk(false)
                                }
                                OPEN_CAMERA -> {
                                    if (data.uid == UserUtils.getUserId()) {
                                        mcManager?.setMicEnabled(true)
                                    }

                                    pk.startPk()
                                }
                                OPEN_MIC -> {
                                    if (data.uid == UserUtils.getUserId()) {
                                        mcManager?.setAudioEnabled(true)
                                    }

                                    pk.enablePk(true)
                                }
                                else -> {}
                            }
                        }

                    }
                }

            }
            IssueKey.ISSUE_ROOM_REFRESH -> {
                // A String value is a stream id, and only that stream is refreshed. Any other
                // value resets every player and reloads the room.
                if (value is String) {
                    player?.apply {
                        updateStreamPlayer(value)
                    }
                } else {
                    resetPlayerAndReload()
                }
            }
            IssueKey.ISSUE_LIVE_OPEN_CONTROL -> {
                mcManager?.showStageActionSheet(context)
            }
            IssueKey.ISSUE_OPEN_PREVIEW -> showPreviewDialog()
            IssueKey.ISSUE_MULTI_PK_PK_VALUE_CHANGE -> {
                // Only StarPKRankWarp values reach the player grid. Anything else is ignored.
                if (value as? StarPKRankWarp != null) {
                    player?.updatePkRanks(value, true)
                }
            }
            IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION -> {
                showPreviewDialog()
            }
            IssueKey.ISSUE_MULTI_PK_STAFF_FORCE_OFF -> {
                // Shows the forced-close dialog when an activity is present, then refreshes the
                // room either way.
                activity?.let {
                    getSupportFragmentManager()?.apply {
                        ForceClosePkDialog.newInstance().show(this, "ForceClosePkDialog")
                    }
                }
                getRoomData()
            }
            IssueKey.ISSUE_MULTI_PK_STAFF_WARN -> {
                // state becomes true only when the warning has a message and an activity exists.
                // Otherwise, if an activity exists, the warning is deferred to the FAREWELL_END
                // flow, where it is shown with an empty message.
                var state = false
                (value as? PkStaffMessage)?.let {
                    if (it.msg != null) {
                        if (activity != null) {
                            getSupportFragmentManager()?.apply {
                                StaffWarnDialog.newInstance(it.msg ?: "").show(this, "StaffWarnDialog")
                            }
                            state = true
                        }
                    }
                }
                if (!state && activity != null) {
                    needShowStaffWarnDialog = true
                }
                getRoomData()
            }
            IssueKey.ISSUE_MULTI_PK_LADDER_RESULT -> {
                // Only users who are not publishing see the ladder result. The time view is also
                // flagged to show its punish dialog.
                if (mcManager?.isLiveStarted() != true) {
                    if (value is MultiPkLadderResult) {

                        activity?.let {
                            getSupportFragmentManager()?.let { manager ->
                                PKResultListDialog().apply {
                                    addData(value)
                                    show(manager, "PKResultListDialog")
                                }
                                (it.findViewById<MultiPkTimeView>(R.id.multiTimeView)).showPunishDialog = true
                            }
                        }
                    }
                }
            }
            IssueKey.ISSUE_LUCKY_GIFT_REWARD -> {
                when (value) {
                    is LuckyGiftReward -> {
                        showLuckyGiftReward(value)
                    }
                }
            }
            IssueKey.ISSUE_MONSTER_IS_COMING -> {
                // Adds the SVGA animation view to the control layout.
                RoomUnitManager.addRoomSvgaView(layoutControl)
            }
            IssueKey.ISSUE_PK_SEND_GIFT_SUCCESS -> {
                (value as? GiftUserInterface)?.let {
                    // Remembers the star who last received a gift from this user, for
                    // getEndSelectStarId.
                    sendGiftId = it.giftUserId
                }
            }
            else -> {}
        }
    }

    /**
     * Order matters: players are cleared before new room data arrives and rebinds them.
     */
    private fun resetPlayerAndReload() {
        player?.resetPlayers()
        getRoomData()
    }

    /**
     * Both are set back to 0 in roomStop. winerId comes from the member with rank 1 in
     * setRoomResult.
     */
    var sendGiftId: Long = 0
    var winerId: Long = 0

    val senGiftId: Long
        get() = sendGiftId

    /**
     * Prefers the star the user gifted over the winner. For example, with sendGiftId 0 and winerId
     * 88 it returns 88; after a gift to star 42 it returns 42.
     */
    fun getEndSelectStarId(): Long {
        if (sendGiftId == 0L) {
            LogUtils.debug("pkjump", "getEndSelectStarId: winerId:$winerId ")
            return winerId
        } else {
            LogUtils.debug("pkjump", "getEndSelectStarId: sendGiftId:$sendGiftId ")
            return sendGiftId
        }
    }

    private fun showLuckyGiftReward(luckyGiftReward: LuckyGiftReward) {
        LuckyGiftDialogManager.showGiftDialog(luckyGiftReward)
    }

    /**
     * Creates the manager in PK mode, bound to the current activity. An existing manager is kept
     * as it is.
     */
    private fun ensureMcManager() {
        if (mcManager == null) {
            this.mcManager = RoomStageLiveManager().apply {
                attachActivity(activity)
                pkMode = true
            }
        }
    }

    /**
     * The dialog is built once and reused. Callers must have run ensureMcManager, because
     * showStage dereferences the manager with !!.
     */
    private fun showPreviewDialog() {
        if (previewDialog == null) {
            previewDialog = StageVideoDialog(context)
            previewDialog?.setOnDismissListener {
                // On dismiss, nothing happens if there is no manager or no seat view at the
                // manager's stageIndex.
                val manager = mcManager ?: return@setOnDismissListener
                val view = player.getPkView(manager.stageIndex) ?: return@setOnDismissListener
                // If the user is live or requesting, the preview moves onto the seat's texture
                // view and the seat starts. Otherwise the preview is stopped.
                if (manager.isRequesting() || manager.isLiveStarted()) {
                    mcManager?.setPreviewView2(view.getPkTextureView())
                    if (mcManager != null) {
                        view.startPk()
                    }
                } else {
                    mcManager!!.stopPreview2()
                }
            }
        }
        previewDialog?.showStage(mcManager!!)
    }

    /**
     * Runs each time room data loads. On a reconnect, an existing runway keeps scrolling; a first
     * load always creates a new runway and starts it.
     */
    override fun roomDataLoad(isReConnector: Boolean) {
        super.roomDataLoad(isReConnector)
        if (isReConnector) {
            if (runwayView != null) {
                runwayView!!.scheduleScrollNext()
            } else {
                runwayView = RoomUnitManager.addBannerRunway(roomRunwayView, planeSvga)
            }
        } else {
            runwayView = RoomUnitManager.addBannerRunway(roomRunwayView, planeSvga)
            runwayView?.scheduleScrollNext()
        }
        RoomUnitManager.resetGiftTrack()
        ZegoApiManager.getInstance().setupVideoFactories()
        StreamPlayerManager.player.mCurrentRoomId = LiveCommonData.getStarId().toString()
        // Connects the room socket, then asks for the admin list and star info for this room.
        CommandCenter.getInstance().execute(Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.isRoomDetached(), LiveCommonData.getRoomExtraInfo()))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ADMIN_LIST, LiveCommonData.getStarId()))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getOwnerId(), true, false))
        LiveCommonData.initEmptyRoomStar()
        SensorsUtils.currentInstance.reportStartWatching()
        SensorsConfig.Reported = true
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS)


        MutiRandowPkManager.mutiPkInfo?.invite_info?.let {
            // Sends a tracking event only for invites whose member_source is 3.
            if (3 == it.member_source) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b103")
            }
        }

        // Fetches once now, then polls at a fixed interval through getRoomInfoTimely.
        getRoomData()
        getRoomInfoTimely()


    }

    override fun roomDestoryLoad() {
        super.roomDestoryLoad()
        // Clears lucky-gift dialog state when the room is destroyed.
        LuckyGiftDialogManager.reset()
    }

    override fun roomStartLoad() {
        super.roomStartLoad()
        // Starts the timing session that onVideoSizeChanged later checks to report first-frame
        // time.
        TimeStatisticsUtils.startSession(TimeStatisticsUtils.roomLiveTag)
        ZegoApiManager.getInstance().resetSdk(false)
        // Counts watch sessions through a shared counter.
        LiveWatchTimeRecoder.sessionState++
        LogUtils.debug("roomid", "initData" + LiveCommonData.getStarId())
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_REPULL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_PK_VALUE_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_OPEN_CONTROL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHECK_MIC_STATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_OPEN_CONTROL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_PREVIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_STREAM_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_STAFF_FORCE_OFF, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_STAFF_WARN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_LADDER_RESULT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LUCKY_GIFT_REWARD, this)
        // Chains the last four registrations on the returned notification instance. All of them
        // are removed together in roomStopLoad.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MONSTER_IS_COMING, this).addObserver(IssueKey.ISSUE_MUTI_PK_MVP, this).addObserver(IssueKey.ISSUE_MUTI_PK_USER_RANK_CHANGE, this).addObserver(IssueKey.ISSUE_PK_SEND_GIFT_SUCCESS, this)
        StreamPlayerManager.player.addListener(streamPlayListener)
        RoomUnitManager.addGiftTrack(layoutRoomGift)
        RoomUnitManager.addHybridActivity(layoutHybirdWebview, layoutControl)
        // The gift track height follows the 4:3 screen ratio. For example, a ratio of 0.75 on a
        // 1080-pixel-wide screen gives 810.
        RoomUnitManager.setGiftTrackHeight((DisplayUtils.getScreenWidth() * Screen.SCREEN_4_3.getRatio()).toInt())
        var hasShow = Preferences.getString("HAS_SHOW_PK_WISH", "")
        // The wish-pool dialog opens whenever the stored flag is empty. Nothing in this class
        // writes that flag.
        if (hasShow.isEmpty()) {
            var dialog: BaseDialogFragment = PkWishPoolDialog()
            ActivityManager.getActivity(context)?.let {
                if (it is FragmentActivity) {
                    it.supportFragmentManager?.let {
                        dialog.show(it, "PkWishPoolDialog")
                    }
                }
            }

        }
    }

    /**
     * Clears the gift and winner choices so the next room starts with neither.
     */
    override fun roomStop() {
        super.roomStop()
        sendGiftId = 0L
        winerId = 0L
        PKRoomDialogManager.setFromType(0)
    }

    /**
     * Undoes roomStartLoad and roomDataLoad: observers, stream listener, players, polling, stage
     * manager and pending requests.
     */
    override fun roomStopLoad() {
        super.roomStopLoad()
        DataChangeNotification.getInstance().removeObserver(this)
        StreamPlayerManager.player.removeListener(streamPlayListener)
        player?.apply {
            resetPlayers()
        }
        countDownWorker?.cancel()
        mcManager?.destroy()
        mcManager = null
        RetrofitManager.unregister(fragmentTag)
        LuckyGiftDialogManager.reset()
    }

    var countDownWorker: CountDownWorker? = null

    /**
     * With the special tab open, the control layout uses the friend-PK background and hides bgVs.
     * Otherwise it uses the multi-PK background and shows bgVs.
     */
    private fun updateControlBackground() {
        if (LiveCommonData.isSpecialTabOpen()) {
            layoutControl.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_friend_pk))
            bgVs.visibility = GONE
        } else {
            layoutControl.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_room_multip))
            bgVs.visibility = VISIBLE
        }
    }

    /**
     * Applies one room info result to the views and the shared room data. A null result is
     * ignored.
     */
    fun setRoomResult(it: StageRoomInfoResult?) {
        if (it != null) {

            if (!CheckUtils.isEmpty(it.members)) {
                stageRoomInfo = it
            }
            ensureMcManager()
            LiveCommonData.setRoomTypeAndApply(RoomType.PK)
            LiveCommonData.setTabIndex(it.member_source)
            // Sends the pkmode-change notice only when member_source differs from the last value
            // applied.
            if (pkmode != it.member_source) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LUCKY_GIFT_PKMODE_CHANGE)
                pkmode = it.member_source
            }
            updateControlBackground()
            // Feed filtering is on while progress is below 2. For example, progress 1 turns it on
            // and progress 2 turns it off.
            roomFeedMessageView?.filterShow = it.progress < 2
            LiveCommonData.setGiftCount(it.host.uid)
            LiveCommonData.setGiftTrackList(it.members.toList())
            if (it.members != null) {
                // The first time the current user appears on a seat, their index is stored and the
                // link-mic check starts. return@forEach skips only that member's rank check, so if
                // the user is both newly seated and rank 1, winerId is not set from them. When
                // several members have rank 1, the last one wins.
                it.members.forEach {
                    if (it.uid == UserUtils.getUserId()) {
                        if (mcManager!!.stageIndex == -1) {
                            mcManager!!.stageIndex = it.index
                            //此处发起连麦
                            LiveUtils.checkBeforeLinkMic(context)
                            return@forEach
                        }

                    }
                    if (it.rank == 1) {
                        winerId = it.uid
                    }

                }
            }
            player.bindStageRoomInfo(it)

            // Highlights the source host only until playFromIntentRoom marks the animation as
            // shown.
            if (!hasShowAnim) {
                playFromIntentRoom()
            }

            multiTimeView.updateRoomInfo(it)


            roomTitleVIew.updateResult(it)


        }
    }

    /**
     * Highlights the host of the room the user came from. With no source id, the return exits the
     * whole method, so hasShowAnim stays false and later results try again.
     */
    fun playFromIntentRoom() {
        activity?.let {
            val from = it.intent.getLongExtra("from_room_id_key", 0)
            if (from == 0L) return
            var playerView = it.findViewById<VideoMultiPkPlayerView>(R.id.player)
            playerView.highlightHost("$from".trim())
        }
        hasShowAnim = true
    }


    /**
     * Cancels any running countdown and reuses the same worker. The 21,600,000 ms span with a
     * 4,000 ms tick gives 5,400 room fetches, one every four seconds, over six hours.
     */
    fun getRoomInfoTimely() {
        countDownWorker?.cancel()
        if (countDownWorker == null)
            countDownWorker = object : CountDownWorker(21600000L, 4000L) {
                override fun onFinish() {

                }

                override fun onTick(millisUntilFinished: Long) {
                    getRoomData()
                }
            }
        countDownWorker?.start();
    }


    /**
     * Fetches room info for the current star id with the fragment tag attached. Success feeds
     * setRoomResult, which ignores null. A failure does nothing here, so the next polling tick is
     * the retry.
     */
    private fun getRoomData() {
        var apiHost: String = APIConfig.getCryoliteApiV5Url()
        RetrofitManager.getApiService(apiHost, ApiV5Service::class.java)
                .getPkRoomInfo(LiveCommonData.getStarId())
                .setTag(fragmentTag)
                .setClass(StageRoomInfoResult::class.java)
                .enqueue(object : RequestCallback<StageRoomInfoResult> {
                    override fun onRequestSuccess(result: StageRoomInfoResult?) {
                        setRoomResult(result)
                    }

                    override fun onRequestFailure(result: StageRoomInfoResult?) {

                    }
                })
    }


}
