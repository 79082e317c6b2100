package com.welnotix.android.utils

/**
 * Ignores the Int it receives and returns Unit without side effects.
 */
internal object RoomGiftConfigKtRequestSendMultipleBagGiftPkOnRequestFailure1 : Function1<Int, Unit> {
    override fun invoke(it: Int) {
    }
}
