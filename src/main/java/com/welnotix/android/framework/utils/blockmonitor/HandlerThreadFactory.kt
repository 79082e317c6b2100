/*
 * Lazily starts named HandlerThreads and hands out Handlers on their loopers. Each getter is
 * synchronized, so concurrent first calls create only one thread per role, and the samplers post
 * their periodic work to the timer handler.
 */
package com.welnotix.android.framework.utils.blockmonitor

import android.os.Handler
import android.os.HandlerThread

/**
 * Background threads of the block monitor: one for sampling, one for writing reports.
 */
object HandlerThreadFactory {
    private var timerThread: HandlerThread? = null
    private var writerThread: HandlerThread? = null
    private var timerHandler: Handler? = null
    private var writerHandler: Handler? = null

    @Synchronized
    fun getTimerHandler(): Handler? {
        if (timerHandler == null) {
            // The thread is started before its looper is read, because a HandlerThread only has a
            // looper once it is running.
            timerThread = HandlerThread("block-monitor-timer").also { it.start() }
            timerHandler = Handler(timerThread!!.looper)
        }
        return timerHandler
    }

    /**
     * Handler for block callbacks.
     */
    @Synchronized
    fun getHandler(): Handler? {
        if (writerHandler == null) {
            writerThread = HandlerThread("block-monitor-writer").also { it.start() }
            writerHandler = Handler(writerThread!!.looper)
        }
        return writerHandler
    }
}
