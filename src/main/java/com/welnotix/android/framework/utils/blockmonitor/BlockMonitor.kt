/*
 * Installs itself as the main looper's message printer so each dispatched message is timed. When
 * one message takes more than 3000 ms, the listener gathers the stack samples taken between that
 * message's start and end, together with the recent CPU samples, and logs them as one warning.
 * Calling start again does nothing once a monitor is set. The samplers come from
 * BlockMonitorInternals and sample every 300 ms.
 */
package com.welnotix.android.framework.utils.blockmonitor

import android.content.Context
import android.os.Looper
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * Main-thread block monitor: hooks the main looper's message logging, and when one message takes
 * longer than the threshold it logs the stacks sampled during that message.
 */
class BlockMonitor private constructor(private val context: Context) {
    private var monitor: LooperMonitor? = null

    fun start() {
        if (monitor != null) {
            return
        }
        val internals = BlockMonitorInternals.install(SAMPLE_INTERVAL_MS)
        val looperMonitor = LooperMonitor(object : LooperMonitor.BlockListener {
            override fun onBlock(realStartTime: Long, realTimeEnd: Long, threadTimeStart: Long, threadTimeEnd: Long) {
                // A missing sampler gives an empty stack list, so the report is still logged.
                val stacks = internals.getStackSampler()?.getEntriesBetween(realStartTime, realTimeEnd) ?: arrayListOf()
                val info = BlockInfo(realStartTime, realTimeEnd, threadTimeEnd - threadTimeStart, stacks,
                    internals.getCpuSampler()?.getCpuRateInfo() ?: "")
                LogUtils.warn(TAG, info.toString())
            }
        }, BLOCK_THRESHOLD_MS, true)
        monitor = looperMonitor
        // This replaces any printer already set on the main looper.
        Looper.getMainLooper().setMessageLogging(looperMonitor)
    }

    companion object {
        private const val TAG = "BlockMonitor"
        private const val BLOCK_THRESHOLD_MS = 3000L
        private const val SAMPLE_INTERVAL_MS = 300L

        @Volatile
        private var instance: BlockMonitor? = null

        @JvmStatic
        fun getInstance(context: Context): BlockMonitor {
            // Double-checked locking on the volatile field; the application context is kept when
            // there is one, so the singleton does not hold an activity.
            return instance ?: synchronized(this) {
                instance ?: BlockMonitor(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
