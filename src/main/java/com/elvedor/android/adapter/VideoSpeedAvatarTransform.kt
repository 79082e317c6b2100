/*
 * Stacks neighbouring ViewPager pages behind the current one. Pages within two positions are
 * shrunk to at least 0.85, dimmed, and pulled back toward the centre by three quarters of a page
 * width per position. Pages farther away get a lower Z, and pages beyond that range are fully
 * transparent.
 */
package com.elvedor.android.adapter

import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 页面切换动画
 */
class VideoSpeedAvatarTransform : ViewPager.PageTransformer{

    companion object {
        private const val TAG = "TRAAA"

        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.6f
    }

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        Log.i(TAG, "page width:$pageWidth, height:$pageHeight, position:$position")

        // Example: position 0.1 gives scale 0.9 and alpha 0.6 + (0.05 / 0.15) * 0.4 ≈ 0.733; from
        // an absolute position of 0.15 on, scale stays at 0.85.
        var scaleFactor = Math.max(MIN_SCALE, 1f-Math.abs(position))
        if (position < -1) {
            view.alpha = 0f;
        } else if (position>=-1 && position<0) {
            view.alpha = MIN_ALPHA
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            view.translationZ = position
            view.translationX = pageWidth*0.75f*position * -1f
        } else if (position < 1) {
            if (position == 0f) {
                view.alpha = 1f;
            } else {
                view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
            }
            if (position != 0f) {
                view.translationX = pageWidth*0.75f*position * -1f;
                view.scaleX = scaleFactor;
                view.scaleY = scaleFactor;
            }
            if (position > 0) {
                view.translationZ = - position
            } else {
                view.translationZ = position
            }
        } else if (position >= 1 && position < 2) {
            view.alpha = MIN_ALPHA
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            view.translationZ = position * -1f
            view.translationX = pageWidth*0.75f*position * -1f
        } else {
            view.alpha = 0f;
        }
    }
}
