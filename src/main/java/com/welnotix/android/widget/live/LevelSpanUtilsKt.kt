@file:JvmName("LevelSpanUtilsKt")

package com.welnotix.android.widget.live

import com.welnotix.android.framework.utils.DisplayUtils

/**
 * 用户等级 条目尺寸大小
 */
val levelSpanSize: Int = DisplayUtils.dpToPx(18)
