/*
 * Shows the result of a recommendation request. The layout's default views show the success state;
 * when success is false, the init block replaces the button text, the result icon and the result
 * label. The acknowledge button and the close icon both dismiss the dialog and log different
 * tracking events. Opening the dialog reports a screen view, and the title line shows the
 * configured duration.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.DinProTextView
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class ShenhaoResultDialog @JvmOverloads constructor(
    context: Context?,
    layoutResID: Int? = R.layout.shenhao_result_dialog,
    success: Boolean) : BaseShenhaoDialog(context, layoutResID!!){

    init {
        // The config is read first because the title text further down embeds its duration.
        mShenHaoCongfig = PropertiesUtils.getShenHaoConfig()
        if (!success){
            findViewById<TextView>(R.id.know_view).text = "知道了"
            findViewById<ImageView>(R.id.img_result).setImageResource(R.drawable.shenhao_failed_icon)
            findViewById<TextView>(R.id.tv_result).text = "推荐失败"
        }
        val knowView = findViewById<TextView>(R.id.know_view)
        knowView.setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc081b002")
        }

        SensorsUtils.currentInstance.reportScreenView("Atc081")
        closeImg?.setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc081b001")
        }
        val tvTitleTime = findViewById<DinProTextView>(R.id.tvTitleTime)
        if (tvTitleTime != null){
            tvTitleTime.text = "在全平台推荐本直播间${mShenHaoCongfig?.duration}秒"
        }
    }
}
