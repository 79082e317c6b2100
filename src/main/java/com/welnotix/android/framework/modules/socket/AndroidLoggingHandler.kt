/*
 * Routes java.util.logging records into the app's LogUtils under a "SocketModule." tag, skipping
 * empty and high-volume engine messages and also logging any attached throwable. install() has to
 * be called once for it to take effect.
 */
package com.welnotix.android.framework.modules.socket

import com.welnotix.android.sdk.lib.util.LogUtils
import java.util.logging.Handler
import java.util.logging.LogManager
import java.util.logging.LogRecord

object AndroidLoggingHandler : Handler() {

    override fun publish(record: LogRecord) {
        if (!super.isLoggable(record)) {
            return
        }

        // ignore engine logs
        if (record.message.isNullOrEmpty() || record.message.startsWith("emitting event [message") || record.message.startsWith("encoding ")
            || record.message.startsWith("decoded") || record.message.startsWith("socket received: type 'message'")
        ) {
            return
        }

        // The logger name picks the suffix, so each socket.io logger shows up under its own tag.
        val tag = record.loggerName
        try {
            LogUtils.info("SocketModule.$tag", record.message)

            if (null != record.thrown) {
                LogUtils.logStackTrace(record.thrown)
            }

        } catch (e: Exception) {
            LogUtils.errorThrowable("AndroidLoggingHandler", "Error logging message.", e)
        }

    }

    override fun close() {}

    override fun flush() {}

    @JvmStatic
    fun install() {
        // The root logger is the one named by the empty string; removing its old handlers stops
        // the same record from being printed twice.
        val rootLogger = LogManager.getLogManager().getLogger("")
        val handlers = rootLogger.handlers
        for (handler in handlers) {
            rootLogger.removeHandler(handler)
        }
        LogManager.getLogManager().getLogger("").addHandler(AndroidLoggingHandler)
    }


}
