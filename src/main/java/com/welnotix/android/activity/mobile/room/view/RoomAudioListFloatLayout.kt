/*
 * Floating panel for an audio room that lists the users connected to the star's mic, lets the
 * current user apply for a mic slot, cancel an application or hang up, and mute or unmute their
 * own mic. Room lifecycle calls arrive through ControllerProxy: roomStartLoad creates the
 * LianMaiV3Manager and registers listeners, roomDataLoad resets and reloads, and roomStopLoad
 * tears everything down. Server responses, pushed mic events and data-change notifications almost
 * all funnel into fetchConnectedList. That method saves the latest MicRequestResult, recomputes
 * lianmai_status through updateLianmaiStatus and rebuilds the FloatWindowAdapter rows. Until
 * roomStartLoad has run, mLianmaiV3Manager is null, so fetchConnectedList sends nothing and its
 * callback never fires.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.FavCallBack
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.LianmaiV3UserInfo
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.USER_INVITE
import com.welnotix.android.framework.utils.report.USER_LIANMAI_V3
import com.welnotix.android.framework.utils.report.USER_REFUSE
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiActionSheet
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LianMaiV3Manager
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.breakMic
import com.welnotix.android.utils.getCancelType
import com.welnotix.android.utils.getHeartType
import com.welnotix.android.utils.getInviteType
import com.welnotix.android.utils.getModeFour
import com.welnotix.android.utils.getModeOne
import com.welnotix.android.utils.getModeThree
import com.welnotix.android.utils.getModeTwo
import com.welnotix.android.utils.getStarType
import com.welnotix.android.utils.getUserType
import com.welnotix.android.utils.setMicMute
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.dialog.VerifyMobileDialog
import com.welnotix.android.widget.window.FloatWindowLayout
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import kotlin.jvm.JvmOverloads

/**
 * Acts at once as the room-lifecycle proxy, the listener for LianMaiV3Manager user and room
 * events, a network listener and a DataChangeNotification observer. All of these callbacks read
 * and write the same lianmai_status and adapter.
 */
class RoomAudioListFloatLayout  @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnDataChangeObserver, LianMaiV3Manager.OnUserActionListener, LianMaiV3Manager.OnRoomActionListener, NetConnectStatusManager.OnNetListener, ControllerProxy {
    /**
     * Every request this view issues with setTag(TAG) can be dropped in one call, by cancelWithTag
     * on room switch or by unregister on stop.
     */
    val TAG = "RoomAudioListFloatLayout"
    /**
     * Passed as the callback action of the follow command in showFollowDlg. onDataChanged compares
     * FavCallBack.callBackAction against it, so only follows started from this panel lead to an
     * automatic mic application.
     */
    val MIC_REQUEST_FOLLOW = "mic_request_follow"

    /**
     * Values of floatWindowOpenStatus: open shows the user list and hides the icon, closed does
     * the reverse.
     */
    val FLOAT_OPEN = 0
    val FLOAT_CLOSE = 1

    /**
     * Values of adapter.orientation, chosen by which screen edge the panel is dragged to; they
     * control the back arrow's rotation and reverseLayout.
     */
    val ORITATION_LEFT = 0
    val ORITATION_RIGHT = 1

    /**
     * Null until roomStartLoad and never set back to null; every use is a safe call, so calls made
     * before then are silently skipped.
     */
    var mLianmaiV3Manager: LianMaiV3Manager? = null

    /**
     * Starts at mode three. Traced through the callbacks: a successful apply sets mode one, being
     * found in the connected list sets mode two, an agree event sets mode four, and cancel,
     * refusal, failure or a break set mode three.
     */
    var lianmai_status = getModeThree()
    var mCurrentRoomId: Long = 0
    /**
     * Starts closed, matching the layout state where only the icon is visible; refreshMicLayout
     * reads it to decide whether the small mic badge may show.
     */
    var floatWindowOpenStatus: Int = FLOAT_CLOSE

    /**
     * Both are assigned at the end of init and read by the slide listener and by most methods
     * through adapter.
     */
    lateinit var mLinearLayoutManager: LinearLayoutManager
    lateinit var adapter: FloatWindowAdapter

    /**
     * The proxy is registered before inflation using the room mode at construction time. Inflating
     * with attachToRoot true makes the layout's views children of this view, which is what lets
     * the bare findViewById calls below resolve.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_audio_list_float, this, true)
        // On every slide step the panel's left position picks its style. At left <= 0 it is docked
        // left. At left >= container width minus content width it is docked right; for example a
        // 1080-wide container with 200-wide content counts as right from left = 880. Between the
        // edges it only switches to the circle background and keeps the last orientation.
        findViewById<FloatWindowLayout>(R.id.mFloatWindowLayout).slideListener = object : FloatWindowLayout.OnSlideListener {
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {
                if (left <= 0) {
                    findViewById<ConstraintLayout>(R.id.floatWindowContent).setBackgroundResource(R.drawable.bg_audio_float_rect_left)
                    adapter.orientation = ORITATION_LEFT
                    // With reverseLayout false, item 0 (the back button) sits at the left end. On
                    // the right edge reverseLayout is true, so item 0 is laid out at the right end
                    // instead.
                    mLinearLayoutManager.reverseLayout = false
                } else if (left >= findViewById<FloatWindowLayout>(R.id.mFloatWindowLayout).width - findViewById<ConstraintLayout>(R.id.floatWindowContent).width) {
                    findViewById<ConstraintLayout>(R.id.floatWindowContent).setBackgroundResource(R.drawable.bg_audio_float_rect_right)
                    adapter.orientation = ORITATION_RIGHT
                    mLinearLayoutManager.reverseLayout = true
                } else {
                    findViewById<ConstraintLayout>(R.id.floatWindowContent).setBackgroundResource(R.drawable.bg_audio_float_circle)
                }
            }

            // Release and state changes need no handling here; styling is already applied during
            // the slide itself.
            override fun onSlideRelease(toLeft: Boolean) {
            }

            override fun onSlideState(state: Int) {
            }
        }
        // Tapping the icon does nothing for a user who is not logged in; otherwise it opens the
        // list, which also hides the mic badge.
        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            if (!UserUtils.checkLogin()) {
                return@setOnClickListener
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc115b001")
            setFloatContentStatus(true)
        }
        // A horizontal list of back button, connected users and the mic button; orientation
        // changes later only flip reverseLayout.
        mLinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLinearLayoutManager
        adapter = FloatWindowAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * 申请或取消连麦
     */
    private fun sendLianmaiInvite(isApply: Boolean) {
        // Without a token, no request is sent and lianmai_status stays as it was.
        val token = UserUtils.getTokenKey() ?: return
        // The notice is the invite type when applying and the cancel type when withdrawing; the
        // same endpoint serves both.
        var notice: String = getInviteType()
        if (!isApply) {
            notice = getCancelType()
        }
        val version = APIConfig.getCryoliteApiV1Url()
        // The request is tagged with TAG so a room switch cancels it, and it is retried up to
        // three times before a callback fires.
        RetrofitManager
                .getApiService(version, ApiHostService::class.java)
                .lianmaiInvite(token, LiveCommonData.getStarId().toString(), notice)
                .setTag(TAG).setClass(BaseResult::class.java)
                .retry(3)
                .enqueue(object : RequestCallback<BaseResult> {
                    // On success the event is logged first. Applying then moves to mode one and
                    // starts the manager's mic flow, while cancelling moves to mode three and
                    // disconnects.
                    override fun onRequestSuccess(result: BaseResult?) {
                        val param = EventParam()
                        param.event = USER_LIANMAI_V3
                        param.event_type = if (isApply) USER_INVITE else USER_REFUSE
                        // Content is filled only when the result is non-null, so a null success
                        // still logs an event, just without content.
                        result?.toString()?.let { param.content = it }
                        MemeReporter.getInstance().i(param)
                        if (isApply) {
                            updateLianmaiStatus(getModeOne())
                            mLianmaiV3Manager?.startLianmai()
                        } else {
                            updateLianmaiStatus(getModeThree())
                            mLianmaiV3Manager?.disconnectLianmai()
                        }
                    }

                    // A null failure result is ignored completely: no log, no toast and no status
                    // change. A non-null failure always drops back to mode three, whether the call
                    // was an apply or a cancel.
                    override fun onRequestFailure(result: BaseResult?) {
                        result?.let {
                            val param = EventParam()
                            param.event = USER_LIANMAI_V3
                            param.event_type = if (isApply) USER_INVITE else USER_REFUSE
                            param.content = result.toString()
                            updateLianmaiStatus(getModeThree())
                            MemeReporter.getInstance().e(param)
                            // Code 4800 opens the follow dialog instead of a toast. Any other code
                            // shows the server message, or the fixed apply or cancel text when
                            // that message is empty.
                            if (result.code != 4800) {
                                if (result.getServerMsg().isNotEmpty())
                                    PromptUtils.showToast(result.getServerMsg())
                                else {
                                    PromptUtils.showToast(if (isApply) "申请连麦失败" else "取消连麦失败")
                                }
                            } else {
                                // If the user then follows from this dialog, onDataChanged sends
                                // the apply again.
                                showFollowDlg()
                            }
                        }
                    }
                })
    }


    /**
     * 拉取在连麦述用户列表
     */
    private fun fetchConnectedList(callBack: RequestCallback<MicRequestResult>? = null) {
        // The shared refresh path. Failure resets the rows, success updates status, rows and
        // visibility, and the optional callBack runs last in both cases so callers act on the
        // refreshed state.
        mLianmaiV3Manager?.fetchMicRequestResult(object : RequestCallback<MicRequestResult?> {
            override fun onRequestFailure(result: MicRequestResult?) {
                // On failure the list falls back to the back button plus the mic button; the mic
                // button is left out only when the status is mode two.
                adapter.setConnectedUsers(null, true)
                if (callBack != null) {
                    callBack.onRequestFailure(result)
                }
            }

            override fun onRequestSuccess(result: MicRequestResult?) {
                // A null success result skips every update but still reaches callBack below.
                if (result != null) {
                    mLianmaiV3Manager?.saveMicRequestResult(result)
                    var mineConnected = false
                    // Scans the whole connected list for the current user id; a match anywhere
                    // sets mineConnected.
                    for (connectedUser in result.getConnected_list()) {
                        if (connectedUser.getUser_id() == UserUtils.getUserId()) {
                            mineConnected = true
                        }
                    }
                    // Found means mode two. Not found only drops to mode three from mode two or
                    // three; a pending apply (mode one) or an agree (mode four) survives a list
                    // that does not yet include the user. For example, right after applying, a
                    // list without the user keeps mode one.
                    if (mineConnected) {
                        updateLianmaiStatus(getModeTwo())
                    } else if (lianmai_status != getModeOne() && lianmai_status != getModeFour()) {
                        updateLianmaiStatus(getModeThree())
                    }
                    // Runs after the status update. Both this call and the visibility block below
                    // read mLianmaiV3Manager.micRequestResult rather than result.
                    refreshMicLayout()
                    // Records whether the current user is connected; recheckLianmaiStatus and the
                    // close-room message handler read it back through isLianMai.
                    LiveCommonData.setLianMai(mineConnected)
                    adapter.setConnectedUsers(result.getConnected_list(), result.isAllow())
                    // The panel shows whenever requests are allowed. Otherwise it shows only when
                    // at least one user is connected, so isAllow false with an empty list hides
                    // it.
                    if (mLianmaiV3Manager?.micRequestResult?.isAllow() != null && mLianmaiV3Manager?.micRequestResult!!.isAllow()) {
                        visibility = View.VISIBLE
                    } else {
                        // Elvis binds tighter than <=, so a null list counts as size 0 and hides
                        // the panel.
                        if (mLianmaiV3Manager?.micRequestResult?.getConnected_list()?.size ?: 0 <= 0) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                        }
                    }
                }
                if (callBack != null) {
                    callBack.onRequestSuccess(result)
                }
            }
        })
    }

    /**
     * Backs out of the user's current mic state: mode one withdraws the application, mode two
     * hangs up, and modes three and four send nothing.
     */
    private fun resetLianmaiState() {
        if (lianmai_status == getModeOne()) {
            sendLianmaiInvite(false)
        } else if (lianmai_status == getModeTwo()) {
            requestDisconnectLianmai()
        }
    }

    /**
     * If breakMic returns null, nothing is sent and callBack never fires. This request
     * has no TAG, so cancelWithTag does not stop it, and lianmai_status is not changed here.
     */
    private fun requestDisconnectLianmai(callBack: RequestCallback<BaseResult>? = null) {
        // The star id and user id are read when the call is made, so they reflect whatever room
        // LiveCommonData holds at that moment.
        breakMic(false, LiveCommonData.getStarId(), UserUtils.getUserId())
                ?.retry(3)
                ?.enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        callBack?.onRequestFailure(result)
                    }

                    // The local connection is dropped and publishing is stopped before the
                    // caller's callback runs.
                    override fun onRequestSuccess(result: BaseResult?) {
                        mLianmaiV3Manager?.disconnectLianmai()
                        mLianmaiV3Manager?.stopPublish()
                        callBack?.onRequestSuccess(result)
                    }
                })
    }

    /**
     * Keeps lianmai_status and the adapter's mic button in step; every status change in this view
     * goes through here.
     */
    private fun updateLianmaiStatus(statusMode: Int) {
        lianmai_status = statusMode
        adapter.updateMicButtonStatus(statusMode)
        when (statusMode) {
            getModeOne(), getModeFour() -> {
            }
            getModeTwo() -> {
            }
            getModeThree() -> {
            }
        }
    }

    /**
     * 刷新连麦列表是否显示
     */
    private fun refreshMicLayout() {
        // The small mic badge shows only while the list is closed and at least one user is
        // connected. Once the list is open, the badge is always hidden.
        if (floatWindowOpenStatus == FLOAT_CLOSE) {
            if ((mLianmaiV3Manager?.micRequestResult?.getConnected_list()?.size ?: 0) <= 0) {
                findViewById<RoundRelativeLayout>(R.id.layoutMic).visibility = View.GONE
            } else {
                findViewById<RoundRelativeLayout>(R.id.layoutMic).visibility = View.VISIBLE
                // Checking isAnimating avoids decoding the asset again and restarting the
                // animation on every refresh. loops = 0 makes it repeat without end.
                if (!findViewById<SVGAImageView>(R.id.sivMic).isAnimating) {
                    val parser = SVGAParser(context)
                    parser.decodeFromAssets("svga/mic_online.svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            val drawable = SVGADrawable(videoItem)
                            findViewById<SVGAImageView>(R.id.sivMic)
                                    .setImageDrawable(drawable)
                            findViewById<SVGAImageView>(R.id.sivMic).loops = 0
                            findViewById<SVGAImageView>(R.id.sivMic).startAnimation()
                        }

                        // If decoding fails, the badge stays visible with no animation.
                        override fun onError() {

                        }
                    })
                }
            }
        } else {
            findViewById<RoundRelativeLayout>(R.id.layoutMic).visibility = View.GONE
        }
    }


    /**
     * Switches between the collapsed icon and the expanded list, then refreshes the badge, since
     * it depends on floatWindowOpenStatus.
     */
    fun setFloatContentStatus(open: Boolean) {
        if (open) {
            floatWindowOpenStatus = FLOAT_OPEN
            findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        } else {
            floatWindowOpenStatus = FLOAT_CLOSE
            findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
        refreshMicLayout()
    }


    /**
     * Each call builds a new manager and attaches this view as both listeners. It must run before
     * roomDataLoad, or the first list fetch does nothing.
     */
    override fun roomStartLoad() {
        registerDataObservers()
        mLianmaiV3Manager = LianMaiV3Manager(context)
        mLianmaiV3Manager?.userActionListener = this
        mLianmaiV3Manager?.roomActionListener = this
    }

    /**
     * In a mobile room the panel is hidden and neither the fetch nor the screen-view report
     * happens.
     */
    private fun loadMicList() {
        if (LiveCommonData.isMobileRoom()) {
            visibility = View.GONE
            return
        }
        fetchConnectedList(object : RequestCallback<MicRequestResult> {
            override fun onRequestSuccess(result: MicRequestResult?) {
            }

            // A failed fetch still shows the panel, so the back and mic-button rows stay
            // reachable.
            override fun onRequestFailure(result: MicRequestResult?) {
                visibility = View.VISIBLE
            }
        })
        SensorsUtils.currentInstance.reportScreenView("Atc115")
    }

    /**
     * Tagged requests from the previous room are cancelled first so their late responses cannot
     * overwrite the new state. resetLianmaiState then issues its own requests, which are created
     * after the cancel and so are not dropped. The rows are cleared before reloading.
     */
    override fun roomDataLoad(isHistoryData: Boolean) {
        RetrofitManager.cancelWithTag(TAG)
        resetLianmaiState()
        adapter.clearData()
        loadMicList()
    }


    override fun roomDestoryLoad() {
    }

    /**
     * Teardown order: drop tagged requests, stop the badge animation, release the manager, stop
     * listening, and finally back out of any application or connection using the current status.
     */
    override fun roomStopLoad() {
        RetrofitManager.unregister(TAG)
        findViewById<SVGAImageView>(R.id.sivMic)?.stopAnimation(true)
        mLianmaiV3Manager?.release()
        NetConnectStatusManager.removeListener(this)
        DataChangeNotification.getInstance().removeObserver(this)
        resetLianmaiState()

    }

    /**
     * 注册数据监听
     */
    private fun registerDataObservers() {
        // Registers for network changes and twelve notification keys. Keys that onDataChanged does
        // not list fall through to its empty else branch.
        NetConnectStatusManager.addListener(this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_FAIL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIC_MUTE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_AGREE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_DISAGREE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIXFlow_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_BROKE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SCROLL_BEFORE_ROOMINFO_CAHNGED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)
    }

    /**
     * When the network comes back, the mic state is reconciled with the server.
     */
    override fun onAvailable() {
        recheckLianmaiStatus()
    }

    /**
     * 重新执行连麦状态的处理流程
     */
    private fun recheckLianmaiStatus() {
        // In mode one the server's invite list decides. If the user is still listed, mode one
        // stays; if not, the connected list is fetched. Because fetchConnectedList leaves mode one
        // in place, its callback sets mode three explicitly unless the fetch found the user
        // connected.
        if (lianmai_status == getModeOne()) {
            // 申请连麦中
            val version = APIConfig.getCryoliteApiV1Url()
            RetrofitManager
                    .getApiService(version, ApiHostService::class.java)
                    .getMicRequestList(LiveCommonData.getStarId().toString())
                    .setTag(TAG).setClass(MicRequestResult::class.java)
                    .retry(3)
                    .enqueue(object : RequestCallback<MicRequestResult> {
                        override fun onRequestSuccess(result: MicRequestResult?) {
                            // A null result leaves the state unchanged.
                            result ?: return
                            var mine = false
                            val inviteList = result.getInvite_list()
                            // The invite list may be null, which counts as the user not being
                            // listed.
                            if (inviteList != null) {
                                for (connectedUser in inviteList) {
                                    if (connectedUser.getUser_id() == UserUtils.getUserId()) {
                                        mine = true
                                    }
                                }
                            }
                            if (mine) {
                                updateLianmaiStatus(getModeOne())
                            } else {
                                fetchConnectedList(object : RequestCallback<MicRequestResult> {
                                    override fun onRequestSuccess(result: MicRequestResult?) {
                                        // Mode two here means the fetch just found the user
                                        // connected, so publishing is restarted by stopping it and
                                        // starting it again.
                                        if (lianmai_status == getModeTwo()) {
                                            mLianmaiV3Manager?.stopPublish()
                                            mLianmaiV3Manager?.startPublish()
                                        } else {
                                            updateLianmaiStatus(getModeThree())
                                        }
                                    }

                                    override fun onRequestFailure(result: MicRequestResult?) {

                                    }
                                })
                            }
                        }

                        override fun onRequestFailure(result: MicRequestResult?) {

                        }
                    })
        } else if (lianmai_status == getModeTwo()) {
            // 正在连麦
            fetchConnectedList(object : RequestCallback<MicRequestResult> {
                override fun onRequestSuccess(result: MicRequestResult?) {
                    if (!LiveCommonData.isLianMai()) {
                        requestDisconnectLianmai(object : RequestCallback<BaseResult> {
                            override fun onRequestSuccess(result: BaseResult?) {
                                PromptUtils.showToast("已断开与主播的连麦")
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                            }
                        })
                    }
                }

                override fun onRequestFailure(result: MicRequestResult?) {

                }
            })
        }
    }

    override fun onLost() {
    }

    override fun onCapabilitiesChanged(type: NetConnectStatusManager.NetConnectType) {
    }

    /**
     * A null key is ignored; otherwise the key picks the action.
     */
    override fun onDataChanged(issueKey: IssueKey?, `object`: Any?) {
        issueKey ?: return
        when (issueKey) {
            // Before scrolling to another room, the manager's pending mic action is cancelled,
            // tagged requests are dropped and any application or connection is backed out.
            IssueKey.ISSUE_SCROLL_BEFORE_ROOMINFO_CAHNGED -> {
                mLianmaiV3Manager?.cancelLianmai()
                RetrofitManager.cancelWithTag(TAG)
                resetLianmaiState()
            }
            IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS -> {
                requestMicPermission()
            }
            IssueKey.ADD_FOLLOWING_SUCCESS -> {
                // The apply is sent only for follow results carrying this panel's
                // MIC_REQUEST_FOLLOW action; follows from elsewhere are ignored.
                if (`object` != null && `object` is FavCallBack && `object`.callBackAction == MIC_REQUEST_FOLLOW)
                    sendLianmaiInvite(true)

            }
            // A mute change only re-fetches the list, which redraws the mute icons.
            IssueKey.ISSUE_LIANMAI_MIC_MUTE_V3 -> {
                fetchConnectedList()
            }
            // This only shows a toast; the status is not changed here.
            IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE -> {
                if (LiveCommonData.isLianMai()) {
                    PromptUtils.showToast("主播已经挂断了与你的连麦")
                }
            }
            else -> {
            }
        }
    }

    /**
     * Acts only when the agreed user is the current user. Publishing starts right away, without
     * waiting for the fetch. If the fetch finds the user connected it first sets mode two, and the
     * callback then overrides that with mode four. Both modes remove the mic button.
     */
    override fun onLianmaiAgreed(result: Message.LianMaiResultV3) {
        if (result.getUser().getUser_id() == UserUtils.getUserId()) {
            fetchConnectedList(object : RequestCallback<MicRequestResult> {
                override fun onRequestSuccess(result: MicRequestResult?) {
                    updateLianmaiStatus(getModeFour())
                }

                override fun onRequestFailure(result: MicRequestResult?) {

                }
            })
            mLianmaiV3Manager?.startPublish()
        }
    }

    /**
     * For the current user only: toast, back to mode three, and the local connection is dropped,
     * so the mic button shows the apply text again.
     */
    override fun onLianmaiDisagreed(result: Message.LianMaiResultV3) {
        if (result.getUser().getUser_id() == UserUtils.getUserId()) {
            PromptUtils.showToast("主播暂时拒绝了你的连麦，等下再试吧")
            updateLianmaiStatus(getModeThree())
            mLianmaiV3Manager?.disconnectLianmai()
        }
    }

    /**
     * If the broken connection is the current user's, the toast depends on who ended it (star or
     * heart type versus user type), then the connection and publishing stop and the status returns
     * to mode three. The list is re-fetched for every break, including other users'.
     */
    override fun onLianmaiBroke(o: Message.LianMaiInviteV3) {
        if (o.getUser().getUser_id() == UserUtils.getUserId()) {
            if (o.getType() == getStarType() || o.getType() == getHeartType()) {
                PromptUtils.showToast("主播已经挂断了与你的连麦")
            } else if (o.getType() == getUserType()) {
                PromptUtils.showToast("已断开与主播的连麦")
            }
            mLianmaiV3Manager?.disconnectLianmai()
            mLianmaiV3Manager?.stopPublish()
            updateLianmaiStatus(getModeThree())
        }
        fetchConnectedList(object : RequestCallback<MicRequestResult> {
            override fun onRequestSuccess(result: MicRequestResult?) {
                // After the refresh, the heartbeat starts only when the current user ended the
                // connection themselves.
                if (o.getUser().getUser_id() == UserUtils.getUserId() && o.getType() == getUserType()) {
                    mLianmaiV3Manager?.startAudioHeatBeat(UserUtils.getUserId(), LiveCommonData.getStarId())
                }
            }

            override fun onRequestFailure(result: MicRequestResult?) {

            }
        })
    }

    /**
     * The mix flow is handed to the manager after the list refresh, whether the refresh succeeds
     * or fails, so the rows are updated first whenever a manager exists.
     */
    override fun onMixFlowStarted(o: Message.LianMaiMixFlowV3) {
        fetchConnectedList(object : RequestCallback<MicRequestResult> {
            override fun onRequestSuccess(result: MicRequestResult?) {
                mLianmaiV3Manager?.handleMixFlow(o)
            }

            override fun onRequestFailure(result: MicRequestResult?) {
                mLianmaiV3Manager?.handleMixFlow(o)
            }
        })
    }

    /**
     * There is no check on whose flow ended: after a successful refresh the status goes to mode
     * three, the connection is dropped and the heartbeat starts.
     */
    override fun onMixFlowEnded(result: Message.LianMaiMixFlowV3) {
        fetchConnectedList(object : RequestCallback<MicRequestResult> {
            override fun onRequestSuccess(result: MicRequestResult?) {
                updateLianmaiStatus(getModeThree())
                mLianmaiV3Manager?.disconnectLianmai()
                mLianmaiV3Manager?.startAudioHeatBeat(UserUtils.getUserId(), LiveCommonData.getStarId())
            }

            override fun onRequestFailure(result: MicRequestResult?) {

            }
        })

    }

    /**
     * Nothing is shown when the activity behind context is no longer valid. The confirm button
     * opens the mobile-binding dialog; no mic application is sent from here after binding.
     */
    private fun showBindPhoneDlg() {
        if (!CheckUtils.isActivityValid(context)) {
            return
        }
        val dialog = UiAlertDialog(context)
        dialog.setMessage("应国家法律要求，申请连麦前需绑定手机号")
        dialog.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc121b002")
        })
        dialog.setPositiveButton("去绑定", DialogInterface.OnClickListener { dialogInterface, _ ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc121b001")

            dialogInterface?.dismiss()
            val verifyDialog = VerifyMobileDialog(context)
            verifyDialog.setType(SmsCodeType.BIND_MOBILE)
            verifyDialog.setBindHintText(resources.getString(R.string.bind_hint_lianmai))
            verifyDialog.setVerifyHintText(resources.getString(R.string.verify_hint_lianmai))
            verifyDialog.show()
        })
        dialog.show()
        SensorsUtils.currentInstance.reportScreenView("Atc121")

    }

    /**
     * 主动断开主播连麦
     */
    private fun showBrokeMicDlg() {
        // Confirming the hang-up sends the disconnect with no callback, so no toast appears and
        // lianmai_status is left for later list refreshes or onLianmaiBroke to update.
        val dialog = UiAlertDialog(context)
        dialog.setMessage("正在和主播连麦，真的要挂断吗?")
        dialog.setPositiveButton("断开", DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface?.dismiss()
            requestDisconnectLianmai()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc119b001")
        })
        dialog.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc119b002")
        })
        dialog.show()
        SensorsUtils.currentInstance.reportScreenView("Atc119")
    }

    /**
     * 取消连麦申请
     */
    private fun showCancelRequestSheet() {
        // The sheet has one item, index 0. The status is checked again at tap time, so a cancel is
        // sent only if the application is still pending then.
        UiActionSheet.Builder(context)
                .setCancelText("取消")
                .setCancelable(true)
                .setMessages(arrayOf("取消申请"))
                .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {
                    override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                        if (index == 0) {
                            if (lianmai_status == getModeOne()) {
                                sendLianmaiInvite(false)
                            }
                            SensorsAutoTrackUtils.getInstance().trackEvent("Atc116b001")
                        }
                    }

                    override fun onCancleClick(actionSheet: UiActionSheet?) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc116b002")
                    }
                })
                .show2()
        SensorsUtils.currentInstance.reportScreenView("Atc116")
    }

    /**
     * 需要进行关注操作
     */
    private fun showFollowDlg() {
        // The confirm button runs the follow command with MIC_REQUEST_FOLLOW as its last argument.
        // This is the value onDataChanged matches on ADD_FOLLOWING_SUCCESS to send the apply.
        val dialog = UiAlertDialog(context)
        dialog.setMessage("主播设置了关注主播才能和主播连麦")
        dialog.setNegativeButton("取消")
        dialog.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc120b002")
        })
        dialog.setPositiveButton("关注并申请", DialogInterface.OnClickListener { dialogInterface, _ ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc120b001")
            dialogInterface?.dismiss()
            CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR_WITHCALLBACK, context, LiveCommonData.getOwnerId(), LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(), LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(), LiveCommonData.isRoomVisible(), Finance(), MIC_REQUEST_FOLLOW))
        })
        dialog.show()
        SensorsUtils.currentInstance.reportScreenView("Atc120")
    }

    /**
     * 自己连麦时的操作：断开连接，或关闭、打开麦克风
     */
    private fun showMicActionSheet(info: LianmaiV3UserInfo) {
        // The second label follows the row's current mute flag: mic_mute == 1 offers unmute,
        // anything else offers mute.
        var strItems = arrayOf("断开连接", "关闭麦克风")
        if (info.getMic_mute() == 1) {
            strItems = arrayOf("断开连接", "打开麦克风")
        }
        UiActionSheet.Builder(context)
                .setCancelText("取消")
                .setCancelable(true)
                .setMessages(strItems)
                .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {

                    override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                        if (index == 0) {
                            // 断开连接
                            if (lianmai_status == getModeTwo()) {
                                showBrokeMicDlg()
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc117b001")
                            }
                        } else if (index == 1) {
                            if (lianmai_status == getModeTwo()) {
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc117b002")
                                // 关闭麦克风、打开麦克风
                                val mute = info.getMic_mute() == 1
                                // When setMicMute returns null, no request is sent. Otherwise the
                                // request is tagged so a room switch drops it.
                                setMicMute(mute)?.setTag(TAG)?.retry(3)?.enqueue(object : RequestCallback<BaseResult> {
                                    override fun onRequestSuccess(result: BaseResult?) {
                                        fetchConnectedList()
                                        ZegoApiManager.getInstance().liveRoom.enableMic(info.getMic_mute() == 1)
                                    }

                                    override fun onRequestFailure(result: BaseResult?) {

                                    }
                                })
                            }
                        }
                    }

                    override fun onCancleClick(actionSheet: UiActionSheet?) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc117b003")
                    }
                })
                .show2()
        SensorsUtils.currentInstance.reportScreenView("Atc117")
    }

    /**
     * 校验麦克风权限后申请连麦，未绑定手机号时先提示绑定
     */
    private fun requestMicPermission() {
        // Only the granted path is handled: without a bound mobile number the bind dialog appears,
        // otherwise the apply is sent.
        PermissionUtils.requestPermissions(context, PermissionUtils.AUDIO_PERMISSIONS, 1003, object : PermissionUtils.PermissionRequestSuccessCallBack {
            override fun onHasPermission() {
                if (!UserUtils.isMobileBound()) {
                    showBindPhoneDlg()
                } else {
                    sendLianmaiInvite(true)
                }
            }
        })
    }

    /**
     * Marker row with no data; setConnectedUsers always puts one at index 0.
     */
    inner class BackButtonBean

    /**
     * A single instance per adapter; its status mirrors lianmai_status through
     * updateMicButtonStatus.
     */
    inner class MicButtonBean {
        var status = getModeThree()
    }

    /**
     * mData mixes three kinds of rows: BackButtonBean, LianmaiV3UserInfo and MicButtonBean. The
     * row's class decides the view type, the layout and how it is bound.
     */
    inner class FloatWindowAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<Any> = mutableListOf()
        /**
         * Changing the value redraws every row so the back arrow's rotation follows. The slide
         * listener sets it on every slide step at an edge.
         */
        var orientation = ORITATION_LEFT
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var micButtonBean = MicButtonBean()
        /**
         * One parser is shared by all rows for their animation assets.
         */
        var svgaParser = SVGAParser(context)

        /**
         * Leaves the list completely empty, without even the back button, until the next
         * setConnectedUsers.
         */
        fun clearData() {
            mData.clear()
            notifyDataSetChanged()
        }

        /**
         * Rebuilds the rows as back button, users in server order, then the mic button last.
         * Unlike updateMicButtonStatus, only mode two excludes the mic button here. For example,
         * two users with requests allowed in mode three give four rows.
         */
        fun setConnectedUsers(connectedLists: List<LianmaiV3UserInfo>?, allowRequest: Boolean) {

            mData.clear()
            mData.add(BackButtonBean())
            connectedLists?.let { mData.addAll(it) }
            if (allowRequest) {
                if (micButtonBean.status != getModeTwo()) {
                    mData.add(micButtonBean)
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Modes two and four remove the mic button. Any other mode appends it at the end if it is
         * missing. contains and remove match this exact instance, since MicButtonBean keeps the
         * default identity equals.
         */
        fun updateMicButtonStatus(status: Int) {
            micButtonBean.status = status
            if (status != getModeTwo() && status != getModeFour()) {
                if (!mData.contains(micButtonBean)) {
                    mData.add(micButtonBean)
                }
            } else {
                mData.remove(micButtonBean)
            }
            notifyDataSetChanged()
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * No row type spans the full width.
         */
        override fun isFullItem(type: Int): Boolean {
            return false
        }

        /**
         * The back button maps to type 14 and the mic button to 11; user rows take the base
         * adapter's type and get the user layout in onExtendCreateView.
         */
        override fun getItemViewType(position: Int): Int {
            val data = mData[position]
            when (data) {
                is BackButtonBean -> return 14
                is MicButtonBean -> return 11
            }
            return super.getItemViewType(position)
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

            val layout = when (viewType) {
                14 -> R.layout.item_float_back
                11 -> R.layout.item_mic_but
                else -> R.layout.item_mic_user
            }
            // The row is inflated against the parent for its layout params but not attached; the
            // RecyclerView attaches it.
            val mItemView: View = LayoutInflater.from(context).inflate(layout, parent, false)
            return FloatWindowViewHolder(mItemView)
        }

        /**
         * Three separate when blocks each match one row class, so every row is bound by exactly
         * one of them. A null holder binds nothing.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mData[position]
            val itemView = holder?.itemView ?: return
            when (data) {
                is BackButtonBean -> {

                    // Docked left, the arrow keeps its drawn direction; docked right, it is turned
                    // 180 degrees.
                    if (orientation == ORITATION_LEFT) {
                        itemView.findViewById<ImageView>(R.id.ivBack).rotation = 0F
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivBack).rotation = 180F
                    }
                    itemView.findViewById<RoundRelativeLayout>(R.id.layoutBack).setOnClickListener {
                        setFloatContentStatus(false)
                    }
                }
            }
            when (data) {
                is MicButtonBean -> {
                    // Mode three shows the apply text and mode one the loading animation. Any
                    // other status leaves the two views as the recycled holder last had them.
                    if (data.status == getModeThree()) {
                        itemView.findViewById<TextView>(R.id.tvGetMic).visibility = View.VISIBLE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutLoading).visibility = View.GONE
                    } else if (data.status == getModeOne()) {
                        itemView.findViewById<TextView>(R.id.tvGetMic).visibility = View.GONE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutLoading).visibility = View.VISIBLE
                        // The loading animation is decoded and started only if it is not already
                        // running on this holder.
                        if (!itemView.findViewById<SVGAImageView>(R.id.sivLoading).isAnimating) {
                            svgaParser.decodeFromAssets("svga/wait_loading.svga", object : SVGAParser.ParseCompletion {
                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    itemView.findViewById<SVGAImageView>(R.id.sivLoading)
                                            .setImageDrawable(SVGADrawable(videoItem))
                                    itemView.findViewById<SVGAImageView>(R.id.sivLoading).loops = 0
                                    itemView.findViewById<SVGAImageView>(R.id.sivLoading).startAnimation()
                                }

                                override fun onError() {
                                }
                            })
                        }
                    }

                    // Tapping the apply text goes through the permission and phone checks before
                    // applying; tapping the loading view offers to cancel.
                    itemView.findViewById<TextView>(R.id.tvGetMic).setOnClickListener {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc115b002")
                        requestMicPermission()
                    }
                    itemView.findViewById<RoundRelativeLayout>(R.id.layoutLoading).setOnClickListener {
                        showCancelRequestSheet()
                    }

                }
            }

            when (data) {
                is LianmaiV3UserInfo -> {

                    ImageUtils.loadUrlWithMaxSize(itemView.findViewById<RoundImageView>(R.id.rivHead)
                            , data.getPic_url(), R.drawable.default_room_user)

                    // Status 0 shows the small circle, with either the muted icon or the online
                    // animation depending on mic_mute. Status 1 shows the connecting layout with
                    // the loading animation. Any other value leaves the holder's views as they
                    // were.
                    if (data.getStatus() == 0) {
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutSmallCircle).visibility = View.VISIBLE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutConnecting).visibility = View.GONE
                        if (data.getMic_mute() == 1) {
                            itemView.findViewById<ImageView>(R.id.ivMicClose).visibility = View.VISIBLE
                            itemView.findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.GONE
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivMicClose).visibility = View.GONE
                            itemView.findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.VISIBLE
                            if (!itemView.findViewById<SVGAImageView>(R.id.sivConnected).isAnimating) {
                                svgaParser.decodeFromAssets("svga/mic_online.svga", object : SVGAParser.ParseCompletion {
                                    override fun onComplete(videoItem: SVGAVideoEntity) {

                                        itemView.findViewById<SVGAImageView>(R.id.sivConnected)
                                                .setImageDrawable(SVGADrawable(videoItem))
                                        itemView.findViewById<SVGAImageView>(R.id.sivConnected).loops = 0
                                        itemView.findViewById<SVGAImageView>(R.id.sivConnected).startAnimation()
                                    }

                                    override fun onError() {
                                    }
                                })
                            }
                        }
                    } else if (data.getStatus() == 1) {
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutSmallCircle).visibility = View.GONE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutConnecting).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivMicClose).visibility = View.GONE
                        itemView.findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.GONE
                        if (!itemView.findViewById<SVGAImageView>(R.id.sivConnecting).isAnimating) {
                            svgaParser.decodeFromAssets("svga/wait_loading.svga", object : SVGAParser.ParseCompletion {
                                override fun onComplete(videoItem: SVGAVideoEntity) {

                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting)
                                            .setImageDrawable(SVGADrawable(videoItem))
                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting).loops = 0
                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting).startAnimation()
                                }

                                override fun onError() {
                                }
                            })
                        }
                    }
                    // position is captured at bind time for the tracking id. Tapping your own
                    // avatar opens the mute and hang-up sheet; tapping anyone else's opens their
                    // user panel.
                    itemView.findViewById<RoundImageView>(R.id.rivHead).setOnClickListener {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc115t01l" + StringUtils.intToString(position))
                        if (data.getUser_id() == UserUtils.getUserId()) {
                            showMicActionSheet(data)
                        } else {
                            val userInfo = ChatUserInfo()
                            userInfo.setId(data.getUser_id())
                            userInfo.setName(data.getNickname())
                            UserInfoDialogNew(itemView.context).showOperatePanel(userInfo)
                        }
                    }
                }
            }
        }


        /**
         * Holds no view references, so each bind looks its views up with findViewById.
         */
        inner class FloatWindowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }
}
