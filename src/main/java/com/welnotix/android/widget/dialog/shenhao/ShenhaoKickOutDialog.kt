/*
 * Shows a dialog whose main button depends on isInRoom. Inside the room, the button starts a
 * recommendation through startRecommend. Outside it, the bottom line is hidden and the button is
 * relabelled to open the room given by roomId. A screen view is reported once at construction.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.result.ShenHaoMessageResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.utils.ShowUtils
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

/**
 * <pre>
 * 被踢出推荐位的页面
 * </pre>
 */
class ShenhaoKickOutDialog @JvmOverloads constructor(
    context: Context?, layoutResID: Int? = R.layout.shenhao_kick_out_dialog,
    data: ShenHaoMessageResult? = null,
    isInRoom: Boolean, roomId: Long
) : BaseShenhaoDialog(context, layoutResID!!) {

    init {

        // data is handed to the base class; this class reads nothing from it itself.
        this.data = data
        if (isInRoom) {
            findViewById<TextView>(R.id.one_key_recommendation_view)?.setOnClickListener {
                startRecommend()
            }
        } else {
            findViewById<LinearLayout>(R.id.bottom_line)?.visibility = View.GONE
            findViewById<TextView>(R.id.one_key_recommendation_view)?.text = "去直播间夺回推荐位"
            // The tap dismisses before tracking, so Atc087b001 from the overridden dismiss is
            // recorded ahead of Atc087b002.
            findViewById<TextView>(R.id.one_key_recommendation_view)?.setOnClickListener {
                roomId.let {
                    ShowUtils.enterRoomById(it, context)
                    this@ShenhaoKickOutDialog.dismiss()
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc087b002")
                    SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.BACK_TO_FIGHT.getValue()
                }
            }
        }
        SensorsUtils.currentInstance.reportScreenView("Atc087")

    }
    /**
     * Tracking comes before super.dismiss, so every close path records this event, including the
     * room-entry tap.
     */
    override fun dismiss() {
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc087b001")
        super.dismiss()
    }

}
