/*
 * Flat set of nullable string fields, one per key of the sample payload above; a key missing from
 * the payload leaves its field null.
 */
package com.elvedor.android.bean

//HuaWeiPushInfo
//{"bId":"aaa","conversationType":"4","fromUserId":"aaa","id":"83","objectName":"RC:MkpThiPush","sourceType":"hipush","tId":"aaa","targetId":"80"}

class HuaweiRcInfo {
    var bId: String? = null
    var fromUserId: String? = null
    /**
     * Numeric-looking values such as id stay strings here, so callers convert them before any
     * numeric comparison.
     */
    var id: String? = null
    var objectName: String? = null
    var sourceType: String? = null
    var tId: String? = null
    var targetId: String? = null
    var conversationType: String? = null
}
