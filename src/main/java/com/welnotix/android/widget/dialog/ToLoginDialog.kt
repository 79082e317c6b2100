package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Shown when the phone number asked for a code is already registered: the user can go to login
 * or close. Either way the dialog closes and the callback hears onClose.
 */
class ToLoginDialog(context: Context?, private val callBack: CallBack?) :
    BaseDialog(context, R.layout.dialog_to_login, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), View.OnClickListener {

    init {
        findViewById<View>(R.id.tvToLogin)?.setOnClickListener(this)
        findViewById<View>(R.id.tvToLoginClose)?.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v?.id == R.id.tvToLogin) {
            val intent = Intent(context, EntryLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        dismiss()
        callBack?.onClose()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface CallBack {
        fun onClose()
    }
}
