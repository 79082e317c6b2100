/*
 * Posts two fixed policy notices to the public-message feed as if sent by a sender with id 0 and
 * the nickname set below.
 */
package com.elvedor.android.widget

import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

/**
 * A single shared instance, so posting it more than once runs the same code each time.
 */
internal object PolicyNoticeRunnable : Runnable {
    override fun run() {
        val model = Message.ReceiveModel()
        val from = From()
        from.id = 0
        from.nickName = "提示"
        model.from = from
        model.content = "严禁出现违反国家法律规定行为，一经发现立即封号"
        // Observers of MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE receive this as a public message.
        DataChangeNotification.getInstance().notifyDataChanged(
            IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE,
            model
        )

        model.from = from
        // The same model object is changed and sent a second time.
        model.content = "请文明聊天，严禁低俗涉黄。一切以提供低俗诱惑内容、线下见面为由索要礼物或微信转账发红包，均为诈骗！请立即举报"
        DataChangeNotification.getInstance().notifyDataChanged(
            IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE,
            model
        )
    }
}
