/*
 * Builds one row of a fan-group task list from a layout resource. bindLoveGroupTaskInfo picks an
 * icon, a title, a reward label and a completion flag from an integer task code and the optional
 * task-info result, then wires the row's button. The button closes the given dialog and, for some
 * tasks, posts a DataChangeNotification issue. The four task codes and their accessor functions
 * live at the bottom of the file and are matched in the binding's when branches.
 */
package com.welnotix.android.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_lovegroup_task.view.*

class LoveGroupTaskItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Holds the watch code until bindLoveGroupTaskInfo stores the real task code.
    var type = watchType()
    // Only the paid-gift, gift and talk branches assign this, and only the gift button's listener
    // sends it with trackEvent.
    var clickId = ""

    init {
        // Attaching to this view lets the synthetic ids (tvDone, ivTaskLogo and the rest) resolve
        // on this row.
        LayoutInflater.from(context)
            .inflate(R.layout.item_lovegroup_task, this, true)
    }

    // A null result, or a null data object inside it, gives a status of 0, so the task shows as
    // not completed.
    @SuppressLint("SetTextI18n")
    fun bindLoveGroupTaskInfo(type: Int, mGroupTaskInfoResult: LoveGroupTaskInfoResult? = null, dialog: Dialog) {
        this.type = type
        var doneLogoNum = R.drawable.lovegroup_watch
        var doneDesc = "获得+1亲密度"
        var doneTitle = "登录进房看直播"
        var doneComplete = false
        // A type matching no branch keeps the watch defaults, including the icon and the texts,
        // and sets no click listener on tvDone.
        when (type) {
            watchType() -> {
                doneLogoNum = R.drawable.lovegroup_watch
                doneTitle = "登录进房看直播"
                doneDesc = "获得+1亲密度"
                // The task counts as completed only when its status equals exactly 1; any other
                // value shows it as not done.
                doneComplete = (mGroupTaskInfoResult?.getmData()?.task1_into_room ?: 0) == 1
                tvDone.setOnClickListener {
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            paidGiftType() -> {
                this.clickId = "Atc113b005"
                doneLogoNum = R.drawable.lovegroup_sendgift
                doneTitle = "首次送付费礼物"
                doneDesc = "获得+3亲密度"
                // The listener closes the dialog before posting SELECT_SEND_GIFT, so any observer
                // acts after the dialog is gone.
                doneComplete = (mGroupTaskInfoResult?.getmData()?.task2_nofree_status ?: 0) == 1
                tvDone.setOnClickListener {
                    dialog.dismiss()
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            giftType() -> {
                this.clickId = "Atc113b007"
                doneLogoNum = R.drawable.lovegroup_gift
                doneTitle = "赠送礼物"
                doneDesc = "每10柠檬币获得+0.1亲密度"
                // This task uses a float progress value instead of a status, so any amount above
                // zero counts as completed, for example 0.1.
                doneComplete = (mGroupTaskInfoResult?.getmData()?.task5_process ?: 0f) > 0f
                tvDone.setOnClickListener {
                    dialog.dismiss()
                    SensorsAutoTrackUtils.getInstance().trackEvent(clickId)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
            talkType() -> {
                this.clickId = "Atc113b006"
                doneLogoNum = R.drawable.lovegroup_talk
                doneTitle = "首次发言"
                // No description is set here, so this row keeps the default reward text assigned
                // above.
                doneComplete = (mGroupTaskInfoResult?.getmData()?.task4_talk_status ?: 0) == 1
                tvDone.setOnClickListener {
                    dialog.dismiss()
                    // Posts INPUT_METHOD_OPENED to the registered observers after the dialog is
                    // dismissed.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }
        ImageUtils.loadCircleResource(ivTaskLogo, doneLogoNum)
        tvTaskTitle.text = doneTitle
        tvTaskAward.text = doneDesc
        if (doneComplete) {
            tvDone.text = "已完成"
            tvDone.setTextColor(Color.parseColor("#ff999999"))
        } else {
            tvDone.text = "去完成"
            tvDone.setTextColor(resources.getColor(R.color.colorWhite))
        }
        // A completed row disables its button, so the listener set above cannot fire for it.
        tvDone.isEnabled = !doneComplete
    }
}

// Task type codes
private val watchCode = 1
/**
 * The values 1 to 4 must match the type argument callers pass to bindLoveGroupTaskInfo.
 */
private val paidGiftCode = 2
private val talkCode = 3
private val giftCode = 4
/**
 * Used as the when branch conditions, so each branch compares against these constants.
 */
fun watchType() = watchCode
fun paidGiftType() = paidGiftCode
fun talkType() = talkCode
fun giftType() = giftCode
