/*
 * A web view that can clip its drawing to a rounded rectangle over the visible area, and passes
 * scroll changes to an optional listener. setRadius turns clipping on and stores the corner radii.
 * onMeasure records the size, and onDraw combines that size with the current scroll offset to
 * build the clip path.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

class RoundScrollWebView : WebView {
    private var viewWidth = 0
    private var viewHeight = 0
    private var scrollXPos = 0
    private var scrollYPos = 0
    var mScrollInterface: ScrollInterface? = null

    /**
     * 是否开启切圆
     */
    var openRadius = false

    /**
     * 左上、右上、右下、左下 圆角
     */
    private val radii = floatArrayOf(
        18.0f,
        18.0f,
        18.0f,
        18.0f,
        0.0f,
        0.0f,
        0.0f,
        0.0f
    )
    /**
     * Reset and refilled on every draw while clipping is on.
     */
    private var clipPath = Path()
    private var clipRect = RectF()

    constructor(context: Context) : super(context) {
        // Clears the will-not-draw flag so that onDraw, where the clipping happens, is called.
        setWillNotDraw(false)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setWillNotDraw(false)
    }

    /**
     * 切圆角
     */
    fun setRadius(leftTop: Float,rightTop: Float,rightBottom: Float,leftBottom: Float){
        // Each corner gets the same x and y radius, filled in pairs in top-left, top-right,
        // bottom-right, bottom-left order. setRadius(18f,18f,0f,0f) matches the defaults.
        openRadius = true
        radii[0] = leftTop
        radii[1] = leftTop

        radii[2] = rightTop
        radii[3] = rightTop

        radii[4] = rightBottom
        radii[5] = rightBottom

        radii[6] = leftBottom
        radii[7] = leftBottom

        postInvalidate()
    }

    /**
     * 背景设为透明
     */
    fun resetBackground(){
        setBackgroundColor(Color.TRANSPARENT)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if(openRadius){
            // The canvas uses content coordinates, so the clip is shifted by the scroll offset. At
            // scrollY 500 and height 800 it spans 500 to 1300, which keeps the corners on the
            // visible edges.
            scrollXPos = scrollX
            scrollYPos = scrollY

            clipRect.set(
                scrollXPos.toFloat(),
                scrollYPos.toFloat(),
                (scrollXPos + viewWidth).toFloat(),
                (scrollYPos + viewHeight).toFloat()
            )
            clipPath.reset()
            clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stored for onDraw. Both are 0 until the first measure.
        viewWidth = measuredWidth
        viewHeight = measuredHeight
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollInterface?.onScrolled(l, t, oldl, oldt)
    }

    interface ScrollInterface {
        fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }

}
