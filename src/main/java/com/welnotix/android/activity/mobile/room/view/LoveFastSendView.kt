/*
 * Offers a one-tap send of the bag gift whose id is SendGiftGuideManager.guideInterval, while the
 * user still holds some. Room lifecycle calls from RoomRouter drive it: roomStartLoad subscribes
 * to task-dialog dismissal, roomDataLoad and that event call refreshLoveCount, and that may call
 * expandView. Expanding plays a clip reveal and then loops a heart pulse through mHandler
 * messages. It also schedules an auto-collapse that every tap restarts. The running, expand and
 * showing flags, the shared rect and mHandler tie the animations together, and roomStopLoad
 * unsubscribes and cancels everything.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.BagGift
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.room.AppRoomSqlManager
import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.getBagCount
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.view_fast_send_love.view.*

class LoveFastSendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), Handler.Callback, ControllerProxy, OnDataChangeObserver {

    val TAG = "LoveFastSendView"
    // Each animator is built on first use and reused afterwards; cancelling stops it but keeps the
    // instance.
    var expandAnim: ValueAnimator? = null
    var collapseAnim: ValueAnimator? = null
    var loveScaleAnim: ValueAnimator? = null

    /**
     * 爱心数量
     */
    var loveCount: Int = 0
        set(value) {
            // Sets the badge, for example 5 shows "5", 150 shows "99+", and 0 or a negative value
            // hides it.
            field = value
            if (value > 0) {
                tvRedText.visibility = View.VISIBLE
                if (value > 99) {
                    tvRedText.text = "99+"
                } else {
                    tvRedText.text = field.toString()
                }
            } else {
                tvRedText.visibility = View.GONE
            }
        }

    /**
     * 是否展开状态
     */
    var expand: Boolean = false

    /**
     * 是否正在执行动画
     */
    var running: Boolean = false

    /**
     * 是否正在显示中
     */
    var showing: Boolean = false
    // Clip rectangle for rlContent. Its top edge is height times the animated value, so a top of 0
    // shows everything and a top equal to height shows nothing.
    var rect: Rect = Rect()

    val DELAY_COLLPSE = 1
    val DELAY_LOVESTAR = 2
    val expandDuration: Long = 700
    val loveScaleDuration: Long = 1300
    // Milliseconds of idle time before the panel collapses itself.
    val collpseDelayDuration: Long = 30000

    // Messages are delivered to handleMessage on the looper of the thread that built the view.
    val mHandler = Handler(this)

    init {
        // Registered under the current room mode so the room lifecycle callbacks below reach this
        // view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        //初始化布局
        LayoutInflater.from(context).inflate(R.layout.view_fast_send_love, this)
        clipChildren = false
        // Starts hidden, so the setVisibility override leaves showing false until the first
        // reveal.
        visibility = View.GONE
        hotClickArea.setOnClickListener {
            if (loveCount > 0) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc131b001")
                val loveGift = GiftUtils.findGiftById(SendGiftGuideManager.guideInterval)
                GiftUtils.checkAndSendGift(context, LiveCommonData.getOwnerId(), BagGift(loveGift), 1, null, false)
                // Removing the message before re-sending it measures the 30 s timeout from the
                // latest tap.
                mHandler.removeMessages(DELAY_COLLPSE)
                mHandler.sendEmptyMessageDelayed(DELAY_COLLPSE, collpseDelayDuration)
                // The count is decremented locally instead of re-read from the bag, for example 3
                // becomes 2 and the badge updates through the setter.
                loveCount -= 1
                //背包红点处理
                val bagGiftRedCount: GiftRedCountEntity? = AppRoomSqlManager.getGiftRedCountDao().queryGiftRedCount(UserUtils.getUserId(), SendGiftGuideManager.guideInterval)
                // With no stored row for this user and gift, the bag red dot is left unchanged.
                if (bagGiftRedCount != null) {
                    bagGiftRedCount.unLookCount += (-1)
                    AppRoomSqlManager.getGiftRedCountDao().updateGiftRedCount(bagGiftRedCount)
                    RoomBottomManager.getInstance().showBagRedCount()
                }
                // Sending the last one collapses the panel at once.
                if (loveCount == 0) {
                    collapse()
                }
            }
        }
        ivGift.setOnClickListener {
            // The panel is collapsed before the gift dialog is requested.
            collapse()
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
        }
    }

    /**
     * 取消所有动画
     */
    fun cancelAnimations() {
        expandAnim?.cancel()
        collapseAnim?.cancel()
        loveScaleAnim?.cancel()
        // Passing null also drops any refresh runnable posted from onDataChanged, along with
        // pending collapse and pulse messages.
        mHandler.removeCallbacksAndMessages(null)
        // Resets the flags so the next expandView can start. showing follows setVisibility and is
        // not touched here.
        expand = false
        running = false
    }


    /**
     * 刷新爱心数量
     */
    fun refreshLoveCount() {
        loveCount = getBagCount(SendGiftGuideManager.guideInterval)
        // The badge always updates, but the panel only opens with a positive count, inside the
        // two-day window, and in audio or default mode.
        if (loveCount > 0 && UserUtils.isWithinTwoDayWindow() && LiveCommonData.isAudioOrDefaultMode()) {
            expandView()
        }
    }

    /**
     * 收起爱心快捷发送模块
     */
    fun collapse() {
        // Ignored while an expand or collapse animation is in progress. expand is true only after
        // a reveal has finished, so the cancel below mainly stops the heart pulse.
        if (running) return
        when {
            expand -> {
                expandAnim?.cancel()
                loveScaleAnim?.cancel()
            }
        }
        // Drops the pending auto-collapse and pulse messages.
        mHandler.removeCallbacksAndMessages(null)
        if (null == collapseAnim) {
            // Runs 0 to 1, so with a height of 120 at value 0.5 the top is 60 and only the lower
            // half shows. Content disappears from the top down.
            collapseAnim = ValueAnimator.ofFloat(0f, 1f)
            collapseAnim?.duration = expandDuration
            collapseAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, false)
                    // Hiding through the overridden setVisibility also clears showing, which lets
                    // a later expandView run.
                    this@LoveFastSendView.visibility = View.GONE
                    running = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, false)
                    this@LoveFastSendView.visibility = View.GONE
                    running = false
                }

                override fun onAnimationStart(animation: Animator?) {
                    // Cleared at start so the expanded state is never reported while the content
                    // is shrinking.
                    expand = false
                }
            })
            collapseAnim?.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                rect[0, (height * value).toInt(), width] = height
                updateClipBounds()
            }
        }
        collapseAnim?.start()
        // Set after start(), and the start callback does not touch running.
        running = true
    }

    /**
     * 展开爱心快捷发送模块
     */
    fun expandView() {
        // A visible or animating panel is not restarted. The open state is only broadcast again.
        if (!running && !showing) {
            if (null == expandAnim) {
                // Runs 1 to 0, so the top edge moves from height up to 0 and the content is
                // revealed from the bottom upward.
                expandAnim = ValueAnimator.ofFloat(1f, 0f)
                expandAnim?.duration = expandDuration
                expandAnim?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        expand = true
                        running = false
                        startLoveScaleAnimation()
                        // Auto-collapse is counted from the end of the reveal, not from when it
                        // starts.
                        mHandler.sendEmptyMessageDelayed(DELAY_COLLPSE, collpseDelayDuration)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        running = false
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, true)
                        // Making the view visible sets showing through the override, which blocks
                        // a second expandView.
                        visibility = View.VISIBLE
                    }
                })
                expandAnim?.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    rect[0, (height * value).toInt(), width] = height
                    updateClipBounds()
                }
            }
            expandAnim?.start()
            running = true
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, true)
        }
    }

    /**
     * 启动爱心动画
     */
    fun startLoveScaleAnimation() {
        if (null == loveScaleAnim) {
            // Pivots are taken from the heart's size at the first pulse, so it scales about its
            // centre.
            ivHeart.pivotX = ivHeart.width / 2.toFloat()
            ivHeart.pivotY = ivHeart.height / 2.toFloat()
            // Two shrinks to 70% over 1300 ms, then a 1160 ms pause through DELAY_LOVESTAR before
            // the next round. The loop repeats every 2460 ms until the handler is cleared.
            loveScaleAnim = ValueAnimator.ofFloat(1f, 0.7f, 1f, 0.7f, 1f)
            loveScaleAnim?.duration = loveScaleDuration
            loveScaleAnim?.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                ivHeart.scaleX = value
                ivHeart.scaleY = value
            }
            loveScaleAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    mHandler.sendEmptyMessageDelayed(DELAY_LOVESTAR, 1160)
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}
            })
        }
        loveScaleAnim?.start()
    }

    /**
     * 更新剪切
     */
    fun updateClipBounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // clipBounds exists only from API 18. On older devices nothing is clipped, and the
            // panel simply appears or hides at the animation's start or end.
            rlContent.clipBounds = rect
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            DELAY_COLLPSE -> collapse()
            DELAY_LOVESTAR -> startLoveScaleAnimation()
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_TASK_DIALOG_DISMISS -> {
                // Waits 1200 ms after the task dialog closes before re-reading the count.
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        refreshLoveCount()
                    }
                }, 1200)
            }
            else -> {}
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Resets the clip to the full new size. The reset takes effect at the next
        // updateClipBounds call.
        rect[0, 0, width] = height
    }

    override fun roomDataLoad(refresh: Boolean) {
        refreshLoveCount()
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStartLoad() {
        // Only the dismissal key is observed, and the observer is removed again in roomStopLoad.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_TASK_DIALOG_DISMISS, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
        // Unsubscribing first means no new refresh can be posted after the handler is cleared.
        cancelAnimations()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // showing mirrors visibility alone, so a GONE set from anywhere re-allows expandView.
        this.showing = visibility == View.VISIBLE
        if (this.showing) {
            // Every change to VISIBLE, including each reveal, records an exposure event.
            SensorsAutoTrackUtils.getInstance().trackViewClick("", "Atc131")
        }
    }
}
