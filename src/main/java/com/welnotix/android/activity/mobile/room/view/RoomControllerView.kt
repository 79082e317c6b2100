/*
 * Runs a live-room screen: it inflates the room control layout, puts either a star-side
 * RoomStarVideoView or a viewer-side RoomVideoView into the video frame, and reacts to
 * DataChangeNotification issue keys by changing layout, visibility, dialogs and commands.
 * roomStartLoad registers this view for its issue keys and attaches the gift track and hybrid web
 * layer. roomDataLoad resets per-room state, posts delayed checks on mHandler and sends the
 * star-info, admin-list, socket and kick/shut-up commands. roomStopLoad undoes the handler,
 * observer and request work, and roomDestoryLoad also releases the room and strips every child
 * view. screen, originVideoViewIndex, inviteInfo, starVideoView and runwayView carry state between
 * these calls and the notification handlers.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.mobile.room.MobileHybridManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.activity.mobile.room.statusBarHeight
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserManageAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.RecommendStatusResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.RoomLoadTimeHelper
import com.welnotix.android.framework.utils.TimeStatisticsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.helper.VisibleViewQueue
import com.welnotix.android.hybrid.dsbridge.data.DrawPkGiftData
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.RoomBannerRunwayView
import com.welnotix.android.widget.dialog.DrawOpenGiftDialog
import com.welnotix.android.widget.dialog.DrawPkGiftDialog
import com.elvedor.android.widget.PreviewRoomView
import com.zallevan.android.R

import java.lang.reflect.Method

import org.json.JSONObject

/**
 * When LiveCommonData.isInterrupted() is true at construction the star video path is built and
 * starVideoView is set; otherwise the viewer RoomVideoView path is built and starVideoView stays
 * null for the life of the view.
 */
class RoomControllerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseRoomControllerView(context, attrs, defStyleAttr) {
    /**
     * Also serves as the request tag: fetchInviteInfo tags its call with it, and roomStopLoad and
     * releaseRoom cancel or unregister by it, so renaming it keeps those paths matched only if
     * every use changes together.
     */
    val TAG = "RoomControllerView"

    /**
     * Holds the two delayed tasks posted by roomDataLoad (2 s host-picture hide, 15 s first-charge
     * check); roomDataLoad, roomStopLoad and releaseRoom clear all its callbacks so tasks from a
     * previous room never run in the next one.
     */
    private var mHandler: Handler = object : Handler() {}

    /**
     * Set only by initStarVideo; the mic, camera and mirror handlers are no-ops while it is null,
     * and roomStartLoad uses its nullness to decide whether to register for
     * SOCKET_NOTIFY_USER_UPGRADE.
     */
    private var starVideoView: RoomStarVideoView? = null

    /**
     * Created in roomDataLoad; on a next-room load an existing instance is reused and only
     * rescheduled instead of being added again.
     */
    private var runwayView: RoomBannerRunwayView? = null

    /*当前屏幕尺寸模式*/
    var screen: Screen = Screen.SCREEN_DEFAULT

    /*frameVideo 在 layoutControl 中的原始位置*/
    var originVideoViewIndex = 0

    /*视频容器是否已初始化*/
    var frameVideoAdded: Boolean = false

    /**
     * Non-null only after getInviteInfo returned status 3 for the current star; fetchInviteInfo
     * resets it to null before each request, and the close-status listener reads it to pick the PK
     * status view.
     */
    var inviteInfo : InviteInfo? = null

    /**
     * Order matters: initRoomViews looks up views, so inflation must come first, and initView tags
     * views that initRoomViews has already filled with a video child.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.view_room_control, this)
        initRoomViews()
        initView()
    }

    /**
     * Heights come from screen width times the mode's ratio, truncated by toInt; for example, with
     * a 1080 px width and a ratio of 0.75 the video, PK hit background and gift frame all become
     * 810 px tall.
     */
    @RequiresApi(17)
    private fun updateScreenLayout(it: Screen) {

        // Re-sending the current mode is ignored, so margins derived from topOffset are applied
        // again only when the mode itself changes.
        if (screen == it) return

        // These casts assume each view's parent type (ConstraintLayout, or FrameLayout for the PK
        // hit background); moving a view to another parent makes the cast throw.
        val frameVideoParams = findViewById<FrameLayout>(R.id.frameVideo).layoutParams as ConstraintLayout.LayoutParams
        val frameGiftParams = findViewById<FrameLayout>(R.id.frameGift).layoutParams as ConstraintLayout.LayoutParams
        var closeStatusParams = findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView).layoutParams as ConstraintLayout.LayoutParams
        val pkHitParams = findViewById<RoomPkHitView>(R.id.layoutPkHit).findViewById<LinearLayout>(R.id.layoutHitBg).layoutParams as FrameLayout.LayoutParams
        // Applied for every mode, including ones the when below leaves untouched; the params
        // object is mutated in place.
        closeStatusParams.topMargin = bottomOffset
        when (it) {
            // Full screen: video fills the parent with no margins, while the gift frame keeps the
            // 4:3-of-width height, 80 dp from the left and topOffset from the top.
            Screen.SCREEN_FULL -> {
                with(frameVideoParams) {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    setMargins(0, 0, 0, 0)
                }
                with(frameGiftParams) {
                    height = (DisplayUtils.getScreenWidth() * Screen.SCREEN_4_3.ratio).toInt()
                    setMargins(DisplayUtils.dpToPx(80), topOffset, 0, 0)
                }

                // The gift track follows a 16:9 video height plus the status bar, e.g. width 1080
                // with ratio 0.5625 gives 607 px, plus a 60 px status bar makes 667 px.
                val trackHeight = (DisplayUtils.getScreenWidth() * Screen.SCREEN_16_9.ratio).toInt()


                RoomUnitManager.setGiftTrackHeight(trackHeight + statusBarHeight)
                // Feed messages start at 60% of screen height minus topOffset and 8 dp, e.g. 2400
                // px tall gives 1440 px before the subtractions.
                findViewById<RoomFeedMessageView>(R.id.roomFeedMessageView)?.updateTopMargin((DisplayUtils.getScreenHeight() * 0.6f).toInt() - topOffset - DisplayUtils.dpToPx(8))
            }
            // These three modes share one path that uses the mode's own ratio, so the video, PK
            // hit background and gift frame always end up the same height and all sit topOffset
            // from the top.
            Screen.SCREEN_16_9, Screen.SCREEN_4_3, Screen.SCREEN_PK -> {

                val height = (DisplayUtils.getScreenWidth() * it.ratio).toInt()
                frameVideoParams.height = height
                pkHitParams.apply {
                    this.height = height
                    this.setMargins(0, topOffset, 0, 0)
                }

                // Assigning the params back makes the inner background relayout with the new
                // height and margin.
                findViewById<RoomPkHitView>(R.id.layoutPkHit).findViewById<LinearLayout>(R.id.layoutHitBg).layoutParams = pkHitParams
                frameVideoParams.setMargins(0, topOffset, 0, 0)

                with(frameGiftParams) {
                    this.height = height
                    this.setMargins(DisplayUtils.dpToPx(80), topOffset, 0, 0)
                }
                // The PK view is the video height plus pkViewExtraHeight and sits a status bar
                // higher than the video; e.g. 810 px plus 100 px extra is 910 px, and the gift
                // track then gets 910 plus the status bar height.
                with(findViewById<RoomPkView>(R.id.roomPkView)) {
                    val pkParams = this.layoutParams as ConstraintLayout.LayoutParams
                    pkParams.height = (DisplayUtils.getScreenWidth() * it.ratio).toInt() + pkViewExtraHeight
                    pkParams.setMargins(0, topOffset - statusBarHeight, 0, 0)
                    this.layoutParams = pkParams
                    RoomUnitManager.setGiftTrackHeight(pkParams.height + statusBarHeight)
                }

                //发送公屏消息、动态消息底距离控制
                findViewById<RoomFeedMessageView>(R.id.roomFeedMessageView)?.updateTopMargin(height)
            }
            else -> {
            }
        }

        // Runs for every new mode, including those handled by the empty else branch.
        findViewById<RoomBlackHoleView>(R.id.roomBlackHoleView).applyScreenLayout(it)

        // Reassigning the params requests a layout pass; screen is recorded last, so if a lookup
        // or cast above throws, the stored mode stays old and the next call retries.
        findViewById<FrameLayout>(R.id.frameVideo).layoutParams = frameVideoParams
        findViewById<FrameLayout>(R.id.frameGift).layoutParams = frameGiftParams
        screen = it

    }

    /**
     * Does nothing without an access token, leaving the dialog open; with one, both callbacks
     * dismiss the dialog, failure shows the server message or a generic toast, and success also
     * sends a tracking event.
     */
    private fun recommendStar(dialog: Dialog?) {
        if (UserUtils.hasAccessToken()) {
            UserManageAPI.setRecommendHidden(UserUtils.getTokenKey(), LiveCommonData.getStarId(), 0)
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(result: BaseResult?) {
                            dialog?.dismiss()
                            if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                                PromptUtils.showToast(result.serverMsg)
                            } else {
                                PromptUtils.showToast("推荐失败")
                            }
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            PromptUtils.showToast("推荐成功")
                            dialog?.dismiss()
                            try {
                                val o = JSONObject()

                                // Ids are added only when positive, so an unknown user or star id
                                // leaves that key out of the tracking event rather than sending
                                // zero.
                                if (UserUtils.getUserId() > 0) {
                                    o.put("user_memeid", UserUtils.getUserId().toString())
                                }
                                if (LiveCommonData.getStarId() > 0) {
                                    o.put("starId", LiveCommonData.getStarId().toString())
                                }

                                o.put("client_type", "Android")
                                o.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.value)
                                SensorsUtils.track2("privilege_operation", o)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })
        }
    }

    /**
     * Sends two separate commands for the same star id through CommandCenter; roomDataLoad calls
     * this after connecting the socket.
     */
    private fun requestKickAndShutUp() {
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false))
    }

    /**
     * Binds LOGIN_FINISHED to onLoginFinish by method name, so renaming that method or changing
     * its parameter list breaks the binding without a compile error.
     */
    override fun collectCommands(commandMap: Map<CommandID, Method>?) {
        super.collectCommands(commandMap)
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    /**
     * Marks the video frame with 0 and the hint text and background with 1 under R.id.tag_keep,
     * for whatever code reads that tag.
     */
    override fun initView() {
        findViewById<FrameLayout>(R.id.frameVideo).setTag(R.id.tag_keep, 0)
        findViewById<TextView>(R.id.tvHint).setTag(R.id.tag_keep, 1)
        findViewById<ImageView>(R.id.ivLayoutBg).setTag(R.id.tag_keep, 1)
    }

    /**
     * The base class handles the issue first; several branches re-send ISSUE_HIDE_ROOMHOSTPIC,
     * which this view also observes, so those calls come back into the host-picture branch below.
     */
    @RequiresApi(17)
    override fun onDataChanged(issue: IssueKey, obj: Any?) {
        super.onDataChanged(issue, obj)

        when (issue) {

            IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM -> {
                // Closes the activity that owns this view's context; a null lookup result means
                // nothing happens.
                ActivityManager.getActivity(context)?.finish()
            }

            // A viewer's back key and 退出房间 leave; the star's own room leaves it to RoomStarVideoView.
            IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM -> {
                if (!LiveCommonData.isInterrupted()) activity?.finish()
            }

            IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS -> {
                // The load report is made before the hybrid refresh is broadcast.
                RoomLoadTimeHelper.reportRoomMessageLoad()

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
            }

            IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE -> {
                // Payloads that are not a Screen are ignored.
                if (obj is Screen) {
                    updateScreenLayout(obj)
                }
            }

            IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO -> {
                // Joint-mic start and stop only swap the background drawable between the PK and
                // normal images.
                ImageUtils.loadDrawableRes(findViewById(R.id.ivLayoutBg), R.drawable.room_pk_bg)
            }

            IssueKey.ISSUE_NOTIFY_LIANMAI_STOP -> {
                ImageUtils.loadDrawableRes(findViewById(R.id.ivLayoutBg), R.drawable.room_normal_bg)
            }
            IssueKey.SHOW_OPER_BOTTOM_VIEW -> {
                // Hides the soft keyboard before re-enabling room scrolling.
                InputMethodUtils.setSoftInputShown(false)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL)
            }

            IssueKey.ISSUE_HIDE_ROOMHOSTPIC -> {
                // true hides the host picture, false restores it through its tag; any other
                // payload does nothing.
                if (obj is Boolean) {
                    if (obj) {
                        findViewById<FrameLayout>(R.id.layoutHostPic).visibility = View.GONE
                    } else {
                        findViewById<FrameLayout>(R.id.layoutHostPic).setVisibleWithTag()
                    }
                }
            }

            IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS -> {
                // The first decoded frame always hides the host picture, whether or not the 2 s
                // fallback in roomDataLoad has run.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, true)
                RoomLoadTimeHelper.reportFirstFrameLoad()
            }

            IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW -> {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, true)
            }

            IssueKey.ISSUE_GAME_FIGHT_START -> {
                findViewById<RelativeLayout>(R.id.roomRunwayView).visibility = View.GONE
            }
            IssueKey.ISSUE_GAME_FIGHT_END -> {
                findViewById<RelativeLayout>(R.id.roomRunwayView).setVisibleWithTag()
            }

            // A new dialog is built on every notification; the payload must be a
            // RecommendStatusResult, though its contents are not read, and the positive button
            // leaves dismissal to recommendStar.
            IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR -> {
                if (obj is RecommendStatusResult) {
                    val recommendDialog = StandardDialog(context)
                    recommendDialog.setContentText("对 " + LiveCommonData.getStarNickName() + " 进行特权推荐")
                    recommendDialog.setTitle("推荐确认")
                    recommendDialog.setPositiveButtonText("确认")
                    recommendDialog.setPositiveButtonClickListener{
                        recommendStar(recommendDialog)
                    }
                    recommendDialog.show()
                }
            }

            IssueKey.ISSUE_ADJUST_ROOMVIDEO_INDEX -> {
                if (obj is Boolean) {
                    adjustRoomVideoIndex(obj)
                }
            }

            IssueKey.ISSUE_ENABL_EMIC -> {
                // These three toggles act only on the star-side view and do nothing on the viewer
                // path.
                starVideoView?.toggleMicStatus()
            }
            IssueKey.ISSUE_ENABL_CAMERA -> {
                starVideoView?.toggleDeviceStatus()
            }
            IssueKey.ISSUE_ENABLE_VIDEO_MIRROR_MODE -> {
                starVideoView?.toggleVideoOption()
            }
            IssueKey.ISSUE_LIVE_START -> {
                findViewById<CountDownAnimView>(R.id.countDownView)?.show(3)
            }
            IssueKey.ISSUE_DEVICE_STATUS -> {
                // A null payload is ignored and a non-Boolean one throws; true shows the video and
                // hides the hint, false hides the video and raises the hint above the other
                // children.
                if (obj != null)
                    if (obj as Boolean) {
                        findViewById<TextView>(R.id.tvHint).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.frameVideo).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvHint).setVisibleWithTag()
                        findViewById<TextView>(R.id.tvHint).bringToFront()
                        findViewById<FrameLayout>(R.id.frameVideo).visibility = View.GONE
                    }
            }
            IssueKey.SOCKET_NOTIFY_USER_UPGRADE -> {
                RequestUtils.refreshUserInfoOptions(context, true, false, false, true)
            }

            // Expects a Gson map keyed "0" (own gift) and optionally "1" (other gift); Gson stores
            // JSON numbers as Double, hence the casts.
            IssueKey.ISSUE_DRAW_NEW_USER_GIFT -> {
                if (obj == null) return

                // A payload that is not a LinkedTreeMap leaves giftData null and shows no dialog.
                val giftData = obj as? LinkedTreeMap<*, *>
                val myDrawGift = DrawPkGiftData()
                val otherDrawGift = DrawPkGiftData()

                var myDrawGiftIndex = -1

                if (giftData != null) {
                    (giftData["0"] as? LinkedTreeMap<*, *>)?.let {
                        // A missing name or pic becomes the text "null" through the template; a
                        // missing count makes the non-safe cast throw, while a missing index falls
                        // back to -1.
                        myDrawGift.name = "${it["name"]}"
                        myDrawGift.pic = "${it["pic"]}"
                        myDrawGift.count = (it["count"] as Double).toInt()
                        myDrawGiftIndex = (it["index"] as? Double)?.toInt() ?: -1
                    }

                    // 只有一份礼物时显示单个抽奖结果
                    if (giftData.size <= 1) {
                        val dialog = DrawPkGiftDialog(context)
                        dialog.showPkDrawDialog(myDrawGift, myDrawGiftIndex)
                        return
                    } else {
                        (giftData["1"] as? LinkedTreeMap<*, *>)?.let {
                            otherDrawGift.name = "${it["name"]}"
                            otherDrawGift.pic = "${it["pic"]}"
                            otherDrawGift.count = (it["count"] as Double).toInt()
                        }

                        // With two or more entries only "0" and "1" are read; any further keys are
                        // ignored.
                        val dialog = DrawOpenGiftDialog(context)
                        dialog.showPkDrawDialog(myDrawGift, otherDrawGift, myDrawGiftIndex)
                    }
                }
            }
            IssueKey.ISSUE_OPEN_STAR_MENU -> {
                // Only the room owner gets the more-options view shown.
                if (LiveCommonData.isOwnerMe()) {
                    findViewById<StarRoomBoottomMoreView>(R.id.starMore)?.visibility = View.VISIBLE
                }
            }
            IssueKey.ISSUE_MONSTER_IS_COMING -> {
                RoomUnitManager.addRoomSvgaView(findViewById(R.id.layoutControl))
            }
            else -> {

            }
        }

    }

    /**
     * Reached through the command map built in collectCommands; the hybrid refresh is broadcast
     * only when the result succeeded and a user is logged in.
     */
    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.resultCode == ResultCode.SUCCESS) {
            if (UserUtils.isLoggedIn()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
            }
        }
    }

    /**
     * 调整视频容器在布局中的层级顺序
     */
    fun adjustRoomVideoIndex(isTop: Boolean) {
        // true raises the video frame, stop view and timer in that order, so the timer ends
        // topmost and the stop view holds a reference to it; false puts the video frame back at
        // the index recorded by initRoomViews.
        if (isTop) {
            findViewById<FrameLayout>(R.id.frameVideo).bringToFront()
            findViewById<StarStopLiveView>(R.id.stopView).bringToFront()
            findViewById<StarStopLiveView>(R.id.stopView).timer = findViewById(R.id.stTimer)
            findViewById<StarTimerView>(R.id.stTimer).bringToFront()
        } else {
            //恢复原有直播间布局顺序
            val roomVideoView = findViewById<View>(R.id.frameVideo)
            // bringToFront moves a child to the end of the list, so removing and re-adding at
            // originVideoViewIndex restores the original stacking.
            findViewById<ConstraintLayout>(R.id.layoutControl).removeView(roomVideoView)
            findViewById<ConstraintLayout>(R.id.layoutControl).addView(roomVideoView, originVideoViewIndex)
            // The tag-based restore runs first, and VISIBLE is then set regardless of what it
            // chose.
            findViewById<StarTimerView>(R.id.stTimer).setVisibleWithTag()
            findViewById<StarTimerView>(R.id.stTimer).visibility = View.VISIBLE

            val layoutParams = findViewById<StarTimerView>(R.id.stTimer).layoutParams as ConstraintLayout.LayoutParams
            // Top margin example: topOffset 200 px and a 60 px status bar give 200 + 30 px plus 25
            // dp; the left margin is 8 dp.
            layoutParams.setMargins(DisplayUtils.dpToPx(8), topOffset + statusBarHeight / 2 + DisplayUtils.dpToPx(25), 0, 0)
            findViewById<StarTimerView>(R.id.stTimer).layoutParams = layoutParams

            MobileHybridManager.saveWebIndex()
        }

    }

    /**
     * Viewer path: sets up clear-screen gestures, adds a fresh RoomVideoView to the video frame
     * and wires the close-status view to it.
     */
    fun initRoomVideo() {

        initClearScreenLayout()

        val roomVideoView = RoomVideoView(context)
        findViewById<FrameLayout>(R.id.frameVideo).addView(roomVideoView)
        roomVideoView.closeStatusListener = object : RoomVideoView.OnCloseStatusListener {
            override fun onCloseStatusChanged(isShow: Boolean) {
                // A non-owner with a stored invite sees the PK room status; otherwise showing
                // loads the normal status and starts a new invite fetch, which may switch to PK
                // status later; hiding resets the view.
                if (!LiveCommonData.isOwnerMe() && inviteInfo != null && isShow) {
                    findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView)?.showPkRoomStatus(inviteInfo!!.uid,inviteInfo!!.room_id)
                } else if (isShow) {
                    findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView)?.loadRoomStatus()
                    fetchInviteInfo()
                } else {
                    findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView)?.resetView()
                }
            }

        }
        findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView).listener = object : RoomCloseStatusView.OnButClickListener {


            // Adds the star to favorites only when not yet followed, then always opens the main
            // activity.
            override fun onFollowClick() {
                if (!FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                    CommandCenter.getInstance().execute(Command(
                            CommandID.ADD_FAV_STAR,
                            context, LiveCommonData.getOwnerId(),
                            LiveCommonData.getStarNickName(),
                            LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getVisitorCount(),
                            LiveCommonData.getFollowersCount(),
                            LiveCommonData.isRoomVisible(),
                            Finance()))
                }
                MainActivity.startMainActivity(context)
            }

            // Re-requests star info for the owner and restarts the stream on the same video view.
            override fun onRefreshClick() {
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getOwnerId(), true, false))
                roomVideoView.refreshStream()
            }

        }
        // This observer is registered here, when the video is set up, and again in roomStartLoad
        // for video rooms.
        DataChangeNotification.getInstance().addObserver(IssueKey.SOCKET_NOTIFY_USER_UPGRADE, this)

    }

    /**
     * isNextRoom with an existing runway only reschedules it; every other case creates a new
     * runway, and only the first-load branch schedules it right away.
     */
    override fun roomDataLoad(isNextRoom: Boolean) {
        super.roomDataLoad(isNextRoom)
        if (isNextRoom) {
            if (runwayView != null) {
                runwayView!!.scheduleScrollNext()
            } else {
                runwayView = RoomUnitManager.addBannerRunway(findViewById(R.id.roomRunwayView), findViewById(R.id.planeSvga))

            }
        } else {
            runwayView = RoomUnitManager.addBannerRunway(findViewById(R.id.roomRunwayView), findViewById(R.id.planeSvga))
            runwayView?.scheduleScrollNext()
        }

        // The invite fetch clears the previous room's inviteInfo before the new star's result
        // arrives.
        fetchInviteInfo()
        RoomUnitManager.resetGiftTrack()

        // Reset on every room load, before the star-info and socket commands below.
        RoomLoadTimeHelper.startTime = System.currentTimeMillis()

        findViewById<TextView>(R.id.tvHint).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frameVideo).visibility = View.VISIBLE
        TimeStatisticsUtils.startSession(TimeStatisticsUtils.roomLiveTag)
        // Clears tasks from the previous room before this load posts its own two delayed tasks.
        mHandler.removeCallbacksAndMessages(null)
        ImageUtils.loadDrawableRes(findViewById(R.id.ivLayoutBg), R.drawable.room_normal_bg)
        // The blurred host picture is shown only when a second picture URL exists and sound is
        // enabled; otherwise the host picture layer is hidden at once.
        if (!TextUtils.isEmpty(LiveCommonData.getPicUrl2()) && LiveCommonData.isSoundEnabled) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, false)
            ImageUtils.loadBlurredUrl(findViewById(R.id.ivHostPic), LiveCommonData.getPicUrl2(), 25, R.drawable.room_normal_bg, 100, 200)
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, true)
        }

        mHandler.postDelayed({
            // Fallback that hides the host picture 2 s after load if it is still visible, for
            // example when no first frame has arrived yet.
            if (findViewById<FrameLayout>(R.id.layoutHostPic).visibility == View.VISIBLE) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, true)
            }
        }, 2000)

        //开始加载房间数据
        LiveCommonData.initEmptyRoomStar()
        // The room star data is emptied before the star-info request, and its success leads to the
        // hybrid refresh in onDataChanged.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getOwnerId(), true, false))
        //请求房管列表
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ADMIN_LIST, LiveCommonData.getStarId()))
        // The socket connect carries the star id along with the detached flag and extra room info
        // from LiveCommonData.
        CommandCenter.getInstance().execute(Command(CommandID.CONNECT_SOCKET, LiveCommonData.getStarId(), LiveCommonData.isRoomDetached(), LiveCommonData.getRoomExtraInfo()))
        requestKickAndShutUp()

        //延迟检查是否弹出首充对话框
        mHandler.postDelayed({
            // The first-charge check runs 15 s after load unless roomStopLoad, releaseRoom or the
            // next roomDataLoad clears the handler first.
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_PAYCOUNT,"checkShowFirstChargeDlg"))
        }, 15000)
    }

    /**
     * Runs the base teardown, then releaseRoom, which removes every child view; after this the
     * view holds no layout.
     */
    override fun roomDestoryLoad() {
        super<BaseRoomControllerView>.roomDestoryLoad()
        releaseRoom()
    }

    /**
     * roomStopLoad removes this view for every issue, so these registrations must run again on
     * each start before notifications can reach onDataChanged.
     */
    override fun roomStartLoad() {
        super<BaseRoomControllerView>.roomStartLoad()


        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOW_OPER_BOTTOM_VIEW, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ADJUST_ROOMVIDEO_INDEX, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ENABL_EMIC, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ENABL_CAMERA, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START, this)


        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ENABLE_VIDEO_MIRROR_MODE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DEVICE_STATUS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER, this)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_NEW_USER_GIFT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_STAR_MENU, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MONSTER_IS_COMING, this)
        // Only the viewer path registers here; that path also registers in initRoomVideo.
        if (starVideoView == null) {
            DataChangeNotification.getInstance().addObserver(IssueKey.SOCKET_NOTIFY_USER_UPGRADE, this)
        }
        ImageUtils.loadDrawableRes(findViewById(R.id.ivLayoutBg), R.drawable.room_normal_bg)
        // The gift track and hybrid web layer are attached on each start; the hybrid layer also
        // receives the star-side flag.
        RoomUnitManager.addGiftTrack(findViewById(R.id.layoutRoomGift), findViewById(R.id.roomBottomView))
        RoomUnitManager.addHybridActivity(findViewById(R.id.layoutHybirdWebview), findViewById(R.id.uiLayout), LiveCommonData.isInterrupted())
    }

    /**
     * Clears delayed tasks, drops every observer registration and cancels requests tagged with
     * TAG, such as the invite fetch.
     */
    override fun roomStopLoad() {
        super<BaseRoomControllerView>.roomStopLoad()
        mHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
    }

    /**
     * 初始全屏手势+清屏操作
     */
    fun initClearScreenLayout() {
        // The edge size is the full screen width, so a drag can start anywhere across the screen;
        // both slop values are 12%.
        val mScreenSize = DisplayUtils.getScreenWidth()
        val clearScreenLayout = R.id.clearScreenLayout
        findViewById<BottomDragLayout>(clearScreenLayout).apply {
            setDragOritation(BottomDragLayout.getRight())
            mMoveSlopPrecent = 0.12f
            mEdgeSlopPrecent = 0.12f
            setEdgeTrackingEnabled(2)
            setEdgeSize(mScreenSize)
            clearScreenListener = object : BottomDragLayout.OnClearScreenListener {
                override fun onClearScreenChanged(isClearScreen: Boolean) {
                    // Entering clear-screen mode animates the short star name in; leaving it fades
                    // the name out.
                    if (isClearScreen) {
                        //显示简版主播昵称
                        this@RoomControllerView.findViewById<SimpleStarNameView>(R.id.simpleStarName).showAnim()
                    } else {
                        this@RoomControllerView.findViewById<SimpleStarNameView>(R.id.simpleStarName).fadeOut()
                    }

                }
            }
        }
    }

    /**
     * 初始化直播间一些View
     */
    fun initRoomViews() {
        // The preview hides the clear-screen gesture layer, and going live shows it again.
        findViewById<PreviewRoomView>(R.id.previewRoomView).previewClickListener = object : PreviewRoomView.PreviewClickListener {
            override fun onPreviewShown() {
                findViewById<BottomDragLayout>(R.id.clearScreenLayout).visibility = View.GONE
            }

            override fun onGoLive() {
                findViewById<BottomDragLayout>(R.id.clearScreenLayout).visibility = View.VISIBLE
            }
        }
        // Recorded before initStarVideo can call adjustRoomVideoIndex(true), which moves the
        // frame; adjustRoomVideoIndex(false) later restores this index.
        originVideoViewIndex = (findViewById<ConstraintLayout>(R.id.layoutControl).indexOfChild(findViewById<FrameLayout>(R.id.frameVideo)))
        // The same flag chooses the star or viewer video path and is passed to the hybrid layer in
        // roomStartLoad.
        if (LiveCommonData.isInterrupted()) {
            initStarVideo()
        } else {
            initRoomVideo()
        }
        frameVideoAdded = true


        (findViewById<FrameLayout>(R.id.frameGift)).setOnClickListener(object : View.OnClickListener {
            // Tapping the gift area opens the gift dialog for viewers only; the owner's taps are
            // ignored.
            override fun onClick(v: View?) {
                if (LiveCommonData.isOwnerMe()) return
                LogUtils.info(TAG, "RoomVideoView   setOnClickListener")
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b056")
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
            }

        })
    }


    /**
     * 房间释放
     */
    fun releaseRoom() {
        // Watch time is updated first; the final removeAllViews leaves the view empty, and the
        // layout is inflated only in init.
        UserTaskManager.getInstance().updateWatchTime()
        RetrofitManager.unregister(TAG)
        mHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
        VisibleViewQueue.getInstance().release()
        removeAllViews()
    }

    fun initStarVideo() {
        // Raising the frame comes first, then the star view gets a fixed id and is added into it.
        adjustRoomVideoIndex(true)
        starVideoView = RoomStarVideoView(context)
        starVideoView?.id = R.id.starRoomView
        findViewById<FrameLayout>(R.id.frameVideo).addView(starVideoView)
    }

    fun fetchInviteInfo() {
        // Cleared at once so a previous star's invite cannot drive the close-status view while
        // this request is in flight.
        inviteInfo = null
        val url = APIConfig.getCryoliteApiV5Url()
        val service = RetrofitManager.getApiService(url, ApiV5Service::class.java)
        service.getInviteInfo(LiveCommonData.getStarId()).setTag(TAG).enqueue(object : NetCallBack<InviteInfo> (){
            override fun onRequestSuccess(result: InviteInfo?) {
                // Only status 3 is kept and shows the PK room status right away; a status-3 result
                // is non-null here, and any other status or a failure leaves inviteInfo null.
                if (result?.status == 3) {
                    inviteInfo = result
                    findViewById<RoomCloseStatusView>(R.id.mRoomCloseStatusView)?.showPkRoomStatus(result!!.uid,result!!.room_id)
                }
            }

            override fun onRequestFailure(result: InviteInfo?) {

            }

        })
    }

}
