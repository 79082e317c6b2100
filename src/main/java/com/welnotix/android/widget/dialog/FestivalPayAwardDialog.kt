/*
 * Shows a full-screen award dialog whose message contains a money amount. Its watch button opens
 * the stored pay-award page in a full-screen H5 popup window over the hosting activity. The
 * festival data is read once in the constructor, so an existing instance does not see later
 * changes in PropertiesUtils. The close button dismisses the dialog, and so does the watch button,
 * whether or not a popup opened.
 */
package com.welnotix.android.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.cloudapi.data.FestivalTimeStampFlint
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class FestivalPayAwardDialog(context: Context?) : BaseDialog(context, R.layout.festival_pay_award_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), View.OnClickListener {

    private var mContext: Context? = null
    private lateinit var festivalFlint: FestivalTimeStampFlint

    init {
        mContext = context
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tvWatchBut).setOnClickListener(this)
        // Set in the constructor, so the lateinit field is ready before any click can reach
        // onClick.
        festivalFlint = PropertiesUtils.getFestivalTimeStamp()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v === findViewById<View?>(R.id.ivClose)) {
            dismiss()
        } else if (v === findViewById<View?>(R.id.tvWatchBut)) {
            // With an empty or null URL no popup opens, but the dialog is still dismissed.
            if (!TextUtils.isEmpty(festivalFlint.pay_award_dialog_url)) {
                val popupWindowComWindow = H5JsActivityComWindow(mContext, festivalFlint.pay_award_dialog_url)
                // The popup fills the screen over a translucent backdrop parsed from an ARGB color
                // string, and its size is set before showAtLocation displays it.
                popupWindowComWindow.makeTransparent()
                popupWindowComWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
                popupWindowComWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
                popupWindowComWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The popup is anchored to the decor view of the activity found from the dialog's
                // context, at the bottom with zero offsets, so it outlives this dialog's
                // dismiss().
                val activity: Activity = ActivityManager.getActivity(mContext)
                val rootWindow: Window = activity.getWindow()
                popupWindowComWindow.showAtLocation(rootWindow.getDecorView(), Gravity.BOTTOM, 0, 0)
            }
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Uses the festival_pay_award_content string as a format pattern with money as its only
     * argument. For example, a pattern containing one %s yields that text with the amount in its
     * place.
     */
    fun setMoney(money: String) {
        val tvContent: TextView = findViewById<TextView>(R.id.tvContent)
        val result: String = getContext().getResources().getString(R.string.festival_pay_award_content)
        val contentStr = String.format(result, money)
        tvContent.setText(contentStr)
    }
}
