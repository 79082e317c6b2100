/*
 * Describes one purchase option with its price, coin amount and display texts.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

class PPPayListInfo : Serializable {
    var id: String? = null
    var title: String? = null
    var coin: Int? = null//对应的币
    var money: Float? = null
    var tag1: String? = null
    var tag2: String? = null
    var desc1: String? = null
    var desc2: String? = null
    /**
     * The only non-null field, which starts as false.
     */
    var select: Boolean = false
    var sort: Int? = 0
    var limit_times: Int? = null//限购次数
}
