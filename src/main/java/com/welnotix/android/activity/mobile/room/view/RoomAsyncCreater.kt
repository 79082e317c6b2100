/*
 * Pre-inflates the room control layout off the main thread and keeps the result in cachedView.
 * initCreater starts the inflation only when the room mode is modeUnset. If cancelled is set
 * before the callback runs, the callback walks the new view tree and removes it from RoomRouter
 * and DataChangeNotification instead of keeping it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.lib.util.LogUtils
import com.zallevan.android.R
import java.lang.ref.WeakReference

object RoomAsyncCreater {

    var tag = "RoomAsyncCreater"
    var inflater: AsyncLayoutInflater? = null
    /**
     * Weak, so the inflated view can be collected if nothing else holds it, and readers must
     * expect a cleared reference.
     */
    var cachedView: WeakReference<View>? = null

    /**
     * Volatile, so a write from any thread is seen when the inflate callback reads it.
     */
    @Volatile
    var cancelled: Boolean = false

    fun initCreater(context: Context?) {
        context?.let {
            if (LiveCommonData.getRoomMode() != LiveCommonData.modeUnset) {
                LogUtils.debug("RoomAsyncCreater", "extensionType:${LiveCommonData.getRoomMode()} return")
                return
            }
            inflater = AsyncLayoutInflater(it)
            LogUtils.debug("RoomAsyncCreater", "start initCreater")
            inflater?.inflate(R.layout.view_room_control, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
                override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                    if (!cancelled) {
                        cachedView = WeakReference(view)
                        LogUtils.debug("RoomAsyncCreater", "initCreater success")
                    } else {
                        LogUtils.debug("RoomAsyncCreater", "initCreater cancel , intrupted")
                        (view as? ViewGroup)?.let { vg ->
                            unregisterView(vg)
                        }
                    }
                    // Cleared after every completion, kept or cancelled, so the inflater exists
                    // only while a request is pending.
                    inflater = null
                }
            })
        }
    }

    /**
     * Recursively removes registrations for a view and all its descendants: ControllerProxy views
     * are unregistered from RoomRouter under modeUnset, and observers are removed from
     * DataChangeNotification. A null child is skipped.
     */
    fun unregisterView(parent: View) {
        if (parent is ControllerProxy) {
            RoomRouter.unregisterProxy(LiveCommonData.modeUnset, parent)
            LogUtils.debug(tag, "unRegiestView :${parent.javaClass.name}")
        }
        if (parent is OnDataChangeObserver) {
            DataChangeNotification.getInstance().removeObserver(parent)
        }

        // every child is walked further
        if (parent is ViewGroup) {
            (0..parent.childCount).forEach { index ->
                parent.getChildAt(index)?.let { unregisterView(it) }
            }
        }
    }
}
