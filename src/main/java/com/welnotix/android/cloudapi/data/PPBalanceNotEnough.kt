package com.welnotix.android.cloudapi.data

/**
 * 陪陪通话中余额不足的通知
 */
data class PPBalanceNotEnough(
    //余额还能支撑的通话秒数
    var surplus_time: Int?
)
