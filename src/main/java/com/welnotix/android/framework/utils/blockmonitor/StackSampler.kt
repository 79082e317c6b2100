/*
 * Records text snapshots of one thread's stack trace, each keyed by its capture time in
 * milliseconds, in an insertion-ordered map capped at maxEntryCount. getEntriesBetween returns the
 * snapshots whose times fall in a window, each prefixed with its formatted time. Capture and
 * lookup both lock the map, so they can run on different threads.
 */
package com.welnotix.android.framework.utils.blockmonitor

import java.util.LinkedHashMap

class StackSampler(private val thread: Thread, private val maxEntryCount: Int, sampleIntervalMillis: Long) : AbstractSampler(sampleIntervalMillis) {

    private val entries = LinkedHashMap<Long, String>()

    /**
     * Defaults the cap to 100 stored snapshots.
     */
    constructor(thread: Thread, sampleIntervalMillis: Long) : this(thread, 100, sampleIntervalMillis)

    override fun captureStack() {
        val stringBuilder = StringBuilder()
        stringBuilder.append("ThreadName: ${thread.name}")
        stringBuilder.append(BlockInfo.Companion.getSeparator())

        for (element in thread.stackTrace) {
            stringBuilder.append(element.toString())
            stringBuilder.append(BlockInfo.Companion.getSeparator())
        }

        synchronized(entries) {
            // LinkedHashMap iterates in insertion order, so the first key is the oldest capture,
            // and removing it keeps the size at the cap. A cap of zero or less disables eviction.
            if (entries.size == maxEntryCount && maxEntryCount > 0) {
                entries.remove(entries.keys.iterator().next())
            }
            entries[System.currentTimeMillis()] = stringBuilder.toString()
        }
    }

    fun getEntriesBetween(startTime: Long, endTime: Long): ArrayList<String> {
        val indexList = ArrayList<String>()
        synchronized(entries) {
            for (entryTime in entries.keys) {
                // Both bounds are inclusive: with a window of 1000..2000, captures at 1000 and
                // 2000 are included.
                if (startTime <= entryTime && endTime >= entryTime) {
                    indexList.add(BlockInfo.Companion.getTimeFormatter().format(entryTime) + BlockInfo.Companion.getSeparator() + BlockInfo.Companion.getSeparator() + entries[entryTime])
                }
            }
        }
        return indexList
    }
}
