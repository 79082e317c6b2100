package com.welnotix.android.sdk.lib.request

/**
 * Holds start and end strings, a number and a nullable remain count.
 */
class StarCashInfoResult : BaseResult() {
    var end: String = ""
    var number: Long = 0L
    var remain: Int? = null
    var start: String = ""
}
