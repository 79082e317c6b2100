package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Explains the free love gift when it is tapped: how many can be taken a day and that more come
 * the next day.
 */
class LoveGiftSendTipDialog(context: Context?) : BaseDialog(context, R.layout.dialog_love_gift_send_tip), View.OnClickListener {

    init {
        findViewById<View>(R.id.tvLoveGiftTipOk)?.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
