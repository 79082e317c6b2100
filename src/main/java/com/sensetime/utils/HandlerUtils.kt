package com.sensetime.utils

import android.os.Handler

/**
 * Passes processed frame buffers (RGBA, width x height) to a handler that shows or saves them,
 * e.g. for checking the beauty output. The message's what is the stage (1 beauty, 2 sticker,
 * 3 filter), obj the buffer, arg1/arg2 the size. Nothing is sent while no handler is set.
 */
object HandlerUtils {

    @Volatile
    private var bufferHandler: Handler? = null

    @JvmStatic
    fun setBufferHandler(handler: Handler?) {
        bufferHandler = handler
    }

    @JvmStatic
    fun sendBuffer(stage: Int, buffer: ByteArray?, width: Int, height: Int) {
        val handler = bufferHandler ?: return
        if (buffer == null) {
            return
        }
        handler.sendMessage(handler.obtainMessage(stage, width, height, buffer))
    }
}
