/*
 * PagerAdapter over a fixed list of prebuilt views, where page N is the view at index N.
 * instantiateItem detaches the view from any old parent, tags it with its position and adds it to
 * the container. destroyItem removes it again.
 */
package com.welnotix.android.activity.mobile.show

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class RecommendViewPagerAdapter(private val mViews: List<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (position >= 0 && position < mViews.size) {
            container.removeView(mViews[position])
        }
    }

    override fun getCount(): Int {
        return mViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val child = mViews[position]
        val parent = child.parent
        (parent as ViewGroup?)?.let {
            it.removeView(child)
        }
        child.tag = position
        container.addView(child)
        return child
    }

    /**
     * A page matches its view by identity, because instantiateItem returns the view itself as the
     * key.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }
}
