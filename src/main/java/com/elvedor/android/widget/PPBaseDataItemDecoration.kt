/*
 * Spaces grid items by column: the two outer columns get a full side margin and a small inner one,
 * inner columns get small margins on both sides.
 */
package com.elvedor.android.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PPBaseDataItemDecoration(var space: Int, var spaceCont: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

        val position = parent.getChildAdapterPosition(view) // 获得position //对每个跟position%spanConut得余数进行不同的边距设置
        // spaceCont is taken as the column count. With space = 16 and spaceCont = 3, position 0
        // gets left 16 / right 2, position 1 gets 2 / 2, and position 2 gets left 2 / right 16.
        when (position % spaceCont) {
            0 -> {
                outRect.left = space
                outRect.right = space / 8
            }
            // When spaceCont is 1, this case and case 0 both equal 0, and the first branch wins,
            // so every item gets left = space.
            spaceCont -1 -> {
                outRect.right = space
                outRect.left = space / 8
            }
            else -> {
                outRect.right = space / 8
                outRect.left = space / 8
            }
        }
        // Top and bottom each get half of space, so two stacked rows end up a full space apart.
        outRect.top = space / 2
        outRect.bottom = space / 2

    }
}
