/*
 * Builds, once per process, a stack sampler for the main thread and a CPU sampler that share one
 * interval. BlockMonitor reads both when it reports a block.
 */
package com.welnotix.android.framework.utils.blockmonitor

import android.os.Looper

/**
 * Holds the samplers shared by the monitor. instance stays null until BlockMonitor.start.
 */
class BlockMonitorInternals private constructor(sampleIntervalMillis: Long) {
    private val stackSampler = StackSampler(Looper.getMainLooper().thread, sampleIntervalMillis)
    private val cpuSampler = CpuSampler(sampleIntervalMillis)

    fun getStackSampler(): StackSampler? = stackSampler

    fun getCpuSampler(): CpuSampler? = cpuSampler

    companion object {
        @Volatile
        var instance: BlockMonitorInternals? = null
            private set

        @Synchronized
        fun install(sampleIntervalMillis: Long): BlockMonitorInternals {
            // install is synchronized and returns the first instance, so the interval from the
            // first call wins; a later call with 500 ms still gets the 300 ms samplers.
            return instance ?: BlockMonitorInternals(sampleIntervalMillis).also { instance = it }
        }
    }
}
