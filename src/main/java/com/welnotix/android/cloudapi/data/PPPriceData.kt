/*
 * Groups price and score values in a Serializable holder, and every property stays null until
 * something sets it.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

class PPPriceData : Serializable {
    var im_price: Int? = null
    var min_price: Int? = null
    var max_price: Int? = null
    var pick_price: Int? = null
    var yesterday_score: String? = null
    var today_can_update: Boolean? = null
    var yesterday_success_time: Int? = null
}
