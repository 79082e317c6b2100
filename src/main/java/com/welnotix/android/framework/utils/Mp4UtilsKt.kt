/*
 * Helpers for Mp4Utils: one builds a 1dp transparent ARGB_8888 bitmap that fills image slots with
 * no avatar, and the other routes the player's ALog output into LogUtils.
 */
package com.welnotix.android.framework.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.welnotix.android.sdk.lib.util.LogUtils
import com.tencent.qgame.animplayer.util.ALog
import com.tencent.qgame.animplayer.util.IALog

internal fun createTransparentBitmap(): Bitmap? {
    val colorDrawable = ColorDrawable()
    // Alpha is 00, so drawing this colour leaves the new bitmap fully transparent.
    colorDrawable.setColor(Color.parseColor("#00000000"))

    val bitmap =
        Bitmap.createBitmap(DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    colorDrawable.setBounds(
        0,
        0,
        DisplayUtils.dpToPx(1),
        DisplayUtils.dpToPx(1)
    )
    colorDrawable.draw(canvas)
    // Every call makes a new bitmap and stores it in Mp4Utils.defaultBitmap, replacing the
    // previous one, then returns that field.
    Mp4Utils.defaultBitmap = bitmap
    if (Mp4Utils.defaultBitmap == null) {
        LogUtils.error(Mp4Utils.tag, "bitmapdefault ==null mp4 gift play failed")
    }
    return Mp4Utils.defaultBitmap
}

internal fun setInitLogger() {
    // Player debug logging is switched off before the LogUtils adapter is installed.
    ALog.isDebug = false
    ALog.log = object : IALog {
        override fun d(tag: String, msg: String) {
            LogUtils.info(tag, msg)
        }

        // Both error overloads log under Mp4Utils.tag and drop the player's tag, while d and i
        // keep the tag passed in.
        override fun e(tag: String, msg: String) {
            LogUtils.error(Mp4Utils.tag, msg)
        }

        override fun i(tag: String, msg: String) {
            LogUtils.info(tag, msg)
        }

        override fun e(tag: String, msg: String, e: Throwable) {
            LogUtils.errorThrowable(Mp4Utils.tag, msg, (e))
        }
    }
}
