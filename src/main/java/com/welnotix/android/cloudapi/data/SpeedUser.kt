/*
 * Holds one user record as a data class with generated equality, copy and toString.
 */
package com.welnotix.android.cloudapi.data

/**
 * Every property is nullable and mutable; yesterday_score is text, and user_id is a Long while _id
 * is an Int.
 */
data class SpeedUser(
    var _id: Int?,
    var city: String?,
    var evaluate_total: Int?,
    var im_price: Int?,
    var labels: List<String?>?,
    var nickname: String?,
    var online_status: Int?,
    var pick_cost: Int?,
    var pick_price: Int?,
    var pick_times: Int?,
    var province: String?,
    var rank: Int?,
    var timestamp: Int?,
    var update_price_time: Int?,
    var yesterday_score: String?,
    var pic:String?,
    var user_id:Long?
)
