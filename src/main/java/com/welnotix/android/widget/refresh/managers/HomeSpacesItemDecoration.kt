/*
 * Spaces items of a two-column staggered grid and replaces the base class's getItemOffsets
 * entirely. Each item gets half the spacing above and below, and the first row gets interval on
 * top instead. Full-span items get interval on both sides, and column items get interval on their
 * outer edge and half the spacing on their inner edge. fullSpanMap records each laid-out
 * position's full-span state, and the first-row test reads it for position 0. flushTopRow zeroes
 * every offset of full-span items at positions 0, 1 and 6.
 */
package com.welnotix.android.widget.refresh.managers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class HomeSpacesItemDecoration(space: Int, interval: Int) : SpacesItemDecoration(space, interval) {

    /**
     * 第一行去掉宽高，显示轮播图
     */
    open var flushTopRow = false

    open var fullSpanMap: MutableMap<Int, Boolean> = mutableMapOf()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        outRect.bottom = spacing / 2
        outRect.top = spacing / 2
        val viewAdapterPosition = params.viewAdapterPosition

        // whether the item at position 0 was recorded as full span
        val rowZero = fullSpanMap.get(0) ?: false
        // If position 0 is full span, it forms the first row alone. Otherwise positions 0 and 1
        // share it. Until position 0 has been recorded, rowZero is false.
        if ((viewAdapterPosition == 0 && rowZero) || (!rowZero && viewAdapterPosition <= 1)) {
            outRect.top = interval
        }

        if (params is StaggeredGridLayoutManager.LayoutParams) {
            // The map is written after the top check, so the first pass over position 0 still
            // treats it as not full span.
            fullSpanMap.put(viewAdapterPosition, params.isFullSpan)
            if (params.isFullSpan) {
                if (flushTopRow) {
                    if (viewAdapterPosition == 0 || viewAdapterPosition == 1 || viewAdapterPosition == 6) {
                        outRect.left = 0
                        outRect.right = 0
                        outRect.top = 0
                        outRect.bottom = 0
                    } else {
                        outRect.left = interval
                        outRect.right = interval
                    }
                } else {
                    outRect.left = interval
                    outRect.right = interval
                }
            } else if (params.getSpanIndex() === 0) {
                // With interval 0, left and right keep their incoming values. Example with spacing
                // 20 and interval 12: the left column gets left 12 and right 10.
                if (interval > 0) {
                    outRect.left = interval
                    outRect.right = spacing / 2
                }
            } else if (params.getSpanIndex() === 1) {
                if (interval > 0) {
                    outRect.left = spacing / 2
                    outRect.right = interval
                }
            }
        }
    }
}
