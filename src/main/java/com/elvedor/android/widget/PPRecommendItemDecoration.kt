/*
 * Spaces grid items with a full space at the outer edges and half a space on each side of inner
 * column edges, plus space below each item but none above.
 */
package com.elvedor.android.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PPRecommendItemDecoration(
    var space: Int,
    var spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        val margin = space / 2
        // E.g. space 20, spanCount 2: column 0 gets left 20 right 10, column 1 left 10 right 20,
        // so the gap between them is also 20.
        if (column == 0) {
            outRect.left = space
            outRect.right = margin
        } else if (column == spanCount - 1) {
            outRect.right = space
            outRect.left = margin
        } else {
            outRect.right = margin
            outRect.left = margin
        }
        outRect.bottom = space
    }
}
