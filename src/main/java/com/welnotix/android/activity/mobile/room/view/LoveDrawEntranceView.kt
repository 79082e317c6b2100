/*
 * Shows a room entry for a draw feature to the room owner only, showing the remaining draw count
 * from a star-cash request and switching between a pulsing look when the count reaches the needed
 * number and a grey look when it does not. The room router drives its lifecycle: roomStartLoad
 * subscribes to three data-change keys and fetches the count, and roomStopLoad cancels the pending
 * refresh and the request tag, stops both animations and drops the observer. Matching gift
 * notifications trigger a delayed refetch plus a JS refresh message. A win message fills the tip
 * text and bounces the tip three times.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarCashInfoResult
import com.welnotix.android.utils.doNothing
import com.welnotix.android.utils.requestStarCashInfo
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R
import org.json.JSONObject

/**
 * 抽奖入口
 */

class LoveDrawEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr),
    ControllerProxy, OnDataChangeObserver {

    /**
     * Also used as the request tag, so roomDataLoad and roomStopLoad can cancel or unregister the
     * star-cash requests made here.
     */
    val TAG: String = "LoveDrawEntranceView"

    /**
     * Built once in startTipAnimation and reused, both there and by tipRestartTask.
     */
    var mAnimSet: AnimationSet? = null
    /**
     * Counts finished tip bounces; stopTipAnimation resets it to 0.
     */
    var repeatCount = 0
    /**
     * The tip moves up for this long, then down for this long starting at this offset.
     */
    val traceHalfDuration: Long = 500
    /**
     * Null until the first successful fetch; gift notifications only schedule a refresh once this
     * holds a non-null remain.
     */
    var mStarCashInfoResult: StarCashInfoResult? = null
    // 1: 次数不足, 2: 可抽奖
    var drawStatus = 0
    /**
     * Created on the first startPulseAnimation and reused after stopPulseAnimation cancels it.
     */
    var valueAnim: ValueAnimator? = null
    // This view's own posts; the handler is the window's, shared with other views.
    val refreshTask = Runnable {
        // The JS refresh is sent right after the request starts, not after its response arrives.
        requestStarCashInfo()
        notifyRefreshToJs()
    }
    /**
     * Posted on the tip view after each bounce; stopTipAnimation removes it so a stop also drops a
     * pending restart.
     */
    val tipRestartTask = Runnable { findViewById<RelativeLayout>(R.id.rlDrawTip)?.startAnimation(mAnimSet) }

    init {
        // Registers under the current room mode so the router delivers the ControllerProxy
        // lifecycle calls below.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.love_draw_entrance, this)
        // A click listener makes the view clickable, so taps on it are consumed here and do
        // nothing.
        setOnClickListener {
            doNothing()
        }

    }

    /**
     * 通知JS刷新抽奖次数
     */
    fun notifyRefreshToJs() {
        // The payload is fixed; it is parsed and reserialized, then sent on the native-to-JS key.
        val json = JSONObject("{\"action\":\"bridge.starDraw.refresh\",\"data\":{}}")
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_NATIVE_TO_JS, json.toString())
    }

    fun scheduleRefresh() {

        // The handler is null while the view is detached, and then nothing is scheduled. Clearing
        // the pending refresh first means a burst of gift notifications yields one refresh, 2000 ms
        // after the last one.
        handler?.run {
            removeCallbacks(refreshTask)
            postDelayed(refreshTask, 2000)
        }
    }


    /**
     * 获取抽奖次数
     */
    fun requestStarCashInfo() {
        // Non-owners never request; their view was already hidden in roomStartLoad.
        if (LiveCommonData.isOwnerMe()) {
            requestStarCashInfo(TAG, object : RequestCallback<StarCashInfoResult> {
                // A failed request leaves the view and drawStatus as they were.
                override fun onRequestFailure(result: StarCashInfoResult?) {

                }

                override fun onRequestSuccess(result: StarCashInfoResult?) {
                    mStarCashInfoResult = result
                    if (result != null) {
                        // A result without remain hides the whole entry.
                        if (result.remain == null) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            findViewById<TextView>(R.id.redPoint)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.redPoint)?.text = result.remain.toString()
                            // For example, remain 3 with number 3 selects the gradient, pulsing
                            // state, and remain 2 with number 3 selects the grey state.
                            if ((result.remain ?: 0).toInt() >= result.number) {
                                // The count text is already updated above; the early return only
                                // skips rebuilding the background and restarting the pulse when
                                // the state is unchanged.
                                if (drawStatus == 2) {
                                    return@onRequestSuccess
                                }
                                val drawable = DrawableCreator.Builder()
                                    .setCornersRadius(DisplayUtils.dpToPxFloat(6f))
                                    .setGradientColor(Color.parseColor("#FF5C00"), Color.parseColor("#FF0031"))
                                    .setGradientAngle(180).build()
                                startPulseAnimation()
                                // The icon is hidden while the pulsing text shows and made visible
                                // again in the grey state.
                                findViewById<ImageView>(R.id.ivLoveDraw).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.redPoint).background = drawable
                                drawStatus = 2
                            } else {
                                if (drawStatus == 1) {
                                    return@onRequestSuccess
                                }
                                val drawable = DrawableCreator.Builder()
                                    .setCornersRadius(DisplayUtils.dpToPxFloat(6f))
                                    .setSolidColor(Color.parseColor("#666666")).build()
                                stopPulseAnimation()
                                findViewById<ImageView>(R.id.ivLoveDraw).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.redPoint).background = drawable
                                drawStatus = 1
                            }
                        }
                    } else {
                        // A null result also hides the entry.
                        visibility = View.GONE
                    }
                }
            })
        }
    }

    //开始脉冲动画

    fun startPulseAnimation() {
        // Scales ivDrawTxt from 0.8 to 1.1 and back over 1000 ms, restarting without end until
        // cancelled.
        if (valueAnim == null) {
            valueAnim = ValueAnimator.ofFloat(0.8f, 1.1f, 0.8f)
            valueAnim?.repeatCount = ValueAnimator.INFINITE
            valueAnim?.repeatMode = ValueAnimator.RESTART
            valueAnim?.duration = 1000
            valueAnim?.addUpdateListener {
                val value = it.animatedValue as Float
                findViewById<ImageView>(R.id.ivDrawTxt)?.scaleX = value
                findViewById<ImageView>(R.id.ivDrawTxt)?.scaleY = value
            }
        }
        valueAnim?.start()
        findViewById<FrameLayout>(R.id.frameRedIcon)?.visibility = View.VISIBLE
    }

    fun startTipAnimation() {
        // Resetting first sets repeatCount to 0 and drops any pending restart, so each new win
        // starts a fresh three-bounce cycle.
        stopTipAnimation()
        if (mAnimSet == null) {
            mAnimSet = AnimationSet(true)

            // Moves the tip 10 dp up from its place.
            val translateUp = TranslateAnimation(
                0f, 0f, 0f, -DisplayUtils.dpToPxFloat(10f)
            )
            translateUp.duration = traceHalfDuration
            val translateDown = TranslateAnimation(
                0f, 0f,
                -DisplayUtils.dpToPxFloat(10f), 0f
            )
            translateDown.duration = traceHalfDuration
            // The offset holds the downward move until the upward one ends; fillAfter keeps the
            // tip at its final, original position.
            translateDown.startOffset = traceHalfDuration
            translateDown.fillAfter = true

            translateDown.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // After the first end repeatCount is 1 and the tip restarts, after the second
                    // it is 2 and restarts again, and after the third it is 3 and the cycle stops.
                    repeatCount += 1
                    if (repeatCount < 3) {//重复三次
                        // The restart is posted to the tip view's queue instead of started inside
                        // this end callback.
                        findViewById<RelativeLayout>(R.id.rlDrawTip)?.post(tipRestartTask)
                    } else {
                        stopTipAnimation()
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })

            mAnimSet?.addAnimation(translateUp)
            mAnimSet?.addAnimation(translateDown)
            mAnimSet?.duration = 1000
        }
        findViewById<RelativeLayout>(R.id.rlDrawTip)?.startAnimation(mAnimSet)
    }

    /**
     * Scale is reset to 1 because cancelling the animator would leave the text at whatever scale
     * it had reached.
     */
    fun stopPulseAnimation() {
        findViewById<ImageView>(R.id.ivDrawTxt)?.scaleX = 1f
        findViewById<ImageView>(R.id.ivDrawTxt)?.scaleY = 1f
        findViewById<FrameLayout>(R.id.frameRedIcon)?.visibility = View.GONE
        valueAnim?.cancel()
    }

    fun stopTipAnimation() {
        repeatCount = 0
        findViewById<RelativeLayout>(R.id.rlDrawTip)?.run {
            removeCallbacks(tipRestartTask)
            clearAnimation()
        }
    }

    override fun onDataChanged(key: IssueKey?, data: Any?) {
        // Null keys are ignored.
        if (key == null) return
        when (key) {
            IssueKey.ISSUE_GET_LOVE_388 -> {
                if (data is Message.StarCashWheel) {
                    val result = data
                    // Fills the tip from the win message's nickname and count before bouncing it.
                    findViewById<TextView>(R.id.tvStarName)?.text = "恭喜主播 ${result.nickname}"
                    findViewById<TextView>(R.id.tvStarReward)?.text = "又中了" + result.count + "柠檬"
                    startTipAnimation()
                }
            }
            IssueKey.ISSUE_GET_LOVE_DRAWCOUNT -> {
                // Count changes fetch at once, without the 2000 ms delay that gift notifications
                // use.
                requestStarCashInfo()
            }
            IssueKey.MESSAGE_PARSE_GIFT_NOTIFY -> {
                if (data is Message.SendGiftModel) {
                    val mResult = data
                    // Only gifts sent to the current user whose gift id equals
                    // SendGiftGuideManager.guideInterval count.
                    if (mResult.data.to.id == UserUtils.getUserId() && mResult.data.gift.id == SendGiftGuideManager.guideInterval) {
                        // Refreshes only if an earlier fetch returned a remain, which is the case
                        // in which the entry was made visible.
                        mStarCashInfoResult?.let {

                            it.remain?.let {

                                scheduleRefresh()
                            }
                        }


                    }

                }


            }
            else -> {
            }

        }

    }


    override fun roomStartLoad() {
        if (LiveCommonData.isOwnerMe()) {
            // Only the owner subscribes and fetches; everyone else gets a hidden entry and no
            // notifications.
            DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_GET_LOVE_388, this)
            DataChangeNotification.getInstance()
                .addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this)
            DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_GET_LOVE_DRAWCOUNT, this)
            requestStarCashInfo()
        } else {
            visibility = View.GONE
        }
    }

    override fun roomDataLoad(isMiniMode: Boolean) {
        // Cancels any star-cash request still in flight under TAG.
        RetrofitManager.cancelWithTag(TAG)
    }

    override fun roomStopLoad() {
        // The handler is null while detached, in which case there is no queued refresh to remove.
        handler?.run {
            removeCallbacks(refreshTask)
        }
        RetrofitManager.unregister(TAG)
        stopPulseAnimation()
        stopTipAnimation()
        // Removes this view from every key it was added under in roomStartLoad.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Destruction needs nothing here, since roomStopLoad already releases the observer, requests
     * and animations.
     */
    override fun roomDestoryLoad() {

    }


}
