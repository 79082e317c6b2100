/*
 * A combo button that turns each tap, and each repeat while a long press is held, into one combo
 * step. The step vibrates, raises a progress image and a number image in up to ten steps, and
 * shows one of nine digit images. After the ninth step it alternates two top images with a bounce.
 * Each step also restarts a three-second rotation and a wave, then notifies every registered
 * listener. When the number image's animation ends, the images are lowered one second later. When
 * a rotation runs to its end, listeners get onComboStop. stopComboAnimation zeroes the shared
 * count and clears every pending runnable on the handler.
 */
package com.welnotix.android.widget.gift_combo

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.activity.mobile.room.RewardManager
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.dialog.DigitalLevelUpDialog
import com.zallevan.android.R

import kotlinx.android.synthetic.main.combo_click_view.view.*

class ComboClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Goes up by one on every combo step and returns to zero only in stopComboAnimation. Above 9
    // it selects topDrawables instead of digits.
    var comboClickCount = 0
    // Caps how many steps the progress and number images rise. Counts above 10 keep the same
    // height.
    val maxAnimationCount = 10

    // Created with no Looper argument, so it posts to the looper of the thread that builds the
    // view.
    @SuppressLint("HandlerLeak")
    var comboHandler: Handler = Handler()
    var isShow = false

    // onComboClick fires once per step, and isLongClick is true for repeats while the button is
    // held. onComboStop fires when a full rotation completes.
    interface OnComboViewListener {
        fun onComboClick(isLongClick: Boolean)
        fun onComboStop()
    }

    // Indexed by count minus one, for counts 1 through 9.
    val animationDrawables = arrayOf(
        R.drawable.icon_combo_n1,
        R.drawable.icon_combo_n2,
        R.drawable.icon_combo_n3,
        R.drawable.icon_combo_n4,
        R.drawable.icon_combo_n5,
        R.drawable.icon_combo_n6,
        R.drawable.icon_combo_n7,
        R.drawable.icon_combo_n8,
        R.drawable.icon_combo_n9
    )

    // Once the count passes 9, the index is (count - 1) % 2. Count 10 shows the second image,
    // count 11 the first, and so on.
    val topDrawables = arrayOf(
        R.drawable.icon_combo_great,
        R.drawable.icon_combo_prefercet
    )

    // 长按事件相关
    var longClickDuration: Long = 200 // 长按事件的触发间隔（单位：毫秒）
    private lateinit var longClickRunnable: Runnable // 处理长按事件的 Runnable 对象
    private lateinit var hideRunnable: Runnable // 收起连击进度和数字的 Runnable 对象

    //监听器列表
    var listenerList: MutableList<OnComboViewListener> = ArrayList()

    var overRotationAnim: ValueAnimator? = null

    init {
        // Attaches the layout to this view. The synthetic view references used below resolve only
        // after this.
        LayoutInflater.from(context).inflate(R.layout.combo_click_view, this, true)

        this.layoutComboView.setOnClickListener {
            performComboClick(false)
        }

        // 设置长按事件监听器
        layoutComboView.setOnLongClickListener {
            // 使用 Handler 定期触发 performComboClick() 事件
            comboHandler?.post(longClickRunnable)
            // Consuming the long click keeps the click listener from also firing on release.
            true
        }

        // 长按时重复触发点击的 Runnable
        longClickRunnable = Runnable {
            // First posted at the start of a long press, then it reposts itself. With 200 ms,
            // clicks fire at 0, 200, 400 ms and so on until the finger lifts.
            performComboClick(true)
            // 重复执行的 Runnable
            if (!comboHandler.postDelayed(longClickRunnable, longClickDuration)) {
                // postDelayed returns false when the looper is exiting. The repeat chain then
                // stops and the failure is logged.
                LogUtils.logException("ComboClickView", Exception("longClickRunnable post failed"))
            }
        }
        // Lowers the progress image back to zero and the number image down 35 dp, undoing
        // updateComboNum's rise.
        hideRunnable = Runnable {
            ivComboProgress.animate().translationY(0f).setDuration(800)
            ivComboNum.animate().translationY(dpToPx(context, 35f).toFloat()).setDuration(1000)
            // A count above 9 means a top image is showing, so it is also shrunk to nothing around
            // its centre.
            if (comboClickCount > animationDrawables.size) {
                ivComboNum.pivotX = ivComboNum.measuredWidth.toFloat() / 2
                ivComboNum.pivotY = ivComboNum.measuredHeight.toFloat() / 2
                // animate() returns the same animator per view. This 500 ms duration replaces the
                // 800 set above, and 700 replaces 1000 for the number image.
                ivComboProgress.animate().setInterpolator(AccelerateInterpolator(1.2f)).duration = 500
                ivComboNum.animate().scaleX(0f).scaleY(0f)
                    .setInterpolator(AccelerateInterpolator(1.2f))
                    .duration = 700
                ivComboNum.animate()
                    .start()
            } else {
                ivComboProgress.animate().setInterpolator(AccelerateInterpolator())
                ivComboNum.animate().start()
            }
            ivComboProgress.animate().start()
        }
        // 设置 layoutComboView 的按压效果
        layoutComboView.setOnTouchListener { v, event ->
            when (event.action) {
                // Shrinks the button to 95% around its centre while pressed.
                MotionEvent.ACTION_DOWN -> {
                    layoutComboView.pivotX = layoutComboView.measuredWidth.toFloat() / 2
                    layoutComboView.pivotY = layoutComboView.measuredHeight.toFloat() / 2
                    layoutComboView.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100)
                        .start()
                }

                // Removing the pending repeat is what ends long-press auto-clicking. The button's
                // scale is restored too.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                    comboHandler?.removeCallbacks(longClickRunnable)
                    layoutComboView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start()
                }
            }
            // Returning false lets the click and long-click listeners still receive the touch
            // stream.
            false
        }

        overRotationAnim = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 3000
        }
        overRotationAnim?.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float
            ivComboOver.rotation = animatedValue
            // Fraction 1 is reached only on the last frame. Every click starts the rotation again,
            // so this normally fires three seconds after the last click.
            if (animation.animatedFraction == 1f) {
                listenerList?.forEach { listener ->
                    listener.onComboStop()
                }
            }
        }
        // The listener stays on this view's shared animator, so it also runs for later animations
        // on ivComboNum, including each step's rise.
        ivComboNum.animate()
            .setListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Queues the hide one second after the number image settles.
                        scheduleHide()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                })

        // Pink wave starting from a 30 dp radius.
        waveCircleView.setWaveColor(Color.parseColor("#D72C6D"))
        waveCircleView.setStartRadius(waveCircleView.dpToPx(context, 30f))
        DigitalLevelUpDialog.LevelUpHelper.initLevelUpHelper(this)
    }

    // Example at density 2: pWidth is 110 px. On count 3, progress rises 110 / 10f × 3 = 33 px.
    // The number image rises (110 − 56) / 10 × 3, which is 5 × 3 = 15 px, because the first
    // division is on Ints.
    private fun updateComboNum() {
        comboClickCount++

        isShow = true
        // Cancelling the queued hide keeps both images raised while clicks keep coming.
        comboHandler?.removeCallbacks(hideRunnable)
        ivComboNum.visibility = View.VISIBLE
        startOverRotation()
        val maxCount =
            if (comboClickCount > maxAnimationCount) maxAnimationCount else comboClickCount

        val pWidth = dpToPx(context, 55f)
        val transY = pWidth / maxAnimationCount.toFloat() * maxCount
        val progressTranY = if (transY >= 0) transY else 0f
        // The first click adds 4 dp so the progress image rises visibly from rest.
        if (comboClickCount == 1) {
            ivComboProgress.animate()
                .translationY((-(progressTranY + dpToPx(context, 4f).toFloat())))
                .setDuration(100)
                .start()
        } else {
            ivComboProgress.animate()
                .translationY(-progressTranY)
                .setDuration(100)
                .start()
        }

        val numTransY =
            ((pWidth - dpToPx(context, 28f)) / maxAnimationCount * maxCount.toFloat())
        ivComboNum.animate()
            .translationY(-numTransY)
            .setDuration(100)
            .start()

        var animationDrawableId = 0
        // 超过数字图片数量后交替显示顶部图片，并带弹跳缩放
        var isAnimationEnd = false
        // Beyond the nine digit images, the two top images alternate.
        if (comboClickCount > animationDrawables.size) {
            animationDrawableId = topDrawables[(comboClickCount - 1) % 2]
            isAnimationEnd = true
        } else {
            // Restores full scale, since a top image or the hide may have left the number image
            // shrunk.
            ivComboNum.scaleX = 1f
            ivComboNum.scaleY = 1f
            val num = if (maxCount - 1 >= 0 && maxCount - 1 < animationDrawables.size) {
                animationDrawables[maxCount - 1]
            } else {
                animationDrawables[0]
            }
            animationDrawableId = num
        }
        // Each top image pops in from zero scale with a 300 ms bounce.
        if (isAnimationEnd) {
            ivComboNum.pivotX = ivComboNum.measuredWidth.toFloat() / 2
            ivComboNum.pivotY = ivComboNum.measuredHeight.toFloat() / 2
            ivComboNum.scaleX = 0f
            ivComboNum.scaleY = 0f
            ivComboNum.animate().scaleX(1f).scaleY(1f)
                .setDuration(300)
                .setInterpolator(BounceInterpolator())
                .start()
        }
        ivComboNum.setImageResource(animationDrawableId)
    }

    private fun startOverRotation() {
        // measure(0, 0) asks for an unconstrained size, so a view that has not been laid out still
        // gets a centre pivot.
        if (ivComboOver.measuredWidth <= 0 || ivComboOver.measuredHeight <= 0) {
            ivComboOver.measure(0, 0)
        }
        ivComboOver.pivotX = ivComboOver.measuredWidth.toFloat() / 2
        ivComboOver.pivotY = ivComboOver.measuredHeight.toFloat() / 2
        overRotationAnim?.setFloatValues(0f, 360f)
        overRotationAnim?.start()
    }

    private fun scheduleHide() {
        comboHandler?.postDelayed(hideRunnable, 1000)
    }

    fun addComboListener(comboViewListener: OnComboViewListener) {
        listenerList?.add(comboViewListener)
    }

    // Does nothing while RewardManager.isLimitShowing is set. Otherwise it vibrates, advances the
    // combo, starts the wave, then notifies listeners in the order they were added.
    fun performComboClick(isLongClick: Boolean = false) {
        if (RewardManager.isLimitShowing) {
            return
        }
        VibratorHelper.vibrate(5)
        updateComboNum()
        waveCircleView.isStarting = true
        waveCircleView.startWave()
        listenerList?.forEach { listener ->
            listener.onComboClick(isLongClick)
        }
    }


    // Rounds to the nearest pixel: 55 dp at density 2.75 gives 151.25 + 0.5, which truncates to
    // 151.
    fun dpToPx(context: Context, dpValue: Float): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    fun clearListeners() {
        listenerList?.clear()
    }

    // Restarts the rotation and drops the progress image to rest without changing comboClickCount.
    fun resetProgress() {
        waveCircleView.isStarting = true
        startOverRotation()
        if (ivComboProgress.measuredHeight <= 0) {
            ivComboProgress.measure(0, 0)
        }
        ivComboProgress.translationY = 0f
    }

    // Zeroing the count makes the next click start again from the first digit image.
    fun stopComboAnimation(){
        comboClickCount = 0
        ivComboOver.rotation = 0f
        overRotationAnim?.cancel()
        ivComboProgress.translationY = 0f
        ivComboProgress.animate().cancel()
        ivComboNum.translationY = 0f
        ivComboNum.animate().cancel()
        ivComboNum.visibility = View.INVISIBLE
        isShow = false
        layoutComboView.animate().cancel()
        // A null token clears every callback on this handler, including the long-press repeat and
        // a pending hide.
        comboHandler?.removeCallbacksAndMessages(null)
        waveCircleView.isStarting = false
        LogUtils.logException("stopComboAnimation", Exception("test stopComboAnimation"))
    }
}
