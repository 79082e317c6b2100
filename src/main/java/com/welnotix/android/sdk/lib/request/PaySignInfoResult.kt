package com.welnotix.android.sdk.lib.request

/**
 * Carries buy and show flags, both false unless the response sets them.
 */
class PaySignInfoResult : BaseResult() {
    var buy: Boolean = false
    var show: Boolean = false
}
