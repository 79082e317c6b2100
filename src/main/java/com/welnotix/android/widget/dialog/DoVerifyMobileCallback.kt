/*
 * Handles the reply to a mobile verification request made from a VerifyMobileDialog. Failure hides
 * the loading dialog, shows the server message or a fallback string in the error tip, and marks
 * the SMS code as wrong. Success toasts a confirmation, requests fresh gift, user and account data
 * through CommandCenter, stores a bound status in Cache and broadcasts both the verify and bind
 * issues. Unlike DoBindMobileCallback, it writes no phone number into the cached user info. Both
 * paths re-enable and recolour the change-phone-number link.
 */
package com.welnotix.android.widget.dialog

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnotix.android.cloudapi.result.BindNumberGiftResult
import com.welnotix.android.cloudapi.result.MobileBindStatusResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

internal class DoVerifyMobileCallback(private val owner: VerifyMobileDialog) : RequestCallback<BindNumberGiftResult> {
    override fun onRequestFailure(result: BindNumberGiftResult) {
        owner.loadingDialog?.dismiss()
        owner.error_code_tip?.visibility = View.VISIBLE
        AppUtils.handleErrorCode(result.code, false)
        if (!TextUtils.isEmpty(result.serverMsg)) {
            owner.error_code_tip?.text = result.serverMsg
        } else {
            // Falls back to failed_to_set_up_password when the server message is null or empty.
            owner.error_code_tip?.text = owner.context.getText(R.string.failed_to_set_up_password)
        }
        owner.errorSmsCode(true)
        owner.error_code_tip?.visibility = View.VISIBLE
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            isEnabled = true
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            setTextColor(ContextCompat.getColor(owner.context, R.color.color_FF518AEB))
        }
    }

    override fun onRequestSuccess(result: BindNumberGiftResult) {
        owner.loadingDialog?.dismiss()
        PromptUtils.showToast(owner.context.getString(R.string.verify_mobile_success))
        // These three requests go through plain execute, whereas MOBILE_BIND_SUCCESS below is sent
        // with executeInModule to USER_SYSTEM.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ACCOUNT_INFO))
        // ISSUE_VERIFY_PHONE_SUCCESS is raised before the cache update, while
        // ISSUE_BIND_PHONE_SUCCESS is raised only after the delayed runnable has been posted.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VERIFY_PHONE_SUCCESS)
        val bindStatusResult = MobileBindStatusResult()
        bindStatusResult.bind = true
        // A new status object with bind = true replaces the cached bind status before
        // refreshMobileBindState runs.
        Cache.saveMobileBindStatus(bindStatusResult)
        UserUtils.refreshMobileBindState()
        CommandCenter.getInstance().executeInModule(Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM)
        owner.success()
        owner.showLoadingDialog(1)
        owner.window?.run {
            // VerifyMobileSuccessRunnable runs about one second later on the decor view; a null
            // window skips it.
            decorView?.postDelayed(VerifyMobileSuccessRunnable(this@DoVerifyMobileCallback), 1000L)
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIND_PHONE_SUCCESS)
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            isEnabled = true
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            setTextColor(ContextCompat.getColor(owner.context, R.color.color_FF518AEB))
        }
    }
}
