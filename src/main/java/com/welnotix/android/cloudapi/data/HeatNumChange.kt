package com.welnotix.android.cloudapi.data

//常规热度消息
data class HeatNumChange(
    var heat: Long,
    var type: String?,
    var change_value:Long
)
