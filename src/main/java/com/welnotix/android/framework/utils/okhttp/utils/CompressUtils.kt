/*
 * Shrinks a bitmap to half the screen width, keeping its aspect ratio and never enlarging it.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * 截图压缩：宽度缩到屏幕宽度的一半（已更小的不放大），高度按比例
 */
object CompressUtils {

    fun compressBitmap(bitmap: Bitmap, context: Context): Bitmap {
        val targetWidth = context.resources.displayMetrics.widthPixels / 2
        // The same instance comes back when no shrink is needed, so callers cannot assume they get
        // a new bitmap.
        if (targetWidth <= 0 || bitmap.width <= targetWidth) {
            return bitmap
        }
        // Integer maths: 1080x2340 with a target of 540 gives a height of 1170. The max keeps at
        // least 1 pixel for very wide, short images.
        val targetHeight = Math.max(1, bitmap.height * targetWidth / bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }
}
