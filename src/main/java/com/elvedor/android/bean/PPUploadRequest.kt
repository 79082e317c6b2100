package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * Extends BaseResult; every own field is nullable, so null need_pay means unset, not false.
 */
class PPUploadRequest : BaseResult() {

    /**
     * 消息内容, 可能null
     */
    var text: String? = null
    /**
     * 链接, 可能为null
     */
    var url: String? = null
    /**
     * true: 解锁, false:不解锁
     */
    var need_pay: Boolean? = null
    /**
     * 消息类型, 0 文本, 1 图片, 2 视频
     */
    var type: Int? = null
    /**
     * mp4
     */
    var format: String? = null
}
