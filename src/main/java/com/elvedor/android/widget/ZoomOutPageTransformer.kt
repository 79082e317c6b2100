package com.elvedor.android.widget

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

/**
 * Pager effect for a row of cards: the centred page is full size, its neighbours shrink (down to
 * [MIN_SCALE]) and fade (down to [MIN_ALPHA]) the further they are from the centre.
 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position)
        if (distance >= 1f) {
            page.scaleX = MIN_SCALE
            page.scaleY = MIN_SCALE
            page.alpha = MIN_ALPHA
            return
        }
        val scale = max(MIN_SCALE, 1 - distance * (1 - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.6f
    }
}
