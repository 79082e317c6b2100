/*
 * Turns a count of seconds into an "mm:ss" string, padding each part to two digits.
 */
package com.welnotix.android.utils

object TimeUtils {
    private fun padTwoDigits(num: Long): String {
        return if (num < 10) {
            "0$num"
        } else num.toString()
    }

    fun formatTime(time: Long): String {
        // E.g. 125 gives "02:05". Minutes do not wrap at 60, so 3700 gives "61:40".
        val minute: Long = time / 60
        val seconds: Long = time % 60
        return padTwoDigits(minute) + ":" + padTwoDigits(seconds)
    }
}
