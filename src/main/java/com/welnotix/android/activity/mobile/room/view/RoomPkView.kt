/*
 * Draws a two-anchor PK overlay for a live room: a score bar split by lemon counts, a stage
 * countdown, crit and dehead countdowns, top-contributor lists, a follow button and the end
 * result. Observers registered in roomStartLoad drive everything. ISSUE_NOTIFY_LIANMAI_START_VIDEO
 * stores mlianMaiInfo and calls fetchPkStatus. That picks friend or timing mode, sets the stage UI
 * and calls fetchLianMaiInfo, which always chains fetchLianMaiRank. mLeftStarId and mRightStarId
 * decide which side each later score, rank and dehead message lands on, while pkRunning and
 * deheadRunning decide which status animation plays. reset hides and clears everything; release
 * also unregisters requests and observers.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallevan.android.R
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.RoomGiftPlayManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.RoomPkTop3Adapter
import com.welnotix.android.adapter.blueType
import com.welnotix.android.adapter.redType
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.PKAdditionData
import com.welnotix.android.cloudapi.result.DataMapResult
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.cloudapi.result.LianMaiRankResult
import com.welnotix.android.cloudapi.result.LianMaiStatusResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.pk_view
import com.welnotix.android.framework.utils.report.pk_view_requestLianMaiInfo
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.helper.OnItemClickListener
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.dp
import com.welnotix.android.utils.gone
import com.welnotix.android.utils.visible
import com.welnotix.android.widget.PKTimeView
import com.welnotix.android.widget.PKTipsView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.PkJumpRoomDialog
import com.welnotix.android.widget.dialog.RoomPKRankDialog
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ALog
import com.tencent.qgame.animplayer.util.IALog
import java.io.File

/**
 * Inflates room_pk_view into itself and acts in three roles: a DataChangeNotification observer for
 * push events, a ControllerProxy receiving room lifecycle calls through RoomRouter, and the
 * IAnimListener of the dehead mp4 AnimView.
 */
class RoomPkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    OnDataChangeObserver, ControllerProxy, IAnimListener {

    /**
     * Holds whichever info bindFollowButton last bound, on either side; the right-screen tap hands
     * it to PkJumpRoomDialog, so it is null until a follow button has been bound.
     */
    var rightUserInfo: LianMaiInviteResult.Data? = null

    /**
     * Used as the Retrofit request tag, so reset can cancel and release can unregister every
     * request this view started.
     */
    val TAG = RoomPkView::class.java.simpleName
    /**
     * Stage codes compared with the stage values in Message.LianMaiTimePkStage and in the status
     * result's game_status; fetchLianMaiInfo also accepts -1, which matches none of them.
     */
    val PK_PRE = 1
    val PK_ING = 2
    val PK_PUNISH = 3
    /**
     * Texts written into tvPkContent per stage; resetDeheadView also restores PKING_TXT after a
     * dehead countdown ends.
     */
    val PKING_TXT = "PK中"
    val PREPARE_TXT = "倒计时"
    val PUNUSHING_TXT = "惩罚中"
    /**
     * Addition type codes read from PKAdditionData.types in onDataChanged; PK_CRIT is matched
     * there but triggers nothing.
     */
    val PK_CRIT = 1
    val PK_FIRST = 2
    val PK_BUFF = 3

    /**
     * Volatile because it is written on the main thread and read inside the IO task of
     * playDeheadAnim and the main-thread post of resetDeheadMp4. It is true from playDeheadAnim
     * until stopDeheadMp4, reset, onVideoComplete or onFailed clears it, and while true
     * resetDeheadMp4 will not hide the AnimView.
     */
    @Volatile
    var needPlayDeheadMp4 = false

    /**
     * Modes returned by resolveMode and switched on in fetchPkStatus.
     */
    val MODE_TIMING_PK = 1
    val MODE_FRIEND_PK = 2

    /**
     * pkRunning is set at the end of startCritCountdown and cleared by resetCritView;
     * deheadRunning is set by startDeheadCountdown and cleared by resetDeheadView. While either is
     * true, playStatusAnim ignores its code and plays the dacall animation.
     */
    private var pkRunning = false
    private var deheadRunning = false

    /**
     * Result codes for showResult; playLemonAnim reuses WIN_SELF, WIN_OTHER and WIN_BOTH to pick
     * which lemon counters pulse.
     */
    val WIN_SELF = 1
    val WIN_OTHER = 2
    val WIN_BOTH = 3
    val WIN_HIDE = 4

    /**
     * Side on which bindFollowButton places the follow container.
     */
    val FOLLOW_LEFT = 1
    val FOLLOW_RIGHT = 2

    /**
     * Smallest width either side of the score bar may shrink to; updateLemonProgress clamps the
     * red part to between minWidth and totalWidth minus minWidth.
     */
    val minWidth = DisplayUtils.dpToPx(65)

    /**
     * Created once on the first startCountDown and reused afterwards; each later call cancels it
     * and starts it again with new millis.
     */
    var countDownWorker: CountDownWorker? = null
    /**
     * Set from the ISSUE_NOTIFY_LIANMAI_START_VIDEO payload and cleared by reset; assignStarIds
     * reads its single_streams to decide sides.
     */
    var mlianMaiInfo: Message.LianMaiStart? = null
    /**
     * Loaded lazily by playLemonAnim and cancelled in clearAnimations; a single AnimationSet
     * instance is started on both lemon counters.
     */
    var lemonScaleAnimation: AnimationSet? = null
    /**
     * inflate with a non-null root attaches the layout and returns that root, so mRootView is this
     * view and its child 0 is the inflated layout's top container, which setVisibility walks.
     */
    var mRootView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.room_pk_view, this) as ViewGroup
    /**
     * Self list uses red styling and the other list blue; the centre list, shown in the win
     * overlay, is filled from the self adapter's items.
     */
    val mSelfAdapter: RoomPkTop3Adapter = RoomPkTop3Adapter(redType())
    val mOtherAdapter: RoomPkTop3Adapter = RoomPkTop3Adapter(blueType())
    val mCenterAdapter: RoomPkTop3Adapter = RoomPkTop3Adapter(redType())

    /**
     * Bound to the looper of the thread that builds the view. It carries every delayed result and
     * intro step, and reset drops all of them through removeCallbacksAndMessages(null).
     */
    private val handler = Handler()

    private val alphaAnimation = AlphaAnimation(1f, 0f)

    /**
     * Any item tap in the self top list opens the rank dialog on the self page and tracks an
     * event; the tapped position is not used.
     */
    private val selfClickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int, viewHolder: RecyclerView.ViewHolder?) {
            showRankDialog(true)
            SensorsAutoTrackUtils.getInstance()
                .trackEvent("A087b045")
        }
    }

    /**
     * Same as the self listener but opens the rank dialog on the other anchor's page.
     */
    private val otherClickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int, viewHolder: RecyclerView.ViewHolder?) {
            showRankDialog(false)
            SensorsAutoTrackUtils.getInstance()
                .trackEvent("A087b045")
        }
    }

    /**
     * Registers under the current room mode so RoomRouter delivers roomStartLoad, roomStop and the
     * other lifecycle calls. Clipping is turned off so children such as the translated face
     * animation and scaled result icons can draw past this view's bounds.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        setClipChildren(false)
        setClipToPadding(false)
        //绑定点击事件
        mSelfAdapter.itemClickListener = selfClickListener
        mOtherAdapter.itemClickListener = otherClickListener
        //绑定adapter
        var linLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        findViewById<RecyclerView>(R.id.selfPkList).run {
            layoutManager = linLayoutManager
            adapter = mSelfAdapter
        }
        linLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.otherPkList).run {
            layoutManager = linLayoutManager
            adapter = mOtherAdapter
        }
        linLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.centerTop3RecyclerView).run {
            layoutManager = linLayoutManager
            adapter = mCenterAdapter
        }
        // Nothing happens before the left anchor is known or when the viewer is the room host. If
        // the left anchor is not this room's owner, its room opens with the current star id passed
        // as pre_room_id. If the left anchor is the owner, the gift dialog is requested through a
        // notification.
        findViewById<View>(R.id.leftScreenView).setOnClickListener(object : OnClickListener {

            override fun onClick(view: View) {
                if (mLeftStarId == 0L) {
                    return
                }

                if (LiveCommonData.getOwnerId() != mLeftStarId) {
                    if (LiveCommonData.isOwnerMe()) {
                        return
                    }

                    val intent = Intent(context, BroadCastRoomActivity::class.java)
                    intent.putExtra("room_id", mLeftStarId)
                    intent.putExtra("star_id", mLeftStarId)
                    intent.putExtra("pre_room_id", LiveCommonData.getStarId())
                    context.startActivity(intent)
                    SensorsAutoTrackUtils.getInstance()
                        .trackEvent("A087b036")
                } else {
                    if (LiveCommonData.isOwnerMe()) {
                        return
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
                    }
                }
            }
        })
        // Ignored until the right anchor is known and always ignored for the host; otherwise opens
        // the jump dialog for rightUserInfo, which may still be null at that point.
        findViewById<View>(R.id.rightScreenView).setOnClickListener(object : OnClickListener {

            override fun onClick(view: View) {
                if (mRightStarId == 0L || LiveCommonData.isOwnerMe()) {
                    return
                }
                val dialog = PkJumpRoomDialog(context)
                dialog.bindStarInfo(rightUserInfo)
                dialog.show()
            }
        })
        findViewById<View>(R.id.imgDesc).setOnClickListener(ImgDescClickListener(context))
        alphaAnimation.duration = 500
        // Must run before any mp4 playback so the animation player's logs reach LogUtils.
        initLog()
    }

    /**
     * Runs CENTRE_SHOW_TIEM after a self win. It fades the centre result, shows the winner icon on
     * the left and a loser icon on the right scaled to 0.7, and starts the rotating shine behind
     * the left icon.
     */
    var selfWinRunnable: () -> Unit =
        {
            findViewById<RelativeLayout>(R.id.layoutCenterResult).animate().alpha(0f).setDuration(300).start()
            findViewById<ImageView>(R.id.left_result).visible()
            findViewById<ImageView>(R.id.right_result).visible()
            findViewById<ImageView>(R.id.left_result).setImageResource(R.drawable.winer_icon)
            findViewById<ImageView>(R.id.right_result).setImageResource(R.drawable.faild_icon)
            findViewById<ImageView>(R.id.right_result).scaleX = 0.7f
            findViewById<ImageView>(R.id.right_result).scaleY = 0.7f
            findViewById<ImageView>(R.id.ivSunShineLeft).visibility = View.VISIBLE
            startSunShine(findViewById<ImageView>(R.id.ivSunShineLeft))
        }

    /**
     * Mirror of selfWinRunnable for a win by the other anchor: winner icon and shine on the right,
     * the 0.7-scaled loser icon on the left.
     */
    var otherWinRunnable: () -> Unit =
        {
            findViewById<RelativeLayout>(R.id.layoutCenterResult).animate().alpha(0f).setDuration(300).start()
            findViewById<ImageView>(R.id.left_result).visible()
            findViewById<ImageView>(R.id.right_result).visible()
            findViewById<ImageView>(R.id.right_result).setImageResource(R.drawable.winer_icon)
            findViewById<ImageView>(R.id.left_result).setImageResource(R.drawable.faild_icon)
            findViewById<ImageView>(R.id.left_result).scaleX = 0.7f
            findViewById<ImageView>(R.id.left_result).scaleY = 0.7f
            findViewById<ImageView>(R.id.ivSunShineRight).visibility = View.VISIBLE
            startSunShine(findViewById<ImageView>(R.id.ivSunShineRight))
        }

    /**
     * Milliseconds the centre result stays up before the side icons replace it.
     */
    val CENTRE_SHOW_TIEM: Long = 3000

    /**
     * Fixed Runnable instances, because Handler.removeCallbacks matches by reference; showResult
     * can only cancel a pending win task if the same object was posted.
     */
    private val selfWinTask = Runnable { selfWinRunnable() }
    private val otherWinTask = Runnable { otherWinRunnable() }

    /**
     * pkInfoEnterTime is the slide-in duration and first delay of playPkInfoAnimation;
     * pkInfoBackTime is the further delay before the info panels fade and the top lists appear.
     */
    val pkInfoEnterTime: Long = 280
    val pkInfoBackTime: Long = 640

    /**
     * Set from the status result's id; ISSUE_PK_DEHEAD_SUCCESS plays the mp4 only when its
     * lian_mai_id equals this value.
     */
    var lianMaiId: String = ""

    /**
     * 0 means not yet known. Values come from assignStarIds, the fallback in fetchLianMaiInfo or
     * friend-mode star_ids. Their string forms are the keys of the score and rank maps, and reset
     * does not clear them.
     */
    var mLeftStarId = 0L
    var mRightStarId = 0L
    /**
     * Codes for playStatusAnim, each mapping to one svga asset.
     */
    val PK_EQUALS = 0
    val PK_GUZHANG = 1
    val PK_JIAYOU = 2

    val PK_DACALL = 3
    val PK_KELIAN = 4
    val PK_GUILIAN = 5

    /**
     * Created once and reused; showRankDialog rebinds the current star ids before every show.
     */
    var mPkRankDialog: RoomPKRankDialog? = null

    /**
     * One rotation shared by both shine views, created on first use.
     */
    var sunShineAnimation: RotateAnimation? = null

    /**
     * Sends the animation player's info and debug logs to LogUtils.debug and its errors to
     * LogUtils.error, with its own debug mode off.
     */
    private fun initLog() {
        ALog.isDebug = false
        ALog.log = object : IALog {
            override fun i(tag: String, msg: String) {
                LogUtils.debug(tag, msg)
            }

            override fun d(tag: String, msg: String) {
                LogUtils.debug(tag, msg)
            }

            override fun e(tag: String, msg: String) {
                LogUtils.error(tag, msg)
            }
        }
    }

    /**
     * Only type INVITE together with game NONE gives friend mode; every other combination,
     * including unknown values, falls back to timing mode.
     */
    private fun resolveMode(result: LianMaiStatusResult): Int {
        return when {
            result.type == "INVITE" && result.game == "NONE" -> MODE_FRIEND_PK
            result.game == "TIMING_PK" -> MODE_TIMING_PK
            else -> MODE_TIMING_PK
        }
    }

    // 惩罚阶段按柠檬数显示胜负
    private fun decideWinner(selfLemon: Int, otherLemon: Int, stage: Int) {
        // Outside the punishment stage this does nothing, so refreshes during prepare, fighting or
        // stage -1 never show a result. Equal counts, including 0 against 0, show WIN_BOTH.
        if (stage == PK_PUNISH) {
            if (selfLemon > otherLemon) {
                showResult(WIN_SELF)
            } else if (otherLemon > selfLemon) {
                showResult(WIN_OTHER)
            } else {
                showResult(WIN_BOTH)
            }
        }
    }

    // 左侧为当前房间主播
    private fun assignStarIds(): Boolean {
        mlianMaiInfo?.let {
            // Needs exactly two streams; otherwise it returns false and leaves both ids unchanged.
            // Each element is cast to SignalPkStream, so any other element type throws.
            if (it.single_streams == null || it.single_streams.isEmpty() || it.single_streams.size != 2) return false
            // If stream 0 is the owner, left is stream 0 and right is stream 1; otherwise left is
            // stream 1 and right is stream 0. With owner 7, streams [7, 9] give left 7 and right
            // 9, and streams [5, 9] give left 9 and right 5.
            mLeftStarId =
                if (LiveCommonData.getOwnerId() == (it.single_streams[0] as RoomStarResult.SignalPkStream).uid)
                    (it.single_streams[0] as RoomStarResult.SignalPkStream).uid
                else (it.single_streams[1] as RoomStarResult.SignalPkStream).uid
            mRightStarId =
                if (LiveCommonData.getOwnerId() == (it.single_streams[0] as RoomStarResult.SignalPkStream).uid)
                    (it.single_streams[1] as RoomStarResult.SignalPkStream).uid
                else (it.single_streams[0] as RoomStarResult.SignalPkStream).uid
            return true
        }
        return false
    }

    /**
     * Starts an asynchronous decode of "svga/" plus name from assets, giving the view and loop
     * count to PlaySvgaParseCallback. It sets PlaySvgaCallback as the view's callback right away,
     * before decoding finishes.
     */
    private fun playSvga(
        svgaImageView: SVGAImageView,
        name: String,
        loop: Int,
        clearAfrerStop: Boolean, baseSVGACallback: RoomGiftPlayManager.BaseSVGACallback?
    ) {
        val parser = SVGAParser.shareParser()
        parser.decodeFromAssets("svga/" + name, PlaySvgaParseCallback(svgaImageView, loop))
        svgaImageView.callback = PlaySvgaCallback(
            clearAfrerStop,
            svgaImageView,
            baseSVGACallback
        )
    }

    /**
     * stage is the current PK stage, or -1 to refresh only the follow button and dehead state; -1
     * skips the score bar, winner check, avatars and intro animation. The request is retried three
     * times and tagged for cancelling.
     */
    private fun fetchLianMaiInfo(id: String, stage: Int) {
        var leftInfo: LianMaiInviteResult.Data? = null
        var rightInfo: LianMaiInviteResult.Data? = null

        RetrofitManager.getApiService(
            APIConfig.getLavaApiV2Url(),
            ApiV2Service::class.java
        ).requestLianMaiInfo(id).setTag(TAG).retry(3)
            .enqueue(
                object : NetCallBack<LianMaiInviteResult>() {
                    override fun onRequestSuccess(result: LianMaiInviteResult?) {
                        // The rank request starts before the body is parsed, so ranks refresh even
                        // when the info result is null or malformed.
                        fetchLianMaiRank(id, 3)
                        result?.let {
                            // Reports the raw result text before any branching, so malformed
                            // results are still recorded.
                            val eventParam = EventParam()
                            eventParam.event = pk_view
                            eventParam.event_type = pk_view_requestLianMaiInfo
                            eventParam.content = "requestLianMaiInfo:${it.toString()}"
                            MemeReporter.getInstance().i(eventParam)

                            // Only a list of exactly two anchors is handled; any other size is
                            // logged and ignored.
                            when (result.dataList.size) {
                                2 -> {
                                    if (stage != -1) {
                                        // With stream info, sides come from assignStarIds, and
                                        // whichever entry's invite_id equals mLeftStarId supplies
                                        // the left score, avatar and name. leftInfo stays null on
                                        // this path.
                                        if (assignStarIds()) {
                                            mlianMaiInfo?.let {
                                                if (mLeftStarId == result.dataList[0].invite_id) {
                                                    updateLemonProgress(
                                                        result.dataList[0].timing_pk_total,
                                                        result.dataList[1].timing_pk_total
                                                    )
                                                    decideWinner(
                                                        result.dataList[0].timing_pk_total,
                                                        result.dataList[1].timing_pk_total,
                                                        stage
                                                    )
                                                    updatePkUsers(result.dataList[0], result.dataList[1])
                                                    rightInfo = result.dataList[1]

                                                } else {
                                                    updateLemonProgress(
                                                        result.dataList[1].timing_pk_total,
                                                        result.dataList[0].timing_pk_total
                                                    )
                                                    decideWinner(
                                                        result.dataList[1].timing_pk_total,
                                                        result.dataList[0].timing_pk_total,
                                                        stage
                                                    )
                                                    updatePkUsers(result.dataList[1], result.dataList[0])
                                                    rightInfo = result.dataList[0]
                                                }
                                            }
                                        } else {
                                            // Without stream info, sides come from the entries
                                            // themselves. If entry 0 has equal invite_id and
                                            // star_id, the ids are taken from entry 1 and entry 0
                                            // is shown on the left. For example, entries (invite
                                            // 5, star 5) and (invite 5, star 9) give left 5 and
                                            // right 9.
                                            leftInfo = result.dataList[0]
                                            rightInfo = result.dataList[1]
                                            if (result.dataList[0].invite_id == result.dataList[0].star_id) {
                                                mLeftStarId = result.dataList[1].invite_id
                                                mRightStarId = result.dataList[1].star_id
                                                updateLemonProgress(
                                                    result.dataList[0].timing_pk_total,
                                                    result.dataList[1].timing_pk_total
                                                )
                                                decideWinner(
                                                    result.dataList[0].timing_pk_total,
                                                    result.dataList[1].timing_pk_total,
                                                    stage
                                                )
                                                updatePkUsers(result.dataList[0], result.dataList[1])
                                            } else {
                                                mLeftStarId = result.dataList[0].invite_id
                                                mRightStarId = result.dataList[0].star_id
                                                updateLemonProgress(
                                                    result.dataList[1].timing_pk_total,
                                                    result.dataList[0].timing_pk_total
                                                )
                                                decideWinner(
                                                    result.dataList[1].timing_pk_total,
                                                    result.dataList[0].timing_pk_total,
                                                    stage
                                                )
                                                updatePkUsers(result.dataList[1], result.dataList[0])
                                            }
                                        }

                                        // The slide-in intro runs after the sides and scores are
                                        // written, so the panels arrive already filled.
                                        playPkInfoAnimation()
                                    }

                                    // assignStarIds runs again here and yields the same ids. With
                                    // streams the follow button always goes to the right side with
                                    // rightInfo. Without streams it goes right if the owner is
                                    // leftInfo's star, otherwise left with leftInfo.
                                    if (assignStarIds()) {
                                        rightInfo?.let {
                                            bindFollowButton(it, FOLLOW_RIGHT)
                                        }
                                    } else {
                                        leftInfo?.let {
                                            if (LiveCommonData.getOwnerId() == leftInfo?.star_id) {
                                                rightInfo?.let {
                                                    bindFollowButton(it, FOLLOW_RIGHT)
                                                }
                                            } else {
                                                leftInfo?.let {
                                                    bindFollowButton(it, FOLLOW_LEFT)
                                                }
                                            }
                                        }
                                    }

                                    // A non-zero fall_behind restarts the dehead countdown with
                                    // the server's remaining time. The marker goes to the left
                                    // side when the anchor falling behind is mLeftStarId. This
                                    // check runs for every stage, including -1.
                                    val deHead = result.getEmergency_info()
                                    if (deHead != null && deHead.getFall_behind() != 0L) {
                                        resetDeheadView()
                                        startDeheadCountdown(
                                            mLeftStarId == deHead.getFall_behind(),
                                            deHead.getSurplus()
                                        )
                                    }
                                }
                                else -> LogUtils.error(TAG, "LianMaiInfo主播数量异常：${result.dataList.size}")
                            }
                        }
                    }

                    // Even on failure the ranks are fetched, so the top lists do not depend on
                    // this request succeeding.
                    override fun onRequestFailure(result: LianMaiInviteResult?) {
                        fetchLianMaiRank(id, 3)
                    }
                }
            )
    }

    /**
     * {starid:[usradinfo]}
     */
    private fun fetchLianMaiRank(lianMai_id: String, size: Int) {
        // Rank lists come from a different base URL than the info request. size is the number of
        // users per anchor; callers pass 3. A failed request is ignored and the previous lists
        // stay on screen.
        RetrofitManager.getApiService(
            APIConfig.getCryoliteBaseUrl(),
            ApiHostService::class.java
        ).getLianMaiRank(lianMai_id, size).setTag(TAG).retry(3)
            .enqueue(
                object : NetCallBack<DataMapResult<String, ArrayList<LianMaiRankResult.User>>>() {
                    override fun onRequestSuccess(result: DataMapResult<String, ArrayList<LianMaiRankResult.User>>?) {
                        result?.let {
                            updateRankAdapters(result.map)
                        }
                    }

                    override fun onRequestFailure(result: DataMapResult<String, ArrayList<LianMaiRankResult.User>>?) {
                    }
                }
            )
    }

    /**
     * The map is keyed by star id as a string. Each list's first user becomes an MVP candidate;
     * when both exist only the higher score keeps the flag, and ties go to the left. With left top
     * 120 and right top 150 only the right user stays MVP. The flags are written into the list
     * objects before they reach the adapters.
     */
    private fun updateRankAdapters(it: Map<String, ArrayList<LianMaiRankResult.User>>) {
        val l = it[mLeftStarId.toString()]
        val r = it[mRightStarId.toString()]
        var lMvp: LianMaiRankResult.User? = null
        var rMvp: LianMaiRankResult.User? = null

        if (l != null && l.size > 0) {
            val tmp = l[0]
            tmp.isMvp = true
            lMvp = tmp
        }

        if (r != null && r.size > 0) {
            val tmp = r[0]
            tmp.isMvp = true
            rMvp = tmp
        }

        if (lMvp != null && rMvp != null) {
            if (lMvp.score >= rMvp.score) {
                lMvp.isMvp = true
                rMvp.isMvp = false
            } else {
                lMvp.isMvp = false
                rMvp.isMvp = true
            }
        }
        // Callers include a network callback and a push observer, so adapter updates are posted to
        // the handler's thread, which they then run on.
        handler.post {
            // Adapters change only when the room owner is one of the two anchors, and both
            // branches fill them the same way: left list to self, right list to other. If the
            // owner is neither, the lists stay as they were.
            if (LiveCommonData.getOwnerId() == mLeftStarId) {
                mSelfAdapter.setData(it[mLeftStarId.toString()])
                mCenterAdapter.applyRankedData(mSelfAdapter.items)
                mOtherAdapter.setData(it[mRightStarId.toString()])

            } else if (LiveCommonData.getOwnerId() == mRightStarId) {
                mSelfAdapter.setData(it[mLeftStarId.toString()])
                mCenterAdapter.applyRankedData(mSelfAdapter.items)
                mOtherAdapter.setData(it[mRightStarId.toString()])
            }
        }
    }

    /**
     * Posts to the main thread and reads the flag there, not at call time. If playDeheadAnim set
     * needPlayDeheadMp4 again before the post runs, the AnimView stays visible.
     */
    private fun resetDeheadMp4() {
        Manager.getInstance().postToMainThread(Runnable {
            if (needPlayDeheadMp4) {
                return@Runnable
            }
            val animView = findViewById<AnimView>(R.id.mp4HeadAnim)
            animView.gone()
        })
    }

    /** The PK topic sits right above the PK bar, with no space below it. */
    private fun pkTopicBottomMargin(): Int = 0

    /**
     * Friend-mode layout: the topic gets a 20dp top margin and pkTopicBottomMargin below, and the
     * countdown row stays hidden.
     */
    private fun resetLayoutForPk() {
        visible()
        findViewById<LinearLayout>(R.id.enterRoomLayout).visible()
        findViewById<ConstraintLayout>(R.id.layoutTopic).visible()
        val layoutParams = findViewById<ConstraintLayout>(R.id.layoutTopic).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 20.dp(), 0, pkTopicBottomMargin())
        findViewById<ConstraintLayout>(R.id.layoutTopic).layoutParams = layoutParams

        findViewById<LinearLayout>(R.id.LayoutCountDown).visibility = View.GONE
    }

    /**
     * top is in dp. The left, right and bottom margins are all reset to 0, which replaces any
     * bottom margin set by resetLayoutForPk.
     */
    fun setTopicMarginTop(top: Int) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.layoutTopic).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, top.dp(), 0, 0)
        findViewById<ConstraintLayout>(R.id.layoutTopic).layoutParams = layoutParams
    }

    /**
     * Old and new counts are compared as formatted strings, so only a side whose displayed text
     * changes gets the pulse animation. A width of 0 before the first layout falls back to 360dp.
     */
    private fun updateLemonProgress(selfLemon: Int, otherLemon: Int) {
        val preSelf = findViewById<TextView>(R.id.tvSelfLemon).text.toString()
        val preOther = findViewById<TextView>(R.id.tvOtherLemon).text.toString()
        val nextSelf = StringUtils.formatCount(selfLemon)
        val nextOther = StringUtils.formatCount(otherLemon)

        if (preSelf != nextSelf)
            playLemonAnim(WIN_SELF)
        if (preOther != nextOther)
            playLemonAnim(WIN_OTHER)


        findViewById<TextView>(R.id.tvSelfLemon).text = nextSelf
        findViewById<TextView>(R.id.tvOtherLemon).text = nextOther

        var totalWidth = findViewById<RelativeLayout>(R.id.LayoutPkProgress).width
        if (totalWidth == 0) totalWidth = DisplayUtils.dpToPx(360)

        val layoutParams = findViewById<View>(R.id.selfProgress).layoutParams
        val faceSize = (DisplayUtils.dpToPx(24)).toFloat()
        val halfFaceSize = faceSize / 2f
        // Equal scores, including 0 to 0, and unknown anchors put the split at half width with the
        // equals animation. That also keeps the division below from ever seeing a zero total.
        if (selfLemon == otherLemon || mLeftStarId == 0L || mRightStarId == 0L) {
            layoutParams.width = totalWidth / 2
            findViewById<SVGAImageView>(R.id.sivFace).translationX = -halfFaceSize + totalWidth / 2f
            playStatusAnim(PK_EQUALS)
        } else {
            // The red part takes the left share of the width. For total 1000px, 30 against 70
            // gives 300px, while 1 against 99 gives 10px, which is raised to minWidth. The face
            // animation is shifted by half its 24dp size so it sits centred on the split.
            var selfWidth = (totalWidth * (selfLemon * 1f / (selfLemon + otherLemon))).toInt()
            if (selfWidth >= totalWidth - minWidth) {
                selfWidth = totalWidth - minWidth
            } else if (selfWidth <= minWidth) {
                selfWidth = minWidth
            }
            layoutParams.width = selfWidth
            findViewById<SVGAImageView>(R.id.sivFace).translationX = -halfFaceSize + selfWidth
            if (selfLemon > otherLemon) {
                playStatusAnim(PK_GUZHANG)
            } else {
                playStatusAnim(PK_JIAYOU)
            }
        }

        findViewById<View>(R.id.selfProgress).layoutParams = layoutParams
    }

    /**
     * Red avatar and self name show leftInfo, blue avatar and other name show rightInfo, and both
     * avatars fall back to default_room_user.
     */
    fun updatePkUsers(leftInfo: LianMaiInviteResult.Data, rightInfo: LianMaiInviteResult.Data) {
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.rivRed),
            leftInfo.pic_url,
            R.drawable.default_room_user
        )
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.rivBlue),
            rightInfo.pic_url,
            R.drawable.default_room_user
        )
        findViewById<TextView>(R.id.tvSelfName).text = leftInfo.nick_name
        findViewById<TextView>(R.id.tvOtherName).text = rightInfo.nick_name
    }

    /**
     * Already-followed stars get no button. Otherwise a tap needs a login, hides the button at
     * once and runs ADD_FAV_STAR with the anchor's id, name and picture, while level, fans and
     * live state come from LiveCommonData for the current room.
     */
    private fun bindFollowButton(info: LianMaiInviteResult.Data, followOrientation: Int) {
        rightUserInfo = info
        if (FollowedStarUtils.isFollowedStar(info.star_id)) {
            findViewById<TextView>(R.id.ivPkFollow).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ivPkFollow).visible()
            findViewById<TextView>(R.id.ivPkFollow).setOnClickListener(object : OnClickListener {

                override fun onClick(view: View) {
                    if (!UserUtils.checkLogin()) {
                        return
                    }
                    findViewById<TextView>(R.id.ivPkFollow).visibility = View.GONE
                    CommandCenter.getInstance().execute(
                        Command(
                            CommandID.ADD_FAV_STAR,
                            context,
                            info.star_id,
                            info.nick_name,
                            info.pic_url,
                            info.pic_url,
                            LiveCommonData.getStarLevel(),
                            LiveCommonData.getFansCount(),
                            LiveCommonData.isLive(),
                            Finance()
                        )
                    )
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b035")
                }
            })
        }
        // FOLLOW_RIGHT starts the container at the screen's midpoint plus 6dp, for example 540px
        // plus 6dp on a 1080px screen; FOLLOW_LEFT puts it 6dp from the left edge.
        val layoutParams = findViewById<LinearLayout>(R.id.layoutFollowPk).layoutParams as ConstraintLayout.LayoutParams
        if (followOrientation == FOLLOW_RIGHT) {
            layoutParams.leftMargin = DisplayUtils.getScreenWidth() / 2 + DisplayUtils.dpToPx(6)
        } else if (followOrientation == FOLLOW_LEFT) {
            layoutParams.leftMargin = DisplayUtils.dpToPx(6)
        }
        findViewById<TextView>(R.id.tvPkName).text = info.nick_name
        findViewById<TextView>(R.id.tvPkName).requestLayout()
        findViewById<LinearLayout>(R.id.layoutFollowPk).layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.layoutFollowPk).visible()
    }

    /**
     * Timing-mode layout: unlike resetLayoutForPk it also shows the lemon, rank and countdown rows
     * and uses a 20dp topic margin.
     */
    private fun applyPkLayout() {
        visible()
        findViewById<LinearLayout>(R.id.enterRoomLayout).visible()
        findViewById<RelativeLayout>(R.id.LayoutLemon).visible()
        findViewById<RelativeLayout>(R.id.LayoutPkRank).visible()
        findViewById<ConstraintLayout>(R.id.layoutTopic).visible()
        setTopicMarginTop(20)
        findViewById<LinearLayout>(R.id.LayoutCountDown).visible()
    }

    /**
     * surplus is in seconds. Ticks come every second, and the formatted value is padded to mm:ss:
     * a two-character "45" becomes "00:45" and a one-character "7" becomes "00:07", while longer
     * strings stay as formatted.
     */
    private fun startCountDown(surplus: Long) {
        cancelCountDown()
        val millis = surplus * 1000
        if (countDownWorker == null) {
            // The worker is built only when none exists, so the millis given here matter only the
            // first time; later runs pass their own millis to start.
            countDownWorker = object : CountDownWorker(millis, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    var str = TimeUtils.formatSecondsCompact((millisUntilFinished / 1000).toInt())
                    when (str.length) {
                        2 -> {
                            str = "00:$str"
                        }
                        1 -> {
                            str = "00:0$str"
                        }
                    }
                    findViewById<TextView>(R.id.tvCountDown).text = str
                }

                override fun onFinish() {
                    findViewById<TextView>(R.id.tvCountDown).text = "00:00"
                }
            }
        }
        countDownWorker?.start(millis)
    }

    /**
     * Clears any earlier crit state, then swaps the plain countdown for PKTimeView counting time
     * and loops the crit background svga. playStatusAnim runs before pkRunning is set, and either
     * way it plays dacall. From then on every status update plays dacall until resetCritView.
     */
    private fun startCritCountdown(time: Long) {
        resetCritView()
        findViewById<ImageView>(R.id.ivPkText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCountDown)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvPkContent).text = "暴击时刻"
        setContentColor(Color.WHITE)
        findViewById<ImageView>(R.id.imgEndTime).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgEndTime)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_pk_time_box))
        findViewById<PKTimeView>(R.id.pkTime).visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.svgaCritbg).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(R.drawable.icon_pk_crit_bg)
        findViewById<PKTimeView>(R.id.pkTime).startCountDown(time)
        playSvga(
            findViewById<SVGAImageView>(R.id.svgaCritbg),
            "pk_end_time.svga",
            0,
            true, null
        )
        playStatusAnim(PK_DACALL)
        pkRunning = true
    }

    /**
     * The static dehead icon is swapped for the mp4 view, placed at 0dp for the left anchor or
     * 180dp for the right, with this view as its listener so completion or failure clears the
     * flag.
     */
    private fun playDeheadAnim(left: Boolean) {
        needPlayDeheadMp4 = true
        findViewById<ImageView>(R.id.imDeHead).gone()
        findViewById<AnimView>(R.id.mp4HeadAnim).visible()
        findViewById<AnimView>(R.id.mp4HeadAnim).setAnimListener(this)
        val params = findViewById<AnimView>(R.id.mp4HeadAnim).layoutParams as? ConstraintLayout.LayoutParams
        params?.run {
            leftMargin = (if (left) 0 else 180).dp()
            findViewById<AnimView>(R.id.mp4HeadAnim).layoutParams = this
        }
        // The mp4 asset is copied into the cache directory once on an IO thread. Every call,
        // including the one that copies, plays it only while needPlayDeheadMp4 is still set.
        Manager.getInstance().executeOnIo(Runnable {
            // The mp4 is kept under a fixed name in the cache directory, so copying happens only
            // while the file is missing.
            val dest = File("${ShowConfig.getCacheDir()}${File.separator}dehead.mp4")
            if (!dest.exists()) {
                FileUtils.copyAssetToDir(context, File(ShowConfig.getCacheDir()), "mp4${File.separator}dehead.mp4")
                LogUtils.debug(TAG, "${dest.absolutePath}斩杀动画copying...")
            } else {
                LogUtils.debug(TAG, "${dest.absolutePath}斩杀动画已经存在")
            }

            if (dest.exists() && needPlayDeheadMp4) {
                findViewById<AnimView>(R.id.mp4HeadAnim)?.stopPlay()
                findViewById<AnimView>(R.id.mp4HeadAnim).visible()
                findViewById<AnimView>(R.id.mp4HeadAnim)?.startPlay(dest)
            } else {
                // Reached when the copy left no file or the flag was cleared meanwhile.
                // resetDeheadMp4 hides the view only if the flag is clear when its post runs.
                findViewById<AnimView>(R.id.mp4HeadAnim).stopPlay()
                LogUtils.error(TAG, "${dest.absolutePath}斩杀动画播放失败")
                resetDeheadMp4()
            }
        })

    }

    /**
     * Plays in sequence: fade in over 500ms, a 3000ms ValueAnimator that only adds a pause, then
     * fade out over 500ms, about four seconds in all. The image stays VISIBLE at alpha 0 until
     * resetPkViews or a later call.
     */
    private fun showFirstGift(resId: Int) {
        val animatorSet = AnimatorSet()
        findViewById<ImageView>(R.id.imgGiftFirst).visibility = View.VISIBLE
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgGiftFirst), "alpha", 1f, 0f)
        objectAnimator.duration = 500
        val objectAnimator1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgGiftFirst), "alpha", 0f, 1f)
        objectAnimator1.duration = 500
        val objectAnimator2 = ValueAnimator.ofFloat(0f, 1f)
        objectAnimator2.duration = 3000
        animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator)
        animatorSet.start()
        findViewById<ImageView>(R.id.imgGiftFirst).setImageResource(resId)
    }

    /**
     * resetDeheadView runs first, which stops any playing mp4 and clears the flag. The marker sits
     * 94dp from the left for the left anchor and 264dp otherwise, and time is counted in
     * PKTimeView's dehead style.
     */
    private fun startDeheadCountdown(left: Boolean, time: Int) {
        resetDeheadView()
        findViewById<ImageView>(R.id.imDeHead).visible()
        val params = findViewById<ImageView>(R.id.imDeHead).layoutParams as? RelativeLayout.LayoutParams
        params?.run {
            leftMargin = (if (left) 94 else 264).dp()
            findViewById<ImageView>(R.id.imDeHead).layoutParams = this
        }
        findViewById<ImageView>(R.id.ivPkText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCountDown)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvPkContent).text = "斩杀时刻"
        setContentColor(Color.WHITE)
        findViewById<ImageView>(R.id.imgEndTime).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgEndTime)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_behead_time))
        findViewById<PKTimeView>(R.id.pkTime).visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.svgaCritbg).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(R.drawable.icon_pk_crit_bg)
        findViewById<PKTimeView>(R.id.pkTime).startCountDown(time.toLong(), PKTimeView.beheadStyle)
        playSvga(
            findViewById<SVGAImageView>(R.id.svgaCritbg),
            "pk_dehead_time.svga",
            0,
            true, null
        )
        playStatusAnim(PK_DACALL)
        deheadRunning = true
    }

    /**
     * Label and countdown always share one colour.
     */
    private fun setContentColor(color: Int) {
        findViewById<TextView>(R.id.tvPkContent).setTextColor(color)
        findViewById<TextView>(R.id.tvCountDown).setTextColor(color)
    }

    private fun onIdle() {
    }

    /**
     * With no crit or dehead running, any non-equal code stops and hides the equals overlay.
     * PK_EQUALS plays the ice animation on its own view and stops the face. Each other code picks
     * one face asset, and every animation loops.
     */
    private fun playStatusAnim(code: Int) {
        if (!pkRunning && !deheadRunning) {
            if (code != PK_EQUALS) {
                findViewById<SVGAImageView>(R.id.sivPkEquals).stopAnimation(true)
                findViewById<SVGAImageView>(R.id.sivPkEquals).visibility = View.GONE
            }
            if (code == PK_EQUALS) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivPkEquals),
                    "pk_ice.svga",
                    0,
                    false, null
                )
                findViewById<SVGAImageView>(R.id.sivFace)?.stopAnimation(true)
            } else if (code == PK_GUZHANG) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivFace),
                    "pk_guzhang.svga",
                    0,
                    false, null
                )
            } else if (code == PK_JIAYOU) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivFace),
                    "pk_jiayou.svga",
                    0,
                    false, null
                )
            } else if (code == PK_DACALL) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivFace),
                    "pk_dacall.svga",
                    0,
                    false, null
                )
            } else if (code == PK_KELIAN) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivFace),
                    "pk_kelian.svga",
                    0,
                    false, null
                )
            } else if (code == PK_GUILIAN) {
                playSvga(
                    findViewById<SVGAImageView>(R.id.sivFace),
                    "pk_guilian.svga",
                    0,
                    false, null
                )
            }
        } else {
            findViewById<SVGAImageView>(R.id.sivPkEquals).stopAnimation(true)
            findViewById<SVGAImageView>(R.id.sivPkEquals).visibility = View.GONE
            playSvga(
                findViewById<SVGAImageView>(R.id.sivFace),
                "pk_dacall.svga",
                0,
                false, null
            )
        }
    }

    /**
     * onPkStage passes true at punishment so resetDeheadView and its mp4 stop are skipped and
     * deheadRunning keeps its value; the static dehead icon is hidden in both cases.
     */
    private fun resetPkViews(isPunishStage: Boolean) {
        findViewById<SVGAImageView>(R.id.sivFace)?.stopAnimation(true)
        findViewById<SVGAImageView>(R.id.sivPkEquals)?.stopAnimation(true)
        findViewById<SVGAImageView>(R.id.svgaCritbg)?.stopAnimation()
        findViewById<PKTipsView>(R.id.pkTips).visibility = View.GONE
        findViewById<ImageView>(R.id.imgGiftFirst).visibility = View.GONE
        findViewById<PKTimeView>(R.id.pkTime)?.releaseResources()
        resetCritView()
        if (!isPunishStage) {
            resetDeheadView()
        }
        findViewById<ImageView>(R.id.imDeHead).gone()
    }

    /**
     * Only cancels; the worker is kept for the next startCountDown.
     */
    private fun cancelCountDown() {
        countDownWorker?.cancel()
    }

    /**
     * Clearing pkRunning lets playStatusAnim follow the score again; the plain countdown returns
     * in place of PKTimeView.
     */
    private fun resetCritView() {
        pkRunning = false
        findViewById<ImageView>(R.id.ivPkText).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tvCountDown).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.imgEndTime).setVisibility(View.GONE)
        findViewById<PKTimeView>(R.id.pkTime).setVisibility(View.GONE)
        findViewById<SVGAImageView>(R.id.svgaCritbg).setVisibility(View.GONE)
        findViewById<PKTimeView>(R.id.pkTime)?.releaseResources()
        findViewById<SVGAImageView>(R.id.svgaCritbg)?.stopAnimation()
    }

    /**
     * stopDeheadMp4 runs first so the flag is already false and its posted hide takes effect.
     */
    private fun resetDeheadView() {
        stopDeheadMp4()
        deheadRunning = false
        findViewById<TextView>(R.id.tvPkContent).text = PKING_TXT
        findViewById<ImageView>(R.id.ivPkText).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.imDeHead).gone()
        findViewById<TextView>(R.id.tvCountDown).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.imgEndTime).setVisibility(View.GONE)
        findViewById<PKTimeView>(R.id.pkTime).setVisibility(View.GONE)
        findViewById<SVGAImageView>(R.id.svgaCritbg).setVisibility(View.GONE)
        findViewById<PKTimeView>(R.id.pkTime)?.releaseResources()
        findViewById<SVGAImageView>(R.id.svgaCritbg)?.stopAnimation()
    }

    /**
     * Runs on room stop, closed-star view, lianmai stop and close-room, and through release. It
     * cancels tagged requests, puts back the progress backgrounds that showResult swaps, drops all
     * pending handler tasks and hides the view, which also hides every child. Star ids and
     * lianMaiId are left as they were.
     */
    fun reset() {
        this.setTag(R.id.tag_remove, null)
        this.setTag(R.id.tag_keep, null)
        mlianMaiInfo = null
        RetrofitManager.cancelWithTag(TAG)
        findViewById<View>(R.id.selfProgress)?.setBackgroundResource(R.drawable.bg_room_pk_left)
        findViewById<View>(R.id.otherProgress)?.setBackgroundResource(R.drawable.bg_room_pk_right)
        findViewById<ImageView>(R.id.ivPkResultText)?.visibility = View.GONE
        handler.removeCallbacksAndMessages(null)
        visibility = View.GONE
        mSelfAdapter.clearData()
        mOtherAdapter.clearData()
        findViewById<ImageView>(R.id.imgGiftFirst)?.clearAnimation()
        findViewById<PKTipsView>(R.id.pkTips).hideTips()
        resetPkViews(false)
        clearAnimations()
        cancelCenterResultAnim()
        cancelCountDown()
        findViewById<AnimView>(R.id.mp4HeadAnim)?.stopPlay()
        needPlayDeheadMp4 = false
    }

    /**
     * Starts each result from a clean state: side icons and shines hidden, scale back to 1, the
     * centre faded in over 300ms and any pending win task removed. After CENTRE_SHOW_TIEM the
     * matching task swaps the centre for side icons.
     */
    fun showResult(whoWin: Int) {
        findViewById<ConstraintLayout>(R.id.LayoutPkResult).visible()
        findViewById<ImageView>(R.id.left_result).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSunShineLeft).visibility = View.GONE
        findViewById<ImageView>(R.id.right_result).visibility = View.GONE
        findViewById<ImageView>(R.id.ivSunShineRight).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layoutCenterResult).alpha = 0f
        findViewById<ImageView>(R.id.right_result).scaleX = 1f
        findViewById<ImageView>(R.id.right_result).scaleY = 1f
        findViewById<ImageView>(R.id.left_result).scaleX = 1f
        findViewById<ImageView>(R.id.left_result).scaleY = 1f
        findViewById<RelativeLayout>(R.id.layoutCenterResult).animate().alpha(1f).setDuration(300).start()
        handler.removeCallbacks(selfWinTask)
        handler.removeCallbacks(otherWinTask)
        when (whoWin) {
            WIN_SELF -> {
                findViewById<ImageView>(R.id.ivPkResultText).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPkResultText).setImageResource(R.drawable.icon_pk_text_win)
                findViewById<View>(R.id.otherProgress).setBackgroundResource(R.drawable.pk_progress_lose)
                findViewById<ImageView>(R.id.ivCenterResult).setImageResource(R.drawable.winer_icon)
                findViewById<RecyclerView>(R.id.centerTop3RecyclerView).visibility = View.VISIBLE
                mCenterAdapter.applyRankedData(mSelfAdapter.items)
                handler.postDelayed(selfWinTask, CENTRE_SHOW_TIEM)
                playStatusAnim(PK_GUILIAN)
            }
            WIN_OTHER -> {
                findViewById<ImageView>(R.id.ivPkResultText).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPkResultText).setImageResource(R.drawable.icon_pk_text_lose)
                findViewById<View>(R.id.selfProgress).setBackgroundResource(R.drawable.pk_progress_lose)
                findViewById<ImageView>(R.id.ivCenterResult).setImageResource(R.drawable.faild_icon)
                findViewById<RecyclerView>(R.id.centerTop3RecyclerView).visibility = View.GONE
                handler.postDelayed(otherWinTask, CENTRE_SHOW_TIEM)
                playStatusAnim(PK_KELIAN)
            }
            WIN_BOTH -> {
                findViewById<ImageView>(R.id.ivPkResultText).visibility = View.GONE
                findViewById<ImageView>(R.id.ivCenterResult).setImageResource(R.drawable.dogfall_icon)
                findViewById<RecyclerView>(R.id.centerTop3RecyclerView).visibility = View.GONE
                // The draw task is a new Runnable, so removeCallbacks for the win tasks cannot
                // cancel it; only reset's removeCallbacksAndMessages does.
                val runnable = Runnable {
                    findViewById<RelativeLayout>(R.id.layoutCenterResult).animate().alpha(0f).setDuration(300).start()
                    findViewById<ImageView>(R.id.left_result).visible()
                    findViewById<ImageView>(R.id.right_result).visible()
                    findViewById<ImageView>(R.id.right_result).setImageResource(R.drawable.dogfall_icon)
                    findViewById<ImageView>(R.id.left_result).setImageResource(R.drawable.dogfall_icon)
                }
                handler.postDelayed(runnable, CENTRE_SHOW_TIEM)
                playStatusAnim(PK_EQUALS)
            }
            // The centre fade-in above has already started but the whole result layout is hidden,
            // so nothing shows.
            WIN_HIDE -> {
                findViewById<ConstraintLayout>(R.id.LayoutPkResult).gone()
            }
        }
    }

    /**
     * Puts both info panels back half a screen off each edge, where playPkInfoAnimation expects
     * them, and hides the top lists that the intro reveals again.
     */
    private fun clearAnimations() {
        findViewById<LinearLayout>(R.id.layoutPkTotalInfo)
            ?.setBackgroundResource(R.drawable.transparent)
        findViewById<ImageView>(R.id.ivSunShineRight)?.clearAnimation()
        findViewById<ImageView>(R.id.ivSunShineLeft)?.clearAnimation()
        findViewById<RecyclerView>(R.id.selfPkList)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.otherPkList)?.visibility = View.GONE
        lemonScaleAnimation?.cancel()
        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo)?.translationX = -DisplayUtils.getScreenWidth() / 2f
        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo)?.animate()?.cancel()
        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo)?.translationX = DisplayUtils.getScreenWidth() / 2f
        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo)?.animate()?.cancel()
        findViewById<ImageView>(R.id.ivPkBottomLogo)?.animate()?.cancel()
    }

    private fun cancelCenterResultAnim() {
        findViewById<RelativeLayout>(R.id.layoutCenterResult)?.animate()?.cancel()
    }

    /**
     * The flag must be false before resetDeheadMp4 is posted, otherwise its hide would be skipped.
     */
    private fun stopDeheadMp4() {
        needPlayDeheadMp4 = false
        findViewById<AnimView>(R.id.mp4HeadAnim).stopPlay()
        resetDeheadMp4()
    }

    /**
     * The pivot is absolute at 75dp by 75dp inside the view, and each turn lasts 4s, repeating
     * forever. A single instance serves both shine views.
     */
    private fun startSunShine(ivSunShine: View?) {
        if (sunShineAnimation == null) {
            sunShineAnimation =
                RotateAnimation(
                    0f, 360f,
                    DisplayUtils.dpToPxFloat(75f),
                    DisplayUtils.dpToPxFloat(75f)
                )
            sunShineAnimation!!.duration = 4000
            sunShineAnimation!!.interpolator = LinearInterpolator()
            sunShineAnimation!!.repeatCount = Animation.INFINITE
            sunShineAnimation!!.repeatMode = Animation.RESTART
        }
        ivSunShine?.startAnimation(sunShineAnimation)
    }

    /**
     * Timeline from call: at 0 both panels slide in over 280ms and the logo shows. At 120ms the
     * logo grows to 1.8x over 200ms, shrinks back from 320ms and hides at 620ms. At 280ms the
     * total background clears and the right panel is animated to 0. At 920ms the names fade, panel
     * backgrounds clear and the top-3 lists appear.
     */
    private fun playPkInfoAnimation() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_ROOMHOSTPIC, true)
        findViewById<ConstraintLayout>(R.id.layoutSelfInfo).alpha = 1f
        findViewById<ConstraintLayout>(R.id.layoutOtherInfo).alpha = 1f
        val enlargeSize = 1.8f
        val contentWidth = DisplayUtils.getScreenWidth() / 2f
        val finalMargin = DisplayUtils.dpToPxFloat(0f)
        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo).setBackgroundResource(R.drawable.pk_red_rankbg)
        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo).setBackgroundResource(R.drawable.pk_blue_rankbg)
        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo).translationX = -contentWidth
        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo)
            .animate()
            .translationX(finalMargin)
            .setDuration(pkInfoEnterTime)
            .setInterpolator(DecelerateInterpolator())
            .start()
        handler.postDelayed(
            {
                findViewById<LinearLayout>(R.id.layoutPkTotalInfo)
                    .setBackgroundResource(R.drawable.transparent)
                handler.postDelayed(
                    {
                        findViewById<ConstraintLayout>(R.id.layoutSelfInfo)
                            .animate()
                            .alpha(0f)
                            .setDuration(200)
                            .start()
                        findViewById<ConstraintLayout>(R.id.layoutOtherInfo)
                            .animate()
                            .alpha(0f)
                            .setDuration(200)
                            .start()
                        findViewById<ConstraintLayout>(R.id.layoutPkLeftInfo)
                            .setBackgroundResource(R.drawable.transparent)
                        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo)
                            .setBackgroundResource(R.drawable.transparent)
                        findViewById<RecyclerView>(R.id.selfPkList).visible()
                        findViewById<RecyclerView>(R.id.otherPkList).visible()
                        mSelfAdapter.showTop3()
                        mOtherAdapter.showTop3()
                    },
                    pkInfoBackTime
                )
            },
            pkInfoEnterTime
        )
        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo).translationX = contentWidth
        findViewById<ConstraintLayout>(R.id.layoutPkRightInfo)
            .animate()
            .translationX(-finalMargin)
            .setDuration(pkInfoEnterTime)
            .setInterpolator(DecelerateInterpolator())
            .start()
        handler.postDelayed(
            {
                findViewById<ConstraintLayout>(R.id.layoutPkRightInfo)
                    .animate()
                    .translationX(0f)
                    .setDuration(pkInfoBackTime)
                    .start()
            },
            pkInfoEnterTime
        )
        findViewById<ImageView>(R.id.ivPkBottomLogo).visible()
        handler.postDelayed(
            {
                findViewById<ImageView>(R.id.ivPkBottomLogo)
                    .animate()
                    .scaleX(enlargeSize)
                    .setDuration(200)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
                findViewById<ImageView>(R.id.ivPkBottomLogo)
                    .animate()
                    .scaleY(enlargeSize)
                    .setDuration(200)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
                handler.postDelayed(
                    {
                        findViewById<ImageView>(R.id.ivPkBottomLogo)
                            .animate()
                            .scaleX(1f)
                            .setDuration(300)
                            .start()
                        findViewById<ImageView>(R.id.ivPkBottomLogo)
                            .animate()
                            .scaleY(1f)
                            .setDuration(300)
                            .start()
                        handler.postDelayed(
                            {
                                findViewById<ImageView>(R.id.ivPkBottomLogo)?.visibility = View.GONE
                            },
                            300
                        )
                    },
                    200
                )
            },
            120
        )
    }

    /**
     * WIN_BOTH starts the same AnimationSet on both counters, and other flag values do nothing.
     */
    private fun playLemonAnim(flag: Int) {
        if (lemonScaleAnimation == null) {
            lemonScaleAnimation =
                AnimationUtils.loadAnimation(context, R.anim.lemon_pk_anim) as AnimationSet
        }

        if (flag == WIN_BOTH) {
            findViewById<LinearLayout>(R.id.LayoutSelfLemon)?.startAnimation(lemonScaleAnimation)
            findViewById<LinearLayout>(R.id.LayoutOtherLemon)?.startAnimation(lemonScaleAnimation)
        } else if (flag == WIN_SELF) {
            findViewById<LinearLayout>(R.id.LayoutSelfLemon)?.startAnimation(lemonScaleAnimation)
        } else if (flag == WIN_OTHER) {
            findViewById<LinearLayout>(R.id.LayoutOtherLemon)?.startAnimation(lemonScaleAnimation)
        }
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_LIANMAI_TIMEPK_NUMBER_NOTIFY -> {
                data?.let {
                    // Score map keyed by star id strings; a missing side counts as 0, so unknown
                    // ids keep the bar at half.
                    val tmp = (data as Message.LianMaiTimePkSndGift).getmData()
                    updateLemonProgress(
                        tmp[mLeftStarId.toString()]?.toInt() ?: 0,
                        tmp[mRightStarId.toString()]?.toInt() ?: 0
                    )
                }
            }
            IssueKey.ISSUE_CRIT_MONMENT -> {
                // The payload's text must parse as a Long, seconds for PKTimeView; anything else
                // throws.
                startCritCountdown(data.toString().toLong())
            }
            IssueKey.ISSUE_PK_ADDITION -> {
                (data as? PKAdditionData)?.run {
                    for (additionType in types ?: intArrayOf()) {
                        when (additionType) {
                            PK_CRIT -> {
                            }
                            PK_FIRST -> {
                                // Which first-gift drawable shows depends on whether the
                                // addition's roomId differs from the current star id; tip 0 is
                                // then removed.
                                if (roomId != LiveCommonData.getStarId()) {
                                    showFirstGift(R.drawable.icon_pk_first_me)
                                } else {
                                    showFirstGift(R.drawable.icon_pk_first_ta)
                                }
                                findViewById<PKTipsView>(R.id.pkTips).removeTip(0)
                            }
                            PK_BUFF -> {
                                findViewById<PKTipsView>(R.id.pkTips).hideTips()
                                findViewById<PKTipsView>(R.id.pkTips).visibility = View.GONE
                                // The device vibrates for 500ms only when the addition's uid is
                                // the current user.
                                if (uid == UserUtils.getUserId()) VibratorHelper.vibrate(500L)
                            }
                        }
                    }
                }
            }
            IssueKey.ISSUE_PK_DEHEAD_START -> {
                (data as? Message.DeHead)?.let {
                    // Push-started dehead countdowns always use 30, while the info result supplies
                    // its own remaining time.
                    startDeheadCountdown(mLeftStarId == it.getFall_behind(), 30)
                }
            }
            IssueKey.ISSUE_PK_DEHEAD_END -> {
                resetDeheadView()
            }
            IssueKey.ISSUE_PK_DEHEAD_SUCCESS -> {
                // Dehead state is reset for every success message, but the mp4 plays only for the
                // current lianMaiId.
                resetDeheadView()
                (data as? Message.DeHead)?.let {
                    if (it.getLian_mai_id() == lianMaiId) {
                        playDeheadAnim(mLeftStarId == it.getFall_behind())
                    }
                }
            }
            IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW -> reset()
            IssueKey.ISSUE_CLOSE_LIVE_ROOM -> reset()
            IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO -> {
                // The screen switches to the PK layout before the status request, and the stored
                // start message lets assignStarIds decide sides.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, Screen.SCREEN_PK)
                mlianMaiInfo = data as Message.LianMaiStart
                fetchPkStatus()
            }
            IssueKey.ISSUE_NOTIFY_LIANMAI_STOP -> {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, LiveCommonData.getScreen())
                reset()
            }
            IssueKey.ISSUE_LIANMAI_TIMEING_PK_STAGE -> {
                data?.let {
                    onPkStage(it as Message.LianMaiTimePkStage)
                }
            }
            IssueKey.ISSUE_LIANMAI_TIMEPK_PK_RANK_NOTIFY -> {
                data?.let {
                    val map = (data as Message.LianMaiPkRank).getmData()
                    updateRankAdapters(map)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Prepare hides the score bar and the result. Fighting shows the bar with a fresh countdown.
     * Punishment clears crit views but keeps dehead state, then reads the winners list: two ids
     * give a tie, a first id matching neither side gives a tie, and otherwise the side of the
     * first id wins. An empty list shows no result.
     */
    fun onPkStage(mPkStage: Message.LianMaiTimePkStage) {
        when (mPkStage.getmData().stage) {
            PK_PRE -> {
                findViewById<RelativeLayout>(R.id.LayoutPkProgress).visibility = View.GONE
                setTopicMarginTop(0)
                setContentColor(Color.WHITE)
                findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(R.drawable.room_lianmai_pk_bg)
                findViewById<TextView>(R.id.tvPkContent).text = PREPARE_TXT
                startCountDown(mPkStage.getmData().duration)
                showResult(WIN_HIDE)
            }
            PK_ING -> {
                findViewById<RelativeLayout>(R.id.LayoutPkProgress).visible()
                setTopicMarginTop(20)
                setContentColor(Color.WHITE)
                findViewById<TextView>(R.id.tvPkContent).text = PKING_TXT
                val duration = mPkStage.getmData().duration
                startCountDown(duration)
                showResult(WIN_HIDE)
            }
            PK_PUNISH -> {
                findViewById<RelativeLayout>(R.id.LayoutPkProgress).visible()
                setTopicMarginTop(20)
                resetPkViews(true)
                setContentColor(Color.parseColor("#FFFFFFFF"))
                findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(R.drawable.room_lianmai_pk_bg)
                findViewById<TextView>(R.id.tvPkContent).text = PUNUSHING_TXT
                val duration = mPkStage.getmData().duration
                startCountDown(duration)
                val winStarId = mPkStage.getmData().getmTopList()
                when {
                    winStarId.size == 2 -> showResult(WIN_BOTH)
                    winStarId.size > 0 -> {
                        if (!(winStarId[0] == mLeftStarId || winStarId[0] == mRightStarId)) {
                            showResult(WIN_BOTH)
                        } else if (winStarId[0] == mLeftStarId) {
                            showResult(WIN_SELF)
                        } else {
                            showResult(WIN_OTHER)
                        }
                    }
                }
            }
        }
    }

    override fun roomDestoryLoad() {
        // Room destruction does a full release; roomStopLoad only stops observing, and roomStop
        // only resets.
        release()
    }

    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomDataLoad(refresh: Boolean) {
    }

    override fun roomStartLoad() {
        // Must run before any push event reaches the view. ISSUE_ROOM_ONDESTORY and
        // ISSUE_NOTIFY_SCROLL_CHANGE_ROOM are registered but fall into the empty else branch of
        // onDataChanged.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
            .addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
            .addObserver(IssueKey.ISSUE_LIANMAI_TIMEING_PK_STAGE, this)
            .addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this)
            .addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
            .addObserver(IssueKey.ISSUE_CRIT_MONMENT, this)
            .addObserver(IssueKey.ISSUE_PK_ADDITION, this)
            .addObserver(IssueKey.ISSUE_LIANMAI_TIMEPK_NUMBER_NOTIFY, this)
            .addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this)
            .addObserver(IssueKey.ISSUE_LIANMAI_TIMEPK_PK_RANK_NOTIFY, this)
            .addObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM, this)
            .addObserver(IssueKey.ISSUE_PK_DEHEAD_START, this)
            .addObserver(IssueKey.ISSUE_PK_DEHEAD_END, this)
            .addObserver(IssueKey.ISSUE_PK_DEHEAD_SUCCESS, this)
    }

    override fun roomStop() {
        reset()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding this view also hides every child of the inflated layout's top container, so a
        // later visible() shows only children that applyPkLayout, resetLayoutForPk and the stage
        // code turn back on.
        if (visibility == View.GONE) {
            val child = (mRootView.getChildAt(0)) as ViewGroup
            val childCount = child.childCount
            // The range includes childCount; getChildAt returns null for that index and the ?.
            // call skips it.
            for (i in 0..childCount) {
                child.getChildAt(i)?.visibility = View.GONE
            }
        }
    }

    fun release() {
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        reset()
    }

    /**
     * Asks the server for the current PK state of this room's star, saves the id for dehead checks
     * and caches the status. It then builds the matching layout and ends by calling
     * fetchLianMaiInfo.
     */
    fun fetchPkStatus() {
        RetrofitManager.getApiService(APIConfig.getLavaApiV2Url(), ApiV2Service::class.java)
            .requestLianMaiStatus(LiveCommonData.getStarId()).retry(3)
            .setTag(TAG).enqueue(
                object : NetCallBack<LianMaiStatusResult>() {
                    override fun onRequestSuccess(result: LianMaiStatusResult?) {
                        result?.let {
                            lianMaiId = result.id
                            Cache.saveLianMaiStatus(result)

                            when (resolveMode(result)) {
                                MODE_FRIEND_PK -> {
                                    resetLayoutForPk()
                                    val ids = result.star_ids
                                    // Stream info from the start message wins; star_ids are used
                                    // only when it is missing, and only if at least two ids exist.
                                    if (!assignStarIds()) {
                                        if (ids.size >= 2) {
                                            mLeftStarId = ids[0].toLong()
                                            mRightStarId = ids[1].toLong()
                                        }
                                    }
                                    // Friend mode passes -1, so no score, winner or intro is
                                    // shown.
                                    fetchLianMaiInfo(result.id, -1)
                                    findViewById<TextView>(R.id.tvPkContent).text = PKING_TXT
                                    DataChangeNotification.getInstance()
                                        .notifyDataChanged(IssueKey.ISSUE_LIANMAI_MODE_FREEDOM_NOTIFY)
                                }
                                MODE_TIMING_PK -> {
                                    applyPkLayout()
                                    // Without game_status or its status, timing mode stops here
                                    // and never calls fetchLianMaiInfo.
                                    result.game_status?.let {
                                        it.status?.let {
                                            onIdle()
                                            val stage = it.getStage()
                                            val duration = it.getSurplus()

                                            when (stage) {
                                                PK_PRE -> {
                                                    setContentColor(Color.WHITE)
                                                    findViewById<TextView>(R.id.tvPkContent).text = PREPARE_TXT
                                                    findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(
                                                        R.drawable.room_lianmai_pk_bg
                                                    )
                                                    startCountDown(duration.toLong())
                                                    findViewById<RelativeLayout>(R.id.LayoutPkProgress).visibility = View.GONE
                                                    setTopicMarginTop(0)
                                                    showResult(WIN_HIDE)
                                                }
                                                PK_ING -> {
                                                    findViewById<RelativeLayout>(R.id.LayoutPkProgress).visible()
                                                    setTopicMarginTop(20)
                                                    findViewById<TextView>(R.id.tvPkContent).text = PKING_TXT
                                                    startCountDown(duration.toLong())
                                                    // A running crit restores its countdown with the
                                                    // same surplus as the stage itself.
                                                    if (result.critTimeFlag) {
                                                        startCritCountdown(duration.toLong())
                                                    }
                                                    // critType 2 removes tip 0; critType 3 removes tips
                                                    // 1 and 0 and hides the tips view.
                                                    if (result.critType == 2) {
                                                        findViewById<PKTipsView>(R.id.pkTips).removeTip(0)
                                                    } else if (result.critType == 3) {
                                                        findViewById<PKTipsView>(R.id.pkTips).removeTip(1)
                                                        findViewById<PKTipsView>(R.id.pkTips).removeTip(0)
                                                        findViewById<PKTipsView>(R.id.pkTips).visibility = View.GONE

                                                    }
                                                    showResult(WIN_HIDE)
                                                }
                                                PK_PUNISH -> {
                                                    findViewById<RelativeLayout>(R.id.LayoutPkProgress).visible()
                                                    setTopicMarginTop(20)
                                                    // Passes false, unlike the pushed punishment stage,
                                                    // so dehead state is cleared too; a dehead still in
                                                    // progress is restored from the info result's
                                                    // emergency data.
                                                    resetPkViews(false)
                                                    setContentColor(Color.parseColor("#FFFFFFFF"))
                                                    findViewById<ConstraintLayout>(R.id.layoutTopic).setBackgroundResource(
                                                        R.drawable.room_lianmai_pk_bg
                                                    )
                                                    findViewById<TextView>(R.id.tvPkContent).text = PUNUSHING_TXT
                                                    startCountDown(duration.toLong())
                                                }
                                            }
                                            fetchLianMaiInfo(
                                                result.id,
                                                if (result.game_status != null && result.game_status.status != null) result.game_status!!.status!!.stage else -1
                                            )
                                        }
                                    }
                                }
                            }

                            // Marking the label selected is what lets a TextView ellipsized as a
                            // marquee scroll.
                            findViewById<TextView>(R.id.tvPkContent).isSelected = true
                        }
                    }

                    override fun onRequestFailure(result: LianMaiStatusResult?) {
                    }
                }
            )
    }

    /**
     * When the player is destroyed the view is hidden only if no new playback has set the flag;
     * completion and failure clear the flag first, so they always hide it.
     */
    override fun onVideoDestroy() {
        resetDeheadMp4()
    }

    override fun onVideoComplete() {
        needPlayDeheadMp4 = false
        resetDeheadMp4()
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
    }

    override fun onVideoStart() {
    }

    override fun onFailed(errorType: Int, errorMsg: String?) {
        needPlayDeheadMp4 = false
        resetDeheadMp4()
    }

    /**
     * The dialog is created once and reused, gets the current ids each time and opens on the self
     * or other page.
     */
    fun showRankDialog(isSelf: Boolean): Unit {
        if (mPkRankDialog == null) {
            mPkRankDialog = RoomPKRankDialog(context)
        }
        mPkRankDialog?.bindPKId(mLeftStarId, mRightStarId)
        mPkRankDialog?.selectPageByType(isSelf)
        mPkRankDialog?.show()
    }
}
