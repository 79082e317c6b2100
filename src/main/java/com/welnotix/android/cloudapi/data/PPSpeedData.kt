package com.welnotix.android.cloudapi.data

/**
 * 速配结果，原样转给 H5（bridge.fate.on）
 */
data class PPSpeedData(
    //匹配到的用户
    var list: List<Any>?
)
