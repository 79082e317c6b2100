/*
 * Estimates the screen frame rate by counting Choreographer frame callbacks and sampling that
 * count on the main thread every DELAY_MS. start posts both the frame callback and the delayed
 * sampler only when enabled is true, and each then reposts itself indefinitely.
 */
package com.welnotix.android.framework.utils

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.RequiresApi

/**
 * fps帧率
 */
object FpsManager {

    private const val TAG = "FpsManager"
    private const val DEFAULT_FPS = 60

    private var fps = DEFAULT_FPS    // 默认fps
    private const val INTERVAL_MS = 500
    /**
     * The sampling period is 1000 ms, so each frame count is per second.
     */
    private const val DELAY_MS = INTERVAL_MS * 2
    var lastSampleTime: Long = 0
    private var enabled = false
    @RequiresApi(api = 16)
    private val frameRateRunnable: FrameRateRunnable = FrameRateRunnable()

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    @RequiresApi(api = 16)
    fun start(){
        if (enabled){
            mainHandler.postDelayed(frameRateRunnable, DELAY_MS.toLong())
            Choreographer.getInstance().postFrameCallback(frameRateRunnable)
        }
    }

    @RequiresApi(16)
    private class FrameRateRunnable : Runnable, Choreographer.FrameCallback{

        private var frameCount = 0

        override fun doFrame(frameTimeNanos: Long) {
            frameCount++
            Choreographer.getInstance().postFrameCallback(this)
        }

        override fun run() {
            // Takes the count since the previous sample, capped at 60: 72 frames reads as 60 and
            // 45 stays 45. The count then restarts from zero.
            fps = frameCount
            if (fps > DEFAULT_FPS){
                fps = DEFAULT_FPS
            }
            val dvalue = System.currentTimeMillis() - lastSampleTime
            lastSampleTime = System.currentTimeMillis()
            frameCount = 0
            mainHandler.postDelayed(this, DELAY_MS.toLong())
        }
    }



}
