/*
 * Shows the last screen of the withdrawal application flow and sets its title. A click on the next
 * button, or on any view carrying the back id, calls finishApply from the base activity. Every
 * click is reported to analytics afterwards, whether or not it matched.
 */
package com.welnotix.android.activity.mobile.show

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.xiaoneng.xnchatui.R

class ApplyStarSuccessActivity : ApplyStarBaseActivity(), View.OnClickListener {

    private var next_btn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout and view ids come from com.zallevan.android.R, while the imported R supplies the
        // drawable and the back id.
        setContentView(com.zallevan.android.R.layout.activity_apply_star_success)
        this.title = "提现申请"
        val button = findViewById<Button>(com.zallevan.android.R.id.nextBtn)
        // When the layout has no nextBtn, findViewById returns null, so styling and the click
        // listener are skipped instead of crashing.
        if (button != null) {
            button.setBackgroundResource(R.drawable.selector_apply_star_btn)
            button.setOnClickListener(this)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (v.id == com.zallevan.android.R.id.nextBtn || v.id == R.id.imgBack) {
            finishApply()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
