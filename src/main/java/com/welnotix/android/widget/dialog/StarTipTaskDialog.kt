/*
 * Shows a non-cancelable tip dialog with a head image and alert text, which sends one of two
 * notifications and then closes. The cancel button sends the close-user-task notification. The
 * open button, or a four-second countdown that starts each time the dialog is shown, sends the
 * show-task-dialog notification. The countdown lives in mCountDownWorker, which is replaced on
 * every show and cancelled on dismiss. Call bindStarInfo to fill in the image and the alert.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class StarTipTaskDialog(context: Context?) : BaseDialog(context, R.layout.dialog_star_tip_task, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER){
    var mCountDownWorker: CountDownWorker?= null

    init {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b085")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_USERTASK)
            dismiss()
        }
        findViewById<TextView>(R.id.tvOpen).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b084")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
            dismiss()
        }
        setCancelable(false)
        setOnShowListener {
            // Cancels any worker left from an earlier show before a new one is created, so an old
            // countdown isn't left running next to the new one.
            mCountDownWorker?.cancel()
            // Runs for 4000 ms with a tick every 1000 ms, so the open label counts down its
            // seconds before onFinish acts as if open had been clicked.
            mCountDownWorker = object : CountDownWorker(4 * 1000, 1000){
                override fun onFinish() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
                    dismiss()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division shows whole seconds, so 3700 ms remaining shows as 3s.
                    findViewById<TextView>(R.id.tvOpen)?.text = "\u7acb\u5373\u6253\u5f00(${millisUntilFinished / 1000}s)"
                }

            }
            mCountDownWorker?.start()
        }
        setOnDismissListener {
            mCountDownWorker?.cancel()
        }
    }

    fun bindStarInfo(pic: String?){
        // The default user drawable stands in when pic can't be shown.
        ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead), pic,R.drawable.default_room_user)
        findViewById<TextView>(R.id.tvAlert)?.text = PropertiesUtils.getAnchorNewUserTaskAlert()
    }
}
