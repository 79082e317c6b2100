/*
 * Bitmap operations that BitmapHelper forwards: show a file in an ImageView, or build a bitmap,
 * which may be null, from a resource or file path.
 */
package com.sensetime.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

interface BitmapInterface {
    fun displayImage(filePath: String, img: ImageView)

    fun getBitmapFromResource(mContext: Context, resId: Int, iconHight: Int, iconWidth: Int): Bitmap?

    fun decodeSampledBitmap(filePath: String, reqWidtt: Int, reqHeight: Int): Bitmap?
}
