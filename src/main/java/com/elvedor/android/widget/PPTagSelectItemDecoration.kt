package com.elvedor.android.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of the wrapping tag grid: [horizontalSpace] to the right of every tag and [verticalSpace]
 * below it, so tags in a row are [horizontalSpace] apart and rows [verticalSpace] apart.
 */
class PPTagSelectItemDecoration(
    var horizontalSpace: Int,
    var verticalSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.right = horizontalSpace
        outRect.bottom = verticalSpace
    }
}
