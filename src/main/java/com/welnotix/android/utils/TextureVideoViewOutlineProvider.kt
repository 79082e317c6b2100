package com.welnotix.android.utils

import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class TextureVideoViewOutlineProvider(val mRadius: Int, val isTop: Boolean = false) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val rect = Rect(0, 0, view.width, view.height)
        val beginY = 0
        val beginX = 0
        // Size comes from the view's own width and height. With isTop the bottom is extended by
        // mRadius, so only the top corners appear rounded, e.g. 300 px tall with radius 20 gives a
        // 320 px outline.
        outline.setRoundRect(
                if (isTop) Rect(beginX, beginY, rect.right - rect.left - beginX, rect.bottom - rect.top - beginY + mRadius)
                else Rect(beginX, beginY, rect.right - rect.left - beginX, rect.bottom - rect.top - beginY)
                , mRadius.toFloat())
    }

}
