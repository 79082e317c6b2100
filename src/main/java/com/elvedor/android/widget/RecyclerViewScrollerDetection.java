/*
 * Reports which item a PagerSnapHelper has snapped to. Each time the RecyclerView's scrolling
 * settles, it asks the snap helper for the snapped view. If that view differs from the last one,
 * it passes the new and old views to the listener and then stores the new one.
 */
package com.elvedor.android.widget;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 监听RecyclerView滑动工具类
 */
public class RecyclerViewScrollerDetection implements ListItemsVisibilityCalculator {
    private View currentView;
    private OnSnapHelperCurrentListener currentListener;
    private PagerSnapHelper snapHelper;

    @Override
    public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scY) {

        // 0 is RecyclerView's idle state. setSnapHelper must have been called first, because
        // snapHelper is used here without a null check.
        if (scY == 0) {
            View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
            if (this.currentView == snapView) {
                return;
            }
            if (currentListener != null) {
                // currentView starts unset, so on the first settle oldView is null.
                currentListener.onSnapViewChanged(snapView, this.currentView);
            }
            this.currentView = snapView;
        }
    }

    /**
     * 设置SnapHelper
     *
     * @param snapHelper SnapHelper
     */
    public void setSnapHelper(PagerSnapHelper snapHelper) {
        if (snapHelper == null) {
            return;
        }
        this.snapHelper = snapHelper;
    }

    /**
     * 设置监听SnapHelper未选中和选中的监听
     *
     * @param currentListener 监听SnapHelper未选中和选中的监听
     */
    public void setCurrentListener(OnSnapHelperCurrentListener currentListener) {
        this.currentListener = currentListener;
    }


    /**
     * 监听SnapHelper未选中和选中的监听
     */
    public interface OnSnapHelperCurrentListener {
        void onSnapViewChanged(View snapView, View oldView);
    }
}
