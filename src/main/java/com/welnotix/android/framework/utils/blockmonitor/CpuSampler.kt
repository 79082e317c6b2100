package com.welnotix.android.framework.utils.blockmonitor

import android.os.Process
import java.io.File

/**
 * Records this process's CPU time (from /proc/self/stat) at each sample, so a block report can
 * tell a busy main thread from one that was waiting.
 */
class CpuSampler(sampleIntervalMillis: Long) : AbstractSampler(sampleIntervalMillis) {
    private val entries = LinkedHashMap<Long, String>()

    override fun captureStack() {
        val stat = try {
            File("/proc/${Process.myPid()}/stat").readText().trim()
        } catch (e: Exception) {
            return
        }
        val fields = stat.substringAfter(") ").split(" ")
        // utime and stime are fields 14 and 15 of the stat line (11 and 12 after the name).
        val cpu = if (fields.size > 12) "utime=${fields[11]} stime=${fields[12]}" else stat
        synchronized(entries) {
            if (entries.size >= MAX_ENTRIES) {
                entries.remove(entries.keys.iterator().next())
            }
            entries[System.currentTimeMillis()] = cpu
        }
    }

    fun getCpuRateInfo(): String {
        synchronized(entries) {
            return entries.entries.joinToString(BlockInfo.getSeparator()) {
                BlockInfo.getTimeFormatter().format(it.key) + " " + it.value
            }
        }
    }

    companion object {
        private const val MAX_ENTRIES = 10
    }
}
