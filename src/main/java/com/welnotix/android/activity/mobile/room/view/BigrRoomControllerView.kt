/*
 * Runs a room screen with four video slots, wiring the live manager, the notification bus, the
 * stream player and a looping background animation. The constructor registers this view with
 * RoomRouter, inflates the layout and collects the four video views in slot order. roomStartLoad
 * creates the ShenHaoRoomLiveManager and shares videoList with it. roomDataLoad starts the runway,
 * socket, statistics, the room-info request and the animation loop, and roomStopLoad tears the
 * observers, handler posts, listener and manager back down. Because liveManager is lateinit,
 * roomStartLoad has to run before any call that reaches it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.ShenHaoRoomLiveManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.config.ShenHaoRoomConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder
import com.welnotix.android.framework.utils.TimeStatisticsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.streamPlayer.onStreamPlayListener
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.RoomBannerRunwayView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

import java.lang.reflect.Method
import java.net.URL

/**
 * @desc 神豪房
 */
class BigrRoomControllerView : BaseRoomControllerView, OnDataChangeObserver, onStreamPlayListener {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Registration with RoomRouter uses whatever room mode LiveCommonData holds at
        // construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.fragment_shen_hao_room, this)
        val ivClose = findCachedView(R.id.ivClose) as ImageView
        ivClose.setOnClickListener({
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_TASK_MENU)
        })

        val mVideoView: RoomShenhaoVideoView = findCachedView(R.id.surfacePos0) as RoomShenhaoVideoView
        // Views are added in slot order, so videoList[i] is the view with id surfacePos<i>.
        videoList.add(mVideoView)
        val mVideoView2: RoomShenhaoVideoView = findCachedView(R.id.surfacePos1) as RoomShenhaoVideoView
        videoList.add(mVideoView2)
        val mVideoView3: RoomShenhaoVideoView = findCachedView(R.id.surfacePos2) as RoomShenhaoVideoView
        videoList.add(mVideoView3)
        val mVideoView4: RoomShenhaoVideoView = findCachedView(R.id.surfacePos3) as RoomShenhaoVideoView
        videoList.add(mVideoView4)
        // Runs only after inflation, because initView looks up views that the layout just created.
        initView()
    }

    /**
     * A failed play with a non-empty stream id is handed back to liveManager for a delayed retry.
     * Successes are ignored, and so are null or empty ids, since TextUtils.isEmpty is true for
     * null; that is why the !! cannot throw.
     */
    override fun onPlayResult(stream: String?, success: Boolean) {
        if (!success && !TextUtils.isEmpty(stream)) {
            liveManager.playStreamDelayed(stream!!)
        }
    }


    override fun onVideoSizeChanged(streamID: String?, width: Int, height: Int) {
        // Measures elapsed time on the roomLiveTag session started in roomStartLoad and reports it
        // as first-frame cost. A null stream id is reported as an empty string.
        val costTime = TimeStatisticsUtils.checkElapsed(TimeStatisticsUtils.roomLiveTag, 1000, true)
        MemeReporter.getInstance().reportFirstFrameCostTime(streamID ?: "", costTime)
    }

    /**
     * Marks each view with tag_keep: 1 for the background animation, upper background and bottom
     * view, and 0 for the small-surface layout and the four video views.
     */
    override fun initView() {
        val ivSvga = findCachedView(R.id.ivSvgaBg) as SVGAImageView
        ivSvga.setTag(R.id.tag_keep, 1)

        val ivBgUp = findCachedView(R.id.ivbgUp) as ImageView
        ivBgUp.setTag(R.id.tag_keep, 1)

        val mBottomView = findCachedView(R.id.bottomView) as RoomShenhaoBottomView
        mBottomView.setTag(R.id.tag_keep, 1)

        val layoutSurfaceSmall = findCachedView(R.id.layoutSurfaceSmall) as LinearLayout
        layoutSurfaceSmall.setTag(R.id.tag_keep, 0)
        val mVideoView: RoomShenhaoVideoView = findCachedView(R.id.surfacePos0) as RoomShenhaoVideoView
        mVideoView.setTag(R.id.tag_keep, 0)
        val mVideoView2: RoomShenhaoVideoView = findCachedView(R.id.surfacePos1) as RoomShenhaoVideoView
        mVideoView2.setTag(R.id.tag_keep, 0)
        val mVideoView3: RoomShenhaoVideoView = findCachedView(R.id.surfacePos2) as RoomShenhaoVideoView
        mVideoView3.setTag(R.id.tag_keep, 0)
        val mVideoView4: RoomShenhaoVideoView = findCachedView(R.id.surfacePos3) as RoomShenhaoVideoView
        mVideoView4.setTag(R.id.tag_keep, 0)
    }

    /**
     * Used as the Retrofit request tag: roomDataLoad cancels with it and roomStopLoad unregisters
     * it.
     */
    val TAG: String = "BigrRoomControllerView"
    /**
     * Filled by the constructor, handed to liveManager and to each video view in roomStartLoad,
     * and cleared in roomDestoryLoad.
     */
    var videoList: MutableList<RoomShenhaoVideoView> = mutableListOf()
    /**
     * Assigned only in roomStartLoad. Any earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveManager: ShenHaoRoomLiveManager

    /**
     * Built on the first data load and reused when roomDataLoad is called with refresh set.
     */
    private var runwayView: RoomBannerRunwayView? = null

    /**
     * Carries the animation replay posts. roomStopLoad removes everything queued on it.
     */
    val mHandler = Handler()

    /**
     * Holds the runnable that is currently scheduled, so a new startRepeatSvga call can cancel the
     * earlier one.
     */
    private var svgaRunnable: Runnable? = null

    /**
     * Called from roomStartLoad. Each key listed here is delivered to onDataChanged on this view.
     */
    fun registerDataObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_MODIFYINFO_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_NAME_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_CANCEL_INVITE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_TOLIVE_ON, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_REFRESH, this)
    }

    override fun onDataChanged(issue: IssueKey, data: Any?) {
        // The base class sees every issue first. Only the keys matched below get extra handling
        // here, and the rest fall into the empty else branch.
        super.onDataChanged(issue, data)
        when (issue) {
            IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM -> {
                // During a live session, leaving needs confirmation. The owner and non-owner
                // dialogs differ only in their message, and both stop the link and finish the
                // activity on confirm. Outside a live session, the activity finishes at once.
                if (liveManager.isLiveStarted()) {
                    if (liveManager.isRoomOwner()) {
                        UiAlertDialog(getContext())
                                .setMessage("是否关闭房间")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", { dialog, which ->
                                    dialog?.dismiss()
                                    // 断开连麦
                                    liveManager.stopLianMai()
                                    activity?.finish()
                                }).show()
                    } else {
                        UiAlertDialog(getContext())
                                .setMessage("是否断开连麦")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", { dialog, which ->
                                    dialog?.dismiss()
                                    // 断开连麦
                                    liveManager.stopLianMai()
                                    activity?.finish()
                                }).show()
                    }
                } else {
                    activity?.finish()
                }
            }
            // Both game keys open the game over the activity's decor view and pass the current
            // keyboard height. The decor view is null when there is no activity.
            IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB -> {
                GameUtils.showGame(getContext(), activity?.window?.decorView, data, true, KeyboardHeightProvider.getKeyboardHeight(getContext()))
            }
            IssueKey.ISSUE_OPEN_GAME_WINDOW -> {
                GameUtils.showGame(getContext(), activity?.window?.decorView, data, true, KeyboardHeightProvider.getKeyboardHeight(getContext()))
            }
            // The title changes only for a ShenHaoModifyInfo payload whose type equals
            // ShenHaoRoomConfig.name. The cached bigr result is updated as well, so later reads of
            // the room name match the title.
            IssueKey.ISSUE_SHENHAO_NAME_CHANGE, IssueKey.ISSUE_SHENHAO_MODIFYINFO_CHANGE -> {
                if (data != null && data is Message.ShenHaoModifyInfo) {
                    if (data.type.equals(ShenHaoRoomConfig.name)) {
                        (findCachedView(R.id.tvTitle) as TextView).text = data.desc
                        // 同步修改数据
                        LiveCommonData.getBigrResult()?.name = data.desc
                    }
                }
            }
            // Reloads room info with sendNotify left true, so audience UI is told once it arrives.
            IssueKey.ISSUE_BIGR_TOLIVE_ON -> {
                requestLiveStarInfo()
            }
            IssueKey.ISSUE_ROOM_REFRESH -> {
                // Reloads only the room info, without the seat-binding and connect logic of
                // requestLiveStarInfo.
                liveManager.requestRoomInfo()
            }
            else -> {}
        }
    }

    /**
     * 登录成功后，刷新各个模块数据.
     */
    fun onLoginFinish(result: CommonResult<*, *>) {
        // Reached through the LOGIN_FINISHED mapping in collectCommands, so the method name has to
        // stay as written. Both a SUCCESS code and a logged-in user are required before the
        // room-switch and hybrid refresh notifications go out.
        if (result.resultCode == ResultCode.SUCCESS
                && UserUtils.isLoggedIn()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM)
            //hybrid
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
        }
    }

    /**
     * Same reload as requestLiveStarInfo, but without broadcasting REQUEST_LIVE_STAR_INFO_SUCCESS.
     */
    fun refreshLiveStarInfo() {
        requestLiveStarInfo(false)
    }

    /**
     * @param sendNotify 是否同步 房间信息 到观众UI
     */
    fun requestLiveStarInfo(sendNotify: Boolean = true) {
        liveManager.requestRoomInfo(true, true, object : RequestCallback<BigrRoomItemResult> {
            override fun onRequestSuccess(result: BigrRoomItemResult?) {
                if (result != null) {
                    if (sendNotify) {
                        // 同步 房间信息 到观众UI
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS)
                    }
                    // Once the info arrives, a seat bound to the current user becomes
                    // currentPosBean and starts a connection. The owner always uses video, and
                    // others use video or voice per bean.isVideo(); for example, a non-owner on a
                    // voice seat gets startVoiceConnect. A null result or a failure does nothing.
                    val bean = liveManager.myPosBean
                    if (bean.getUid() == UserUtils.getUserId()) {
                        // 在pos 坑位上 有绑定自己
                        liveManager.currentPosBean = bean
                        if (liveManager.isRoomOwner()) {
                            liveManager.startVideoConnect()
                        } else {
                            if (bean.isVideo()) {
                                liveManager.startVideoConnect()
                            } else {
                                liveManager.startVoiceConnect()
                            }
                        }
                    }
                }
            }

            override fun onRequestFailure(result: BigrRoomItemResult?) {
            }

        })
    }

    /**
     * With refresh set, an existing runway only schedules its next scroll and is built only when
     * absent. Without refresh, a new runway is always built and scheduled.
     */
    override fun roomDataLoad(refresh: Boolean) {
        super.roomDataLoad(refresh)
        // 礼物跑道
        if (refresh) {
            if (runwayView != null) {
                runwayView?.scheduleScrollNext()
            } else {
                val mFlRunway = findCachedView(R.id.roomRunwayView) as FrameLayout
                val planeSvga = findCachedView(R.id.planeSvga) as FrameLayout?
                runwayView = RoomUnitManager.addBannerRunway(mFlRunway, planeSvga)
            }
        } else {
            // 礼物跑道
            val mFlRunway = findCachedView(R.id.roomRunwayView) as FrameLayout
            val planeSvga = findCachedView(R.id.planeSvga) as FrameLayout?
            runwayView = RoomUnitManager.addBannerRunway(mFlRunway, planeSvga)
            runwayView?.scheduleScrollNext()
        }
        // 礼物轨道
        RoomUnitManager.resetGiftTrack()
        // 取消之前网络请求，使用当前的 tag
        RetrofitManager.cancelWithTag(TAG)
        // 数据统计
        LiveWatchTimeRecoder.sessionState++
        LiveWatchTimeRecoder.resetTime(System.currentTimeMillis())
        LiveWatchTimeRecoder.setReportTime(System.currentTimeMillis())
        // Connects the socket with the star id, the detached flag and the extra room info. This
        // runs after the session counter and timers are reset, so statistics belong to the new
        // session.
        CommandCenter.getInstance().execute(Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.isRoomDetached(), LiveCommonData.getRoomExtraInfo()))

        // 请求踢人头上后禁言
        requestKickAndShutUp()

        ImageUtils.loadCircleResource(findCachedView(R.id.ivbgUp) as ImageView, R.drawable.bg_shenhao_up_default)

        MessageSendUtils.sendWatchState(true)

        ZegoApiManager.getInstance().setupVideoFactories()
        // The player's current stream id is the star id as a string.
        StreamPlayerManager.player.mCurrentStreamId = "${LiveCommonData.getStarId()}"

        // Loads room info and notifies audience UI. Seat connection follows inside the callback.
        requestLiveStarInfo()

        // Plays the background animation at once (initTime 0), then replays it 5000 ms after each
        // run finishes.
        val svga = findCachedView(R.id.ivSvgaBg) as SVGAImageView
        //原始地址编号01
        startRepeatSvga(0, 5 * 1000, svga, "https://img.media.example/swf/xlz01.svga")
    }

    /**
     * 请求踢人头上后禁言
     */
    private fun requestKickAndShutUp() {
        // Both commands target the current star id. The shut-up request carries false as its extra
        // argument.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false))
    }

    /**
     * Empties the list of video output views that the constructor filled.
     */
    override fun roomDestoryLoad() {
        super.roomDestoryLoad()
        // 视频麦的输出View
        videoList.clear()
    }

    /**
     * Order matters here: the SDK is reset and the room type applied before the player listener is
     * added and the live manager is created.
     */
    override fun roomStartLoad() {
        super.roomStartLoad()
        ZegoApiManager.getInstance().resetSdk(false)
        registerDataObservers()

        LiveCommonData.setRoomTypeAndApply(RoomType.SHENHAO)

        LiveCommonData.setInterrupted(false)

        StreamPlayerManager.player.addListener(this)

        // Each video view and the manager get the same liveManager and videoList, so slot index i
        // refers to one view everywhere.
        liveManager = ShenHaoRoomLiveManager(this@BigrRoomControllerView.getContext())

        videoList.forEach {
            it.liveManager = liveManager
        }
        liveManager.videoList = videoList

        // 礼物轨道
        val giftTrackView = findCachedView(R.id.layoutRoomGift) as FrameLayout
        val barrageView = findCachedView(R.id.bottomView) as RoomShenhaoBottomView?
        RoomUnitManager.addGiftTrack(giftTrackView, barrageView)
        // Gift track height is screen width times the 4:3 screen ratio, truncated by toInt.
        RoomUnitManager.setGiftTrackHeight((DisplayUtils.getScreenWidth() * Screen.SCREEN_4_3.ratio).toInt())

        // 统计进入直播间耗时
        TimeStatisticsUtils.startSession(TimeStatisticsUtils.roomLiveTag)
    }

    override fun roomStopLoad() {
        super.roomStopLoad()

        // After observers are removed, the handler is emptied and the animation callback dropped.
        // Without the dropped callback, an animation still playing could post a fresh replay from
        // onFinished after teardown.
        DataChangeNotification.getInstance().removeObserver(this)

        // This clears everything posted on mHandler, including pending background replays.
        mHandler.removeCallbacksAndMessages(null)
        (findCachedView(R.id.ivSvgaBg) as SVGAImageView).callback = null
        // 取消所有请求
        RetrofitManager.unregister(TAG)

        // Removed before liveManager.destroy, so the player no longer calls back into this view.
        StreamPlayerManager.player.removeListener(this)

        // 数据统计
        LiveWatchTimeRecoder.setStartTime(System.currentTimeMillis())

        liveManager.destroy()
    }

    /**
     * Builds a replay chain: the first run is posted after initTime, and every finished single
     * play posts the same runnable again after delaytime. With (0, 5000), playback starts at once,
     * and each replay begins about 5 s after a finish, plus download and parse time.
     */
    fun startRepeatSvga(initTime: Long, delaytime: Long, ivSvga: SVGAImageView, url: String) {
        val runnable = SvgaRunnable(ivSvga, url)
        // Cancels the previous pending runnable by reference before this one replaces it.
        svgaRunnable?.let { mHandler.removeCallbacks(it) }
        svgaRunnable = runnable
        ivSvga.callback = object : SVGACallback {
            // replays the animation after each finished run
            override fun onFinished() {
                // Reposts the local runnable captured here, not the svgaRunnable field, so each
                // callback always replays its own URL.
                mHandler.postDelayed(runnable, delaytime)
            }

            override fun onRepeat() {

            }

            override fun onPause() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
        // A zero initTime still goes through the handler, so the first decode starts on a later
        // message rather than inside this call.
        mHandler.postDelayed(runnable, initTime)
    }

    /**
     * A nested (not inner) class, so it holds only the image view and the URL, not this
     * controller. Each run downloads and parses the file again before playing it.
     */
    private class SvgaRunnable(ivSvga: SVGAImageView, url: String) : Runnable {
        var svgaImage: SVGAImageView = ivSvga
        var url: String = url
        override fun run() {
            val parser = SVGAParser.shareParser()
            parser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    LogUtils.error("svga", "onComplete：${url}")
                    svgaImage.visibility = View.VISIBLE
                    // One loop per play makes onFinished fire after every pass, which is what
                    // drives the replay chain.
                    svgaImage.setLoops(1)
                    val drawable = SVGADrawable(videoItem)
                    svgaImage.setImageDrawable(drawable)
                    svgaImage.startAnimation()
                }

                // On a parse error no animation starts, so nothing posts a further replay from
                // this run.
                override fun onError() {
                    LogUtils.error("svga", "onError：${url}")
                }

            })
        }

    }

    /**
     * These onStreamPlayListener callbacks are required by the interface, and this view takes no
     * action on them.
     */
    override fun onStreamError(errorCode: Int, roomID: String?) {
    }

    override fun onStreamReady() {
    }

    override fun onSwitchResult(success: Boolean) {
    }

    override fun onStreamStopped(reason: Int, roomID: String?) {
    }

    /**
     * CommandMapBuilder binds command ids to method names given as strings, so renaming
     * onLoginFinish or onMobileBind breaks the binding.
     */
    override fun collectCommands(commandMap: Map<CommandID, Method>?) {
        super.collectCommands(commandMap)
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind")
    }

    /**
     * Created lazily on the first lookup, and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The first lookup of an id calls findViewById and stores the result. Later lookups return the
     * stored view until clearViewCache empties the map.
     */
    override fun findCachedView(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById<View>(i)
            viewCache!![i] = view
        }
        return view
    }
}
