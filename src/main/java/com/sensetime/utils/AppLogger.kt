package com.sensetime.utils

import android.util.Log

/**
 * Log output of the beauty module, tagged with the simple name of the class that logs.
 */
class AppLogger private constructor() {

    fun e(clazz: Class<*>, msg: String?) {
        Log.e(clazz.simpleName, msg ?: "null")
    }

    companion object {
        private val instance = AppLogger()

        @JvmStatic
        fun getInstance(): AppLogger = instance
    }
}
