/*
 * Entry view that opens RoomGmSlidePlanDialog when tapped, and is shown only in mobile rooms. It
 * registers itself with RoomRouter for the room mode current at construction. The router's
 * roomDataLoad then sets its visibility, and roomStopLoad closes any open dialog.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.widget.dialog.RoomGmSlidePlanDialog
import com.zallevan.android.R

class RoomGmPlanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ControllerProxy {

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_gm_plan_view, this, true)
        setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                // The dialog is built on the first tap and reused afterwards.
                if (mRoomGmDialog == null) {
                    mRoomGmDialog = RoomGmSlidePlanDialog(context)
                }
                mRoomGmDialog?.apply {
                    show()
                }
            }
        })

    }

    override fun roomDataLoad(refresh: Boolean) {
        if (LiveCommonData.isMobileRoom()) {
            visibility = View.VISIBLE
        } else
            visibility = View.GONE
    }

    override fun roomStartLoad() {

    }

    override fun roomStopLoad() {
        if (mRoomGmDialog != null && mRoomGmDialog?.isShowing==true){
            mRoomGmDialog?.dismiss()
        }
    }

    override fun roomDestoryLoad() {

    }
    /**
     * This is declared after init, so its null initializer runs after the init block. The click
     * listener only reads it later, but an assignment moved into init would be overwritten.
     */
    var mRoomGmDialog:RoomGmSlidePlanDialog?=null
}
