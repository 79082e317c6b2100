/*
 * Contract a logging backend implements to receive what LogHelper forwards.
 */
package com.sensetime.utils.log

interface LogInterface {
    fun debug(tag: String?, message: String?)
    fun info(tag: String?, message: String?)
    fun error(throwable: Throwable)
}
