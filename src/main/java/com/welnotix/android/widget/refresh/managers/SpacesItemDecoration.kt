/*
 * Adds two-column spacing for staggered and regular grid layouts. spacing is the outer edge width,
 * and half of it is the gap on each side between columns. A positive interval replaces that inner
 * half-gap in staggered grids. hasHeader skips position 0 of a GridLayoutManager and decides
 * whether the first row gets top spacing.
 */
package com.welnotix.android.widget.refresh.managers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

open class SpacesItemDecoration: RecyclerView.ItemDecoration{

    protected var spacing: Int = 0
    protected var hasHeader: Boolean = true
    protected var interval: Int = 0

    constructor(space: Int) : super() {
        this.spacing = space
    }

    constructor(space: Int, interval: Int) : this(space) {
        this.interval = interval
    }

    /**
     * 设置是否有头
     * @param space
     * @param hasHeader
     */
    constructor(space: Int, hasHeader: Boolean) : this(space) {
        this.hasHeader = hasHeader
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as RecyclerView.LayoutParams
        // Full-span staggered items and other layout managers get no side or bottom offsets here.
        if (params is StaggeredGridLayoutManager.LayoutParams && !params.isFullSpan) {
            if (params.getSpanIndex() === 0) {
                outRect.left = spacing
                if (interval > 0) {
                    // Example with spacing 20 and interval 12: the left column gets 20 and 6, and
                    // the right column gets 6 and 20, so columns sit 12 apart. With interval 0 the
                    // gap would be 20.
                    outRect.right = interval / 2
                } else {
                    outRect.right = spacing / 2
                }
                outRect.bottom = spacing / 2
            } else if (params.getSpanIndex() === 1) {
                if (interval > 0) {
                    outRect.left = interval / 2
                } else {
                    outRect.left = spacing / 2
                }
                outRect.right = spacing
                outRect.bottom = spacing / 2
            }
        } else if (params is GridLayoutManager.LayoutParams) {
            if (hasHeader && params.getViewAdapterPosition() === 0) {
                // Returning here also skips the top offset below, so the header gets no offsets at
                // all.
                return
            }
            if (params.getSpanIndex() === 0) {
                outRect.left = spacing
                outRect.right = spacing / 2
                outRect.bottom = spacing / 3
            } else if (params.getSpanIndex() === 1) {
                outRect.left = spacing / 2
                outRect.right = spacing
                outRect.bottom = spacing / 3
            }
        }
        // This overrides any top value set above. With hasHeader true, no item gets top spacing.
        if(!hasHeader && (params.getViewAdapterPosition() === 0 || params.getViewAdapterPosition() === 1)){
            outRect.top = spacing
        }else{
            outRect.top = 0
        }

    }
}
