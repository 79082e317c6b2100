/*
 * Handles the server reply to a request that binds the phone number entered in a
 * VerifyMobileDialog, working entirely through the owner's fields and views. On failure it hides
 * the loading dialog, shows the server message in the error tip, clears the SMS code input and
 * reports onBind(false). On success it records the bound state in Cache and in the cached user
 * info, then sends MOBILE_BIND_SUCCESS to the USER_SYSTEM module. It then either opens
 * BindSuccessActivity or posts a data-change notice, depending on the dialog type. Both paths
 * re-enable and recolour the change-phone-number link.
 */
package com.welnotix.android.widget.dialog

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnotix.android.activity.user.account.BindSuccessActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.data.UserInfo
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
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R

internal class DoBindMobileCallback(private val owner: VerifyMobileDialog) : RequestCallback<BindNumberGiftResult> {

    override fun onRequestFailure(result: BindNumberGiftResult) {
        owner.loadingDialog?.dismiss()
        AppUtils.handleErrorCode(result.code, false)
        // When the server sends no message, the tip keeps whatever text it already had, and it is
        // still made visible below.
        if (!TextUtils.isEmpty(result.serverMsg)) {
            owner. error_code_tip?.text = result.serverMsg
        }
        owner.error_code_tip?.visibility = View.VISIBLE
        owner.errorSmsCode(true)
        // Empties the SMS code field so the next attempt starts from a blank code.
        owner.mSmsEdiTextView?.setText("")
        owner.onMobileBindListener?.onBind(false)
        with(owner.findViewById<TextView>(R.id.change_phone_num)){
            isEnabled = true
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)){
            setTextColor(ContextCompat.getColor(owner.context, R.color.color_FF518AEB))
        }
    }
    override fun onRequestSuccess(result: BindNumberGiftResult) {
        owner.loadingDialog?.dismiss()
        // A new status object with bind = true replaces the cached bind status; no fetched status
        // is edited.
        val bindStatusResult = MobileBindStatusResult()
        bindStatusResult.bind = true
        Cache.saveMobileBindStatus(bindStatusResult)
        val userInfoResult = UserUtils.getUserInfoResult()
        var detailInfo = userInfoResult.data.detailInfo
        // Cached user info may lack a detail block, so a fresh DetailInfo is created to hold the
        // bind flag and mobile number.
        if (detailInfo == null) {
            detailInfo = UserInfo.DetailInfo()
        }
        detailInfo.isMobile_bind = true
        detailInfo.mobile = owner.mPhoneNum
        userInfoResult.data.detailInfo = detailInfo
        // The updated user info is written back before refreshMobileBindState and the
        // MOBILE_BIND_SUCCESS command run, so any cache read they make sees the new number.
        Cache.setUserInfo(userInfoResult)
        UserUtils.refreshMobileBindState()
        CommandCenter.getInstance().executeInModule(Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM)
        // Only KEY_VERIFY_BIND opens BindSuccessActivity; every other type raises
        // ISSUE_BIND_PHONE_SUCCESS for observers instead.
        if (VerifyMobileDialog.KEY_VERIFY_BIND == (owner.type)) {
            val intent = Intent(owner.mActivity, BindSuccessActivity::class.java).also {
                // Passes the text shown in send_number_tip, which GetRequestCallback fills with
                // the masked number, not the raw mPhoneNum.
                it.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT, owner.findViewById<DinNumTextView>(R.id.send_number_tip).text.toString())
            }
            owner.context.startActivity(intent)
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIND_PHONE_SUCCESS)
        }
        owner.success()
        owner.showLoadingDialog(1)
        // BindMobileSuccessRunnable runs about one second later on the dialog's decor view;
        // nothing is posted if the window is null.
        owner.window?.run {
            decorView?.postDelayed(BindMobileSuccessRunnable(this@DoBindMobileCallback), 1000L)
        }
        owner.onMobileBindListener?.onBind(true)
        with (owner.findViewById<TextView>(R.id.change_phone_num)) {
            isEnabled = true
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            setTextColor(ContextCompat.getColor(owner.context, R.color.color_FF518AEB))
        }
    }
}
