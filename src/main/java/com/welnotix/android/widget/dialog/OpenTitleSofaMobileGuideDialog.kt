/*
 * Shows a full-screen guide overlay with no dimming behind it, whose hand image moves up and down
 * in a loop while it is visible. A tap on the guide layout dismisses it. show builds and starts a
 * new animator every time, and dismiss cancels it.
 */
package com.welnotix.android.widget.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.nineoldandroids.animation.ObjectAnimator
import com.welnotix.android.widget.common.nineoldandroids.animation.ValueAnimator
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class OpenTitleSofaMobileGuideDialog(activity: Activity?) : BaseDialog(activity, R.layout.open_title_sofa_mobile_guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), View.OnClickListener {
    private val mGuideLayout: RelativeLayout
    private var state = 0
    var handAnim: ObjectAnimator? = null

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling stops the infinite animator so it does not keep running after the dialog
        // closes.
        if (handAnim != null) handAnim!!.cancel()
    }

    override fun show() {
        super.show()
        // 50 dp converted to pixels, e.g. 150 px at density 3.
        val offsetDis = DensityUtil.dp2px(50f).toFloat()
        // Keyframes run from -offset (above) through 0 to +offset (below), back through 0 to
        // -offset, so each cycle ends where it began and can restart without a jump.
        handAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgHand), "translationY", -offsetDis, 0f, offsetDis, 0f, -offsetDis)
        if (handAnim != null) {
            handAnim!!.setDuration(2000)
            // 重新开始，无限循环
            handAnim!!.setRepeatMode(ValueAnimator.RESTART)
            handAnim!!.setRepeatCount(ValueAnimator.INFINITE)
            // Linear timing gives each of the four 500 ms segments of the 2 s cycle a constant
            // speed.
            handAnim!!.setInterpolator(LinearInterpolator())
            handAnim!!.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    init {
        val lp = window?.attributes
        // A dimAmount of 0 leaves the screen behind the guide undimmed.
        lp?.dimAmount = 0f
        window?.attributes = lp
        state = 0
        mGuideLayout = findViewById(R.id.mobile_guide_layout)
        // The whole guide layout is the click target, so a tap anywhere on it dismisses.
        mGuideLayout.setOnClickListener(this)
    }
}
