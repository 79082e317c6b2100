package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Sending room messages is locked for a level-0 user who never recharged: explains it and offers
 * the recharge that unlocks it.
 */
class UnLockSendMsgDialog(context: Context?) : BaseDialog(context, R.layout.dialog_unlock_send_msg), View.OnClickListener {

    init {
        findViewById<View>(R.id.tvUnlockSendMsgPay)?.setOnClickListener(this)
        findViewById<View>(R.id.tvUnlockSendMsgCancel)?.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        dismiss()
        if (v?.id == R.id.tvUnlockSendMsgPay) {
            AppUtils.openRecharge(context)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
