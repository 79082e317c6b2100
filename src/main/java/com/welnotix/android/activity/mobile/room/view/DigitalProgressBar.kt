/*
 * Renders a 140 by 8 dp progress bar with an 8 sp "current/max" label that shows as holes wherever
 * it overlaps the fill. Each updateProgress call rebuilds two offscreen bitmaps, the fill in
 * srcBitmap and the label text in dstBitmap, and requests a redraw. onDraw stacks them with XOR in
 * an isolated layer. maxData must be set first, since updateProgress reads it for both the fill
 * and the label.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.BitmapUtils
import com.zallevan.android.R

/**
 * Description: 数字进度条
 */
class DigitalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * maxData/currentDate 的最大值、当前数值
     */
    private var maxData: Long = 0
    /**
     * Holds the latest value given to updateProgress.
     */
    var currentDate: Long = 0
    var tag: String = "DigitalProgressBar"
    /**
     * Where the label and the fill overlap, XOR clears both, so the glyphs cut through the fill.
     * Elsewhere each bitmap shows as is.
     */
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    private val paint: Paint
    /**
     * Sized once in init. The bitmaps, rects and fill maths all use these pixel values regardless
     * of layout.
     */
    private var barWidh: Int = 0
    private var barHeight: Int = 0
    /**
     * Both bitmaps match the bar's size and are redrawn through their canvases on each update.
     */
    private val srcBitmap: Bitmap
    private val dstBitmap: Bitmap
    private val srcCanvas: Canvas
    private val dstCanvas: Canvas
    private val srcRect: RectF
    private val dstRect: RectF

    init {
        //初始化画笔属性
        paint = Paint()
        paint.isAntiAlias = true
        paint.textSize = DisplayUtils.spToPx(8f)
        barWidh = DisplayUtils.dpToPx(140)
        barHeight = DisplayUtils.dpToPx(8)
        //初始化画布
        srcBitmap = Bitmap.createBitmap(barWidh, barHeight, Bitmap.Config.ARGB_8888)
        dstBitmap = Bitmap.createBitmap(barWidh, barHeight, Bitmap.Config.ARGB_8888)
        srcCanvas = Canvas(srcBitmap)
        dstCanvas = Canvas(dstBitmap)

        // The two rects are identical, so the label and fill overlay exactly.
        srcRect = RectF(0f, 0f, barWidh.toFloat(), barHeight.toFloat())
        dstRect = RectF(0f, 0f, barWidh.toFloat(), barHeight.toFloat())

    }

    /**
     * Stores the value only. It has no effect until the next updateProgress.
     */
    fun setMaxData(num: Long) {
        maxData = num
    }

    fun updateProgress(currentDate: Long) {
        this@DigitalProgressBar.currentDate = currentDate
        val builder = StringBuilder()
        builder.append(currentDate).append("/").append(maxData)

        // CLEAR wipes every pixel regardless of colour, so a shorter fill never leaves the old one
        // showing.
        srcCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        paint.color = Color.RED
        // A zero maximum is logged and then handled by the width line as an empty fill.
        if (maxData == 0L) {
            LogUtils.error(tag, "maxData can not be 0")
        }
        // Context.getDrawable(int) exists from API 21, which gates the drawable fill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The width scales barWidh by current/max and truncates. At 2x density barWidh is 280
            // px, and 3/4 gives 210 px.
            val width: Int = if (maxData == 0L) 0 else (barWidh * (currentDate.toFloat() / maxData.toFloat())).toInt()

            val realHeight: Int = if (barHeight == 0) 1 else barHeight
            // Widths of zero become one pixel, so a drawable is still requested when there is no
            // progress.
            val realWidth: Int = if (width == 0) 1 else width

            // The info drawable is requested at the fill size and drawn from the left. Overflow
            // past the bitmap edge is clipped.
            val bitmap: Bitmap = BitmapUtils.drawableToBitmap(context.getDrawable(R.drawable.bg_level_up_tumb_info), realWidth, realHeight)
            srcCanvas.drawBitmap(bitmap, 0f, 0f, paint)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //带圆角的矩形单色背景
            srcCanvas.drawRoundRect(
                0f,
                0f,
                barWidh * (currentDate.toFloat() / maxData),
                barHeight.toFloat(),
                DisplayUtils.dpToPx(6).toFloat(),
                DisplayUtils.dpToPx(6).toFloat(),
                paint
            )
        } else {
            //单色背景
            srcCanvas.drawRect(0f, 0f, barWidh * (currentDate.toFloat() / maxData), barHeight.toFloat(), paint)
        }

        paint.color = Color.BLACK
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        val measure: Float = fontMetrics.bottom - fontMetrics.top
        // Vertically centres the text. With barHeight 24, top -8 and bottom 2, measure is 10 and
        // the baseline is 24 - 7 - 2 = 15.
        val baseLine: Float = barHeight - (barHeight - measure) / 2 - fontMetrics.bottom

        dstCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        paint.color = Color.BLACK
        // Centred horizontally by subtracting the measured text width from barWidh and halving.
        dstCanvas.drawText(builder.toString(), (barWidh - paint.measureText((builder.toString()))) / 2, baseLine, paint)

        LogUtils.debug(tag, currentDate.toString());

        // Triggers onDraw, which blends the freshly drawn bitmaps.
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Saving a layer bounded by srcRect isolates the XOR blend from the content behind the
        // view until restoreToCount merges it back.
        val sc = canvas?.saveLayer(srcRect, paint, Canvas.ALL_SAVE_FLAG)
        canvas?.drawBitmap(srcBitmap, null, srcRect, paint)
        paint.xfermode = xfermode
        canvas?.drawBitmap(dstBitmap, null, dstRect, paint)
        // Clearing the mode stops it from leaking into the next draw of srcBitmap.
        paint.xfermode = null
        canvas?.restoreToCount(sc!!)
    }


    /**
     *  view缓存池
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 清空viewCache
     */
    fun clearViewCache() {
        // Emptying the cache makes getCachedView look ids up again.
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
        if (null == view) {
            // findViewById on a plain View returns the view itself only when the id matches,
            // otherwise null.
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

}
