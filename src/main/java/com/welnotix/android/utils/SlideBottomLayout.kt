/*
 * Hosts exactly one child view, laid out hiddenOffset pixels below this layout's top, where
 * hiddenOffset is the child's measured height minus visibilityHeight. onTouchEvent passes each
 * touch to onActionDown, onActionMove and onActionUp. During a drag the content scrolls by the
 * finger's movement, with currentOffset kept between 0 and hiddenOffset. On release it animates
 * through the Scroller either to scrollY equal to hiddenOffset (shown) or to 0 (hidden), and
 * computeScroll moves the content frame by frame. The shown flag, currentOffset and the listener
 * are updated when an animation starts, not when it ends.
 */
package com.welnotix.android.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Scroller
import com.zallevan.android.R

/**
 * 抽屉滑动布局
 */
class SlideBottomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Created during init; computeScroll also creates it if it is still null.
     */
    private var scroller: Scroller? = null
    //layout显示隐藏状态回调
    private var listener: onShowListener? = null

    /**
     * Y of the last touch point used as the reference, so each move's delta is measured from it.
     */
    private var lastY = 0

    //手指Y轴位置
    private var currentY = 0

    //记录已显示的偏移量
    private var currentOffset = 0

    //记录限制隐藏的偏移量
    private var hiddenOffset = 0

    //View是否显示
    private var shown = false

    //头部弹起部分的高度
    private var visibilityHeight = 0f

    //唯一子View
    private var childView: View? = null

    //滑动隐藏权重
    private var hideWeight = 0f


    /**
     * Created on the first findCachedView call, so clearCache does nothing before that.
     */
    private var viewCache: HashMap<Int, View?>? = null


    init {
        initAttributes(context, attrs)
        // With 0.25 the release threshold is hiddenOffset * 0.125, e.g. 400 px gives 50 px.
        hideWeight = 0.25f
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Missing sbl_visibilityHeight defaults to 0, making hiddenOffset the child's full height.
        val a = context.obtainStyledAttributes(attrs, R.styleable.SlideBottomLayout)
        visibilityHeight = a.getDimension(R.styleable.SlideBottomLayout_sbl_visibilityHeight, 0f)
        // The TypedArray must be recycled after use.
        a.recycle()
        initScroller(context)
    }

    //初始化滚动器
    private fun initScroller(context: Context) {
        if (scroller == null) {
            scroller = Scroller(context)
        }
        setBackgroundColor(Color.TRANSPARENT)
    }

    val isLayoutShown: Boolean
        get() = shown

    override fun computeScroll() {
        super.computeScroll()
        if (scroller == null) {
            scroller = Scroller(context)
        }
        // Returns true while an animation runs. postInvalidate schedules another computeScroll, so
        // this repeats every frame until the Scroller finishes.
        if (scroller!!.computeScrollOffset()) {
            scrollTo(0, scroller!!.currY)
            postInvalidate()
        }
    }


    fun hide() {
        hideLayout()
    }

    fun hideLayout() {
        // The scroll runs from the current scrollY by -scrollY, so it always ends at 0.
        scroller!!.startScroll(0, scrollY, 0, -scrollY)
        this.postInvalidate()
        // Reset at once, before the animation has finished.
        currentOffset = 0
        shown = false
        if (listener != null) {
            listener!!.onVisibilityChanged(true)
        }
    }

    fun showLayout() {
        // Ends at hiddenOffset, e.g. scrollY 100 and hiddenOffset 400 give a dy of 300.
        scroller!!.startScroll(0, scrollY, 0, hiddenOffset - scrollY)
        invalidate()
        currentOffset = hiddenOffset
        shown = true
        if (listener != null) {
            listener!!.onVisibilityChanged(false)
        }
    }

    fun show() {
        showLayout()
    }

    /**
     * Returns the state after the switch, true when the layout is now shown.
     */
    fun toggle(): Boolean {
        if (isLayoutShown) {
            hide()
        } else {
            show()
        }
        return isLayoutShown
    }

    //开始滚动操作
    fun onActionDown(y: Float): Boolean {
        lastY = y.toInt()

        // When shown, any press is accepted. When hidden, only a press at or below the child's top
        // (y ≥ hiddenOffset) is accepted. False lets the press fall through to super.onTouchEvent.
        return if (shown) true else lastY >= hiddenOffset
    }

    //滚动过程操作
    fun onActionMove(y: Float): Boolean {
        currentY = y.toInt()
        //偏移量
        val offset = lastY - currentY
        //上滑
        if (offset > 0) {
            currentOffset += offset
            //判断是否超过最大高度
            if (currentOffset > hiddenOffset) {
                currentOffset = hiddenOffset
            }
            // The scroll, and the update of lastY, happen only while the clamped offset is still
            // below hiddenOffset. Otherwise later moves keep measuring from the older point.
            if (currentOffset < hiddenOffset) {
                scrollBy(0, offset)
                lastY = currentY
                //equals minHeight不滚动

            }//下滑
        } else {
            // offset is zero or negative here. Content scrolls down only while some offset remains
            // after clamping at 0, but lastY is always advanced.
            currentOffset += offset
            //判断是否超过最小高度
            if (currentOffset < 0) {
                currentOffset = 0
            }
            //判断有无滚动空间
            if (currentOffset > 0) {
                scrollBy(0, offset)
            }
            lastY = currentY

        }

        // Returning false makes onTouchEvent also call super.onTouchEvent for every move.
        return false
    }

    //滚动停止后操作
    fun onActionUp(y: Float): Boolean {
        //表示手指从显示部分向下滑动
        if (currentOffset == 0 && y > hiddenOffset) {
            //关闭view
            toggle()

        } else//已显示高度大于启动高度，弹出弹窗否则收起弹窗
            if (currentOffset > hiddenOffset * hideWeight / 2) {
                //显示view
                show()

            } else {
                //收起View
                hide()
            }
        // Above this, a release with currentOffset 0 below hiddenOffset calls toggle. Otherwise
        // the layout is shown if currentOffset exceeds hiddenOffset * hideWeight / 2 and hidden if
        // not, e.g. 60 px of 400 shows it and 40 px hides it. Every release or cancel is consumed.
        return true
    }

    /**
     * Requires exactly one child and throws at inflation otherwise. Measuring and layout rely on
     * childView being set here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        //判断有无子View
        if (childCount == 0 || getChildAt(0) == null) {
            throw RuntimeException("there have no child-View in the SlideBottomLayout！")
        }
        //判断存在子View的个数
        if (childCount > 1) {
            throw RuntimeException("there just alow one child-View in the SlideBottomLayout!")
        }
        //获得唯一子View
        childView = getChildAt(0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        //布局子View
        val v = childView
        // Places the child itself, overriding RelativeLayout's placement: its top edge sits at
        // hiddenOffset and it keeps its measured size.
        v!!.layout(0, hiddenOffset, v.measuredWidth, v.measuredHeight + hiddenOffset)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // hiddenOffset is recomputed on every measure, e.g. a 600 px child with visibilityHeight
        // 200 gives 400.
        val v = childView
        //隐藏高度取自子View测量的高度
        hiddenOffset = (v!!.measuredHeight - visibilityHeight).toInt()

    }

    /**
     * ACTION_CANCEL is handled like ACTION_UP, so an interrupted drag still snaps open or closed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                if (onActionDown(y)) return true
            MotionEvent.ACTION_MOVE -> if (onActionMove(y)) return true
            MotionEvent.ACTION_UP -> if (onActionUp(y)) return true
            MotionEvent.ACTION_CANCEL -> if (onActionUp(y)) return true
        }

        return super.onTouchEvent(event)
    }

    //设置滑动隐藏weight
    fun setHideWeight(hideWeight: Float) {
        // Accepts only values in (0, 1].
        if (hideWeight <= 0 || hideWeight > 1) {
            throw IllegalArgumentException("hideWeight should belong (0f,1f]")
        }
        this.hideWeight = hideWeight
    }

    //设置显示监听
    fun setOnShowListener(listener: onShowListener) {
        this.listener = listener
    }

     /**
      * Takes effect only at the next measure pass, since it requests no layout.
      */
     fun setVisibilityHeight(visibilityHeight: Float) {
        this.visibilityHeight = visibilityHeight
    }

    fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * A lookup that finds nothing stores null, and the next call searches again with findViewById.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
          view=  findViewById(id)
            viewCache!![id] = view
        }
        return view

    }


    //SlideLayout显示隐藏回调
    interface onShowListener {
        /**
         * isHidden is true when hideLayout starts and false when showLayout starts.
         */
        fun onVisibilityChanged(isHidden: Boolean)
    }


}
