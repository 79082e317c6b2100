/*
 * Click span for the cute number text: a logged-in user is sent to BannerActivity, which shows the
 * configured page without an action bar.
 */
package com.welnotix.android.widget.live.chat.spannable_event

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 萌号点击
 */
class CuteNumClickSpan : ClickableSpan() {
    @SensorsDataInstrumented
    override fun onClick(widget: View) {
        // When ensureLoggedIn reports no login, nothing is opened, but the click is still tracked
        // before returning, as on the normal path.
        if (!UserUtils.ensureLoggedIn()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            return
        }
        if (widget.context != null) {
            val intent = Intent(widget.context, BannerActivity::class.java)
            intent.putExtra("click_url", PropertiesUtils.getH5_2339Flint().myGoodNumber)
            intent.putExtra("show_action_bar", false)
            widget.context.startActivity(intent)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
    }
}
