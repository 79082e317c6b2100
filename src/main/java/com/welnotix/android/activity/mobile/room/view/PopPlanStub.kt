/*
 * A popup window whose root view, when tapped, broadcasts ISSUE_SHOW_TASK_DIALOG through
 * DataChangeNotification and tracks an analytics event, so observers of that key can show the task
 * panel.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.widget.dialog.BasePopupWindow
import com.zallevan.android.R

/**
 * 计划弹窗，点击后通知显示任务面板。
 */

class PopPlanStub(context: Context) : BasePopupWindow(context) {
    override fun getLayoutId(): Int = R.layout.pop_plan_stub

    init {
        mRootView.setOnClickListener {
            //显示任务面板
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b078")
        }
    }
}
