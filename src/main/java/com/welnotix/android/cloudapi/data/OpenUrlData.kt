package com.welnotix.android.cloudapi.data

/**
 * 打开 H5 浮窗的参数，序列化成 JSON 交给浮窗
 */
data class OpenUrlData(
    var url: String?,
    var type: Int
)
