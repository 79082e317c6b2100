/*
 * Holds the file-level flag for whether the user closed the support video, plus the intent extra
 * keys.
 */
@file:JvmName("HomeSupportVideoViewKt")

package com.welnotix.android.widget.live

private var closedByUser = false

val isClosedByUser
    get() = closedByUser

fun setClosedByUser(closedByUser: Boolean) {
    com.welnotix.android.widget.live.closedByUser = closedByUser
}

val intentDataKey = "SUPPORT_INTENT_DATA"
val playDataKey = "SUPPORT_PLAY_DATA"
