/*
 * Plays a live room's video on mSurface, with a second surface for dual-stream co-hosting, and
 * drives playback from room events and player callbacks. RoomRouter lifecycle calls bring it up:
 * roomStartLoad registers the observers and roomDataLoad stops the old stream and calls
 * refreshStream. refreshStream either fetches a plan through requestGmPlan, which then calls
 * playStream, or calls playStream directly. playStream takes playLianMai whenever mlianMaiInfo is
 * set and otherwise plays one URL. Player failures go to retryPlay, which posts retryRunnable on
 * mHandler and counts tries in retryCount until the first-frame callback or stopPlayer resets it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity

import com.welnotix.android.activity.mobile.room.SupportStarDialogFragment
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.LoveGroupApi
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.data.LianMaiStreamInfo
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.GMPlanResult
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.LoveDetailResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.ROOMROLE
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.modules.live.groupGiftType
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.modules.live.soloGiftType
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder
import com.welnotix.android.framework.utils.TimeStatisticsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV4Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.utils.streamPlayer.StreamOption
import com.welnotix.android.framework.utils.streamPlayer.onStreamPlayListener
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.dialog.RoomGmSlidePlanDialog
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil
import com.zallevan.android.R
import kotlinx.android.synthetic.main.room_video_view.view.*

class RoomVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr:Int = 0
) : FrameLayout(context, attrs,defStyleAttr), OnDataChangeObserver,onStreamPlayListener,ControllerProxy {

    // Stop and ready callbacks are left empty: stopping comes from room events, and retries come
    // from onStreamError and onPlayResult.
    override fun onStreamStopped(errorCode: Int, roomId: String?) { }
    override fun onStreamReady() {}

    // Also used as the Retrofit tag, so cancelWithTag or unregister with TAG cancels every request
    // this view enqueued.
    val TAG = RoomVideoView::class.java.simpleName
    var mRoomRecommendDialog:SupportStarDialogFragment? = null
    // When non-null, a co-host session is active and playStream goes through playLianMai. Lianmai
    // start events set it; stop events, V3 end and stopPlayer clear it.
    var mlianMaiInfo: LianMaiStreamInfo? = null
    var mGmPlanDialog : RoomGmSlidePlanDialog? = null
    // Receives true when the closed-room overlay should show (stopPlayer with showClose). Receives
    // false when playback is started or the first frame arrives.
    var closeStatusListener:OnCloseStatusListener? = null

    // The no-argument Handler binds to the Looper of the thread that builds the view. Retries and
    // the delayed V3 refresh run there, and removeCallbacksAndMessages(null) in release and
    // roomStopLoad drops them all.
    var mHandler = Handler()
    // Kept as a single instance so resetRetry can remove exactly this pending retry with
    // removeCallbacks.
    private val retryRunnable: Runnable = Runnable { refreshStream() }
    // Stays true from init until the first roomDataLoad, so that load skips a second
    // reportStartWatching because init already reported one.
    var enterRoomByCreate: Boolean = false
    // Number of retries scheduled since the last resetRetry; retryPlay compares it with its
    // retryMaxCount.
    var retryCount: Int = 0
    // Recomputed in every playLianMai call; true only while two single streams are played side by
    // side.
    var use2stream: Boolean = false


    // Registers as proxy for the current room mode first. Inflation must come before handing
    // mSurface to StreamPlayerManager, because the synthetic accessors look up the inflated
    // children.
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(),this)

        LayoutInflater.from(context).inflate(R.layout.room_video_view,this)
        StreamPlayerManager.currentTextureView = mSurface
        SensorsUtils.currentInstance.reportStartWatching()
        enterRoomByCreate = true
        use2stream = true
    }
    /**
     * 根据强吻剩余时间切换播放器状态
     */
    private fun handleForceKiss(obj:Any?){
        if(obj == null){
            return
        }
        // A bare ForceKissBean is wrapped in a new ForceKissMessage, so both payload types reach
        // the same check. Any other type leaves messagePackage null and changes nothing.
        var messagePackage : Message.ForceKissMessage? = null
        if(obj is Message.ForceKissMessage){
            messagePackage = obj
        }else if(obj is Message.ForceKissBean){
            messagePackage = Message.ForceKissMessage()
            var dbean = Message.ForceKissMessage.DataDBean()
            dbean.force_kiss = obj
            messagePackage.data_d = dbean
        }
        if(messagePackage != null){
            var forceKissInfo = messagePackage.data_d.force_kiss
            // expires_sec 30 disables video. expires_sec 0, a negative value or a null force_kiss
            // turns it back on.
            if(forceKissInfo != null && forceKissInfo.expires_sec > 0){
                StreamPlayerManager.player.setVideoEnabled(false)
            } else {
                StreamPlayerManager.player.setVideoEnabled(true)
            }
        }
    }

    private fun playLianMai(streamId:Long){
        // If mlianMaiInfo is null, the elvis branch at the end hides the second surface and plays
        // nothing.
        mlianMaiInfo?.let { it ->

            // 是否使用双流地址 ，两个地址都不为空并且 长度等于 2 才为 使用双流地址
            use2stream =  it is Message.LianMaiStart && !it.single_streams.isNullOrEmpty() && it.single_streams.size == 2


            // The second surface is shown only in dual-stream mode; otherwise it is hidden and the
            // mixed stream fills mSurface.
            setLianMaiSurfaceVisible(use2stream)
            if (use2stream){

                // The stream whose uid equals the room owner goes to the main surface, and the
                // other goes to mSurfaceLianmai. Example: uids [7, 9] with owner 9 puts 9 on
                // mSurface and 7 on mSurfaceLianmai; with owner 5 (neither), index 1 (9) goes to
                // the main surface.
                var signId = 0L
                var backupSignId = 0L
                (it as? Message.LianMaiStart)?.run {
                    if (LiveCommonData.getOwnerId() == single_streams[0].uid){
                        signId = single_streams[0].uid
                        backupSignId = single_streams[1].uid
                    } else {
                        signId = single_streams[1].uid
                        backupSignId = single_streams[0].uid
                    }

                }
                StreamPlayerManager.playStreamOnSurface(signId.toString(), mSurface)
                StreamPlayerManager.playStreamOnSurface(backupSignId.toString(), mSurfaceLianmai)
                LogUtils.info(TAG, "拉取pk单流地址 主场：id " + signId + " 客场id:" + backupSignId)
            }else{

                // For the mixed stream, the FLV URL is primary and RTMP is backup, with null URLs
                // turned into empty strings. The stream id falls back to the streamId argument
                // when get_stream_id is null.
                val options = StreamOption()
                options.backupUrls = arrayOf(it.get_rtmp_url() ?: "")
                options.urls = arrayOf(it.get_flv_url()?:"")


                LogUtils.info(TAG,"拉取pk混流地址 ： ${it.get_stream_id() ?: streamId} ")
                StreamPlayerManager.startPlayback(it.get_stream_id() ?: streamId.toString(), mSurface,
                    ROOMROLE.AUDIENCE, true, options)
            }


        } ?: setLianMaiSurfaceVisible(false)
    }

    // Dismisses only a dialog that is added and not detached, so a fragment that was never shown
    // is not dismissed.
    private fun dismissRecommendDialog() {
        if (mRoomRecommendDialog != null) {
            if (mRoomRecommendDialog!!.isAdded && !mRoomRecommendDialog!!.isDetached) {
                mRoomRecommendDialog?.dismiss()
            }
        }
    }

    // showClose is false for room switching (roomDataLoad) and teardown (release), so no closed
    // overlay flashes. resetRetry here keeps a pending retry from restarting playback after the
    // stop.
    fun stopPlayer(showClose: Boolean = true) {
        mlianMaiInfo = null
        LiveCommonData.setRoomReady(false)
        if (showClose) {
            closeStatusListener?.onCloseStatusChanged(true)
        }
        StreamPlayerManager.stopCurrentStream()
        resetRetry()
        mSurface.visibility = View.INVISIBLE
        ivMemeLogo.visibility = View.INVISIBLE
        mSurfaceLianmai.visibility = View.GONE
    }

    // Status 3 does nothing. Any other status, a null result or a failed request runs starNotPk;
    // the close handlers use this to show the recommend dialog.
    fun fetchInviteInfo(starNotPk:()->Unit={}) {

        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).getInviteInfo(LiveCommonData.getStarId())
                .setTag(TAG)
                .enqueue(object : NetCallBack<InviteInfo>() {
                    override fun onRequestSuccess(result: InviteInfo?) {
                        //是pk的情况
                        if (result?.status == 3) {

                        } else {
                            starNotPk()
                        }
                    }

                    override fun onRequestFailure(response: InviteInfo?) {
                        starNotPk()
                    }

                })
    }

    // Example with retryPlay(2, 500): on the first failure count 0 < 2 schedules a refresh in 500
    // ms and becomes 1. The second does the same and becomes 2, and the third gives up. Giving up
    // broadcasts the closed-state issue, which this view also observes.
    fun retryPlay(retryMaxCount: Int = 1, retryDelay:Long = 2000) {
        LogUtils.debug(playLiveTag, "retryPlayZego:retryCount=" + retryCount)
        if (retryCount >= retryMaxCount) {
            LiveCommonData.setRoomVisible(false)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW)
            FollowedStarUtils.updateStarLiveState(LiveCommonData.getOwnerId(), false)

        } else {
            mHandler.postDelayed(retryRunnable, retryDelay)
            retryCount++
        }
    }
    // One fragment instance is created lazily and reused. Each early return avoids a second add: a
    // dead or non-Fragment host, a dialog already showing, added, visible, listed in the manager
    // or being removed. The feature check also suppresses it.
    private fun showRecommendDialog() {
        if (mRoomRecommendDialog == null) {
            mRoomRecommendDialog = SupportStarDialogFragment()
        }
        val act = ActivityManager.getActivity(context)

        if (!(act is FragmentActivity && !act.isFinishing())) {
            return
        }
        if (mRoomRecommendDialog != null) {
            val dialog = mRoomRecommendDialog!!.dialog
            if (dialog != null && dialog.isShowing) {
                return
            }
            if (mRoomRecommendDialog!!.isAdded || mRoomRecommendDialog!!.isVisible) {
                return
            }
            val fm = act.supportFragmentManager
            if(fm?.fragments?.contains(mRoomRecommendDialog) == true || mRoomRecommendDialog?.isRemoving == true){
                return
            }
            if( UserUtils.isFeatureEnabled()){
                return
            }

            val fragmentTran = act.supportFragmentManager
            mRoomRecommendDialog?.showImmediately(fragmentTran,"SupportStarDialogFragment")
        }

    }

    // Called on the first frame and on stop, so the next failure starts counting again from zero.
    fun resetRetry() {
        mHandler.removeCallbacks(retryRunnable)
        retryCount = 0
    }

    // A failed play gets up to two retries 500 ms apart. Success broadcasts the refresh-loading
    // issue with groupGiftType, while playStream broadcasts it with soloGiftType before starting.
    override fun onPlayResult(streamId: String?, isSuccess: Boolean) {

        if(!isSuccess){
            retryPlay(2, 500)
        }else{
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH_LOADING, groupGiftType)
        }
    }

    // Errors retry at most twice, using the default 2000 ms delay.
    override fun onStreamError(errorCode: Int, roomId: String?) {
        retryPlay(2)
    }

    // A size change is treated as the first decoded frame: the surface shows, the overlay clears
    // and retries reset. The time elapsed on the roomLiveTag timer is reported against the stream
    // id, or an empty id if none.
    override fun onVideoSizeChanged(streamId: String?, width: Int, height: Int) {
       mSurface.visibility = View.VISIBLE
        closeStatusListener?.onCloseStatusChanged(false)
        resetRetry()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS)
        MessageSendUtils.sendWatchState(true)

        val time = TimeStatisticsUtils.checkElapsed(TimeStatisticsUtils.roomLiveTag,1000, true)

        MemeReporter.getInstance().reportFirstFrameCostTime(streamId?:"", time)
    }

    // Only a failed switch schedules a retry; a successful one waits for the first-frame callback.
    override fun onSwitchResult(result: Boolean) {
       if(!result){
           retryPlay(2)
       }
    }

    // Implemented by the view's owner and assigned to closeStatusListener to show or hide the
    // closed-room state.
    interface OnCloseStatusListener {
        fun onCloseStatusChanged(show: Boolean)
    }

    // Both vertical anchors are cleared first so that rules from a previous screen mode do not
    // pile up. On platforms without removeRule, addRule with anchor 0 clears them instead. Modes
    // outside the three cases leave the logo unanchored vertically.
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun updateLogoPosition(screen: Screen) {
        var layoutParams = ivMemeLogo.layoutParams as RelativeLayout.LayoutParams
        try {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } catch (e: NoSuchMethodError) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        }
        when (screen) {
            Screen.SCREEN_FULL -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.topMargin = panelHeight
            }
            Screen.SCREEN_16_9, Screen.SCREEN_4_3 -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.bottomMargin = marginSmall
            }
            Screen.SCREEN_PK -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.topMargin = startOffset
            }
            else -> {
            }
        }
        // Assigning the params again makes the view apply them on the next layout pass.
        ivMemeLogo.layoutParams = layoutParams
    }

    /**
     * 馈线和播放业务逻辑
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onDataChanged(issueKey: IssueKey?, obj: Any?) {
        // Routes each registered issue key to its playback action. Keys not listed fall through to
        // the empty else branch.
        when (issueKey) {
            IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS -> {
                LogUtils.info(playLiveTag, "主播信息请求完成")
                // When the room is hidden, the closed view is broadcast only if the payload is
                // Boolean true. When it is visible, the stream is refreshed only if the room is
                // ready. The love-detail request runs either way and is used only when code is 1.
                if (LiveCommonData.isRoomVisible() == false) {
                    if (obj as? Boolean == true)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW)
                } else if (LiveCommonData.isRoomReady()) {

                    refreshStream()
                }
                LoveGroupApi.getLoveDetail(LiveCommonData.getStarId(), TAG, object : RequestCallback<LoveDetailResult> {
                    override fun onRequestSuccess(result: LoveDetailResult?) {
                        if (result != null && result.code == 1) {
                            LiveCommonData.setLoveDetail(result)
                            GroupToastUtil.getInstance().triggerEntry(LiveCommonData.getOwnerId())
                        }
                    }

                    override fun onRequestFailure(response: LoveDetailResult?) {

                    }

                })
            }
            IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO -> {
                if (obj == null) {
                    return
                }
                // The screen switches to the PK layout before playStream, and playStream takes the
                // playLianMai branch because mlianMaiInfo is now set.
                mlianMaiInfo = obj as LianMaiStreamInfo

                LogUtils.info(playLiveTag, "连麦开始消息...")
                LiveCommonData.setPrivate(true)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE,  Screen.SCREEN_PK)

                playStream()
            }
            IssueKey.ISSUE_NOTIFY_LIANMAI_STOP -> {
                // 连麦结束消息回调不为空
                mlianMaiInfo = null
                // mlianMaiInfo is cleared before the null check, so even a null payload ends
                // co-host state. Playback and screen size are restored only when the stopping star
                // is this room's owner.
                if (obj == null) {
                    return
                }
                val message = obj as Message.LianMaiStop
                LogUtils.info(playLiveTag, "连麦结束消息..." + message.toString())
                val data = message.getmData()
                //更换播放地址
                if (data.stop_star_id == LiveCommonData.getOwnerId()) {
                    LiveCommonData.setPrivate(false)
                    playStream(LiveCommonData.getOwnerId())
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE,  LiveCommonData.getScreen())

                }
            }
            // Same as video co-hosting, but the screen layout stays as it is.
            IssueKey.ISSUE_NOTIFY_LIANMAI_START_AUDIO -> if (obj == null) {
                return
            } else {
                mlianMaiInfo = obj as LianMaiStreamInfo

                LogUtils.info(playLiveTag, "用户语音连麦开始")
                LiveCommonData.setPrivate(true)
                playStream()
            }
            // Does not replay here; it clears state and issues a star info request for the owner.
            IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO -> {
                LogUtils.info(playLiveTag, "用户语音连麦结束")
                LiveCommonData.setPrivate(false)
                mlianMaiInfo = null
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getOwnerId(),false,false))

            }
            // Closing the room and stopping the stream both stop with the closed overlay shown.
            IssueKey.ISSUE_CLOSE_LIVE_ROOM -> {
                LogUtils.info(playLiveTag, "关闭直播间")
                stopPlayer()
            }
            IssueKey.ISSUE_STOP_VIDEO_STREAM -> {
                LogUtils.info(playLiveTag, "关闭视频流")
                stopPlayer()
            }
            IssueKey.FORCE_KISS_ING_MESSAGE ->{
                LogUtils.info(playLiveTag, "强吻主播")
                handleForceKiss(obj)
            }
            IssueKey.ISSUE_SHOW_OFFITIAL_LIVEON -> {
                LogUtils.info(playLiveTag, "官方直播间准备切换主播了")
                // A null message is ignored. Otherwise the new star's stream plays first and its
                // info is requested after.
                val messag = obj as Message.GMLiveMsg?
                messag?.run {
                    getmData().run {
                        playStream(star_id)
                        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, star_id,true,false))
                    }
                }


            }
            IssueKey.ISSUE_SHOW_OFFITIAL_LIVEOFF -> {
                LogUtils.info(playLiveTag, "官方直播间 下播")
                stopPlayer()
            }
            // A live-start message arriving while the room is closed removes the recommend dialog
            // and reloads the stream.
            IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE -> {
                //关闭状态下收到开播消息

                dismissRecommendDialog()

                refreshStream()
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getOwnerId(),true,false))
            }
            IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE -> {
                // Marks the start time, shows the recommend dialog only if the invite check runs
                // starNotPk, reports that watching stopped, then stops the player.
                LiveWatchTimeRecoder.setStartTime(System.currentTimeMillis())
                fetchInviteInfo{
                    showRecommendDialog()
                }
                MessageSendUtils.sendWatchState(false)
                stopPlayer()
            }
            IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW -> {
                // Same as the close message, but without the watch-time mark or watch-state
                // report.
                fetchInviteInfo{
                    showRecommendDialog()
                }
                stopPlayer()
            }
            IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE ->{
                if (obj is Screen)
                    updateLogoPosition(obj)
            }
            IssueKey.ISSUE_ROOM_REFRESH -> {
                //是否处于时间校验中
                if(LiveCommonData.isTimeAdjusted()){
                    return
                }
                refreshStream()
            }
            IssueKey.ISSUE_LIANMAI_MIXFlow_V3_USERPLAYING ->{
                // 用户语音已经混流的通知
                LogUtils.info(playLiveTag, "用户V3语音连麦混流成功，开始拉取")
                // Payloads that are not LianMaiStreamInfo are ignored and the current stream keeps
                // playing.
                if(obj is LianMaiStreamInfo){
                    mlianMaiInfo = obj
                    playStream()
                }
            }
            IssueKey.ISSUE_LIANMAI_END_V3 ->{
                //语音连麦结束
                mlianMaiInfo = null
                LogUtils.info(playLiveTag, "用户V3语音连麦结束")
                // Refreshes 2 s later on mHandler, so stop and release handlers that clear the
                // handler also cancel it.
                mHandler.postDelayed({ refreshStream() }, 2000)
            }
            else -> { }
        }
    }



    // Called from roomStartLoad; roomStopLoad and release remove all of it. This view listens to
    // the player and to every issue key it handles in onDataChanged.
    fun registerObservers() {

        StreamPlayerManager.player.addListener(this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_VIDEO_STREAM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.FORCE_KISS_ING_MESSAGE, this)
        //官方直播间
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_OFFITIAL_LIVEON, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_OFFITIAL_LIVEOFF, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_AUDIO, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO, this)

        //横竖屏
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_REFRESH, this@RoomVideoView)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIXFlow_V3_USERPLAYING, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_END_V3, this)
        mSurface.setTag(R.id.tag_keep,1)


    }

    // Requests are cancelled first so no callback restarts playback. Stopping uses showClose
    // false, then handler messages and listeners are dropped, and the surface reference set in
    // init is cleared.
    fun release() {
        RetrofitManager.unregister(TAG)
        stopPlayer(false)
        mHandler.removeCallbacksAndMessages(null)
        StreamPlayerManager.player.removeListener(this)
        DataChangeNotification.getInstance().removeObserver(this)
        StreamPlayerManager.currentTextureView = null
        dismissRecommendDialog()
        mRoomRecommendDialog = null
    }

    // On success with items, the subtitle and extra come from the plan. The first item with status
    // 2 and keep_time > 0 becomes the owner, and break stops at it. Example: items with (status
    // 1), (status 2, keep 0) and (status 2, keep 120, star 55) pick star 55. If none match,
    // nothing plays; failure broadcasts the closed state.
    fun requestGmPlan() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV4Url(), ApiV4Service::class.java).requestGmRoomPlan(LiveCommonData.getStarId().toString())
                .retry(3)
                .setTag(TAG)
                .enqueue(object : NetCallBack<GMPlanResult>() {
                    override fun onRequestSuccess(result: GMPlanResult?) {
                        result?.let { it ->
                            if (!it.items.isEmpty()) {
                                LiveCommonData.setLiveSubTitle(it.nick_name)
                                LiveCommonData.setLiveExtra(it.app_pic_url)
                                //更换播放地址
                                for (con in it.items) {
                                    if (con.status == 2 && con.keep_time > 0) {
                                        // 正在直播中
                                        LiveCommonData.setRoomOwnerId(con.star_id)
                                        LiveCommonData.setLiveTitle(con.nick_name)
                                        LiveCommonData.setLiveCoverUrl(con.pic_url)
                                        LogUtils.info(playLiveTag, "准备播放官方直播间...准备播放 " + con.star_id)
                                        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO,  LiveCommonData.getOwnerId(),true,false))
                                        // playStream's default argument is read at call time,
                                        // after setRoomOwnerId, so it plays the new owner.
                                        playStream()
                                        //修改房间主播
                                        val nick_name = con.nick_name
                                        val pic = con.pic_url
                                        AudienceUtils.updateUserInfo(LiveCommonData.getFriendList(), LiveCommonData.getOwnerId(), nick_name, pic, VipType.NONE, UserRole.STAR.value, 0, true)
                                        AudienceUtils.updateUserInfo(LiveCommonData.getAudienceList(), LiveCommonData.getOwnerId(), nick_name, pic, VipType.NONE, UserRole.STAR.value, 0, true)
                                        showGmPlanDialog()
                                        break
                                    }
                                }

                            }
                        }
                    }

                    override fun onRequestFailure(response: GMPlanResult?) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW)
                    }

                })
    }

    // Registration happens on start load; roomStopLoad undoes it, so start and stop can alternate.
    override fun roomStartLoad() {
        registerObservers()
    }

    // In-flight requests and the old stream stop before refreshStream. After the first load, each
    // load reports watching again and marks the channel as slide switching unless the room was
    // entered gift-only. The gift-only flag is reset every time.
    override fun roomDataLoad(hot: Boolean) {
        RetrofitManager.cancelWithTag(TAG)
        stopPlayer(false)
        refreshStream()
        if(!enterRoomByCreate){
            if(!LiveCommonData.isGiftOnly()){
                SensorsConfig.currentPageChannel = SensorsConfig.VideoChannelType.SLIDE_SWITCH_ROOM.value
            }
            SensorsUtils.currentInstance.reportStartWatching()
        }
        LiveCommonData.setGiftOnly(false)
        enterRoomByCreate = false
        SensorsUtils.currentInstance.reportScreenView("A087")

    }

    // Full teardown goes through release.
    override fun roomDestoryLoad() {
        release()
    }


    override fun roomStop() {
        super.roomStop()

    }

    // Detaches listeners, requests, dialog and handler messages, but unlike release it leaves the
    // player and surface reference in place.
    override fun roomStopLoad() {
        StreamPlayerManager.player.removeListener(this)
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
        dismissRecommendDialog()
        mHandler.removeCallbacksAndMessages(null)

    }

    // Mobile rooms first resolve the current star through requestGmPlan, which then calls
    // playStream; other rooms play straight away.
    fun refreshStream() {
        if (LiveCommonData.isMobileRoom()) {
            requestGmPlan()
        } else {
            playStream()
        }
    }

    // A single dialog is created once and shown again on later calls; non-mobile rooms never show
    // it.
    fun showGmPlanDialog() {
        if (LiveCommonData.isMobileRoom()) {
            if(mGmPlanDialog == null)
                mGmPlanDialog = RoomGmSlidePlanDialog(context)

            mGmPlanDialog?.show()

        }
    }

    // Visibility is written only when it actually changes.
    fun setLianMaiSurfaceVisible(flag:Boolean){
        if(flag){
            if(mSurfaceLianmai.visibility != View.VISIBLE)
                mSurfaceLianmai.visibility = View.VISIBLE
        }else{
            if(mSurfaceLianmai.visibility != View.GONE)
                mSurfaceLianmai.visibility = View.GONE
        }
    }


    // With no co-host session, the URL comes from LiveCommonData. An RTMP URL becomes the backup,
    // and with high profile enabled and the room ready, each backup gets "_high-profile" appended,
    // so "live_42" becomes "live_42_high-profile". A non-RTMP URL gives an empty option and an
    // empty URL gives null.
    fun playStream(streamId:Long = LiveCommonData.getOwnerId()) {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH_LOADING, soloGiftType)


        if (mlianMaiInfo != null) {
            playLianMai(streamId)
        } else {

            setLianMaiSurfaceVisible(false)
            val url = LiveCommonData.getStreamUrl(streamId,LiveCommonData.getLiveMode())

            var option:StreamOption?=null
            if(!TextUtils.isEmpty(url)){
                option  = StreamOption()
                if(url.startsWith("rtmp")){
                    option.backupUrls = arrayOf(url)

                    if(EnvironmentUtils.highProfileEnabled){
                        if(LiveCommonData.isRoomReady()){
                            option.backupUrls?.apply {

                                for (index in this.indices) {
                                    var flv =  this[index]
                                    // zego 高级 profile
                                    flv = flv + "_high-profile"
                                    this[index] = flv
                                }
                            }
                        }
                    }
                }
            }

            // A streamId of 0 falls back to the star id.
            var s = (if (streamId == 0L) LiveCommonData.getStarId() else streamId).toString()
            StreamPlayerManager.startPlayback(
                    s, mSurface, ROOMROLE.AUDIENCE, true,option)
        }
        // Runs on both the co-host and the single-stream branches, clearing the closed overlay
        // whenever playback is started.
        closeStatusListener?.onCloseStatusChanged(false)
    }


}
