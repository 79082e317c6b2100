/*
 * Shared constants: argument key, page size, span count, countdown tick.
 */
package com.welnotix.android.fragment

internal const val ARG_TYPE_KEY = "type" // 排行类型

internal const val PAGE_SIZE = 10 // 请求个数

internal const val LIST_SPAN_COUNT = 6

internal const val COUNT_DOWN_INTERVAL = 1000L
