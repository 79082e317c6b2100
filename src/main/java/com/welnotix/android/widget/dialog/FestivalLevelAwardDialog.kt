/*
 * Shows a full-screen award dialog with two image buttons, and back or outside taps do not close
 * it. Its festival data is read again from PropertiesUtils on every show(), and onClick depends on
 * that read. The open button launches BannerActivity with the stored award URL when one is set,
 * and either button then dismisses the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.data.FestivalTimeStampFlint
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class FestivalLevelAwardDialog(context: Context?) : BaseDialog(context, R.layout.festival_level_award_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), View.OnClickListener {

    /**
     * Kept so that onClick can build the Intent and start the activity from the context given to
     * the constructor.
     */
    var mContext: Context? = null
    /**
     * Assigned only in show(), so onClick must not run before the dialog has been shown at least
     * once.
     */
    lateinit var festivalFlint: FestivalTimeStampFlint

    init {
        mContext = context
        findViewById<ImageView>(R.id.ivOpenbut).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        this.setCancelable(false)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v === findViewById<View?>(R.id.ivOpenbut)) {
            // An empty or null award URL skips the launch, but the dismiss() below still runs, so
            // this button always closes the dialog.
            if (!TextUtils.isEmpty(festivalFlint.award_dialog_url)) {
                val intent = Intent(mContext, BannerActivity::class.java)
                // Besides the URL, the activity gets a fixed title and a flag that hides its
                // action bar.
                intent.putExtra("title", "年度榜单")
                intent.putExtra("click_url", festivalFlint.award_dialog_url)
                intent.putExtra("show_action_bar", false)
                mContext?.startActivity(intent)
            }
            dismiss()
        } else if (v === findViewById<View?>(R.id.ivClose)) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun show() {
        super.show()
        festivalFlint = PropertiesUtils.getFestivalTimeStamp()
    }

}
