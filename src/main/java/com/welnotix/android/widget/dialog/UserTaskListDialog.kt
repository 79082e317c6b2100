/*
 * Shows the user task list as a transparent, undimmed dialog pinned to the bottom of the screen.
 * Construction sets up the window and subscribes to the dismiss issue on DataChangeNotification.
 * show() registers and reloads the task view and reports a screen view, and dismiss() unregisters
 * both.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.widget.UserTaskView
import com.zallevan.android.R

class UserTaskListDialog(private val mContext: Context) :
        BaseDialog(mContext, R.layout.task_everyday_layout_in_live, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), OnDataChangeObserver {

    /**
     * Looked up once at construction, and its register/unregister calls follow show() and
     * dismiss().
     */
    private val userTaskView: UserTaskView = findViewById(R.id.UserTaskRListView)

    init {
        val window = window
        if (null != window) {
            window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        }

        val layoutParams = window?.attributes
        // A dim amount of 0 and a transparent background leave the screen behind fully visible
        // around the dialog content.
        layoutParams?.dimAmount = 0.0f
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes = layoutParams

        // The observer is added only here but removed in dismiss(), so a dismissed instance that
        // is shown again no longer reacts to this issue.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS, this)
        UserTaskManager.getInstance().setUserTaskRunningAndNotify(true)
    }

    override fun dismiss() {
        super.dismiss()
        userTaskView.unregister()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDataChanged(issue: IssueKey, data: Any?) {
        when(issue){
            IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS-> dismiss()
            else->{}
        }
    }

    override fun show() {
        super.show()
        // The running flag is set on every show as well as at construction, so a reused instance
        // reports running each time it appears.
        UserTaskManager.getInstance().setUserTaskRunningAndNotify(true)
        userTaskView.register()
        userTaskView.reloadTaskInfo()
        SensorsUtils.currentInstance.reportScreenView("Atc060")
    }
}
