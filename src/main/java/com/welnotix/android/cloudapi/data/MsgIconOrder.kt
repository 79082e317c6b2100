/*
 * One entry with key and desc strings and optional MsgIconParams, whose lists hold further
 * entries.
 */
package com.welnotix.android.cloudapi.data

data class MsgIconOrder(
    val key: String,
    val desc: String,
    val params: MsgIconParams?
)
