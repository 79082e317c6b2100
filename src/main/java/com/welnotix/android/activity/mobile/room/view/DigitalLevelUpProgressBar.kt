/*
 * Draws a fixed 230 by 12 dp progress bar with a centred "current/max" label whose glyphs invert
 * where they cross the fill. updateProgress paints the fill into srcBitmap and the label into
 * dstBitmap, then invalidates the view. onDraw blends the two bitmaps with XOR inside a saved
 * layer. setMaxData must come before updateProgress, because both the label and the fill width
 * read maxData when updateProgress runs.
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
class DigitalLevelUpProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * maxData/currentDate 的最大值、当前数值
     */
    private var maxData: Long = 0
    /**
     * Holds the last value passed to updateProgress.
     */
    var currentDate: Long = 0
    var tag: String = "DigitalLevelUpProgressBar"
    /**
     * XOR keeps pixels where only one bitmap is opaque and clears them where both are, so text
     * over the fill becomes holes.
     */
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    private val paint: Paint
    /**
     * Fixed in init and used for the bitmaps and rects, so measure and layout never resize the
     * bar.
     */
    private var barWidh: Int = 0
    private var barHeight: Int = 0
    /**
     * srcBitmap holds the fill and dstBitmap holds the label. Each has its own canvas and is
     * redrawn on every update.
     */
    private val srcBitmap: Bitmap
    private val dstBitmap: Bitmap
    private val srcCanvas: Canvas
    private val dstCanvas: Canvas
    /**
     * srcRect and dstRect both cover the whole bar at the origin, so the two bitmaps line up pixel
     * for pixel.
     */
    private val srcRect: RectF
    private val dstRect: RectF

    init {
        //初始化画笔属性
        paint = Paint()
        paint.isAntiAlias = true
        paint.textSize = DisplayUtils.spToPx(10f)
        barWidh = DisplayUtils.dpToPx(230)
        barHeight = DisplayUtils.dpToPx(12)
        //初始化画布
        srcBitmap = Bitmap.createBitmap(barWidh, barHeight, Bitmap.Config.ARGB_8888)
        dstBitmap = Bitmap.createBitmap(barWidh, barHeight, Bitmap.Config.ARGB_8888)
        srcCanvas = Canvas(srcBitmap)
        dstCanvas = Canvas(dstBitmap)
        srcRect = RectF(0f, 0f, barWidh.toFloat(), barHeight.toFloat())
        dstRect = RectF(0f, 0f, barWidh.toFloat(), barHeight.toFloat())
    }

    /**
     * Only stores the value. It is seen at the next updateProgress.
     */
    fun setMaxData(num: Long) {
        maxData = num
    }

    fun updateProgress(currentDate: Long) {
        this@DigitalLevelUpProgressBar.currentDate = currentDate
        val builder = StringBuilder()
        builder.append(currentDate).append("/").append(maxData)

        // CLEAR erases the whole bitmap whatever the colour, so an older, longer fill is gone when
        // progress drops.
        srcCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        paint.color = Color.RED
        // The zero case is only logged. The width line below treats it as no fill.
        if (maxData == 0L) {
            LogUtils.error(tag, "maxData can not be 0")
        }
        // Context.getDrawable(int) needs API 21, so the drawable fill runs only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fill is barWidh times current/max, truncated. At 3x density barWidh is 690 px,
            // and 25/100 gives 172 px.
            val width: Int = if (maxData == 0L) 0 else (barWidh * (currentDate.toFloat() / maxData.toFloat())).toInt()

            val realHeight: Int = if (barHeight == 0) 1 else barHeight
            // The size is held to at least 1 px, so zero progress still draws a one-pixel strip.
            val realWidth: Int = if (width == 0) 1 else width

            // The drawable is requested at the fill size and drawn from the left edge. Anything
            // past the bitmap's width is clipped.
            val bitmap: Bitmap = BitmapUtils.drawableToBitmap(context.getDrawable(R.drawable.bg_level_up_tumb), realWidth, realHeight)
            srcCanvas.drawBitmap(bitmap, 0f, 0f, paint)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            srcCanvas.drawRoundRect(0f, 0f, barWidh * (currentDate.toFloat() / maxData), barHeight.toFloat(), DisplayUtils.dpToPx(6).toFloat(), DisplayUtils.dpToPx(6).toFloat(), paint)
        } else {
            //单色背景
            srcCanvas.drawRect(0f, 0f, barWidh * (currentDate.toFloat() / maxData), barHeight.toFloat(), paint)
        }

        paint.color = Color.BLACK
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        val measure: Float = fontMetrics.bottom - fontMetrics.top
        // Centres the text vertically. With barHeight 36, top -10 and bottom 3, measure is 13 and
        // the baseline is 36 - 11.5 - 3 = 21.5.
        val baseLine: Float = barHeight - (barHeight - measure) / 2 - fontMetrics.bottom

        dstCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        paint.color = Color.BLACK
        // The x position centres the label by its measured width.
        dstCanvas.drawText(builder.toString(), (barWidh - paint.measureText((builder.toString()))) / 2, baseLine, paint)

        LogUtils.debug(tag, currentDate.toString());

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The layer bounded by srcRect keeps XOR blending the two bitmaps only with each other,
        // not with whatever lies behind the view.
        val sc = canvas?.saveLayer(srcRect, paint, Canvas.ALL_SAVE_FLAG)
        canvas?.drawBitmap(srcBitmap, null, srcRect, paint)
        paint.xfermode = xfermode
        canvas?.drawBitmap(dstBitmap, null, dstRect, paint)
        // Resetting the mode lets the next frame draw srcBitmap normally.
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
        // Clearing forces fresh lookups on later calls.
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
            // On a plain View, findViewById matches only this view's own id and otherwise returns
            // null.
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

}
