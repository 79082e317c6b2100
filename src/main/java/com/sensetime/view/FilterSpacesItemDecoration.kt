package com.sensetime.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the beauty panel's icon grids: [rowSpace] below every item and [topSpace] above the
 * items of the first row.
 */
class FilterSpacesItemDecoration(private val rowSpace: Int, private val topSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = when (val manager = parent.layoutManager) {
            is androidx.recyclerview.widget.StaggeredGridLayoutManager -> manager.spanCount
            is androidx.recyclerview.widget.GridLayoutManager -> manager.spanCount
            else -> 1
        }
        outRect.bottom = rowSpace
        outRect.top = if (position in 0 until spanCount) topSpace else 0
    }
}
