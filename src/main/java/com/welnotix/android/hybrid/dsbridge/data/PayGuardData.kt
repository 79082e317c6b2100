package com.welnotix.android.hybrid.dsbridge.data

/**
 * Guard purchase from the page: the star, the guard level and type, and how to pay (1 WeChat,
 * 2 Alipay).
 */
class PayGuardData {
    var star_id: Long = 0
    var level: Int = 0
    var type: Int = 0
    var payType: Int = 0
    var payDesc: String? = null
}
