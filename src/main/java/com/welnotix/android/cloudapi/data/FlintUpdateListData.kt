package com.welnotix.android.cloudapi.data

/**
 * 需要重新拉取的 Flint 配置名
 */
data class FlintUpdateListData(
    var updateName: List<String>?
)
