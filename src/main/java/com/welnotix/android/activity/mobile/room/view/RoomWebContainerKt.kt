@file:JvmName("RoomWebContainerKt")

package com.welnotix.android.activity.mobile.room.view

/**
 * Original child index of the room's web layer in its parent, noted by MobileHybridManager so the
 * layer can be put back after it was raised; -1 until noted.
 */
var webIndex: Int = -1
