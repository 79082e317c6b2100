@file:JvmName("RoomControllerViewKt")

package com.welnotix.android.activity.mobile.room.view

import com.welnotix.android.activity.mobile.room.statusBarHeight
import com.welnotix.android.framework.utils.DisplayUtils

const val checkShowFirstChargeDlgKey = "checkShowFirstChargeDlg"

/**
 * Computed once when the file is initialised, using the status bar height at that moment.
 */
var topOffset = statusBarHeight + DisplayUtils.dpToPx(85)

var startOffset = DisplayUtils.dpToPx(0)

var panelHeight = DisplayUtils.dpToPx(110)

var marginSmall = DisplayUtils.dpToPx(8)

var marginEnd = DisplayUtils.dpToPx(8)

var bottomOffset = statusBarHeight + DisplayUtils.dpToPx(100)

/**
 * What the PK view adds below the two videos: the score bar and the supporters' row.
 */
var pkViewExtraHeight = DisplayUtils.dpToPx(64)

/**
 * Mutable top-level state shared by every user of this file.
 */
var state: Int = 1
