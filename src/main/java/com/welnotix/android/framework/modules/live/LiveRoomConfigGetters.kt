package com.welnotix.android.framework.modules.live

/**
 * Getter-style access to the room constants in LiveRoomConfig.kt, for the Kotlin callers that
 * import them by their JVM getter names (getPlayLiveTag and so on). They live in their own file so
 * their JVM names do not clash with the properties' getters.
 */

fun getPlayLiveTag(): String = playLiveTag

fun getSingleRoomMode(): Int = singleRoomMode

fun getStageRoomMode(): Int = stageRoomMode

fun getInteractRoomMode(): Int = interactRoomMode

fun getPkRoomMode(): Int = pkRoomMode

fun getSoloGiftType(): Int = soloGiftType

fun getGroupGiftType(): Int = groupGiftType
