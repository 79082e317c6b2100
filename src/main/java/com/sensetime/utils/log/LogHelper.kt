/*
 * Forwards debug, info and error logging to whatever LogInterface is set as logger, and does
 * nothing while logger is null.
 */
package com.sensetime.utils.log

object LogHelper {

    var logger: LogInterface? = null

    @JvmStatic
    fun debug(tag: String?, message: String?) {
        logger?.debug(tag, message)
    }

    @JvmStatic
    fun info(tag: String?, message: String?) {
        logger?.info(tag, message)
    }

    @JvmStatic
    fun error(throwable: Throwable) {
        logger?.error(throwable)
    }
}
