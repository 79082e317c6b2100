/*
 * Forwards a click to onDebouncedClick only when more than timeInterval milliseconds have passed
 * since the last accepted click.
 */
package com.welnotix.android.utils

import android.view.View

abstract class DoubleClickCheckListener(val timeInterval: Long = 1000) : View.OnClickListener {
    private var lastClickTime = 0L


    /**
     * 执行防抖操作的调用
     */
    abstract fun onDebouncedClick()

    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignored clicks leave lastClickTime unchanged.
        if (currentTimeMillis - lastClickTime > timeInterval) {
            onDebouncedClick()
            lastClickTime = currentTimeMillis
        }
    }
}
