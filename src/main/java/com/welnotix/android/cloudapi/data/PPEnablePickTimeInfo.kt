/*
 * Pairs a pick id with its remaining time; both stay null until set.
 */
package com.welnotix.android.cloudapi.data

class PPEnablePickTimeInfo {
    var surplus_time: Long? = null
    var pick_id: String? = null
}
