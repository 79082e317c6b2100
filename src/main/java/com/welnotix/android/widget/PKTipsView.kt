/*
 * Holds tip rows for MarqueeLayout. Each tip is inflated from a layout into its own child view,
 * and showTips collects the children and starts the rotation with a 2000 ms delay. hideTips stops
 * the rotation and drops every tip, so tips must be added again before the next showTips.
 */
package com.welnotix.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zallevan.android.R

class PKTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : MarqueeLayout(context, attrs) {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScheduling()
    }

    /**
     * 添加轮播View
     * @return 所处位置
     */
    fun addTip(tips: String): Int {
        // attachToRoot is false so the row is added only once, by addView below; the returned
        // index shifts when an earlier tip is removed.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pk_tips_view, this, false)
        val tvTips = view.findViewById<TextView>(R.id.tvPKTips)
        tvTips.text = tips
        addView(view)
        return indexOfChild(view)
    }

    /**
     * An out-of-range index finds no child and removes nothing; scheduling is stopped and children
     * recollected either way, and this method does not restart it.
     */
    fun removeTip(index: Int) {
        getChildAt(index)?.let {
            removeView(it)
        }
        stopScheduling()
        collectChildViews()
    }

    /**
     * 显示Tips
     */
    fun showTips() {
        collectChildViews()
        delayTime = 2000L
        startIfNeeded()
        visibility = View.VISIBLE
    }

    /**
     * 隐藏TipsView
     */
    fun hideTips() {
        stopScheduling()
        removeAllViews()
        visibility = View.GONE
    }

}
