/*
 * Keeps one foreground flag for whatever lifecycle this object is added to as an observer.
 * ON_CREATE, ON_START and ON_RESUME set the flag to true, and ON_PAUSE, ON_STOP and ON_DESTROY set
 * it to false, each after a debug log.
 */
package com.welnotix.android

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.welnotix.android.sdk.lib.util.LogUtils

object ApplicationObserver : LifecycleObserver {

    private val TAG: String
    private var foreground = false

    /**
     * Marked JvmStatic so Java callers can read it statically. It reflects only the most recent
     * lifecycle event received.
     */
    @JvmStatic
    val isForeground: Boolean
        get() = foreground

    /**
     * The first log uses a literal tag because TAG has not been assigned yet at that point.
     */
    init {
        LogUtils.debug("ApplicationObserver", "new ApplicationObserver")
        TAG = "ApplicationObserver"
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_CREATE")
        foreground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_START")
        foreground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_RESUME")
        foreground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_PAUSE")
        foreground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_STOP")
        foreground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LogUtils.debug(TAG, "Lifecycle.Event.ON_DESTROY")
        foreground = false
    }
}
