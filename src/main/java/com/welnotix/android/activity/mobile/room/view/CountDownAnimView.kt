/*
 * Shows a number that counts down once per second, pulsing the digit's scale on each tick, and
 * removes itself from its parent when the count reaches zero. The view is inflated hidden. show
 * checks the start flag so that a second call during a run is ignored, makes the view visible and
 * calls countDown. countDown reposts itself on mHandler with count minus one. Detaching cancels
 * the current animator and every pending tick.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.welnotix.android.widget.DinProTextView
import com.zallevan.android.R
import java.io.FileNotFoundException

/**
 * Description: 倒计时
 */
class CountDownAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by show and cleared at zero or by dismiss. While it is true, show returns at once.
     */
    var start: Boolean = false // 是否开启倒计时
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so ticks run
     * on that thread.
     */
    val mHandler: Handler = Handler()
    private var runningAnim: AnimatorSet? = null

    init {
        try {
            LayoutInflater.from(context).inflate(R.layout.live_start_count_down, this)
        } catch (e: FileNotFoundException) {
        }

        this.visibility = View.GONE
    }

    /**
     * 倒计时
     */
    fun countDown(count: Int) {
        // For example, show(3) displays 3, 2 and 1, then countDown(0) removes the view one second
        // after 1. A start of zero or less dismisses at once.
        if (count <= 0) {
            start = false
            dismiss()
        } else {

            (getCachedView(R.id.live_count_down_tv) as DinProTextView?)?.text = count.toString()

            // Both axes scale 1, then 4, then 1.5, then 1 over 1000 ms, so each pulse ends at
            // normal size just as the next tick lands.
            val animSet: AnimatorSet = AnimatorSet()
            animSet.playTogether(ObjectAnimator.ofFloat(getCachedView(R.id.live_count_down_tv) as DinProTextView?, "scaleX", 1f, 4f, 1.5f, 1f), ObjectAnimator.ofFloat(getCachedView(R.id.live_count_down_tv) as DinProTextView?, "scaleY", 1f, 4f, 1.5f, 1f))
            animSet.duration = 1000
            animSet.interpolator = LinearInterpolator()
            animSet.start()
            // Kept so that onDetachedFromWindow can cancel it.
            runningAnim = animSet

            // Each tick queues only the next one, so clearing the handler ends the whole chain.
            mHandler.postDelayed({ countDown(count - 1) }, 1000)
        }
    }

    /**
     * Removing the view from an attached parent detaches it, which leads to onDetachedFromWindow
     * cancelling pending ticks.
     */
    fun dismiss() {
        start = false
        (parent as? ViewGroup)?.removeView(this)
    }

    fun show(startTime: Int) {
        if(start) return
        start = true
        this.visibility = View.VISIBLE
        (getCachedView(R.id.live_count_down_tv) as DinProTextView?)?.text = startTime.toString()
        countDown(startTime)
    }

    override fun onDetachedFromWindow() {
        (getCachedView(R.id.live_count_down_tv) as DinProTextView?)?.animate()?.cancel();
        runningAnim?.cancel()
        // A null token removes every callback and message, including the queued countDown.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow()
    }

    /**
     *  view缓存池
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 清空viewCache
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 从当前layout中获取View并在HashMap中缓存
     */
    fun getCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        // A null entry means either the id was never looked up or it was not found, so a missing
        // id is searched again on each call.
        if (null == view) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

}
