@file:JvmName("RoomGiftBottomLayoutKt")

package com.welnotix.android.activity.mobile.room.view

/**
 * Modes of RoomGiftBottomLayout: normal, where a tap on the count opens the count popup, and edit,
 * where the count is typed in.
 */
fun normalMode(): Int = 0

fun editMode(): Int = 1
