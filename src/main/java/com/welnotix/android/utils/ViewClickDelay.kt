/*
 * Shared mutable click state: last time, index and 1000 ms delay.
 */
package com.welnotix.android.utils

object ViewClickDelay {
    var lastClickTime: Long = 0
    var clickIndex: Int = 0
    var clickDelay: Long = 1000
}
