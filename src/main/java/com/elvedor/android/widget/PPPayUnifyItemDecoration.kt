/*
 * Gives each grid item offsets chosen by its column, which is its adapter position modulo
 * spaceCont, plus a full space above and below.
 */
package com.elvedor.android.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PPPayUnifyItemDecoration(
    var space: Int,
    var spaceCont: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // spaceCont must be nonzero or the modulo throws; e.g. with space 20 and spaceCont 3,
        // column 0 gets left 10 right 20, the last column left 20 right 10.
        val column = position % spaceCont
        if (column == 0) {
            outRect.left = space / 2
            outRect.right = space
        } else if (column == spaceCont - 1) {
            outRect.right = space / 2
            outRect.left = space
        } else {
            outRect.left = space
            outRect.right = space
        }
        outRect.bottom = space
        outRect.top = space
    }
}
