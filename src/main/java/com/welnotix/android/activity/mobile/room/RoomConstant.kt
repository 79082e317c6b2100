package com.welnotix.android.activity.mobile.room

/**
 * Numbers shared by the room's message feed, gift track and chat input.
 */
object RoomConstant {

    /** Feed item view types. */
    const val codeSix = 6
    const val codeSeven = 7
    const val codeEight = 8
    const val codeNine = 9
    const val codeTen = 10

    /** The feed keeps at most this many messages. */
    const val codeNinetyNine = 99

    /** Gifts worth more coins than this run on the big-gift track, up to maxLong. */
    const val codeLong = 10000L
    const val maxLong = Long.MAX_VALUE

    /** Chat tabs of the room's input: public chat and the private chat with the star. */
    const val PUBLIC_CHAT_TAG = 0
    const val STAR_CHAT_TAG = 1
}
