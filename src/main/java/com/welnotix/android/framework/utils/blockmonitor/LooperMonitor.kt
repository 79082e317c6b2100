/*
 * Treats consecutive println calls as the start and end of one timed interval. The first call
 * records wall-clock and thread CPU start times and starts the stack and CPU samplers. The second
 * call compares elapsed wall time with the threshold, posts a block report if it is over, and
 * stops the samplers. The running flag alternates on each call, so calls must arrive in start/end
 * pairs.
 */
package com.welnotix.android.framework.utils.blockmonitor

import android.os.Debug
import android.os.SystemClock
import android.util.Printer

class LooperMonitor(
    private var blockListener: BlockListener?, 
    private var blockThresholdMillis: Long, 
    private val stopWhenDebugging: Boolean
) : Printer {
    private var wallStartTime: Long = 0
    private var threadStartTime: Long = 0
    private var running = false
    private val defaultThreshold = 3000

    interface BlockListener {
        fun onBlock(realStartTime: Long, realTimeEnd: Long, threadTimeStart: Long, threadTimeEnd: Long)
    }

    override fun println(x: String) {
        // Returning here leaves running unchanged, so a call skipped while a debugger is attached
        // does not flip the start/end pairing.
        if (stopWhenDebugging && Debug.isDebuggerConnected()) {
            return
        }

        if (!running) {
            wallStartTime = System.currentTimeMillis()
            threadStartTime = SystemClock.currentThreadTimeMillis()
            running = true
            startSamplers()
        } else {
            val currentTime = System.currentTimeMillis()
            running = false
            if (isBlocked(currentTime)) {
                notifyBlock(currentTime)
            }
            stopSamplers()
        }
    }

    private fun isBlocked(endTime: Long): Boolean {
        // Strictly greater than the threshold: with start 1000, end 4500 and a 3000 threshold,
        // 3500 counts as a block, while an elapsed time of exactly 3000 does not.
        return endTime - wallStartTime > blockThresholdMillis
    }

    private fun notifyBlock(currentTime: Long) {
        // Copies the start times into locals before posting, because the next start call may
        // overwrite the fields before the posted runnable runs.
        val realStartTime = wallStartTime
        val threadStart = threadStartTime
        // The thread CPU end time is read here on the monitored thread; reading it inside the
        // posted runnable would measure the handler's thread instead.
        val threadEnd = SystemClock.currentThreadTimeMillis()
        
        val handler = HandlerThreadFactory.getHandler()
        handler?.post {
            blockListener?.onBlock(realStartTime, currentTime, threadStart, threadEnd)
        }
    }

    private fun startSamplers() {
        val internals = BlockMonitorInternals.instance
        internals?.getStackSampler()?.start()
        internals?.getCpuSampler()?.start()
    }

    private fun stopSamplers() {
        val internals = BlockMonitorInternals.instance
        internals?.getStackSampler()?.stop()
        internals?.getCpuSampler()?.stop()
    }
}
