package com.welnotix.android.sdk.lib.request

/**
 * Carries three flags, have_gift, show and status, each false by default.
 */
class GameGiftShowResult : BaseResult() {
    var have_gift: Boolean = false
    var show: Boolean = false
    var status: Boolean = false
}
