/*
 * Handles the reply to a request for an SMS verification code from a VerifyMobileDialog, moving
 * the dialog between its phone-entry and code-entry layouts. Both methods return early once the
 * dialog is no longer showing, so a late reply leaves the hidden views untouched. Failure picks
 * the error view of whichever layout is visible, routes some codes to a resend or a login dialog,
 * and stops the resend countdown. Success restarts the countdown from SEND_SMS_INTERVAL through
 * mUpdateReSendTimeHandler, switches to the code-entry layout, masks the phone number and focuses
 * the code input.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R

internal class GetRequestCallback(private val owner: VerifyMobileDialog) : RequestCallback<SmsCodeResult> {

    override fun onRequestFailure(result: SmsCodeResult?) {
        owner.loadingDialog?.dismiss()
        // The loading dialog is dismissed before this check, so it closes even when the dialog is
        // already gone.
        if (!owner.isShowing) {
            return
        }
        // If lay_vertify_code is visible, the user is on the code step and the error goes to
        // error_code_tip; otherwise it goes to error_code_phone.
        val errView = if (owner.findViewById<RelativeLayout>(R.id.lay_vertify_code).visibility == View.VISIBLE) {
            owner. error_code_tip
        } else {
            owner.findViewById<TextView>(R.id.error_code_phone)
        }
        errView?.visibility = View.VISIBLE
        result?.run {
            // Code 4011 calls sendSmsCode(true, null) and 4012 opens a ToLoginDialog; only the
            // remaining codes reach handleErrorCode.
            when (code) {
                4011 -> owner.sendSmsCode(true, null)
                4012 -> {
                    ToLoginDialog(owner.context, ToLoginDialogCallback(this@GetRequestCallback)).show()
                }
                else -> AppUtils.handleErrorCode(code, false)
            }
            if (!TextUtils.isEmpty(serverMsg)) {
                errView?.text = serverMsg
            } else {
                errView?.text = owner.context.getString(R.string.failed_to_get_verification_code)
            }
        } ?: let {
            // A null result shows only the generic failure text.
            errView?.text = owner.context.getString(R.string.failed_to_get_verification_code)
        }
        // Pending ticks are removed and mReSendTimeLeft is zeroed before
        // updateCounterDownTextView, so the counter is redrawn with no time left.
        owner.mUpdateReSendTimeHandler?.removeMessages(VerifyMobileDialog.MSG_UPDATE_RESEND_TIME)
        owner.mReSendTimeLeft = 0
        owner.updateCounterDownTextView()
    }

    override fun onRequestSuccess(result: SmsCodeResult?) {
        if (!owner.isShowing) {
            return
        }
        owner.mReSendTimeLeft = VerifyMobileDialog.SEND_SMS_INTERVAL
        // Pending ticks are removed before the new one is sent, so no earlier tick sequence is
        // left queued beside the restarted one.
        owner.mUpdateReSendTimeHandler?.removeMessages(VerifyMobileDialog.MSG_UPDATE_RESEND_TIME)
        owner.mUpdateReSendTimeHandler?.sendEmptyMessage(VerifyMobileDialog.MSG_UPDATE_RESEND_TIME)
        owner.btn_resend?.visibility = View.GONE
        owner.mTimeLayout?.visibility = View.VISIBLE
        val imm = owner.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.run {
            // Focus moves to the SMS code field before showSoftInput so the keyboard attaches to
            // it.
            owner.mSmsEdiTextView?.requestFocus()
            showSoftInput(owner.mSmsEdiTextView, 0)
        }
        owner.findViewById<RelativeLayout>(R.id.lay_vertify_code).visibility = View.VISIBLE
        owner.findViewById<TextView>(R.id.error_code_phone).visibility = View.GONE
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            visibility = View.VISIBLE
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            setTextColor(ContextCompat.getColor(owner.context, R.color.color_FF518AEB))
        }
        with(owner.findViewById<TextView>(R.id.change_phone_num)) {
            isEnabled = true
        }
        owner.findViewById<EditText>(R.id.id_verify_mobile_phone_num).visibility = View.GONE
        // The finish button and the phone prefix are disabled once the code layout is active.
        owner.finish_btn.isEnabled = false
        owner.mTextViewPhonePrefixCode?.setTextColor(owner.context.resources.getColor(R.color.color_999999))
        owner.mTextViewPhonePrefixCode?.isEnabled = false
        owner.findViewById<DinNumTextView>(R.id.send_number_tip).visibility = View.VISIBLE
        owner.findViewById<ImageView>(R.id.line).visibility = View.GONE
        // Mask the digits at positions 3..6 of the phone number
        owner.mPhoneNum?.run {
            // Characters at indices 3 to 6 become asterisks, so 12345678901 shows as 123****8901.
            // A number of three characters or fewer is shown unmasked, and a null mPhoneNum leaves
            // send_number_tip unchanged.
            val builder = StringBuilder()
            forEachIndexed { index, c ->
                if (3 <= index && 6 >= index) {
                    builder.append("*")
                } else {
                    builder.append(c)
                }
            }
            owner.findViewById<DinNumTextView>(R.id.send_number_tip).text = builder
        }
        // Clears every code box so digits from an earlier code are not shown.
        owner.mTextViews?.iterator()?.forEach {
            it.text = ""
        }
        // lay_vertify_code was made visible above, so this branch always hides error_code_tip.
        if (owner.findViewById<RelativeLayout>(R.id.lay_vertify_code).visibility == View.VISIBLE) {
            owner. error_code_tip?.visibility = View.GONE
        } else {
            owner.findViewById<TextView>(R.id.error_code_phone).visibility = View.GONE
        }
        // Here the loading dialog closes only after the layout switch, whereas the failure path
        // closes it first.
        owner.loadingDialog?.dismiss()
        owner.findViewById<RelativeLayout>(R.id.Atc020b004).visibility = View.GONE
        // The keyboard is requested again through InputMethodUtils after all the view changes.
        InputMethodUtils.showSoftInput2(owner.mSmsEdiTextView)
    }
}
