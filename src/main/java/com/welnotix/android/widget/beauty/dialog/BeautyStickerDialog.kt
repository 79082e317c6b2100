/*
 * Shows the sticker panel in a dialog with no background dimming that closes when its root layout
 * is tapped. showWithManager opens it, gives the panel the filter manager, makes this dialog the
 * panel's click listener and stores the live state. From then on, each sticker click sends a
 * tracking event carrying that state and the item's track value rather than its name.
 */
package com.welnotix.android.widget.beauty.dialog

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensetime.SenseTimeManagerForFilter
import com.sensetime.data.BeautyBaseData
import com.sensetime.view.BeautyStickerView
import com.sensetime.view.adapter.OnBeautyClickListener
import com.zallevan.android.R

class BeautyStickerDialog
constructor(context: Context?, layoutResID:Int = R.layout.layout_beauty_sticker_dialog, alignBottom:Boolean = true) : BaseDialog(context,layoutResID ,alignBottom),
    OnBeautyClickListener {

    // Starts as an empty string rather than null until showWithManager replaces it.
    var liveState:String = ""

    init {
        window?.setDimAmount(0f)
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
    }

    override fun onBeautyClick(v: View?, position: Int, data: BeautyBaseData) {
        SensorsAutoTrackUtils.getInstance().trackEvent(
            "A084b013",
            liveState,
            data.getTrackValue()
        )
    }
    fun showWithManager(st: SenseTimeManagerForFilter, liveState:String) {
        super.show()
        findViewById<BeautyStickerView>(R.id.beautyStickerView).setStManager(st)
        findViewById<BeautyStickerView>(R.id.beautyStickerView).listener = this
        this.liveState = liveState
    }
}
