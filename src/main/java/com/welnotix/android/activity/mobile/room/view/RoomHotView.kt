/*
 * Plays a rise-and-fade animation on the hot icon once per heart notification, and queues
 * notifications that arrive while a play is running. The view registers with RoomRouter when it is
 * constructed and then receives room lifecycle calls. roomStartLoad subscribes to
 * ISSUE_HEART_REFRESH, roomDataLoad clears the queue, and roomStopLoad clears it and unsubscribes.
 * Each notification raises hotAnimationCount, and the animation's end handler replays it until the
 * count reaches zero.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class RoomHotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    /**
     * Number of pending plays, counting the one now running. It drops by one after each finished
     * animation.
     */
    var hotAnimationCount = 0// 送心个数

    /** 热度值动画 */
    lateinit var animSet: AnimationSet
    lateinit var tranAnim: TranslateAnimation
    lateinit var alphaAnim: AlphaAnimation

    var isRunning = false// 送心动画在运行当中

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)

        LayoutInflater.from(context).inflate(R.layout.room_hot_view, this)
        initAnimations()
    }

    /**
     * 原始的热的特效
     */
    fun initAnimations() {
        // Both parts run together for 2000 ms: the icon rises 40 dp while fading from opaque to
        // clear. Passing false lets each animation keep its own interpolator.
        animSet = AnimationSet(false)

        tranAnim = TranslateAnimation(0f, 0f, 0f, -DisplayUtils.dpToPx(40).toFloat())
        tranAnim.duration = 2000

        alphaAnim = AlphaAnimation(1f, 0f)
        alphaAnim.duration = 2000

        animSet.addAnimation(tranAnim)
        animSet.addAnimation(alphaAnim)

        animSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation?) {
                isRunning = true
            }

            override fun onAnimationRepeat(arg0: Animation?) {}

            // Chains the plays. isRunning must be cleared first, or startHotAnimation would return
            // at once. For example, three quick hearts give a count of 3, then plays at counts 3,
            // 2 and 1, and the icon hides after about 6 seconds.
            override fun onAnimationEnd(arg0: Animation?) {
                isRunning = false
                hotAnimationCount--
                if (hotAnimationCount > 0) {
                    startHotAnimation()
                } else {
                    (this@RoomHotView.findViewById<ImageView>(R.id.ivHot))?.let { it.visibility = View.GONE }

                }
            }
        })

    }

    fun startHotAnimation() {
        // A call made during a play only leaves its increment in hotAnimationCount, and the end
        // handler replays it later.
        if (isRunning) {
            return
        }
        (this@RoomHotView.findViewById<ImageView>(R.id.ivHot))?.let { it.visibility = View.VISIBLE }
        (this@RoomHotView.findViewById<ImageView>(R.id.ivHot))?.let { it.startAnimation(animSet) }
    }

    /**
     * Stops any play, hides the icon and empties the queue, so hearts that were still queued are
     * dropped.
     */
    fun resetAnimation() {
        (this@RoomHotView.findViewById<ImageView>(R.id.ivHot))?.let { it.clearAnimation() }
        (this@RoomHotView.findViewById<ImageView>(R.id.ivHot))?.let { it.visibility = View.GONE }
        hotAnimationCount = 0
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_HEART_REFRESH -> {
                // Counting before starting means a heart that arrives mid-play is replayed
                // afterward rather than lost.
                hotAnimationCount++
                startHotAnimation()
            }
            else -> {}
        }

    }


    override fun roomDataLoad(isRefresh: Boolean) {
        resetAnimation()
    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HEART_REFRESH, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        resetAnimation()
        // Pairs with the subscription in roomStartLoad, so no hearts are counted while the room is
        // stopped.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomDestoryLoad() {

    }






}
