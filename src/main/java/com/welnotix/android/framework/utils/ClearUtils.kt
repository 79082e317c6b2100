/*
 * Frees display resources before views are discarded. recycleSvga clears an SVGA player only when
 * the property switch allows it. recycleViews walks a view tree depth-first, dropping every
 * background and each ImageView drawable.
 */
package com.welnotix.android.framework.utils

import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.opensource.svgaplayer.SVGAImageView

object ClearUtils {

    @JvmStatic
    fun recycleSvga(mSVGAPlayView: SVGAImageView) {
        val canRecycle = PropertiesUtils.isSvgaRecycle()
        LogUtils.debug("RoomGiftPlayManager", "svga 回收开关 = " + canRecycle)
        if (!canRecycle) {
            return
        }

        // Errors from clear() are logged rather than thrown, so callers need no handling.
        try {
            mSVGAPlayView.clear()
        } catch (e: Exception) {
            LogUtils.error("error", Log.getStackTraceString(e))
        }
    }

    /**
     * Counts each child visited by recycleViews, nested children included, and accumulates over
     * every call.
     */
    var clearedCount = 0

    /**
     * 释放视图组下所有的 背景 资源
     */
    @JvmStatic
    fun recycleViews(root: ViewGroup) {
        val sdkVersion = Build.VERSION.SDK_INT
        try {
            val total = root.childCount
            for (i in 0 until total) {
                clearedCount++

                val child = root.getChildAt(i)
                if (child is ViewGroup) {
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        child.setBackground(null)
                    }
                    recycleViews(child)
                } else {
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && child != null) {
                        child.setBackground(null)
                    }

                    if (child is ImageView) {
                        child.setImageDrawable(null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
