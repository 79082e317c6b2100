/*
 * Arranges visible children left to right and wraps to a new row when the next child plus its
 * horizontal margins would exceed the available width; it can also trim itself to its first rows.
 * onMeasure always takes the full width from the spec, and its height is the sum of the row
 * heights plus addheight. onLayout repeats the same wrapping to fill lines and lineHeights, then
 * positions the children. lines, count, getLines and getTotalHeight reflect the latest layout
 * pass, so keepFirstLines needs one to have run. keepFirstLines drops children past the first rows
 * after saving all children in childViews, and restoreChildViews puts that snapshot back.
 */
package com.welnotix.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.welnotix.android.framework.utils.CheckUtils

import kotlin.jvm.JvmOverloads
import kotlin.math.max

class FlowLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ViewGroup(context, attrs, defStyle) {
    val TAG = "FlowLayout"

    //存储所有的View
    private val lines: ArrayList<ArrayList<View>> = ArrayList()
    /**
     * Holds all children as they were before the first trim by keepFirstLines; restoreChildViews
     * re-adds exactly this list.
     */
    private val childViews: ArrayList<View> = ArrayList()

    //存储每一行的高度
    private val lineHeights: ArrayList<Int> = ArrayList()
    /**
     * Margin params are required, because onMeasure and onLayout cast each child's layoutParams to
     * MarginLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {

        return MarginLayoutParams(context, attrs)
    }

    /**
     * Runs later through post. If no trim has filled childViews yet, the snapshot is empty and
     * this leaves the layout with no children.
     */
    fun restoreChildViews() {
        post {
            removeAllViews()
            for (view in childViews) {
                addView(view)
            }
        }
    }


    /**
     * 最多保留指定行
     */
    fun keepFirstLines(b: Int) {
        // Compares with the row count from the last layout pass. A request for more rows than
        // exist is clamped to all rows below, which keeps every visible child.
        if (b == lines.size) {
            return
        }
        post {
            var realB = b
            if (realB > lines.size) {
                realB = lines.size
            }

            // Counts the views in the first realB lines and keeps children by index until that many
            // visible ones are kept.
            var size = 0
            for (i in 0 until realB) {
                for (element in lines[i]) {
                    size++
                }
            }
            val views = ArrayList<View>()
            var kept = 0
            var index = 0
            // Invisible or gone children met before the quota is reached are kept too, so they
            // come back along with the visible ones; every child after that point is dropped.
            while (kept < size && index < childCount) {
                val child = getChildAt(index)
                views.add(child)
                if (child.visibility == View.VISIBLE) {
                    kept++
                }
                index++
            }
            // Snapshot of all current children, taken before the first trim, and again when the
            // children were replaced since (some are then not in the snapshot).
            if ((0 until childCount).any { !childViews.contains(getChildAt(it)) }) {
                childViews.clear()

                for (i in 0 until this@FlowLayout.childCount) {
                    childViews.add(getChildAt(i))
                }
            }
            // Removing and re-adding the kept children, followed by requestLayout, triggers a new
            // measure and layout pass, which rebuilds lines and count for the trimmed set.
            removeAllViews()
            for (view in views) {
                if (null != view) {
                    addView(view)
                }
            }
            requestLayout()
            invalidate()
        }
    }

    /**
     * 获取当前流失布局的行
     */
    val count: Int
        get() = lines.size

    fun getLines(): Int {
        if (CheckUtils.isEmpty(lines)) {
            return 0
        }
        return lines.size
    }

    /**
     * Returns the sum of row heights, vertical margins included, from the last layout pass;
     * addheight is not included.
     */
    fun getTotalHeight(): Int {
        var total = 0
        for (h in lineHeights) {
            total += h
        }
        return total
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // 测量自身的宽高
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        // 声明 width 和 height
        var width = 0
        var height: Int
        // 声明 上VIew 下View 总高
        var heightTotal = 0
        // 声明记录当前行的宽度
        var lineWidth = 0
        // 声明 中间View
        var centerHeight = 0
        var firstVisible = true

        val cCount = childCount
        for (i in 0 until cCount) {
            val child = getChildAt(i)
            if (child.visibility != View.VISIBLE) {
                continue
            }
            // measureChild passes the parent's full width spec, so a child's margins do not reduce
            // the width it may take.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // 拿到父类给的 margin
            val cParams = child.layoutParams as MarginLayoutParams
            // 获取当前 View 的测量的宽高
            val childMeasureWidth = child.measuredWidth
            val childMeasureHeight = child.measuredHeight
            if (firstVisible) { // 第一次进
                firstVisible = false
                // 一层的高度（含上下 margin）; heightTotal counts finished lines only, the current
                // line is added after the loop
                centerHeight = childMeasureHeight + cParams.topMargin + cParams.bottomMargin
            }
            // 加上两侧的间距得到真正的宽
            val realWidth = lineWidth + childMeasureWidth + cParams.leftMargin + cParams.rightMargin
            // The test is strictly greater, so a child that exactly fills the remaining width
            // stays on the row. For example, with width 100 and margin-free children of 40x20,
            // 40x30 and 40x25, the rows are [40, 40] with height 30 and [40] with height 25, so
            // the height is 55 plus addheight.
            if (realWidth > sizeWidth) {
                // 记录最大宽度
                width = Math.max(width, lineWidth)
                // Adds the finished line's height; the new line starts with this child's height.
                heightTotal += centerHeight
                // 设置新的宽度
                lineWidth = childMeasureWidth + cParams.leftMargin + cParams.rightMargin
                centerHeight = childMeasureHeight + cParams.topMargin + cParams.bottomMargin
            } else {
                lineWidth = realWidth
                centerHeight = Math.max(
                    centerHeight,
                    childMeasureHeight + cParams.topMargin + cParams.bottomMargin
                )
            }
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth)
            }
        }
        // With no visible children both terms are 0, so the height is just addheight.
        height = heightTotal + centerHeight
        height += addheight

        // 这里的 width height 是最后的 ViewGroup 的 宽高
        val realWidth: Int = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY)
        val realHeight: Int = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(realWidth, realHeight)
    }

    /**
     * Holds extra pixels added to the measured height after the rows are summed.
     */
    public var addheight = 0

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // 布置 View 的位置
        lines.clear()
        // These lists are rebuilt on every layout pass, using the same row-break test as
        // onMeasure.
        lineHeights.clear()
        // 获得 ViewGroup 的宽
        val width = width
        var lineWidth = 0
        var lineHeight = 0
        // 存储当前行的 View
        var lineViews: ArrayList<View> = ArrayList()
        val cCount = childCount
        // 遍历所有的View
        for (i in 0 until cCount) {
            val child = getChildAt(i)
            if (child.visibility != View.VISIBLE) {
                continue
            }

            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width) {
                // 开启新的一行
                // 记录这一行的高度
                lineHeights.add(lineHeight)
                // 记录这一行所有的VIew
                lines.add(lineViews)
                // 换行，重置
                lineWidth = 0
                // 记录这一行的高度已经最大的高度
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin
                lineViews = ArrayList()
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin
            lineHeight = max(
                lineHeight,
                childHeight + lp.topMargin + lp.bottomMargin
            )
            lineViews.add(child)
        }
        // 处理最后一行的尾巴
        lineHeights.add(lineHeight)
        // The last row is always added, so after a pass with no visible children, lines holds one
        // empty row and count is 1.
        lines.add(lineViews)

        val lineNum = lines.size
        // 定子布局的起点
        var left = 0
        var top = 0
        // Rows stack from the group's own top-left corner with no spacing beyond the margins. Each
        // child is top-aligned within its row and offset by its own top margin.
        for (i in 0 until lineNum) {
            val list = lines[i]
            val height = lineHeights[i]
            val size = list.size
            for (j in 0 until size) {
                val view = list[j]
                if (view.visibility == GONE) {
                    continue
                }
                val lp = view.layoutParams as MarginLayoutParams
                val lc = left + lp.leftMargin
                val tc = top + lp.topMargin
                val rc = lc + view.measuredWidth
                val bc = tc + view.measuredHeight
                view.layout(lc, tc, rc, bc)
                left += view.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            top += height
            left = 0
        }
    }

}
