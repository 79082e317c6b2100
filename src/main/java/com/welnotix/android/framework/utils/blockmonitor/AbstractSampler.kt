package com.welnotix.android.framework.utils.blockmonitor

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Samples periodically on the monitor's background thread between start and stop. The first sample
 * is taken after one interval, so spans shorter than that produce no sample.
 */
abstract class AbstractSampler(private val sampleIntervalMillis: Long) {
    private val running = AtomicBoolean(false)

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            captureStack()
            if (running.get()) {
                HandlerThreadFactory.getTimerHandler()?.postDelayed(this, sampleIntervalMillis)
            }
        }
    }

    fun start() {
        if (running.getAndSet(true)) {
            return
        }
        HandlerThreadFactory.getTimerHandler()?.removeCallbacks(runnable)
        HandlerThreadFactory.getTimerHandler()?.postDelayed(runnable, sampleIntervalMillis)
    }

    fun stop() {
        if (!running.getAndSet(false)) {
            return
        }
        HandlerThreadFactory.getTimerHandler()?.removeCallbacks(runnable)
    }

    abstract fun captureStack()
}
