/*
 * Forwards bitmap display and decoding calls to a delegate held in a nullable field, so callers
 * can use BitmapHelper before any implementation is installed. With no delegate, displayImage does
 * nothing and both decode methods return null.
 */
package com.sensetime.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

object BitmapHelper :BitmapInterface{

    /**
     * Written only by setDelegate, which HelperManager.setBitmapHelper calls. Passing null clears
     * it and brings back the no-op behaviour.
     */
    private var delegate: BitmapInterface? = null

    override fun displayImage(filePath: String, img: ImageView) {
        if (null != delegate) {
            delegate!!.displayImage(filePath, img)
        }
    }

    override fun getBitmapFromResource(mContext: Context, resId: Int, iconHight: Int, iconWidth: Int): Bitmap? {
        return if (null != delegate) {
            delegate!!.getBitmapFromResource(mContext, resId, iconHight, iconWidth)
        } else {
            null
        }
    }

    override fun decodeSampledBitmap(filePath: String, reqWidtt: Int, reqHeight: Int): Bitmap? {
        return if (null != delegate) {
            delegate!!.decodeSampledBitmap(filePath, reqWidtt, reqHeight)
        } else {
            null
        }
    }

    fun getDelegate(): BitmapInterface? {
        return delegate
    }

    fun setDelegate(delegate: BitmapInterface?) {
        this.delegate = delegate
    }
}
