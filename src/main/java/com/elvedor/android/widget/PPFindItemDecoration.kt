package com.elvedor.android.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the vertical card lists: every item is inset by [horizontalSpace] on the left and
 * right, the first item gets [verticalSpace] above it and every item [verticalSpace] below it, so
 * neighbouring cards are [verticalSpace] apart.
 */
class PPFindItemDecoration(
    var horizontalSpace: Int,
    var verticalSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = horizontalSpace
        outRect.right = horizontalSpace
        outRect.top = if (position == 0) verticalSpace else 0
        outRect.bottom = verticalSpace
    }
}
