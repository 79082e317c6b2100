/*
 * Turns an activity's window, or any view, into a Bitmap. captureActivityScreen reads the decor
 * view's drawing cache and crops away the rows above the visible display frame. captureView
 * measures and lays out a view at the screen width, then renderViewToBitmap draws it onto a white
 * canvas whose height depends on the view's layout type. captureActivityCompressed takes the
 * window capture and passes it to CompressUtils.compressBitmap along with the activity.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

object ScreenShotsUtils {
    private fun captureViewBitmap(view: View, width: Int, height: Int): Bitmap {
        view.layout(0, 0, width, height)
        // Exact width, unspecified height
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED))
        // Lays out the view at its measured size so that its children get the heights that
        // renderViewToBitmap adds up.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = 1048576
        view.setDrawingCacheBackgroundColor(Color.WHITE)
        val bitmap = renderViewToBitmap(view)
        view.destroyDrawingCache()
        return bitmap
    }

    /**
     * For LinearLayout, RelativeLayout and CoordinatorLayout, the height is the sum of the direct
     * children's heights, and margins and padding are not counted. For example, children of 300
     * and 500 pixels give 800. Any other view uses its own height.
     */
    private fun renderViewToBitmap(view: View): Bitmap {
        var i: Int = 0
        val width: Int = view.width
        var height: Int = 0
        if (view is LinearLayout) {
            val linearLayout: LinearLayout = view
            for (i in 0 until linearLayout.childCount) {
                height += linearLayout.getChildAt(i).height
            }
        } else if (view is RelativeLayout) {
            val relativeLayout: RelativeLayout = view
            for (i in 0 until relativeLayout.childCount) {
                height += relativeLayout.getChildAt(i).height
            }
        } else if (view is CoordinatorLayout) {
            val coordinatorLayout: CoordinatorLayout = view
            while (i < coordinatorLayout.childCount) {
                height += coordinatorLayout.getChildAt(i).height
                i++
            }
        } else {
            height = view.height
        }
        // Bitmap.createBitmap throws if width or height is zero, as it is for one of the three
        // layouts with no children.
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // Lays out again at the computed height so that drawing covers the full summed height.
        view.layout(0, 0, width, height)
        view.draw(canvas)
        return bitmap
    }

    fun captureActivityScreen(activity: Activity?): Bitmap? {
        if (activity == null) {
            return null
        }
        val decorView = activity.window.decorView
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        val rect: Rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // The top of the visible frame marks where the captured image starts, so rows above it are
        // dropped.
        val height: Int = rect.top
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Crops from y = top for the screen width. For example, top 72 and heightPixels 2000 keep
        // 1928 rows.
        val bitmap = Bitmap.createBitmap(decorView.drawingCache, 0, height, displayMetrics.widthPixels, displayMetrics.heightPixels - height)
        decorView.destroyDrawingCache()
        decorView.isDrawingCacheEnabled = false
        return bitmap
    }

    fun captureActivityCompressed(activity: Activity?): Bitmap? {
        // A null activity returns null without taking a capture.
        return activity?.let {
            CompressUtils.compressBitmap(
                captureActivityScreen(it)!!, it)
        }
    }

    fun captureView(activity: Activity, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The display width becomes the exact measure width. The height is passed as well, but it
        // is measured in unspecified mode.
        return captureViewBitmap(view, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
}
