/*
 * Process-wide singleton that listens for screen-off, screen-on and unlock broadcasts through the
 * context passed to setContext and relays two of them on the LiveEventBus channel
 * "ACTION_USER_PRESENT". Screen-off and unlock share that channel, so subscribers tell them apart
 * by the posted string. setContext must come before register for the receiver to attach, and
 * unregister uses the same stored context.
 */
package com.elvedor.android.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.sdk.lib.util.LogUtils

import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

class LockManager private constructor() {

    companion object {

        /**
         * Synchronized lazy creation builds exactly one instance, even on concurrent first access.
         */
        private val instanceLazy: Lazy<LockManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LockManager()
        }

        val instance: LockManager by instanceLazy
    }

    private val tag = "LockManager"

    private var context: Context? = null

    private var receiver = LockBroadcastReceiver()

    private var registered = false

    /**
     * Wall-clock millis of the latest screen-off; stays 0 until the first one arrives.
     */
    private var lastScreenOffTime = 0L

    init {
        init()
    }

    private fun init() {
    }

    /**
     * 解绑锁屏的广播
     */
    fun unregister() {
        context?.apply {
            // The flag keeps unregisterReceiver from running for a receiver that is not
            // registered, which Android rejects with IllegalArgumentException.
            if (registered) {
                this.unregisterReceiver(receiver)
                registered = false
            }
        }
    }

    /**
     * 注册锁屏的广播
     */
    fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        intentFilter.priority = 0
        context?.apply {
            this.registerReceiver(receiver, intentFilter)
        }
        registered = true
    }


    fun setContext(context: Context?): LockManager {
        this.context = context
        return this
    }

    /**
     * 监听锁屏
     */
    inner class LockBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // ACTION_SCREEN_ON is in the filter but falls to the empty else branch, so it posts
            // nothing.
            when (action) {
                Intent.ACTION_SCREEN_OFF -> { // 关屏
                    LogUtils.error(tag, "ACTION_SCREEN_OFF")
                    lastScreenOffTime = System.currentTimeMillis()
                    LiveEventBus.get<String>("ACTION_USER_PRESENT").post("ACTION_SCREEN_OFF")
                }
                Intent.ACTION_USER_PRESENT -> { // 解锁
                    LogUtils.error(tag, "ACTION_USER_PRESENT")
                    val nowTime = System.currentTimeMillis()
                    // Whole seconds the screen was off, e.g. off at 10_000 ms and unlocked at
                    // 70_500 ms gives 60.
                    val shutdown_seconds = (nowTime - lastScreenOffTime) / 1000

                    LiveEventBus.get<String>("ACTION_USER_PRESENT").post("ACTION_USER_PRESENT")
                }
                else -> {
                }
            }
        }
    }
}
