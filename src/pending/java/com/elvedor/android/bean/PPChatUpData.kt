package com.elvedor.android.bean

import java.io.Serializable

/**
 * 搭讪/打招呼成功后的礼物
 */
class PPChatUpData : Serializable {
    //送出的礼物名，对应搭讪动画的资源目录
    var gift_name: String? = null
}
