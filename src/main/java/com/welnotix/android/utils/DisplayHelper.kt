package com.welnotix.android.utils

import com.welnotix.android.framework.utils.DisplayUtils

/**
 * 按 dp 换算（float）
 */
fun Float.dp() = DisplayUtils.dpToPxFloat(this)
/**
 * 按 dp 换算（int）
 */
fun Int.dp() = DisplayUtils.dpToPx(this)
