package com.welnotix.android.framework.support.im

import io.rong.imlib.model.Message

/**
 * 收到一条 IM 消息。由 [ImHelper] 按注册顺序分发；返回 true 表示已处理，后面的监听者不再收到。
 *
 * @param left 本次同步中还剩多少条未投递
 * @param hasPackage 服务端是否还有离线消息包
 * @param offline 是否为离线消息
 */
interface OnImReceiveMessageListener {
    fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean
}
