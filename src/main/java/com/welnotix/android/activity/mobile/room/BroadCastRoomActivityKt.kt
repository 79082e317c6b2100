/*
 * Computes a status bar height once, when this file's class is first loaded. On KitKat or later it
 * asks ImmersionBar, using the current activity, and falls back to 25 dp in pixels when no
 * activity is current; older releases get 0.
 */
@file:JvmName("BroadCastRoomActivityKt")

package com.welnotix.android.activity.mobile.room

import android.os.Build
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils

val statusBarHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    LogUtils.info("barheight", "statusBar:" + DisplayUtils.getStatusBarHeight())
    ActivityManager.getInstance().getCurrentActivity()?.let { ImmersionBar.getStatusBarHeight(it) } ?: DisplayUtils.dpToPx(25)
} else {
    0
}
