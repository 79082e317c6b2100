/*
 * A function object that, given a page-change callback, installs a listener that tracks an event
 * on each scroll page selection. pickUserId is read when a page is selected, not when the listener
 * is bound.
 */
package com.elvedor.android.fragment

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.elvedor.android.listener.CustomOnPageChangeCallback

// 页面追踪绑定
class PageTrackingBinder(private val fragment: PPPersonalInfoFragment) :
    (CustomOnPageChangeCallback) -> Unit {
    override fun invoke(callback: CustomOnPageChangeCallback) {
        callback.setScrollPageSelectedListener {
            SensorsAutoTrackUtils.getInstance()
                .trackEvent(null, "Af004b019", fragment.pickUserId)
        }
    }
}
