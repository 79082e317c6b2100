/*
 * Bottom-anchored full-screen sheet of actions on another user: follow, block, report, remark and
 * cancel. All setup runs in init, where the nullable flags choose the follow button's visibility
 * and the labels of follow and block. Each action button calls its optional callback, if one was
 * given, and then dismisses. Cancel only records a tracking event, keyed by from and carrying
 * userId, before dismissing. Touching the blank area view_sapce also closes the sheet.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class MoreActionDialog(
    context: Context?,
    isFollow: Boolean?,
    isBlack: Boolean?,
    userId: Long?,
    from: Int,
    blackListener: (() -> Unit)? = null,
    followListener: (() -> Unit)? = null,
    reportListener: (() -> Unit)? = null,
    remarkListener: (() -> Unit)? = null
) : BaseDialog(context, R.layout.pp_dialog_more_action, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM) {
    /**
     * Kept as properties so the cancel click handler can read them when it fires.
     */
    var userId: Long?
    var from: Int

    init {
        this.userId=userId
        this.from = from
        findViewById<View?>(R.id.view_sapce)
            ?.setOnTouchListener { v: View?, event: MotionEvent? ->
                dismiss()
                // Any touch event, including the first down, dismisses; returning true consumes it
                // so nothing underneath receives it.
                true
            }
        // A null isFollow hides the follow button; true or false shows it.
        if (isFollow == null) {
            findViewById<TextView?>(R.id.tev_follow)
                ?.setVisibility(View.GONE);
        } else {
            findViewById<TextView?>(R.id.tev_follow)?.setVisibility(View.VISIBLE);
        }
        // Only true switches the label to unfollow; false keeps the layout's own text.
        if (isFollow == true) {
            findViewById<TextView?>(R.id.tev_follow)?.text = "取消关注";
        }
        // Only true relabels block as unblock; null or false keeps the layout text.
        if (isBlack == true) {
            findViewById<TextView?>(R.id.tev_black)?.text = "取消拉黑";
        }
        findViewById<TextView?>(R.id.tev_cancel)?.let {
            it.setOnClickListener {
                // from 2 sends one event id and any other value sends the other, both with userId.
                if (this.from==2) {
                    SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b015", this.userId)
                } else {
                    SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af007b013", this.userId)
                }
                dismiss()
            }
        }
        findViewById<TextView?>(R.id.tev_follow)?.let {
            it.setOnClickListener {
                // With no callback given, the tap just closes the sheet.
                followListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView?>(R.id.tev_black)?.let {
            it.setOnClickListener {
                blackListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView?>(R.id.tev_report)?.let {
            it.setOnClickListener {
                reportListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView?>(R.id.tev_remark)?.let {
            it.setOnClickListener {
                remarkListener?.invoke()
                dismiss()
            }
        }
    }
}
