/*
 * Describes one picture with its source type, format, size, price and flags, and serves as a cover
 * entry, a PhotoData item or a crbt.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

class Photo: BaseResult(), Serializable {
    var id: String? = null
    var timestamp: Long? = null
    var text: String? = null
    var user_id: Long? = null
    var url: String? = null
    var type: Int? = null // 图片来源
    var format: String? = null
    var height: Int? = null
    var width: Int? = null

    var buy_price: Int? = null //购买价格

    var encrypt: Boolean? = null //是否购买
    var audit: Int? = null //是否管理员设置为公开
}
