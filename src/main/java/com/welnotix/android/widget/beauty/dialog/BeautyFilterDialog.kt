/*
 * Shows the filter panel in a dialog with no background dimming that closes when its root layout
 * is tapped. showWithManager opens it, gives the panel the filter manager, makes this dialog the
 * panel's click listener and stores the live state. From then on, each filter click sends a
 * tracking event carrying that state and the filter's name.
 */
package com.welnotix.android.widget.beauty.dialog

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensetime.SenseTimeManagerForFilter
import com.sensetime.data.BeautyBaseData
import com.sensetime.view.BeautyFilterView
import com.sensetime.view.adapter.OnBeautyClickListener
import com.zallevan.android.R

class BeautyFilterDialog
constructor(context: Context?,layoutResID:Int = R.layout.layout_beauty_filter_dialog, alignBottom:Boolean = true) : BaseDialog(context,layoutResID ,alignBottom),
    OnBeautyClickListener {

    // Null until showWithManager stores it.
    var liveState: String? = null

    init {
        window?.setDimAmount(0f)
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
    }

    // The panel reaches this only after showWithManager has registered the dialog as its listener.
    override fun onBeautyClick(v: View?, position: Int, data: BeautyBaseData) {
        SensorsAutoTrackUtils.getInstance().trackEvent(
            "A084b011",
            liveState,
            data.getName()
        )
    }
    fun showWithManager(st: SenseTimeManagerForFilter, liveState:String) {
        super.show()
        findViewById<BeautyFilterView>(R.id.beautyFilterView).setStManager(st)
        findViewById<BeautyFilterView>(R.id.beautyFilterView).listener = this
        this.liveState = liveState
    }
}
