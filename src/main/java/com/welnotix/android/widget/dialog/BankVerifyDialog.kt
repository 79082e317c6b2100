/*
 * Dialog that asks the user to confirm a bank card holder's name by typing its first character.
 * showVerify stores the card, shows the rest of the name and opens the dialog. The finish button
 * then compares the input and either notifies onFinishListener or shows an error toast, and
 * dismisses in both cases.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class BankVerifyDialog(context: Context?) : BaseDialog(context, R.layout.dialog_bank_verify, WindowManager.LayoutParams.MATCH_PARENT,
    WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER) {
    var onFinishListener: OnFinishListener? = null
    /**
     * Assigned only by showVerify, so tapping finish before showVerify throws because this
     * lateinit is still unset.
     */
    lateinit var mBankCardResult: BankCardResult.ItemsBean

    init {
        setCancelable(true)
        findViewById<RoundTextView>(R.id.tvFinish).setOnClickListener {
            val firstName = findViewById<EditText>(R.id.editFirstName).text.toString()
            // For a name "张三丰" the label shows "三丰" and only the input "张" passes; an empty
            // bank_user_name makes first() throw.
            if (firstName == mBankCardResult.bank_user_name.first().toString()) {
                onFinishListener?.onFinish()
            } else {
                PromptUtils.showToast("输入错误")
            }
            dismiss()
        }
    }

    fun showVerify(mBankCardResult: BankCardResult.ItemsBean) {
        this.mBankCardResult = mBankCardResult
        findViewById<TextView>(R.id.tvLastName).text = mBankCardResult.bank_user_name.substring(1)
        show()
    }

    interface OnFinishListener {
        fun onFinish()
    }
}
