/*
 * Helper shared by the round views to change a view's background without losing the padding
 * already set on it.
 */
package com.elvedor.android.widget.roundview

import android.annotation.TargetApi
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View

/***
 *  圆角控件辅助类
 *
 */
object RoundViewUtils  {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun setBackgroundKeepPadding(view: View, drawable: Drawable?) {
        //###### keep padding #######
        val padding = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        // Setting a background can reset the view's padding to the drawable's own padding, so the
        // saved values are put back afterwards.
        view.background = drawable
        view.setPadding(padding[0], padding[1], padding[2], padding[3])
    }
}
