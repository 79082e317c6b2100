/*
 * Handles the reply to a request that checks an SMS code during a password reset in a
 * VerifyMobileDialog. Failure hides the loading dialog, shows the error tip and toasts the server
 * message, or a fallback string when it is null. Success forwards the returned key to
 * ChangePasswordActivity for KEY_RESET_PASSWORD_NEW, or to SelectAccountActivity otherwise. It
 * then posts ResetPasswordSuccessRunnable one second later.
 */
package com.welnotix.android.widget.dialog

import android.app.Activity
import android.view.View
import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SelectAccountActivity
import com.welnotix.android.cloudapi.result.KeyResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

internal class DoResetPasswordCallback(private val owner: VerifyMobileDialog) : RequestCallback<KeyResult> {
    override fun onRequestFailure(result: KeyResult?) {
        owner.loadingDialog?.dismiss()
        // 验证码错误
        owner.error_code_tip?.visibility = View.VISIBLE
        PromptUtils.showToast(result?.serverMsg ?: owner.context.getString(R.string.verification_code_wrong))
    }

    override fun onRequestSuccess(result: KeyResult?) {
        // With a null result no activity is started, but the success and delayed-runnable steps
        // below still run.
        result?.run {
            if (owner.type == VerifyMobileDialog.KEY_RESET_PASSWORD_NEW) {
                (owner.mActivity as Activity).intent.also { intent ->
                    intent.setClass(owner.mActivity, ChangePasswordActivity::class.java)
                    // The hosting Activity's own intent is retargeted, not copied, so any extras
                    // it already carries travel along with the key and the false old-password
                    // flag.
                    intent.putExtra(ChangePasswordActivity.updateKey, key)
                    intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                    owner.context.startActivity(intent)
                }
                owner.success()
            } else {
                (owner.mActivity as Activity).intent.also { intent ->
                    intent.setClass(owner.mActivity, SelectAccountActivity::class.java)
                    intent.putExtra(ChangePasswordActivity.updateKey, key)
                    intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                    owner.context.startActivity(intent)
                }
            }
        }
        owner.success()
        owner.showLoadingDialog(1)
        owner.window?.run {
            decorView?.postDelayed(ResetPasswordSuccessRunnable(this@DoResetPasswordCallback), 1000L)
        }
    }
}
