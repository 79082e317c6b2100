/*
 * Serializable greeting entry; type and content default to empty strings, duration to zero.
 */
package com.elvedor.android.bean

import java.io.Serializable

class PPSayHelloGreetItem : Serializable {
    var greet_type: String = ""  // 欢迎语类型 1:文本，2：语音
    var audio_time: Int = 0    // 语音时长
    var content: String = ""     // 内容（如果是文本消息就是文本的Url，其他情况是文件Url）
}
