/*
 * Draws a circular progress ring: a full background circle plus a progress arc that starts at the
 * top and sweeps clockwise. XML attributes supply the two colors, the stroke width and the
 * starting progress, and the init block builds one stroke paint for each color from them.
 * onSizeChanged computes the arc bounds, and onDraw paints nothing until that has run.
 * setCurrentProgress changes only the sweep angle and asks for a redraw.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.zallevan.android.R

class PPCustomProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private var progressColor = 0
    var mbgPaint: Paint? = null
    var mProgressPaint: Paint? = null
    var progress = 0

    private var bgColor = 0
    private var strokeWidth = 0
    var rectF: RectF? = null
    var sweepAngle = 0f

    init {
        val attr = context.obtainStyledAttributes(
            attrs, R.styleable.PPCustomProgressBar
        )
        // A missing color attribute falls back to fully transparent.
        progressColor = attr.getColor(
            R.styleable.PPCustomProgressBar_ppcpb_progress_color, Color.parseColor("#00000000")
        )

        bgColor = attr.getColor(
            R.styleable.PPCustomProgressBar_ppcpb_bg_color, Color.parseColor("#00000000")
        )

        progress = attr.getInt(
            R.styleable.PPCustomProgressBar_ppcpb_progress, 0
        )
        strokeWidth = attr.getDimensionPixelSize(
            R.styleable.PPCustomProgressBar_ppcpb_stroke_width, 0
        )
        attr.recycle()

        mbgPaint = Paint()
        mbgPaint?.setAntiAlias(true)
        mbgPaint?.setStyle(Paint.Style.STROKE)
        mbgPaint?.setColor(bgColor)
        mbgPaint?.setStrokeWidth(strokeWidth.toFloat())

        mProgressPaint = Paint()
        mProgressPaint?.setAntiAlias(true)
        mProgressPaint?.setStyle(Paint.Style.STROKE)
        mProgressPaint?.setColor(progressColor)
        mProgressPaint?.setStrokeWidth(strokeWidth.toFloat())

        // Progress is read as a percentage at 3.6 degrees per unit, so 25 gives a 90-degree sweep
        // and 100 gives the full circle.
        sweepAngle = progress * 3.6f

        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        rectF?.let {
            canvas?.drawArc(it, 0f, 360f, false, mbgPaint!!)
            // Minus 90 degrees is the 12 o'clock position, and a positive sweep runs clockwise
            // from there.
            canvas?.drawArc(it, -90f, sweepAngle, false, mProgressPaint!!)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stroke is centred on the path, so insetting the bounds by half the stroke keeps the
        // whole ring inside the view.
        rectF = RectF(strokeWidth / 2.0f, strokeWidth / 2.0f, w.toFloat() - strokeWidth / 2, h.toFloat() - strokeWidth / 2)
        postInvalidate()
    }

    fun setCurrentProgress(currentProcess: Int) {
        sweepAngle = currentProcess * 3.6f
        postInvalidate()
    }

}
