/*
 * Runs the multi-seat stage room screen. It inflates the room layout, listens for room and stage
 * events sent through DataChangeNotification, and turns them into seat video changes, mic-link
 * state on a RoomStageLiveManager created on demand, dialogs and toasts. Server state is fetched
 * again through getRoomData, whose reply rebinds the seats, the member list, the host id and the
 * current program; many event branches call it after changing local state. Lifecycle order
 * matters: roomStartLoad registers the observers and the stream listener, roomDataLoad connects
 * the socket and schedules the banner runway, and roomStopLoad undoes both and destroys the live
 * manager.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.welnotix.android.activity.mobile.room.LuckyGiftDialogManager
import com.welnotix.android.activity.mobile.room.MobileHybridManager
import com.welnotix.android.activity.mobile.room.RoomStageLiveManager
import com.welnotix.android.activity.mobile.room.StageInviteDialog
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.LuckyGiftReward
import com.welnotix.android.cloudapi.data.ProgramInfo
import com.welnotix.android.cloudapi.data.RankChangeData
import com.welnotix.android.cloudapi.data.StagePkProgramStatus
import com.welnotix.android.cloudapi.data.StageRoomData
import com.welnotix.android.cloudapi.data.StageWarningData
import com.welnotix.android.cloudapi.data.StreamChangeData
import com.welnotix.android.cloudapi.data.StreamIndexChangeData
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.support.sensors.SensorsUtils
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
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.hybrid.dsbridge.api.callJs
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.startDown
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.RoomBannerRunwayView
import com.welnotix.android.widget.dialog.stage.StageTimeDownDialog
import com.welnotix.android.widget.dialog.stage.StartStageVoteDialog
import com.zallevan.android.R
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method

class MultiplayerRoomControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRoomControllerView(context, attrs, defStyleAttr) {
    /**
     * Passed as the request tag on every getRoomData call.
     */
    val TAG = "MultiplayerRoomControllerView"
    /**
     * Created lazily by ensureLiveManager and set back to null in roomStopLoad and
     * roomDestoryLoad. Several branches dereference it with !!, so they depend on
     * ensureLiveManager having run first.
     */
    var mcManager: RoomStageLiveManager? = null
    /**
     * Built once by showPreview and reused until dismissPreview or roomDestoryLoad clears it.
     * While it exists but is hidden, seat swaps rebind the local preview surface.
     */
    var previewDialog: StageVideoDialog? = null
    /**
     * Created on the first roomDataLoad and used only to post and remove runwayRefreshTask.
     */
    var mhandler: Handler? = null
    /**
     * Holds the last runway returned by addBannerRunway. runwayRefreshTask reuses it only when
     * mRefresh is true.
     */
    private var runwayView: RoomBannerRunwayView? = null
    /**
     * Holds the refresh flag from the most recent roomDataLoad; runwayRefreshTask reads it.
     */
    var mRefresh = false
    /**
     * Holds only the latest invite dialog. A new invite replaces the reference, and a type-7
     * repull for the local user dismisses it.
     */
    var inviteDialog: StageInviteDialog? = null


    override fun initView() {
        (findCachedView(R.id.bgVs) as ImageView).setTag(R.id.tag_keep, 1)
        (findCachedView(R.id.player) as VideoMultipPlayerView).setTag(R.id.tag_keep, 0)
    }

    /**
     * The LOGIN_FINISHED command is bound to its handler by method name, so onLoginFinish must
     * keep that exact name and its single CommonResult parameter.
     */
    override fun collectCommands(commandMap: Map<CommandID, Method>?) {
        super.collectCommands(commandMap)
        CommandMapBuilder.create(this, commandMap).add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    /**
     * Acts only when login succeeded and a user is logged in. It reconnects the room socket with
     * the current room identifiers, announces the room change, rebuilds the stage through
     * refreshStage, and then asks the hybrid layer to refresh.
     */
    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            CommandCenter.getInstance()
                .execute(Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.getSocketFlag(), LiveCommonData.getRoomExtraInfo()));
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM);
            refreshStage();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
        }
    }

    /**
     * Drops the live manager reference, closes the preview and cancels the pending runway task so
     * that it does not run after the room is torn down.
     */
    override fun roomDestoryLoad() {
        super.roomDestoryLoad()
        mcManager = null
        previewDialog?.isShowing?.let { previewDialog?.dismiss() }
        mhandler?.removeCallbacks(runwayRefreshTask)

        previewDialog = null
    }


    /**
     * Handles every issue registered in roomStartLoad. ensureLiveManager runs first so that each
     * branch sees a manager; if roomStopLoad had cleared it, this creates a new one and requests
     * stream info again.
     */
    override fun onDataChanged(issue: IssueKey, o: Any?) {
        super.onDataChanged(issue, o)
        ensureLiveManager()
        when (issue) {

            IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM -> {
                // With no mic link running and no pending request, the activity closes at once;
                // otherwise the user must confirm first.
                if (!mcManager?.isLiveStarted()!! && !mcManager!!.isRequesting()) {
                    activity?.finish()
                    return
                }
                mcManager?.apply {
                    // The dialog warns that leaving ends the mic link; only its confirm button
                    // finishes the activity.
                    showConfirmDialog(this@MultiplayerRoomControllerView.context, "正在进行连麦。离开直播间将断开连麦", "离开", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog?.dismiss()
                            this@MultiplayerRoomControllerView.activity?.finish()
                        }

                    })
                }

            }
            IssueKey.ISSUE_OPEN_PREVIEW -> {
                // The payload must be the tapped seat index as an Int.
                val index = o as Int
                mcManager?.apply {

                    // A user who is already previewing, or who has a pending voice request, can
                    // act only on their own seat; taps on any other index are ignored.
                    if ((isPreviewing() || (voiceMode && isRequesting())) && index != stageIndex) {
                        return;
                    }
                    // The seat is recorded before a sheet opens, so the sheet and any later
                    // publish use this index.
                    stageIndex = index;
                    // With a request pending, the tap offers to cancel it. Otherwise an open
                    // preview is resumed, and a fresh user gets the start-connect sheet.
                    if (isRequesting()) {
                        showCancelApplySheet(this@MultiplayerRoomControllerView.context);
                        return;
                    }
                    if (isPreviewing()) {
                        this@MultiplayerRoomControllerView.showPreview();
                    } else {
                        showStartConnectSheet(this@MultiplayerRoomControllerView.context);
                    }
                }
            }

            //请求开麦 观众同意
            IssueKey.ISSUE_STAGE_AGREE -> {
                // The payload names the accepted seat. Its type decides whether the link runs as
                // video or voice, and checkBeforeLinkMic runs in both cases.
                if (o != null && o is StageRoomData) {
                    val data: StageRoomData = o;
                    mcManager?.stageIndex = data.index
                    mcManager?.micReady = true
                    if(VideoMultipPlayerView.isVideoType(data.type)){
                        mcManager?.voiceMode = false
                        LiveUtils.checkBeforeLinkMic(context)
                    }else{
                        LiveUtils.checkBeforeLinkMic(context)
                        mcManager?.voiceMode = true
                    }

                }
            }
            IssueKey.ISSUE_LIVE_OPEN_CONTROL -> {
                mcManager?.showStageActionSheet(context);
            }

            IssueKey.ISSUE_CHECK_MIC_STATE -> {
                // The mic state is checked only when the user is idle: not live, not previewing
                // and not requesting.
                if (!mcManager!!.isLiveStarted() && !mcManager!!.isPreviewing() && !mcManager!!.isRequesting()) {
                    mcManager?.apply {
                        checkMicState(o as Int);
                    }
                }
            }

            IssueKey.ISSUE_USER_START_STREAM -> {
                LogUtils.info("stage", "收到推流推送  开始获取推流标识进行即构推流")
                mcManager?.apply {
                    // Publishes under the manager's stream id. The block passed in restarts
                    // publishing through the manager.
                    publishStream(getStreamId()) {
                        mcManager!!.restartPublish()
                    }
                }

            }

            IssueKey.ISSUE_STAGE_INVITE -> {
                if (o != null && o is StageRoomData) {
                    // Each invite creates a new dialog, and the tools service is started alongside
                    // it.
                    inviteDialog = StageInviteDialog(context)
                    inviteDialog?.showInvite(o)
                    mcManager?.startToolsService()
                }
            }

            IssueKey.ISSUE_INFO_REPULL -> {

                // A StreamIndexChangeData payload carries a type code for what happened to a seat
                // request. Only codes 2, 3, 7, 8, 9 and 10 are acted on; any other code goes
                // straight to the refetch.
                if (o != null && o is StreamIndexChangeData) {
                    val data = o
                    when (data.type) {
                        //拒绝申请
                        2 -> {
                            // Only the requester gets the toast and has the pending-request flag
                            // cleared. Every client clears the seat and ends that user's stream.
                            if (data.uid == UserUtils.getUserId()) {
                                PromptUtils.showToast(data.user_infos.nick_name + " 暂时拒绝了你的连麦，等下再试吧")
                                mcManager?.setRequesting(false)
                            }
                            // Playing an empty url clears the seat; onUserStreamEnded then tears
                            // down the local preview and publish only if the uid is the local
                            // user.
                            var cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.index)
                            cview?.playUrl("");
                            onUserStreamEnded(data.uid)
                        }

                        //超时
                        3 -> {
                            if (data.uid == UserUtils.getUserId()) {
                                PromptUtils.showToast(data.user_infos.nick_name + " 暂时没有接听你的连麦，等下再试吧")
                                mcManager?.setRequesting(false)
                            }
                            var cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.index)
                            cview?.playUrl("");
                            onUserStreamEnded(data.uid)
                        }
                        // For code 7, only the invited local user's dialog is closed; no seat
                        // changes.
                        7 -> {

                            if (data.uid == UserUtils.getUserId()) {
                                inviteDialog?.apply {
                                    if (isShowing) {
                                        dismiss();
                                    }
                                }
                            }
                        }
                        // Codes 8 and 9 end the user's stream and clear the seat without a toast.
                        8, 9 -> {
                            onUserStreamEnded(data.uid);
                            var cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.index)
                            cview?.playUrl("");
                        }

                        //网络不佳断开
                        10 -> {
                            // The toast text depends on whether the dropped user is the local user
                            // or someone else.
                            if (data.uid == UserUtils.getUserId()) {
                                PromptUtils.showToast("您网络状态不佳，与其的连麦已断开");
                            } else {
                                PromptUtils.showToast(data.user_infos.nick_name + "网络状态不佳，与其的连麦已断开");
                            }
                            var cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.index)
                            cview?.playUrl("");
                            onUserStreamEnded(data.uid);
                        }
                        else -> {}
                    }
                    // Index-change payloads refetch and stop here, so the StreamChangeData and
                    // RankChangeData checks below never see them.
                    getRoomData();
                    return;
                }
                // Every other payload triggers a refetch first. The HTTP reply arrives later and
                // rebinds the player from server data, so the seat changes below only bridge the
                // gap until then.
                getRoomData();
                //数据变化
                if (o != null && o is StreamChangeData) {
                    val data= o
                    // A move to the same seat, e.g. from_index 3 to to_index 3, needs no swap.
                    if(data.from_index==data.to_index){
                        return;
                    }
                    (findCachedView(R.id.player) as VideoMultipPlayerView).swapSeats(data.from_index,data.to_index,data.uid,data.replaced_uid)

                    // The local user moved to to_index. The toast appears only when seat 1 is
                    // reached outside the first program.
                    if(data.uid== UserUtils.getUserId()){
                        if(data.to_index==1&&currentProgram!=PROGRAM_FIRST){
                            PromptUtils.showToast("您已经被抱上C位啦");
                        }
                        mcManager?.stageIndex = data.to_index
                        // The preview surface is moved only while a preview dialog exists but is
                        // hidden. A showing dialog keeps its own surface.
                        previewDialog?.let {
                            if(!it.isShowing){
                                mcManager?.setPreviewView2 ((findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.to_index)
                                    .getLocalTextureView());
                            }
                        }
                    }
                    // The local user was displaced back to from_index. The toast check reads
                    // stageIndex before it is overwritten, so it tests the seat held before the
                    // swap.
                    if(data.replaced_uid== UserUtils.getUserId() ){
                        if(mcManager?.stageIndex==1&&currentProgram!=PROGRAM_FIRST){
                            PromptUtils.showToast("您已经暂时移下C位");
                        }
                        mcManager?.stageIndex = data.from_index
                        previewDialog?.let {
                            if(!it.isShowing){
                                mcManager?.setPreviewView2 ((findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.from_index).getLocalTextureView());
                            }
                        }

                    }
                    // Runs after stageIndex has changed so that publish parameters match the new
                    // seat.
                    mcManager?.configurePublishParams();

                    // A replaced_uid of 0 means nobody was displaced. A displaced host is replayed
                    // on seat 0, and any other remote user on from_index.
                    if(data.replaced_uid!=0L&&data.replaced_uid!=UserUtils.getUserId()){
                        if(data.replaced_uid==LiveCommonData.getHostId()) {
                            val replacedControl =
                                (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(0)
                            StreamPlayerManager.playStreamOnSurface(LiveCommonData.getStageKey(LiveCommonData.getHostId()) , replacedControl.getLocalTextureView())
                        }else{
                            val replacedControl =
                                (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.from_index)
                            StreamPlayerManager.playStreamOnSurface(LiveCommonData.getStageKey(data.replaced_uid), replacedControl.getLocalTextureView())
                        }
                    }
                    // The user who moved, when remote, is replayed on the destination seat's
                    // surface.
                    if(data.uid!=0L&&data.uid!=UserUtils.getUserId()){
                        val replacedControl =
                            (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.to_index)
                        StreamPlayerManager.playStreamOnSurface(LiveCommonData.getStageKey(data.uid), replacedControl.getLocalTextureView())
                    }
                }

                //排名变化
                if (o != null && o is RankChangeData) {
                    (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(o.index).onRankChanged(o)
                }


            }

            IssueKey.ISSUE_STAGE_STREAM_CHANGE -> {
                if (o != null && o is StreamChangeData) {
                    var data = o
                    // The seat for data.index is looked up before the switch and shared by every
                    // code.
                    var cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(data.index)
                    // Codes 0 to 4: 0 ends the stream, 1 and 3 stop and start video, 2 and 4
                    // toggle through enableVideo. The local user's manager state follows each
                    // change.
                    when (data.type) {
                        0 -> {
                            cview?.playUrl("");
                            onUserStreamEnded(data.uid);
                        }
                        //关闭摄像头
                        1 -> {
                            cview?.stopVideo();
                            // For the local user, the manager flag is updated as well. The toast
                            // appears only when someone else made the change, that is, when
                            // operator_id differs from uid.
                            if (data.uid == UserUtils.getUserId()) {
                                mcManager?.setMicEnabled(false)
                                if (data.operator_id != data.uid) {
                                    PromptUtils.showToast("对方暂时关闭了你的摄像头");
                                }
                            }
                        }
                        //关闭了麦克风
                        2 -> {
                            cview?.enableVideo(false);
                            if (data.uid == UserUtils.getUserId()) {
                                mcManager?.setAudioEnabled(false);
                                if (data.operator_id != data.uid) {
                                    PromptUtils.showToast("对方暂时关闭了你的麦克风");
                                }
                            }
                        }
                        //打开摄像头
                        3 -> {
                            // Reopening needs no toast, whoever made the change.
                            cview?.startVideo();
                            if (data.uid == UserUtils.getUserId()) {
                                mcManager?.setMicEnabled(true);
                            }
                        }
                        //打开麦克风
                        4 -> {
                            cview?.enableVideo(true);
                            if (data.uid == UserUtils.getUserId()) {
                                mcManager?.setAudioEnabled(true);
                            }
                        }
                        else -> {}

                    }
                }
            }

            IssueKey.ISSUE_STAGE_REJECT -> {
                (findCachedView(R.id.player) as VideoMultipPlayerView?)?.apply {

                    // Clears the seat the local user asked for, then stops the local preview; this
                    // needs mcManager to be non-null.
                    getControl(mcManager!!.stageIndex)?.playUrl("")

                }

                mcManager?.stopPreview2()
            }

            IssueKey.ISSUE_STAGE_STAGE_WARNING -> {

                if (o != null && o is StageWarningData) {
                    // Shows the server's reason in a dialog with a single positive button, no
                    // cancel button, and no dismissal by touching outside it.
                    val standardDialog = StandardDialog(context)
                    standardDialog.setContentText(o.reason)
                    standardDialog.setPositiveButtonText2(R.string.configure)
                    standardDialog.setCancelButtonVisible(false)
                    standardDialog.setCanceledOnTouchOutside(false)
                    standardDialog.show()
                }
            }

            IssueKey.ISSUE_ROOM_REFRESH -> {
                // A String payload is a stream id, and only that seat is refreshed. Any other
                // payload rebuilds the whole stage.
                if (o != null && o is String) {
                    (findCachedView(R.id.player) as VideoMultipPlayerView?)?.updateSeatByStreamId(o)
                } else {
                    refreshStage();
                }
            }
            IssueKey.ISSUE_STAGE_PUSH_FAIL -> {
                // A failed push resets the mic-ready and request flags and stops the preview
                // before the stage is reloaded from the server.
                mcManager?.apply {
                    micReady = false;
                    setRequesting(false);
                    stopPreview2();
                    refreshStage();
                }
            }

            IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION -> {

                // Once broadcast permission is granted, the preview flow resumes with the seat
                // already stored in mcManager.
                showPreview();
            }

            IssueKey.ISSUE_INFO_REFRESH -> {
                getRoomData()
            }

            IssueKey.ISSUE_STAGE_PROGRAM_UPDATE -> {
                if (o is ProgramInfo) {
                    // Once a program push has arrived, getRoomData no longer starts the PK
                    // countdown from room data; later countdowns come only from the PK time push.
                    programPending=false;
                    setCurrentProgram(o.show_info.show_id);
                    if (currentProgram != PROGRAM_FIRST) {
                        hideStageControls()
                    }
                }
            }
            IssueKey.ISSUE_STAGE_PK_SHOW_TIME_DIALOG -> {
                if (o is Boolean) {
                    if (!o && currentProgram == PROGRAM_FIRST) {
                        // About 2000 is subtracted from the stored remaining time when it stays
                        // positive. For example, 10000 becomes 8000, and 1500 stays 1500.
                        startPkCountdown(if (timeRemain - 2000 > 0) timeRemain - 2000 else timeRemain);
                        (findCachedView(R.id.layStageTime) as RelativeLayout).setVisibleWithTag()
                    } else {
                        // Any other value, or a program other than the first, cancels the
                        // countdown and hides its layout.
                        countDownWorker?.cancel()
                        (findCachedView(R.id.layStageTime) as RelativeLayout).visibility = View.GONE
                    }
                }
            }
            IssueKey.ISSUE_STAGE_PK_STATUS_CHANGE -> {
                if (o is StagePkProgramStatus) {
                    // Stage status pushes drive the dialogs and countdown inputs; see
                    // setStageStatus.
                    setStageStatus(o);
                }
            }
            IssueKey.ISSUE_LUCKY_GIFT_REWARD -> {
                (o as? LuckyGiftReward)?.apply {
                    // Any payload that is not a LuckyGiftReward is ignored.
                    LuckyGiftDialogManager.showGiftDialog(this)
                }
            }
            IssueKey.ISSUE_MONSTER_IS_COMING -> {
                //怪兽来袭
                RoomUnitManager.addRoomSvgaView(findCachedView(R.id.layoutControl) as ConstraintLayout)
            }
            else -> {}
        }
    }

    /**
     * Added to the shared stream player in roomStartLoad and removed in roomStopLoad, so callbacks
     * arrive only while the room is loaded.
     */
    var streamPlayListener: BaseOnStreamPlayListener = object : BaseOnStreamPlayListener() {
        override fun onPlayResult(streamID: String?, success: Boolean) {
            // A failed play refreshes just the seat bound to that stream id.
            if (!success) {

                streamID?.apply {
                    (findCachedView(R.id.player) as VideoMultipPlayerView?)?.updateSeatByStreamId(this)
                }

            }
        }

        override fun onVideoSizeChanged(streamID: String?, width: Int, height: Int) {
            // The first video size report is treated as the first frame. The time since the
            // roomLiveTag session started in roomStartLoad is reported against the stream id, or
            // against an empty id when none is given.
            MessageSendUtils.sendWatchState(true);
            val c = TimeStatisticsUtils.checkElapsed(
                TimeStatisticsUtils.roomLiveTag, 1000L,
                true
            )
            MemeReporter.getInstance().reportFirstFrameCostTime(streamID ?: "", c);

        }
    };

    /**
     * The layout must be inflated before initView, because initView looks up inflated views.
     * initLiveData adds the page's values to the shared LiveCommonData that the page's room already set
     * (BroadCastRoomFragment.onRoomChangedAction), without clearing it.
     */
    init {
        // Properties declared below this block, such as runwayRefreshTask, timeRemain,
        // countDownWorker, currentProgram and programPending, are initialized only after init
        // finishes, so code called from here must not read them.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_multiplayer_room_fragment, this)
        initLiveData()
        initView()
    }

    private fun initLiveData() {
        // With no hosting activity, a null intent is stored and new_user falls back to false, as
        // it does when the extra is missing.
        LiveCommonData.setRoomIntent(activity?.intent)
        LiveCommonData.setLiveMode(5)
        LiveCommonData.setLive(false)
        LiveCommonData.setNewUser(activity?.intent?.getBooleanExtra("new_user", false) ?: false)
    }

    /**
     * Acts only when the ended stream belongs to the local user. It always stops the preview and
     * clears the request flag, and it stops publishing and closes the preview dialog only when
     * live.
     */
    private fun onUserStreamEnded(uid: Long) {
        if (UserUtils.getUserId() == uid) {
            mcManager!!.apply {
                stopPreview2()
                if (isLiveStarted()) {
                    stopPublish()
                    dismissPreview()
                }
                setRequesting(false);
            }
        }
    }

    /**
     * The voice path marks a request as pending. If the user is already recording, they publish
     * right away and send requestMicOp(1); otherwise a voice seat application is sent for the
     * stored seat.
     */
    private fun handleAudio() {
        mcManager?.apply {
            setMicEnabled(false);
            setRequesting(true)
            if (isRecording()) {
                publishStream(mcManager!!.getStreamId()) {
                    mcManager!!.restartPublish()
                };
                requestMicOp(1);
            } else {
                requestStageApply(stageIndex, "voice");
            }
        }
    }

     /**
      * Creates at most one manager per load cycle and requests its stream info right away.
      * roomStopLoad clears it, and the next call builds a new one.
      */
     fun ensureLiveManager() {
        if (mcManager != null)
            return
        mcManager = RoomStageLiveManager()
        mcManager?.requestStreamInfo(activity)
    }
    /**
     * 显示预览
     */
    fun showPreview() {
        // Voice mode skips the dialog, applies for audio and stops video on the user's seat. Video
        // mode shows the preview dialog over the stored seat.
        ensureLiveManager()
        mcManager!!.apply {
            if (voiceMode) {
                handleAudio()
                val cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(mcManager!!.stageIndex)
                cview.stopVideo()
            } else {
                // The dialog and its dismiss listener are built only once. dismissPreview nulls
                // the reference, so the next call builds both again.
                if (previewDialog == null) {
                    previewDialog = StageVideoDialog(this@MultiplayerRoomControllerView.context)
                    previewDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(di: DialogInterface) {
                            val cview = (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(mcManager!!.stageIndex)
                            if(cview!=null){
                                mcManager!!.apply {
                                    // Closing the dialog while recording without a pending request
                                    // publishes at once with the mic disabled.
                                    if (isRecording() && !isRequesting()) {
                                        setMicEnabled(false);
                                        publishStream(mcManager!!.getStreamId()) {
                                            mcManager!!.restartPublish()
                                        };
                                        requestMicOp(1);
                                    }
                                    // A user who closes the dialog without having applied or gone
                                    // live has their preview stopped, and nothing is bound to the
                                    // seat.
                                    if (!isRequesting() && !isLiveStarted()) {
                                        stopPreview2();
                                        return
                                    }
                                }
                                // Otherwise the local camera preview moves onto the seat's
                                // texture. The seat then shows video, or stays dark in voice mode
                                // while an audio request is made.
                                mcManager?.setPreviewView2(cview.getLocalTextureView());
                                mcManager?.apply {
                                    if (voiceMode) {
                                        handleAudio();
                                        cview.stopVideo()
                                    } else {
                                        cview.startVideo();
                                    }
                                }
                            }

                        }

                    })
                }
                // The dialog gets the same manager that the dismiss listener later reads through
                // mcManager.
                previewDialog?.showStage(mcManager!!)
            }

        }

    }
    /**
     * Used when the program is not the first one and for PK stages 2 and 3; it hides both the
     * countdown layout and the vote button.
     */
    private fun hideStageControls() {
        (findCachedView(R.id.layStageTime) as RelativeLayout).visibility = View.GONE;
        (findCachedView(R.id.button_vote) as ImageView).visibility = View.GONE
    }

    /**
     * 刷新房间信息 刷新画面
     */
    private fun refreshStage() {

        (findCachedView(R.id.player) as VideoMultipPlayerView?)?.apply {
             // Stops all remote playback and closes the preview before the refetch, so the reply
             // rebinds the seats from scratch.
             stopRemoteStreams();
        }
        dismissPreview();
        getRoomData();
    }

    /**
     * currentProgram takes these values: show id 1 maps to PROGRAM_FIRST, 2 to PROGRAM_SECOND and
     * anything else to PROGRAM_NONE.
     */
    companion object {
        const val PROGRAM_NONE = 0
        const val PROGRAM_FIRST = 1
        const val PROGRAM_SECOND = 2
    }


    /**
     * 销毁预览控制面板
     */
    private fun dismissPreview() {
       // Clearing the reference forces showPreview to build a new dialog with a new dismiss
       // listener.
       if (previewDialog?.isShowing == true) previewDialog?.dismiss()
        previewDialog = null;
    }


    /**
     * Set from a stage-1 PK status push and read later when the PK time push starts the countdown.
     */
    var timeRemain: Long = 0;

    /**
     * Shown only when attached to an activity with a fragment manager; otherwise the push is
     * ignored.
     */
    private fun showStageTimeDown() {
        val dialog = StageTimeDownDialog()
        if (activity != null) {
            getSupportFragmentManager()?.let {
                dialog.show(it, "StageTimeDownDialog")
            }
        }
    }

    /**
     * The vote dialog needs an activity, but the vote button is shown either way.
     */
    private fun showStartVote() {
        val dialog = StartStageVoteDialog()
        if (activity != null) {
            getSupportFragmentManager()?.let {
                dialog.show(it, "mStartStageVoteDialog")
            }
        }
        (findCachedView(R.id.button_vote) as ImageView).setVisibleWithTag()
    }

    /**
     * At most one countdown runs at a time. It is cancelled before a new one starts, when the PK
     * time push hides it, and in roomStopLoad.
     */
    var countDownWorker: CountDownWorker? = null;

    /**
     * Resets the text color, then starts a new countdown on tvCountDown and shows the countdown
     * layout.
     */
    private fun startPkCountdown(channelTime: Long) {
        // Remembers which background drawable is set, so it is replaced only when the phase
        // changes; -1 means none has been set yet.
        var currentBg = -1;
        countDownWorker?.cancel();
        (findCachedView(R.id.tvCountDown) as TextView).setTextColor(ContextCompat.getColor(
            context,
            com.xiaoneng.xnchatui.R.color.white
        ));
        // On each tick, a time above 30 uses the normal background and 30 or below uses the
        // warning one. For example, 31 shows normal and 30 shows warning.
        countDownWorker = (findCachedView(R.id.tvCountDown) as TextView).startDown(
            channelTime, 30,
            10) { time: Int ->
                    if (time > 30) {
                        if (currentBg != R.drawable.bg_countdown || currentBg == -1) {
                            (findCachedView(R.id.imTime) as ImageView).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_countdown
                                )
                            );
                        }
                        currentBg = R.drawable.bg_countdown
                    } else {
                        if (currentBg != R.drawable.bg_countdow_warning || currentBg == -1) {
                            (findCachedView(R.id.imTime) as ImageView).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_countdow_warning
                                )
                            );
                        }
                        currentBg = R.drawable.bg_countdow_warning
                    }
                    // When the countdown reaches 0, room data is fetched again to pick up the next
                    // PK state.
                    if (time == 0) {
                        getRoomData();
                    }
            }
        (findCachedView(R.id.layStageTime) as RelativeLayout).setVisibleWithTag()

    }


    /**
     * Sends a bridge action to the hybrid web view to open the art show vote. This is wired to the
     * vote button in roomDataLoad.
     */
    private fun callArtShowVote() {
        try {
            val obj = JSONObject()
            obj.put("action", "bridge.stageRoom.artShowVote")
            callJs(MobileHybridManager.hybridView?.atyWebView, obj.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts at -1, which matches none of the program constants, until setCurrentProgram first
     * runs.
     */
    private var currentProgram = -1
    /**
     * True until the first program-update push arrives. While it stays true, room data for the
     * first program can start the PK countdown.
     */
    private var programPending=true

    /**
     * Fetches the room for the current star id, with retry(3). The callbacks update shared
     * LiveCommonData as well as this view.
     */
    private fun getRoomData() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).getRoomInfo(LiveCommonData.getStarId())
            .setTag(TAG)
            .retry(3)
            .setClass(StageRoomInfoResult::class.java)
            .enqueue(object : RequestCallback<StageRoomInfoResult> {
                // When the request fails, only the room type is set, to the stage type; the seats
                // stay as they were.
                override fun onRequestFailure(result: StageRoomInfoResult?) {
                    LiveCommonData.setRoomType(RoomType.STAGE.value);
                }

                override fun onRequestSuccess(result: StageRoomInfoResult?) {
                    // 请求成功
                    result?.apply {

                        // Room type 0 maps to the stage room type, and any other value to the
                        // interactive type.
                        if(type == 0) {
                            LiveCommonData.setRoomType(RoomType.STAGE.value)
                        }else{
                            LiveCommonData.setRoomType(RoomType.INTERACTIVE.value)
                        }
                        // The host comes from the reply and is used as the host id that seat swaps
                        // compare against.
                        val user = getHost()
                        LiveCommonData.setHostId(user.uid);
                        (findCachedView(R.id.roomTitleVIew) as StageRoomTitleView).updateStageInfo(this);
                        // Members are stored globally before onMembersUpdated, so any lookup there
                        // already sees the new list.
                        LiveCommonData.setStageMembers(members.toList());
                        onMembersUpdated(members)
                        (findCachedView(R.id.player) as VideoMultipPlayerView).bindStageRoom(this)
                        // Also unlocks all seats, so the locking below always starts from a clear
                        // state.
                        setCurrentProgram(current_show_id);

                        // In the first program, pkStage 1 shows the vote button and starts the
                        // countdown from pkShowRemain, but only before any program push has
                        // arrived.
                        if (currentProgram == PROGRAM_FIRST && programPending) {
                            current_show?.let {
                                if (it.pkStage == 1) {
                                    (findCachedView(R.id.button_vote) as ImageView).setVisibleWithTag()
                                    startPkCountdown(it.pkShowRemain)
                                }
                            }

                        }
                        // In the second program, seats are unlocked and then the show's seat is
                        // locked when pkStage is 1, or when pkStage is 2 with status 1, provided
                        // the index is not -1.
                        if (currentProgram == PROGRAM_SECOND){
                            current_show?.apply {
                                (findCachedView(R.id.player) as VideoMultipPlayerView).unlockAllSeats()
                                if (((pkStage == 1) || (pkStage == 2 && status == 1)) && index!= -1) {


                                    (findCachedView(R.id.player) as VideoMultipPlayerView).getControl(index).setLocked(true)


                                }
                            }

                        }


                    }


                }


            })
    }

    /**
     * For example, 1 gives PROGRAM_FIRST, 2 gives PROGRAM_SECOND, and 0 or 7 give PROGRAM_NONE.
     * Every call also unlocks all seats.
     */
    private fun setCurrentProgram(showId: Long) {
        currentProgram = if (showId == 1L) PROGRAM_FIRST else if (showId == 2L) PROGRAM_SECOND else PROGRAM_NONE;

        (findCachedView(R.id.player) as VideoMultipPlayerView).unlockAllSeats();

    }

    /**
     * For types start, show and ending: stage 1 stores the remaining time and shows the time-down
     * dialog, stage 0 opens the vote dialog, and stages 2 and 3 hide the controls. Other stage
     * values do nothing. Any type containing warrior refetches room data instead.
     */
    private fun setStageStatus(stageStatus: StagePkProgramStatus) {
        if (stageStatus.type == "start" || stageStatus.type == "show" || stageStatus.type == "ending") {
            when (stageStatus.stage) {
                1 -> {
                    timeRemain = stageStatus.remain;
                    showStageTimeDown();
                }

                0 -> {
                    showStartVote();
                }
                2 -> {
                    hideStageControls()
                }
                3 -> {
                    hideStageControls()
                }
            }
        } else if (stageStatus.type.contains("warrior")) {
            getRoomData();
        }
    }

    /**
     * 自己的麦位序号发生变化时，重新绑定预览并更新推流参数
     */
    private fun onMembersUpdated(mutableList: List<StageRoomInfoResult.MembersBean>?) {
        // Runs only while the local user is live. Because forEach, run, apply and let are inline,
        // the return inside exits the whole method after the first matching member.
        mutableList?.let { members ->
            if (mcManager?.isLiveStarted() == true) {
                members?.apply {
                    forEach {
                        kotlin.run {
                            // A mismatch means the server moved the local user. The preview is
                            // rebound to the new seat's texture and restarted, and publishing is
                            // reconfigured before stageIndex takes the new value.
                            if (it.uid == UserUtils.getUserId() && it.index != mcManager!!.stageIndex) {
                                mcManager!!.stopPreview2();
                                mcManager!!.setPreviewView2((findCachedView(R.id.player) as VideoMultipPlayerView).getControl(it.index).getLocalTextureView());
                                mcManager!!.startPreview2();
                                mcManager!!.configurePublishParams();

                                mcManager!!.stageIndex = it.index
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 开启跑马灯
     */
    private val runwayRefreshTask = Runnable {
        // On a refresh load, an existing runway is advanced, and a new one is created only if none
        // exists. On a non-refresh load, a new runway is always created and then advanced.
        if (mRefresh) {
            val view = runwayView
            if (view != null) {
                view.showNext()
            } else {
                runwayView = RoomUnitManager.addBannerRunway(
                    findCachedView(R.id.roomRunwayView) as RelativeLayout,
                    findCachedView(R.id.planeSvga) as FrameLayout?
                )
            }
        } else {
            runwayView = RoomUnitManager.addBannerRunway(
                findCachedView(R.id.roomRunwayView) as RelativeLayout,
                findCachedView(R.id.planeSvga) as FrameLayout?
            )
            runwayView?.showNext()
        }
    }

    /**
     * The flag is saved before super so that runwayRefreshTask, posted below, sees the value for
     * this load.
     */
    override fun roomDataLoad(refresh: Boolean) {
        this.mRefresh=refresh;
        super.roomDataLoad(refresh)
        if (mhandler == null) {
            // Created once. The no-argument Handler constructor binds to the looper of the thread
            // that makes this call.
            mhandler = Handler()
        }
        // The runway task runs once, 5500 ms after each load; roomDestoryLoad and roomStopLoad
        // remove it.
        mhandler?.postDelayed(runwayRefreshTask, 5500);
        // 重置礼物动画

        RoomUnitManager.resetGiftTrack();

        // The shared player keeps the current room id as the star id in string form.
        StreamPlayerManager.player.mCurrentRoomId = LiveCommonData.getStarId().toString()

        // Each load starts a new watch session and resets both the watch timer and the report
        // timer to now.
        LiveWatchTimeRecoder.sessionState++;
        LiveWatchTimeRecoder.resetTime(System.currentTimeMillis());
        LiveWatchTimeRecoder.setReportTime(System.currentTimeMillis());

        //获取房间管理员列表
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ADMIN_LIST, LiveCommonData.getStarId()));
        //进入房间
        CommandCenter.getInstance().execute(
            Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.getSocketFlag(), LiveCommonData.getRoomExtraInfo())
        );

        //请求明星榜单数据
        CommandCenter.getInstance().execute(
            Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), true, false)
        );

        // The room is marked as loaded only after the admin list, socket and star info commands
        // have been issued.
        LiveCommonData.markRoomLoaded();
        //神策埋点 直播翻页
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS);


        // Also hooks the vote button to the hybrid vote action.
        SensorsUtils.currentInstance.reportStartWatching();
        (findCachedView(R.id.button_vote) as ImageView).setOnClickListener(View.OnClickListener {

                                                                               callArtShowVote();

        });
        // The final fetch fills the seats, members and program state for this load.
        getRoomData();

    }

    /**
     * Starts the timing session that onVideoSizeChanged measures against, then resets the SDK
     * before the listener is added.
     */
    override fun roomStartLoad() {
        super.roomStartLoad()
        TimeStatisticsUtils.startSession(TimeStatisticsUtils.roomLiveTag);
        ZegoApiManager.getInstance().resetSdk(false);
        StreamPlayerManager.player.addListener(streamPlayListener)

        // Each registration here must have a matching branch in onDataChanged to have any effect.
        // roomStopLoad removes all of them in one call.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_PREVIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_OPEN_CONTROL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHECK_MIC_STATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_START_STREAM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_INVITE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_INFO_REPULL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_AGREE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_STREAM_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_REJECT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_INDEX_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_STAGE_WARNING, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_PUSH_FAIL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_INFO_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_PROGRAM_UPDATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LUCKY_GIFT_REWARD, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_PK_SHOW_TIME_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_PK_STATUS_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MONSTER_IS_COMING, this)

        // Adds the room widgets: banner runway, gift track, hybrid activity area and the gift
        // track height.
        RoomUnitManager.addBannerRunway(findCachedView(R.id.roomRunwayView) as RelativeLayout);
        RoomUnitManager.addGiftTrack(
            findCachedView(R.id.layoutRoomGift) as FrameLayout,
            findCachedView(R.id.roomBottomView) as RoomBottomView);
        RoomUnitManager.addHybridActivity(
            findCachedView(R.id.layoutHybirdWebview) as FrameLayout,
            findCachedView(R.id.layoutControl) as ConstraintLayout
        )
        // The gift track height is the screen width multiplied by the 4:3 screen ratio.
        RoomUnitManager.setGiftTrackHeight(
            (DisplayUtils.getScreenWidth() * Screen.SCREEN_4_3.getRatio()).toInt());
    }

    /**
     * Undoes roomStartLoad and roomDataLoad: it stops remote playback and the countdown, destroys
     * the live manager, and removes observers, the stream listener and the pending runway task.
     */
    override fun roomStopLoad() {
        super.roomStopLoad()

        (findCachedView(R.id.player) as VideoMultipPlayerView?)?.apply {
            stopRemoteStreams()
        }
        countDownWorker?.cancel();
        mcManager?.destroy()
        // Clearing the reference means the next onDataChanged or showPreview creates a fresh
        // manager through ensureLiveManager.
        mcManager = null;
        // Records the watch start time when the room stops loading.
        LiveWatchTimeRecoder.setStartTime(System.currentTimeMillis());
        DataChangeNotification.getInstance().removeObserver(this);
        StreamPlayerManager.player.removeListener(streamPlayListener)
        mhandler?.removeCallbacks(runwayRefreshTask)
    }

}
