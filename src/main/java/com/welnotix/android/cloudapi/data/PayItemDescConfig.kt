package com.welnotix.android.cloudapi.data

import java.io.Serializable

class PayItemDescConfig : Serializable {

    val WECHAT = "weChat"
    val ALIPAY = "aliPay"
    val BANKCARD = "bankCard"

    var first_check_item = "weChat"

    /**
     * As an inner class, each PayDesc keeps its enclosing config, so serializing a PayDesc also
     * writes the config.
     */
    inner class PayDesc : Serializable {
        var payType: String = WECHAT
        var icon_text: String = ""
        var item_desc: String = ""
        var whole_desc: String = ""
    }

    // Created on first access; the pay type is always reset to WECHAT
    var weChat: PayDesc? = null
        get() {
            if (field == null) {
                field = PayDesc()
            }
            field!!.payType = WECHAT
            return field
        }

    // Created on first access; the pay type is always reset to ALIPAY
    var aliPay: PayDesc? = null
        get() {
            if (field == null) {
                field = PayDesc()
            }
            field!!.payType = ALIPAY
            return field
        }

    /**
     * Read-only and built once on first access. Unlike weChat and aliPay, payType is not reapplied
     * on later reads.
     */
    val bankCard: PayDesc by lazy {
        PayDesc().apply {
            payType = BANKCARD
            item_desc = "支持储蓄卡、信用卡、无需开通网银"
        }
    }

}
