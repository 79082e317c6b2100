/*
 * Shows heat increases as a row of digit images that fade in, hold, then shrink and fade away, and
 * queues values that arrive while one is on screen. Heat-change events enter through onDataChanged
 * and addHeat. displayHeat builds the digits and schedules showAnimRunnable, which runs
 * showHeatAnimation; its end posts animEnd, which in turn posts animEndRunnable to show the next
 * queued value. All steps share mhandler, heatList and isShowingAnim, and reset cancels every
 * pending step. The view registers with RoomRouter and as an observer when built, and removes the
 * observer in roomDestoryLoad.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.HeatNumChange
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.removeVisibleWithTag
import com.welnotix.android.utils.setVisibleWithTag
import com.zallevan.android.R
import java.util.LinkedList

class HeatUpView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {
    //当前热度值
    var currentHeatNum = 0L

    init {
        // 注册当前控制器
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)

        LayoutInflater.from(context).inflate(R.layout.layout_heat_up, this, true)

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HEAT_NUM_CHANGE, this)
    }

    /**
     * True from displayHeat until animEndRunnable runs, about seven seconds later; while it is
     * true, addHeat queues values instead of showing them.
     */
    var isShowingAnim = false
    /**
     * addHeat inserts at the head and animEndRunnable takes from the tail, so queued values play
     * in arrival order.
     */
    var heatList = LinkedList<Long>()

    /**
     * Drawable ids indexed by digit value, with index 10 for the separator image; filled on first
     * use by createDigitView.
     */
    var numList: MutableList<Int> = ArrayList()
    private val heatListLimit = 10

    var mhandler: Handler
    var showAnimRunnable: Runnable
    val animEndRunnable: Runnable

    init {
        // Handler() binds to the looper of the thread that builds the view (normally the main
        // thread), so every posted step below runs there.
        mhandler = Handler()
        showAnimRunnable = Runnable {
            showHeatAnimation()
        }

        // Last step of a cycle, posted 3000 ms after animEnd hides the digits. It clears the busy
        // flag, then shows the oldest queued value, and displayHeat sets the flag again.
        animEndRunnable = Runnable {
            isShowingAnim = false
            val removeLast = heatList.pollLast()
            if (removeLast != null) {
                displayHeat(removeLast)
            }

            val viewParent = findViewById<LinearLayout>(R.id.layParent)
            viewParent.removeVisibleWithTag()
        }
    }

    /** 直接显示, 创建数字view  */
    private fun createDigitView(num: Char): ImageView {
        val imgHeat = ImageView(context)
        var pos: Int
        // Only ',' and the digits 0-9 have images. ',' uses index 10 at 8dp, aligned to the
        // bottom. A digit uses its own value as the index at 16dp, centred vertically; for example
        // '7' gives index 7.
        if(num == ',') {
            pos = 10
            val params = LinearLayout.LayoutParams(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8))
            params.gravity = Gravity.BOTTOM
            imgHeat.layoutParams = params
        } else {
            pos = Integer.parseInt(num.toString())
            val params = LinearLayout.LayoutParams(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16))
            params.gravity = Gravity.CENTER_VERTICAL
            imgHeat.layoutParams = params
        }

        // The list is filled only when empty, so it holds the 11 ids that fillNumList adds.
        if(numList.isEmpty()) {
            fillNumList()
        }

        imgHeat.setBackgroundResource(numList[pos])
        return imgHeat
    }

    /**
     * Order matters: each position equals the digit value, and the separator must be the 11th
     * entry (index 10).
     */
    private fun fillNumList() {
        numList.add(R.drawable.icon_num_zero)
        numList.add(R.drawable.icon_num_one)
        numList.add(R.drawable.icon_num_two)
        numList.add(R.drawable.icon_num_three)
        numList.add(R.drawable.icon_num_four)
        numList.add(R.drawable.icon_num_five)
        numList.add(R.drawable.icon_num_six)
        numList.add(R.drawable.icon_num_seven)
        numList.add(R.drawable.icon_num_eight)
        numList.add(R.drawable.icon_num_nine)
        numList.add(R.drawable.icon_num_point)
    }

    /**
     * Cancels all pending steps and empties the queue, so the next addHeat displays at once
     * instead of queueing.
     */
    private fun reset() {
        // All three scheduled steps are removed (animEnd further down), so no stale step can
        // reveal the view or advance the queue after reset.
        mhandler.removeCallbacks(showAnimRunnable)
        mhandler.removeCallbacks(animEndRunnable)
        heatList.clear()

        val viewParent = findViewById<LinearLayout>(R.id.layParent)
        viewParent.visibility = View.GONE

        // Stops an exit animation that is still running on the whole view.
        clearAnimation()
        mhandler.removeCallbacks(animEnd)
        isShowingAnim = false
    }


    private fun showHeatAnimation() {
        // 缩放动画
        val scaleAnimation = AnimationUtils.createScaleAnimation(1f, 0f, 1f, 0f, 1000)
        val alphaAnimation = AnimationUtils.createAlphaAnimation(1f, 0f, 1000)

        //平移动画
        var animation: AnimationSet? = null
        val activity = ActivityManager.getInstance().getCurrentActivity()
        // When the current activity contains rl_progressbar, the set also moves the view from
        // layParent's left/top offsets to (-120dp, -80dp) in absolute units; otherwise it only
        // shrinks and fades.
        if(activity != null && activity.findViewById<View>(R.id.rl_progressbar) != null) {
            val layTopMsg = findViewById<LinearLayout>(R.id.layParent)
            val translateAnimation1 = AnimationUtils.createTranslateAnimation(Animation.ABSOLUTE, layTopMsg!!.left.toFloat(), Animation.ABSOLUTE,
                    (-DisplayUtils.dpToPx(120)).toFloat(), Animation.ABSOLUTE, (layTopMsg.top).toFloat(),
                    Animation.ABSOLUTE, (-DisplayUtils.dpToPx(80)).toFloat(), 1000, false)
            animation = AnimationUtils.createAnimationSet(true, scaleAnimation, alphaAnimation, translateAnimation1)
        } else {
            animation = AnimationUtils.createAnimationSet(true, scaleAnimation, alphaAnimation)
        }

        // Posting animEnd at 1200 ms, 200 ms after the animation's length, makes it run even if
        // onAnimationEnd never arrives. When onAnimationEnd does fire, the delayed post is
        // replaced by an immediate one, so animEnd runs once either way.
        mhandler.removeCallbacks(animEnd)
        mhandler.postDelayed(animEnd, 1200)
        animation?.setAnimationListener(object :Animation.AnimationListener {
            override fun onAnimationRepeat(anim: Animation?) {
            }

            override fun onAnimationEnd(anim: Animation?) {
                mhandler.removeCallbacks(animEnd)
                mhandler.post(animEnd)
            }

            override fun onAnimationStart(anim: Animation?) {
            }

        })

        startAnimation(animation)
    }

    /**
     * Runs after the exit animation. It hides the digits, reports the value just shown on
     * ISSUE_SHOW_HEAT_NUM_ANIM, and after another 3000 ms lets animEndRunnable move on.
     */
    var animEnd = Runnable {
        val layTopMsg = findViewById<LinearLayout>(R.id.layParent)
        layTopMsg!!.visibility = View.GONE
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_HEAT_NUM_ANIM, currentHeatNum)
        mhandler.removeCallbacks(animEndRunnable)
        mhandler.postDelayed(animEndRunnable, 3000)
    }

    /**
     * Timeline for each value: the fade-in starts at 0 ms and lasts 1000 ms, the exit animation
     * starts at 3000 ms, animEnd runs at about 4000 ms and animEndRunnable at about 7000 ms.
     */
    private fun displayHeat(heatNum: Long) {
        currentHeatNum= heatNum
        val viewParent = findViewById<LinearLayout>(R.id.layParent)
        viewParent.setVisibleWithTag()
        var translateAnimation = AnimationUtils.createAlphaAnimation(0f, 1f, 1000)
        val layTopMsg = findViewById<LinearLayout>(R.id.layParent)
        layTopMsg.startAnimation(translateAnimation)

        val layHeat = findViewById<LinearLayout>(R.id.layHeat)
        // Old digit images are removed first, so the row only ever shows one value.
        layHeat?.removeAllViews()

        setViewSize(heatNum)

        // Each character of the formatted string becomes one image, so the string may contain only
        // digits and ','. For example, "1,234" becomes 1, separator, 2, 3, 4.
        val strHeat = StringUtils.formatCount(heatNum)
        if (strHeat.isNotEmpty()) {
            for (item in strHeat) {
                val imgHeat: ImageView? = createDigitView(item)
                val view = findViewById<LinearLayout>(R.id.layHeat)
                view?.addView(imgHeat)
            }
        }

        // Holds the value for 3000 ms before it exits; any earlier post is removed first so only
        // one is pending.
        mhandler.removeCallbacks(showAnimRunnable)
        mhandler.postDelayed(showAnimRunnable, 3000)
        isShowingAnim = true
    }

    //根据数字长度，设置背景长度
    private fun setViewSize(heatNum: Long) {
        val context = context
        if (context != null) {
            // Threshold example: 999 gets bg_heat_short and 1000 gets bg_heat_long.
            if(heatNum >= 1000L) {
                val viewParent = findViewById<LinearLayout>(R.id.layParent)
                viewParent.background = ContextCompat.getDrawable(context, R.drawable.bg_heat_long)
            } else {
                val viewParent = findViewById<LinearLayout>(R.id.layParent)
                viewParent.background = ContextCompat.getDrawable(context, R.drawable.bg_heat_short)
            }
        }
    }

    fun addHeat(heatNum: Long) {
        if (isShowingAnim) {
            // When heatListLimit (10) values are already waiting, the tail (the earliest arrival)
            // is dropped. For example, an 11th pending value pushes out the first one.
            if (heatList.size == heatListLimit) {
                heatList.pollLast()
            }
            heatList.offerFirst(heatNum)
        } else {
            displayHeat(heatNum)
        }
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        if (issue != null) {
            when (issue) {
                IssueKey.ISSUE_HEAT_NUM_CHANGE -> {
                    val heatChange = o as? HeatNumChange
                    if (heatChange != null) {
                        // An event without a type is not animated: its heat field goes to
                        // LiveCommonData.setAnchorId, and observers get -1L on
                        // ISSUE_SHOW_HEAT_NUM_ANIM. Typed events show or queue change_value.
                        if(heatChange.type.isNullOrEmpty()) {
                            LiveCommonData.setAnchorId(heatChange.heat)
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_HEAT_NUM_ANIM, -1L)
                        } else {
                            addHeat(heatChange.change_value)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun roomDataLoad(showLoading: Boolean) {
        // A new room load cancels all steps and empties the queue, so values from the previous
        // room are not shown.
        reset()
    }

    override fun roomStartLoad() {
    }

    override fun roomStopLoad() {
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomDestoryLoad() {
        reset()
        // The observer is removed after reset, so heat events stop reaching this view once the
        // room is destroyed.
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
