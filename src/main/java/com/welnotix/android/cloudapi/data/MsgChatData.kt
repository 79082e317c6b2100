/*
 * Wraps one msg_chat list of MsgIconOrder entries, and that list itself may be null.
 */
package com.welnotix.android.cloudapi.data

data class MsgChatData(
    val msg_chat: List<MsgIconOrder>?
)
