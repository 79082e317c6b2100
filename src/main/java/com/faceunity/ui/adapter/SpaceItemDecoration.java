/*
 * Reserves spacing around each RecyclerView item and adds extra start and end offsets to the first
 * and last row or column. The offsets come from the constructor, and RecyclerView calls
 * getItemOffsets once per child during layout. The extra offsets are added only under a
 * LinearLayoutManager or its GridLayoutManager subclass, chosen by orientation; any other layout
 * manager gets just the base spacing.
 */
package com.faceunity.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace;
    private int verticalSpace;
    /**
     * 开头item的偏移量
     */
    private int startOffset;
    /**
     * 结尾item的偏移量
     */
    private int endOffset;

    /**
     * Start and end offsets stay at 0 here, so only the uniform spacing applies.
     */
    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, int startOffset, int endOffset) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the base spacing on all four sides, whatever the layout manager, so two
        // neighbouring items end up twice the spacing apart.
        outRect.top = verticalSpace;
        outRect.left = outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        //如果当前的布局管理器是LinearLayoutManager或者是其子类
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // The adapter is dereferenced directly, so the decoration expects an adapter to be set
            // before layout.
            int itemCount = parent.getAdapter().getItemCount();
            int currentItemPosition = parent.getChildAdapterPosition(view);

            //如果当前的布局管理器为GridLayoutManager则进行处理，因为它是LinearLayoutManager的子类
            if (layoutManager instanceof GridLayoutManager) {
                // GridLayoutManager has to be tested inside the LinearLayoutManager branch because
                // it is a subclass; otherwise grids would get the single-item first/last rule.
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                if (orientation == OrientationHelper.VERTICAL) { //如果是垂直方向的则添加上下两侧的边界
                    if (currentItemPosition < spanCount) {
                        outRect.top += startOffset;
                    } else if (currentItemPosition >= itemCount - ((itemCount - 1) % spanCount + 1)) {
                        outRect.bottom += endOffset;
                    }
                } else if (orientation == OrientationHelper.HORIZONTAL) {  //如果是水平方向的则添加左右两侧的边界
                    if (currentItemPosition < spanCount) {
                        outRect.left += startOffset;
                    } else if (currentItemPosition >= itemCount - ((itemCount - 1) % spanCount + 1)) {
                        outRect.right += endOffset;
                    }
                }
            } else { //如果非网格布局管理器且是垂直方向，则判断第一个以及最后一个item添加上下两侧以及左右的边界
                if (orientation == OrientationHelper.VERTICAL) {
                    // With exactly one item, position 0 matches here, so the else-if stops it from
                    // also getting the end offset.
                    if (currentItemPosition == 0) {
                        outRect.top += startOffset;
                    } else if (currentItemPosition == itemCount - 1) {
                        outRect.bottom += endOffset;
                    }
                } else if (orientation == OrientationHelper.HORIZONTAL) {
                    if (currentItemPosition == 0) {
                        outRect.left += startOffset;
                    } else if (currentItemPosition == itemCount - 1) {
                        outRect.right += endOffset;
                    }
                }
            }
        }
    }
}
