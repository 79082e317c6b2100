/*
 * ImageSpan that draws its drawable as a box behind a short label, sized to fit the label. getSize
 * and draw measure at the span's own text size plus side padding. draw then centres the box
 * vertically in the line and writes textStr centred over it. A null drawable throws at
 * construction because of the !! on it.
 */
package com.welnotix.android.widget.live.chat.spannable_event

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.style.ImageSpan
import com.welnotix.android.framework.utils.DisplayUtils

/**
 * imageSpan
 * 绘制和测量的
 */
class TagImageSpan(drawable: Drawable?,
                   /**
                    * 文本
                    */
                   private var textStr: String,
                   /**
                    * 字体颜色
                    */
                   private val textColor: Int,
                   /**
                    * 字体大小
                    */
                   textSize: Int,
                   /**
                    * 背景高度
                    */
                   bgHeight: Int) : ImageSpan(drawable!!) {

    private var start = 0
    private var end = textStr.length

    /**
     * 左右内边距
     */
    private var paddingLeft = DisplayUtils.dpToPx(2)

    /**
     * 字体大小
     */
    private val textSizePx = DisplayUtils.dpToPx(textSize)

    /**
     * Used by measureWidth and by getText/setText; draw always writes textStr, so setText does not
     * change the drawn label.
     */
    private var text: CharSequence? = textStr

    /**
     * 背景高度
     */
    private val bgHeight = bgHeight + 2 * paddingLeft


    /**
     * 创建圆角bg
     */
    private fun createBackground(): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = 10f
        gradientDrawable.setColor(Color.parseColor("#d8d8d8"))
        gradientDrawable.setStroke(1, Color.parseColor("#b2b2b2"))
        return gradientDrawable
    }

    /**
     * Rounded text width plus padding on both sides; a null paint gives 0. Example: 37.6px of text
     * with 4px padding gives 38 + 8 = 46.
     */
    private fun measureTextWidth(text: CharSequence?, start: Int, end: Int, paint: Paint?): Int {
        return paint?.let { Math.round(it.measureText(text, start, end)) + paddingLeft * 2 } ?: 0
    }

    /**
     * Measures the stored text over 0..textStr.length and restores the caller's paint size, so the
     * surrounding text is measured as before.
     */
    fun measureWidth(paint: Paint): Int {
        //当前画布的字体
        val textSizeOld = paint.textSize
        paint.textSize = textSizePx.toFloat()
        val measureTextWidth = measureTextWidth(text, start, end, paint)
        paint.textSize = textSizeOld
        return measureTextWidth
    }

    /**
     * The width comes from the host text range the span covers, not from textStr. fm is left
     * untouched, so the span does not change the line height.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textSizeOld = paint.textSize
        paint.textSize = textSizePx.toFloat()
        val measureTextWidth = measureTextWidth(text, start, end, paint)
        paint.textSize = textSizeOld
        return measureTextWidth
    }

    fun getText(): CharSequence? {
        return text
    }

    fun setText(text: CharSequence?) {
        this.text = text
    }

    /**
     * Changes the width from the next measure on. bgHeight was computed once at construction as
     * bgHeight + 2 × the default padding, so it does not change.
     */
    fun setPaddingLeft(paddingLeft: Int) {
        this.paddingLeft = paddingLeft
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        paint.textSize = textSizePx.toFloat()
        val measureTextWidth = measureTextWidth(text, start, end, paint)
        val drawable = this.drawable
        drawable.setBounds(0, 0, measureTextWidth, bgHeight)

        paint.color = textColor
        paint.textAlign = Paint.Align.CENTER

        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        val fontTop = fontMetrics.top
        val fontBottom = fontMetrics.bottom
        // Baseline that places the midpoint of the font's top and bottom at the line's centre.
        // Example: top 0, bottom 40, font top -30, font bottom 8 gives 20 + 11 = 31.
        val baseLineY = ((bottom + top) / 2 - (fontTop + fontBottom) / 2).toInt()
        canvas.save()
        val transY = top + (bottom - top - drawable.bounds.bottom) / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()

        //绘制文字
        canvas.drawText(textStr, x + measureTextWidth / 2,
                baseLineY.toFloat(), paint)
    }

}
