package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ViewAnimator

import com.zallevan.android.R

/**
 * Flips through its views on a fixed delay, sliding them in and out vertically.
 */
open class MarqueeLayout @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet?
) : ViewAnimator(context, attrs) {

    private val defaultDelayTime = 3000L

    @JvmField
    protected var delayTime = defaultDelayTime
    private var handler: Handler? = Handler()
    private var views: MutableList<View>? = null
    private var addTask: Runnable? = null

    var started = false
    var curIndex = 0
        private set

    init {
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_marquee_in)
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_marquee_out)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Stops the self-reposting flip runnable so it does not keep flipping a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScheduling()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Snapshots the current children into views; with no children, views is left as it was.
     */
    fun collectChildViews() {
        val childCount = childCount

        if (childCount > 0) {
            views = ArrayList(childCount)
            for (i in 0 until childCount) {
                views?.add(getChildAt(i))
            }
        }
    }

    /**
     * Null or empty lists are ignored, and delays under 100 ms keep the previous delay. Views
     * replace the current children on the next UI loop pass, after pending flips are cancelled.
     */
    @JvmOverloads
    fun addViewsWithDelay(views: MutableList<View>?, delayTime: Long = defaultDelayTime) {
        if (views != null && views.size != 0) {

            if (delayTime >= 100) {
                this.delayTime = delayTime
            }

            this.views = views
            handler?.removeCallbacksAndMessages(null)
            started = false
            val task = Runnable {
                removeAllViews()
                curIndex = 0
                for (view in views) {
                    addView(view)
                }
                scheduleFlip()
            }
            addTask = task
            post(task)
        }
    }

    @JvmOverloads
    fun addViews(views: MutableList<View>?) {
        addViewsWithDelay(views)
    }

    /**
     * The runnable reposts itself every delayTime, and curIndex wraps at views.size, so with 3
     * views it goes 0, 1, 2, 0. started is set at once, although the first flip comes one delay
     * later.
     */
    private fun scheduleFlip() {
        handler?.postDelayed(object : Runnable {
            override fun run() {
                curIndex++
                if (curIndex >= views!!.size) {
                    curIndex = 0
                }
                showNext()
                handler?.postDelayed(this, delayTime)
            }
        },  delayTime)
        started = true
    }

    fun startIfNeeded() {
        // Needs at least two views; a single view is never flipped.
        if (!started && views != null && views!!.size > 1) {
            stopScheduling()
            scheduleFlip()
        }
    }

    fun stopScheduling() {
        handler?.removeCallbacksAndMessages(null)
        // The view addition queued by post() is dropped as well.
        addTask?.let { removeCallbacks(it) }
        started = false
    }

    /**
     * Null when views is unset or curIndex is out of range.
     */
    val curView: View?
        get() = if (views != null && curIndex >= 0 && curIndex < views!!.size) {
            views!![curIndex]
        } else null

    fun setDelayTime(delayTime: Long) {
        if (delayTime >= 100) {
            this.delayTime = delayTime
        }
    }

}
