/*
 * Describes how a pick ended: the other user, the end type, the pick id and the impression labels.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

class PPPEndData : Serializable {
    var user: PPLiveUser? = null
    var pick_end_type: String? = null //点击挂断	点击取消[取消2T]	倒计时结束[挂断1T]	取消成功后对方点击取消[挂断1T]	随机匹配没接通[挂断1T]
    var pick_id: String? = null
    var impress_labels: List<String>? = null
}
