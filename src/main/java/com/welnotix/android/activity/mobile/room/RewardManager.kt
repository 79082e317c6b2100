/*
 * Decides which reward-limit prompt state applies and shows one RewardLimitDialog at a time.
 * calculateLimitStatus derives a state from three stored preference strings, the user's gift
 * history and the current dialog code. showLimitDialog replaces any open dialog and keeps
 * limitShowing true for three seconds so callers can debounce. The DIALOG_TYPE constants are the
 * only codes showLimitDialog accepts, and isOtherDialogType reports any code outside them.
 */
package com.welnotix.android.activity.mobile.room

import android.os.Handler
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.dialog.RewardLimitDialog

/**
 * 奖励提示弹窗管理类
 */
object RewardManager {

    var limitDialog: RewardLimitDialog? = null

    /**
     * Read-only view of limitShowing, which showLimitDialog keeps true for 3 s after each show.
     */
    val isLimitShowing: Boolean
        get() = limitShowing

    /**
     * 计算出奖励条件状态
     */
    fun calculateLimitStatus(code: Int = -1): Int {
        // The first two flags hold only when the stored string equals today's string from
        // TimeUtils; the third holds only when it equals the current user id.
        val hasGovernedOnceToday: Boolean
                = Preferences.getString("REWARD_LIMIT_ONCE", "") == TimeUtils.getTodayString()
        val hasGovernedDaily
                = Preferences.getString("REWARD_LIMIT_DAILY", "") == TimeUtils.getTodayString()
        val hasPutOnHat
                = Preferences.getString("REWARD_LIMIT_CHILD", "") == UserUtils.getUserId().toString()
        // This assumes user info is loaded; the !! calls throw if the result or its data is null.
        val haveSendGift = UserUtils.getUserInfoResult()!!.data!!.gethaveSendGift()

        // A user who has sent no gift and has no matching REWARD_LIMIT_CHILD entry gets 4 before
        // any date check.
        if (!haveSendGift and !hasPutOnHat)
            return 4

        // For example, with neither date flag set and code DIALOG_TYPE_SECOND the result is 2;
        // with both set it is 0 whatever the code.
        if (hasGovernedOnceToday == hasGovernedDaily) {
            if (hasGovernedOnceToday)
                return 0

            // 当前的提示状态
            if (code == DIALOG_TYPE_FOURTH)
                return 1
            return if (code == DIALOG_TYPE_SECOND) 2 else 3

        } else if (hasGovernedOnceToday) {
            if (code == DIALOG_TYPE_FOURTH)
                return 0
            return 2

        } else {
            if (code == DIALOG_TYPE_SECOND)
                return 0
            return 1

        }
    }

    var limitShowing = false

    /**
     * Created with the looper of the thread that first initialises this object.
     */
    var handler = Handler()

    /**
     * 展示奖励提示弹窗
     */
    fun showLimitDialog(dialogType: Int, resendGiftWithoutLimit: (Int) -> Unit) {
        if (!isValidDialogType(dialogType)) return
        val context = ActivityManager.getInstance().currentActivity ?: return
        limitDialog?.dismiss()
        limitDialog = RewardLimitDialog(context)
        limitDialog!!.setDialogInfo(dialogType, resendGiftWithoutLimit)
        // The identity check stops a replaced dialog's dismiss callback, if it runs later, from
        // clearing the newer dialog.
        limitDialog!!.setOnDismissListener { dialog ->
            if (limitDialog === dialog) limitDialog = null
        }
        limitDialog!!.show()

        //防抖动操作
        limitShowing = true
        // Dropping the pending reset makes each new show restart the 3 s window.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            limitShowing = false
        }, 3000)
    }

    private fun isValidDialogType(dialogType: Int): Boolean {
        return when (dialogType) {
            DIALOG_TYPE_FIRST,
            DIALOG_TYPE_SECOND,
            DIALOG_TYPE_THIRD,
            DIALOG_TYPE_FOURTH,
            DIALOG_TYPE_FIFTH -> true
            else -> false
        }
    }

    const val DIALOG_TYPE_FIRST:Int = 35000
    const val DIALOG_TYPE_SECOND:Int = 35001
    const val DIALOG_TYPE_THIRD:Int = 35002
    const val DIALOG_TYPE_FOURTH:Int = 35003
    const val DIALOG_TYPE_FIFTH:Int = 35004

    /**
     * The exact inverse of isValidDialogType.
     */
    fun isOtherDialogType(code: Int): Boolean {
        return when (code) {
            DIALOG_TYPE_FIRST,
            DIALOG_TYPE_SECOND,
            DIALOG_TYPE_THIRD,
            DIALOG_TYPE_FOURTH,
            DIALOG_TYPE_FIFTH -> false
            else -> true
        }
    }
}
