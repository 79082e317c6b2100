/*
 * Adds this layout to the shared VisibleViewQueue under the caller's position when it reports
 * VISIBLE, and removes it for any other visibility, so INVISIBLE and GONE both remove it.
 */
package com.welnotix.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.helper.VisibleViewQueue

class ViewQueueRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    /**
     * 可见时加入可见视图队列，否则移出
     */
    fun updateVisibilityQueue(visibility: Int, position: Int) {
        if (visibility == View.VISIBLE) {
            VisibleViewQueue.getInstance().addView(position, this)
        } else {
            VisibleViewQueue.getInstance().removeView(position, this)
        }
    }
}
