/*
 * Sets up the other-settings screen, where the configured row opens the account cancellation page.
 * Tapping the row launches BannerActivity with a title and an H5 URL and logs a tracking event.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class OtherSettingActivity : BaseTitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)
        setBackBtnId("A157b002")
        // Inside run the row view is the receiver. The findViewById calls below therefore search
        // within that row for its own title and content views, and the click listener is set on
        // the whole row.
        findViewById<View>(R.id.deleteAccount).run {
            findViewById<DinNumTextView>(R.id.tvContent).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitle).text = "注销账号"
            setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View?) {
                    startActivity(Intent(this@OtherSettingActivity, BannerActivity::class.java).apply {
                        putExtra("title", "注销账号")
                        // The page address is the configured H5 base URL with the cancellation
                        // path appended.
                        putExtra("click_url", APIConfig.getH5Url() + "app/agreement-cancellation")
                    })
                    SensorsAutoTrackUtils.getInstance().trackEvent("A157b001")
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }
    }
}
