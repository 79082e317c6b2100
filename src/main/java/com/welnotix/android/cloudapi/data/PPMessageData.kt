/*
 * Generic message envelope with a body of any type T, plus the fields that control acknowledgement
 * and the retry of unanswered messages.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class PPMessageData<T>(
    var body: T?,//消息内容
    var business_type: String?,//业务类型，EVENT_：事件类通知；REQUEST_：指令类请求；RESPONSE_^：指令类回复
    var replay: Boolean?,//是否回复（ACK）
    var replay_id: Any?,//request类型消息中携带的请求id；回复类型消息，携带该值；ack消息携带该值；
    var retry_interval: Int?,//消息没有回复，重试周期（ms）
    var retry_times: Int?//消息没有回复，最大重试次数

) : Serializable {

}
