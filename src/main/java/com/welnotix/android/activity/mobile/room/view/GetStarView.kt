/*
 * Shows a star-claim button in a live room and opens a claim dialog when it is tapped. As a
 * ControllerProxy it follows the room lifecycle: roomStartLoad subscribes to data-change issues,
 * roomDataLoad stores enter_from and fetches hourly rank info, and roomStopLoad unsubscribes,
 * cancels requests tagged TAG and stops animations. Fetched or pushed HourRankInfoResult data goes
 * through handleRankInfo, which sets visibility and button style and decides whether to open
 * GetStarDialog at once. Visibility changes start or stop two looping animation chains: one fades
 * the background and one pulses the label.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.HourRankInfoResult
import com.welnotix.android.sdk.lib.request.HourRankResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.dialog.GetStarDialog
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R
import kotlinx.android.synthetic.main.get_star_view.view.*

/**
 * 领取明星需求
 */
class GetStarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    val TAG = "GetStarView"
    // Last rank info received from the request or a countdown push; the click listener reads it,
    // so a tap before any data arrives does nothing.
    var mHourRankInfoResult: HourRankInfoResult? = null
    // Created lazily on the first prepareDialog call and reused afterwards, so repeated taps
    // rebind the same dialog.
    var getStarDialog: GetStarDialog? = null
    // Set in roomDataLoad and cleared in roomStopLoad; handleRankInfo compares it with
    // EnterFromValue.hourRank, so it must be set before the rank request returns.
    var enter_from = ""

    init {
        // Registration happens at construction, so the lifecycle callbacks below run for the room
        // mode that is current at this moment.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)

        LayoutInflater.from(context).inflate(R.layout.get_star_view, this)
        // Starting as GONE means the first setStarVisible(true) passes its visibility check and
        // starts the animations.
        visibility = View.GONE

        setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b087")
            // The room owner only gets a toast. Viewers open the dialog with isInMultiple false,
            // so the stored no-show preference is still checked.
            if (LiveCommonData.isOwnerMe()) {
                PromptUtils.showToast("给观众留点星星吧")
            } else {
                mHourRankInfoResult?.let {
                    showGetStarDialog(
                        it.star_id, it.app_pic_url ?: "", it.nickName, false
                    )
                }
            }
        }
    }


    // Ensures the single dialog instance exists and binds the given star data to it before
    // showGetStarDialog acts on it.
    private fun prepareDialog(starId: Long, pic: String, nickName: String, isInMultiple: Boolean) {
        if (getStarDialog == null) {
            getStarDialog = GetStarDialog(context)
        }
        getStarDialog?.run {
            bindStarInfo(starId, pic, nickName, false, enter_from)
        }
    }

    fun requestRankInfo() {
        // Defaults to the current star id; when the room mode is active, the room's origin_room_id
        // is sent instead.
        var roomId = LiveCommonData.getStarId()
        if (LiveCommonData.isRoomModeActive()) {
            LiveCommonData.getRoomExtraInfo().run {
                roomId = origin_room_id
            }
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .hourRankInfo(
                UserUtils.getTokenKey(),
                "$roomId"
            )
            .setTag(TAG)
            .setClass(HourRankInfoResult::class.java)
            .enqueue(object : RequestCallback<HourRankInfoResult> {
                // A user-triggered fetch passes showDialog true, so a viewer who entered from the
                // hour rank in an active room mode gets the dialog opened automatically.
                override fun onRequestSuccess(result: HourRankInfoResult?) {
                    handleRankInfo(result, true)
                }

                override fun onRequestFailure(result: HourRankInfoResult?) {
                    // A failed request hides the button rather than keeping stale state visible.
                    setStarVisible(false)
                }

            })
    }

    // A null result is ignored and keeps the current view state and cached info.
    private fun handleRankInfo(result: HourRankInfoResult?, showDialog: Boolean) {
        result?.let {
            mHourRankInfoResult = it
            // For the owner the button shows only while the room's star display is on and the
            // stage is STAGE_DRAW; an empty star pool switches the label to the grey finished
            // style.
            if (LiveCommonData.isOwnerMe()) {
                if (it.isRoom_star_show && it.stage == HourRankResult.STAGE_DRAW) {
                    setStarVisible(true)
                    updateButtonStyle(if (it.isStar_empty) NO_STAR else GET_STAR)
                } else {
                    setStarVisible(false)
                }
            } else {
                // For viewers, isDrawable gates everything; in an active room mode the button
                // stays hidden, and only the hour-rank entry path may open the dialog directly.
                if (it.isDrawable) {
                    if (enter_from == EnterFromValue.hourRank) {
                        if (LiveCommonData.isRoomModeActive()) {
                            setStarVisible(false)
                            // Countdown pushes call with showDialog false, so periodic updates
                            // refresh visibility without reopening the dialog.
                            if (showDialog) {
                                showGetStarDialog(it.star_id, it.app_pic_url, it.nickName, true)
                            }
                        } else {
                            setStarVisible(true)
                        }
                    } else {
                        if (LiveCommonData.isRoomModeActive()) {
                            setStarVisible(false)
                        } else {
                            setStarVisible(true)
                        }
                    }
                } else {
                    setStarVisible(false)
                }
            }
        }
    }

    // Status codes passed to updateButtonStyle; any value other than GET_STAR gets the grey
    // finished style.
    val GET_STAR = 1
    val NO_STAR = 2

    private fun updateButtonStyle(status: Int) {
        if (status == GET_STAR) {
            // Horizontal gradient (angle 0) with 10dp rounded corners for the claimable state.
            val tvBgDrawable = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(10F))
                .setGradientAngle(0)
                .setGradientColor(
                    Color.parseColor("#FF7727"),
                    Color.parseColor("#FFAA34")
                )
                .build()
            tvGetStar.background = tvBgDrawable
            tvGetStar.text = "领星星"
        } else {
            val tvBgDrawable = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(10F))
                .setSolidColor(Color.parseColor("#999999"))
                .build()
            tvGetStar.background = tvBgDrawable

            tvGetStar.text = "已领完"
        }
    }


    // With isInMultiple true, or when the per-user key GET_STAR_NOSHOW_TIP plus user id is stored
    // as true, the claim action runs at once; otherwise the dialog is shown unless it is already
    // showing.
    fun showGetStarDialog(starId: Long, pic: String, nickName: String, isInMultiple: Boolean) {
        prepareDialog(starId, pic, nickName, isInMultiple)
        if (isInMultiple) {
            getStarDialog?.clickGetStarAction(context)
        } else {
            if (Preferences.getBoolean("GET_STAR_NOSHOW_TIP" + UserUtils.getUserId(), false)) {
                getStarDialog?.clickGetStarAction(context)
            } else {
                if (getStarDialog?.isShowing == false) {
                    getStarDialog?.show()
                }
            }
        }
    }


    fun setStarVisible(show: Boolean) {
        if (show) {
            // Returning early when already visible keeps the running animation chains from being
            // restarted on every rank update.
            if (visibility == View.VISIBLE) return
            visibility = View.VISIBLE
            startAnimations()
        } else {
            // Animations are stopped only on a real change to GONE; an INVISIBLE view is also
            // switched to GONE here.
            if (visibility != View.GONE) {
                visibility = View.GONE
                stopAnimations()
            }
        }
    }

    var alphaTolast: AlphaAnimation? = null
    var alphaToPre: AlphaAnimation? = null
    var scaleToNormal: ScaleAnimation? = null
    var scaleToSmall: ScaleAnimation? = null
    var scaleStar: ScaleAnimation? = null
    // Kept as one field so removeCallbacks can match the exact Runnable posted by scaleToNormal.
    private val restartScaleToSmall = Runnable { tvGetStar?.startAnimation(scaleToSmall) }
    fun stopAnimations() {
        ivStarBg?.clearAnimation()
        tvGetStar?.clearAnimation()
        // This removes the pending delayed restart of scaleToSmall.
        tvGetStar?.removeCallbacks(restartScaleToSmall)
        (ivStarGif?.drawable as? GifDrawable)?.run {
            if (isRunning) {
                stop()
            }
        }
    }

    fun startAnimations() {
        // Clearing first means a restart never stacks a second chain or leaves an old delayed
        // restart pending.
        stopAnimations()

        if (alphaTolast == null) {
            // Background loop: 3000 ms fade out, then 3000 ms fade in, each end listener starting
            // the other, so one full cycle takes 6 seconds.
            alphaTolast = AlphaAnimation(1.0f, 0.0f)
            alphaTolast?.duration = 3000
            alphaTolast?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    ivStarBg?.startAnimation(alphaToPre)
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        }
        if (alphaToPre == null) {
            alphaToPre = AlphaAnimation(0.0f, 1.0f)
            alphaToPre?.duration = 3000
            alphaToPre?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    ivStarBg?.startAnimation(alphaTolast)
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
        }
        // Each start begins the background fade from full opacity and reloads the shine GIF.
        ivStarBg?.startAnimation(alphaTolast)
        ImageUtils.loadGif(
            ivStarGif, R.drawable.get_star_shine
        )
        if (scaleToNormal == null) {
            // Label pulse cycle: scaleToSmall shrinks 1.0 to 0.9 in 300 ms, scaleStar runs 0.9 to
            // 1.1 five times alternating direction and so ends at 1.1, scaleToNormal returns 1.1
            // to 1.0 in 300 ms, then a 1000 ms delay restarts the cycle: 300 + 3000 + 300 + 1000 =
            // 4600 ms.
            scaleToNormal = ScaleAnimation(
                1.1f,
                1.0f,
                1.1f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            scaleToNormal?.duration = 300
            scaleToNormal?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // A delayed post on the label, not a direct restart, gives the pause between
                    // pulses; stopAnimations removes it.
                    tvGetStar?.postDelayed(restartScaleToSmall, 1000)

                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
        }
        if (scaleToSmall == null) {
            scaleToSmall = ScaleAnimation(
                1.0f,
                0.9f,
                1.0f,
                0.9f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            scaleToSmall?.duration = 300
            scaleToSmall?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    tvGetStar?.startAnimation(scaleStar)
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
        }
        if (scaleStar == null) {
            scaleStar = ScaleAnimation(
                0.9f,
                1.1f,
                0.9f,
                1.1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            scaleStar?.duration = 600
            scaleStar?.repeatMode = Animation.REVERSE
            // repeatCount 4 with REVERSE gives five 600 ms runs, forward and back, ending at the
            // enlarged scale that scaleToNormal starts from.
            scaleStar?.repeatCount = 4
            // fillAfter keeps the final 1.1 scale until scaleToNormal takes over, so the label
            // does not snap back.
            scaleStar?.fillAfter = true
            scaleStar?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    tvGetStar?.startAnimation(scaleToNormal)
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
        }
        tvGetStar?.startAnimation(scaleToSmall)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        // A null issue is ignored; countdown data that is not HourRankInfoResult is dropped.
        issue?.run {
            when (issue) {
                IssueKey.ISSUE_REFRESH_GET_STAR -> requestRankInfo()
                IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE,
                IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW -> {
                    // Room close and star-closed notifications dismiss only the dialog; the
                    // button's visibility is left unchanged.
                    getStarDialog?.dismiss()
                }
                IssueKey.ISSUE_GET_STAR_COUNTDOWN -> {
                    (data as? HourRankInfoResult)?.let {
                        handleRankInfo(it, false)
                    }
                }
                else -> {}
            }
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
        // Read before the request so handleRankInfo sees the entry source once the response
        // arrives.
        enter_from = LiveCommonData.getRoomExtraInfo().enter_from
        requestRankInfo()
    }

    override fun roomStartLoad() {
        // Each issue is registered separately; roomStopLoad removes this observer with a single
        // call.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_GET_STAR, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_STAR_COUNTDOWN, this)
    }

    override fun roomDestoryLoad() {

    }

    override fun roomStopLoad() {
        enter_from = ""
        DataChangeNotification.getInstance().removeObserver(this)
        // Cancelling by TAG stops a pending rank request from calling handleRankInfo after the
        // room stops.
        RetrofitManager.unregister(TAG)
        stopAnimations()
    }

}
