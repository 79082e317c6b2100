/*
 * Draws its text twice: first as an outline with a separate stroke paint, then as normal fill
 * through the superclass, which gives the glyphs a colored border. Stroke width and the italic
 * flag are read from the StrokeTextView attributes, and updatePaint copies the fill paint's
 * settings onto the stroke paint on every draw. In italic mode, onMeasure and setText widen the
 * view by addWidth, and onDraw uses that value when shifting the canvas.
 */
package com.welnotix.android.widget.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.zallevan.android.R

/**
 * 自定义描边字体
 */
class StrokeTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context!!, attrs, defStyle) {

    private var strokePaint: TextPaint? = TextPaint()
    /**
     * Extra width in pixels for italic mode; onMeasure computes it only while it is still 0.
     */
    var addWidth: Int = 0

    // 描边宽度
    var mStrokeWidth = 3

    var needItalic = false
    private var strokeColor: Int = 0

    init {
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
        needItalic = array.getBoolean(R.styleable.StrokeTextView_stv_italic, false)
        mStrokeWidth = array.getInt(R.styleable.StrokeTextView_stv_strokeWidth, 3)
        array.recycle()
        updatePaint()
        strokeColor = Color.parseColor("#FFDF9F38")

    }

    /**
     * Copies size, typeface, flags and alpha from the fill paint and returns the current text; the
     * stroke typeface is copied before this call makes the fill typeface italic.
     */
    private fun updatePaint(): String {
        val paint = paint
        if (strokePaint == null) {
            strokePaint = TextPaint()
        }
        strokePaint?.let {
            it.textSize = paint.textSize
            it.typeface = paint.typeface
            it.flags = paint.flags
            it.alpha = paint.alpha
            it.style = Paint.Style.STROKE
            it.color = strokeColor
            it.strokeWidth = mStrokeWidth.toFloat()
            if (needItalic) {
                paint.typeface = Typeface.create(paint.typeface, Typeface.ITALIC)
                setGravity(Gravity.CENTER)
            } }
        return text.toString()
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    override fun onDraw(canvas: Canvas) {
        // Width 200 with addWidth 62 shifts drawing 69px left; the shift also applies to the fill
        // text drawn by super.
        canvas.translate(-(width - addWidth) / 2f, 0f)
        val str = updatePaint()
        // 先画描边
        canvas.drawText(str, (width - strokePaint!!.measureText(str)) / 2, baseline.toFloat(), strokePaint!!)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (needItalic) {
            if (addWidth == 0) {
                // If 11dp and 5dp convert to 22px and 10px, 4 characters give 22 + 4 * 10 = 62px;
                // null text counts as 1 character.
                addWidth = DisplayUtils.dpToPxFloat(11f).toInt() + (text?.length ?: 1) * DisplayUtils.dpToPxFloat(5f).toInt()
                setWidth(measuredWidth + addWidth)
                LogUtils.debug("StrokeTextView", "${hashCode()}  $addWidth")
            }
        }
    }

    override fun setText(mtext: CharSequence?, type: TextView.BufferType?) {
        if (this.needItalic) {
            // Width is recomputed only when the new text length differs from the current one.
            if (! (text?.length == mtext?.length)) {
                val oldAddWidth = addWidth
                addWidth = DisplayUtils.dpToPxFloat(11f).toInt() + (mtext?.length ?: 1) * DisplayUtils.dpToPxFloat(5f).toInt()
                // Subtracts the old extra width before adding the new one, and keeps the base at
                // least 0.
                setWidth((measuredWidth - oldAddWidth).coerceAtLeast(0) + addWidth)
                LogUtils.debug("StrokeTextView", "${hashCode()}  $addWidth")
            }
        }
        super.setText(mtext, type)
    }

    /**
     * The argument is ignored; TypefaceUtils.getDinProBoldFont() is always used.
     */
    override fun setTypeface(tf: Typeface?) = super.setTypeface(TypefaceUtils.getDinProBoldFont())

    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Checks the map before calling findViewById; a null result is stored but looked up again on
     * the next call.
     */
    fun findCachedView(id :Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
