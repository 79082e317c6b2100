/*
 * Pages the shared avatarUrls list in a ViewPager that reports Int.MAX_VALUE pages, so swiping
 * appears endless. Each page is inflated on demand, added to the container, and removed again when
 * it is destroyed.
 */
package com.elvedor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.welnotix.android.GlideApp
import com.zallevan.android.R

class HomeVideoSpeedAvatarBannerAdapterN : PagerAdapter() {

    override fun getCount(): Int = Int.MAX_VALUE

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Wraps the position into the list: with 100 URLs, position 250 maps to 250 % 100 = 50.
        val pos = position % HomeVideoSpeedAvatarBannerAdapter.avatarUrls.size
        val url = HomeVideoSpeedAvatarBannerAdapter.avatarUrls[pos]
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.layout_video_speed_avatar, container, false)
        val imageiew = itemView.findViewById<ImageView>(R.id.image_avatar)
        GlideApp.with(itemView).load(url).into(imageiew)
        container.addView(itemView)
        return itemView
    }

}
