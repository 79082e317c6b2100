/*
 * Shows a non-cancelable, full-screen gift-sending guide whose main button acts according to
 * whether room mode is active when it is tapped. init wires both buttons, sets the main button's
 * label from the room mode at construction, and ties a pulsing hand animation to show and dismiss.
 * Each time it is shown it also posts a notification to close a web view and reports a screen
 * view, and the send and close taps are tracked as analytics events.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.TextView
import com.welnotix.android.cloudapi.data.BagGift
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class NewUserGetFreeGiftDialog(context: Context?) : BaseDialog(context, R.layout.dialog_new_user_get_freegift, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.tvSend)) {
            if (LiveCommonData.isRoomModeActive()) {
                // In room mode the main button only ends the guide, with no analytics event,
                // unlike the other two paths.
                SendGiftGuideManager.onGuideDismissed(false)
            } else {
                // 默认赠送一个
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc124b001")
                // The gift is looked up using SendGiftGuideManager.guideInterval as its id and
                // sent to the room owner.
                GiftUtils.checkAndSendGift(context, LiveCommonData.getOwnerId(), BagGift(GiftUtils.findGiftById(SendGiftGuideManager.guideInterval)), 1, null, false)
            }
            dismiss()
        } else if (v == findViewById<View>(R.id.ivClose)) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc124b002")
            SendGiftGuideManager.onGuideDismissed(false)
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    lateinit var scaleAnim: ScaleAnimation

    init {
        findViewById<View>(R.id.ivClose).setOnClickListener(this)
        findViewById<View>(R.id.tvSend).setOnClickListener(this)
        // The back key and outside taps can't close it, so the two buttons are the only ways out.
        this.setCancelable(false)
        // Scales from 1x to 1.5x around the view's top-left corner, as no pivot is given, over 1
        // s; REVERSE with a repeat count of Int.MAX_VALUE makes it pulse back and forth
        // indefinitely.
        scaleAnim = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f)
        scaleAnim.duration = 1000
        scaleAnim.repeatMode = ScaleAnimation.REVERSE
        scaleAnim.repeatCount = Int.MAX_VALUE
        setOnShowListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW)
            // The null-checked lookup skips the animation when the layout has no ivHand view.
            findViewById<View>(R.id.ivHand)?.run {
                this.startAnimation(scaleAnim)
            }
            SensorsUtils.currentInstance.reportScreenView("Atc124")
        }
        setOnDismissListener {
            // Clearing here stops the endlessly repeating animation once the dialog closes.
            findViewById<View>(R.id.ivHand)?.run { this.clearAnimation() }
        }
        // The label is chosen once from the room mode at construction, while onClick checks the
        // mode again at tap time.
        if (LiveCommonData.isRoomModeActive()) {
            findViewById<TextView>(R.id.tvSend).text = "我知道了"
        } else {
            findViewById<TextView>(R.id.tvSend).text = "送主播 撩一下"
        }
    }
}
