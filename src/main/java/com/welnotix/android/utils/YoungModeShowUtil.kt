/*
 * Queues a youth-mode guide dialog through DialogQueueManager instead of showing it directly.
 * showGuideDialog builds the dialog only when none is showing, the user's youth status is not 1
 * and the youth-mode entry screen is not open. It then registers this object with a level-3 config
 * for the current activity. The queue later shows and dismisses the dialog through the controller
 * callbacks, which all act on the one stored dialog. On dismiss the dialog notifies observers and
 * asks the queue to remove the level-3 entry. It also clears the reference and saves the dismissal
 * time per user.
 */
package com.welnotix.android.utils

import android.app.Activity
import com.welnotix.android.activity.youngthMode.YoungthModeEntryActivity
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.dialog.YoungthModeDialog
import kotlin.jvm.JvmStatic

object YoungModeShowUtil : DialogQueueManager.DialogController {
    /**
     * Holds the only dialog instance; it is null until showGuideDialog builds one and again after
     * dismissal.
     */
    private var dialog: BaseDialog? = null
    private var pendingCheckIndex = 0
    override fun checkIsShowing(): Boolean {
        dialog?.let {
            return it.isShowing
        }
        return false
    }

    override fun doDismissAction() {
        dialog?.let {
            it.dismiss()
        }
    }

    /**
     * Shows the dialog that showGuideDialog already built; does nothing when there is none.
     */
    override fun doShowAction(config: DialogLevelConfig) {
        dialog?.let {
            it.show()
        }
    }

    @JvmStatic
    fun showGuideDialog(activity: Activity) {
        dialog.let {
            if (it != null && it.isShowing) {
                return
            }
        }

        val userInfoResult = UserUtils.getUserInfoResult()
        if (userInfoResult.getData().getYouth().getStatus() == 1) {
            return
        }
        if (ActivityManager.getInstance().containsActivity(YoungthModeEntryActivity::class.java)) {
            return
        }
        dialog = YoungthModeDialog(activity).bindInfo(YoungthModeDialog.DIALOG_TYPE_GUIDE)
        dialog.let {
            if (it != null) {
                // The entry is keyed by the activity's simple class name, falling back to
                // "MainActivity", at level 3 with a 1000 ms duration. postRemove on dismiss uses
                // the same name and level so the entries match.
                val config = DialogLevelConfig();
                config.activityName = activity.javaClass.simpleName ?: "MainActivity"
                config.level = 3
                config.duration = 1_000L * 1;
                DialogQueueManager.instance.addQueue(this,config)
                it.setOnDismissListener {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_YOUNGDIALOG_DISMISS)
                    DialogQueueManager.instance.postRemove(activity.javaClass.simpleName?:"MainActivity",3)
                    // Clearing the reference lets a later showGuideDialog build a fresh dialog.
                    dialog = null
                    Preferences.currentEditor().putLong("show_yong_mode_dialog" + UserUtils.getUserId(), System.currentTimeMillis()).commit();
                }
            }
        }
    }
    @JvmStatic
    fun updateCheckIndex(checkIndex:Int):Boolean{
        pendingCheckIndex = checkIndex;
        dialog?.let{
            return it.isShowing
        }
        return false;
    }


}
