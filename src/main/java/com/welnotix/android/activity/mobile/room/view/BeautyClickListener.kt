/*
 * Stateless click handler that applies the base beauty setting through BeautyHelperManager,
 * whichever view was clicked.
 */
package com.welnotix.android.activity.mobile.room.view

import android.view.View

import com.welnotix.android.utils.beauty.BeautyHelperManager

internal object BeautyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        BeautyHelperManager.applyBaseBeauty()
    }
}
