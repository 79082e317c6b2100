package com.welnotix.android.widget.refresh.managers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the followed-star list: every row gets the side spacing left and right and the
 * vertical spacing below; the first row also gets it above.
 */
class FavSpacesItemDecoration(private val sideSpacing: Int, private val verticalSpacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = sideSpacing
        outRect.right = sideSpacing
        outRect.bottom = verticalSpacing
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) verticalSpacing else 0
    }
}
