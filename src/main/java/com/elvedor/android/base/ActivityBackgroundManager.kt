/*
 * Tracks how many activities are resumed. It broadcasts a heartbeat start when the count rises to
 * one and a heartbeat stop when it drops to zero, each 700 ms later and only if the count still
 * matches. The count only moves once the shared instance is registered with Application activity
 * lifecycle callbacks.
 */
package com.elvedor.android.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler

class ActivityBackgroundManager private constructor() : Application.ActivityLifecycleCallbacks {

    private var activityCount: Int = 0
    private val handler = Handler()

    companion object {

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityBackgroundManager()
        }
    }

    /**
     * Also true before any activity has been resumed.
     */
    fun isInBackground(): Boolean {
        return activityCount == 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        activityCount ++
        if (activityCount == 1) {
            handler.postDelayed(object : Runnable {

                override fun run() {
                    if (activityCount == 1) {
                        activity.sendBroadcast(Intent("com.elvedor.intent.action.HEARTBEAT_START"))
                    }
                }

            }, 700)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        activityCount --
        if (activityCount == 0) {
            // The delay absorbs switches between activities: if A pauses and B resumes within 700
            // ms, the count is back at 1 when this runs, so no stop is sent.
            handler.postDelayed(object : Runnable {

                override fun run() {
                    if (activityCount == 0) {
                        activity.sendBroadcast(Intent("com.elvedor.intent.action.HEARTBEAT_STOP"))
                    }
                }

            }, 700)
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
