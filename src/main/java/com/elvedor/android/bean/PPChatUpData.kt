package com.elvedor.android.bean

import java.io.Serializable

/**
 * 搭讪/打招呼成功后的数据：送出的礼物，以及打招呼时对方设置的招呼语
 */
class PPChatUpData : Serializable {
    //送出的礼物名，对应搭讪动画的资源目录
    var gift_name: String? = null

    //对方的招呼语（打招呼接口返回），可能为空
    var greet: List<PPSayHelloGreetItem>? = null
}
