/*
 * Keeps one start time per ripple and draws from the clock. onDraw turns each time's age into a
 * progress over WAVE_DURATION, draws that circle, and drops it once progress reaches 1. startWave
 * adds a time and schedules a frame. onDraw keeps scheduling frames while any ripple is left, so
 * the animation stops by itself once the list is empty.
 */
package com.welnotix.android.widget.gift_combo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

/**
 * Ripple behind the combo button: every startWave() sends one circle out from the start radius to
 * the view's edge, fading as it grows. While isStarting is false no new circle is started; the
 * ones already running finish.
 */
class WaveCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    // Start times of the circles still growing
    private val waves = ArrayList<Long>()

    private var waveColor = Color.WHITE
    private var startRadius = 0

    var isStarting = false

    fun setWaveColor(color: Int) {
        waveColor = color
        invalidate()
    }

    fun setStartRadius(radius: Int) {
        startRadius = radius
        invalidate()
    }

    fun startWave() {
        if (!isStarting) {
            return
        }
        waves.add(System.currentTimeMillis())
        postInvalidateOnAnimation()
    }

    fun dpToPx(context: Context, dpValue: Float): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (waves.isEmpty()) {
            return
        }
        val now = System.currentTimeMillis()
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = Math.min(width, height) / 2f
        val iterator = waves.iterator()
        while (iterator.hasNext()) {
            // Age in ms over 800 ms: a ripple started 400 ms ago has progress 0.5.
            val progress = (now - iterator.next()) / WAVE_DURATION.toFloat()
            if (progress >= 1f) {
                iterator.remove()
                continue
            }
            // Linear growth from startRadius to half the smaller side. With startRadius 50 in a
            // 300x200 view, progress 0.5 gives 50 + (100 - 50) * 0.5 = 75.
            val radius = startRadius + (maxRadius - startRadius) * progress
            paint.color = waveColor
            // Fades linearly from the colour's own alpha to 0, so an opaque colour is drawn at
            // alpha 127 at progress 0.5.
            paint.alpha = ((1f - progress) * Color.alpha(waveColor)).toInt()
            canvas.drawCircle(cx, cy, radius, paint)
        }
        if (waves.isNotEmpty()) {
            postInvalidateOnAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending ripples are dropped, so a reattached view starts with none.
        waves.clear()
    }

    companion object {
        private const val WAVE_DURATION = 800L
    }
}
