/*
 * Holds static live-watch time counters that every caller shares through the companion object.
 */
package com.welnotix.android.framework.utils

class LiveWatchTimeRecoder {
    companion object {
        @JvmField
        var elapsedTime: Long = 0
        @JvmField
        var lastReportTime: Long = 0
        @JvmField
        var sessionState = 0
        @JvmField
        var lastTime: Long = 0
        @JvmField
        var totalTime: Long = 0
        @JvmField
        var startTime: Long = 0

        @JvmStatic
        fun setStartTime(time: Long) {
            LiveWatchTimeRecoder.startTime = time
        }

        @JvmStatic
        fun setReportTime(time: Long) {
            LiveWatchTimeRecoder.lastReportTime = time
        }

        /**
         * Adds the time watched since startTime to totalTime and remembers when it was recorded.
         */
        @JvmStatic
        fun record(time: Long) {
            // A startTime of 0 counts as unset, and a start later than time is ignored; for
            // example, start 1000 and time 4000 add 3000. startTime is not moved here, so a second
            // record without resetTime adds the span from the same start again.
            if (startTime in 1..time) {
                totalTime += time - startTime
            }
            lastTime = time
        }

        @JvmStatic
        fun resetTime(time: Long) {
            // Sets startTime and elapsedTime to the same moment.
            LiveWatchTimeRecoder.startTime = time
            LiveWatchTimeRecoder.elapsedTime = time
        }
    }
}
