/*
 * Shows a confirmation dialog for deleting one bank card. show(data) keeps the card in cardData
 * and writes the bank name with the card's last four digits into tvMessage. Cancel only closes the
 * dialog. Confirm shows a progress prompt and sends a delete request for cardData's data_id. Both
 * outcomes clear the progress prompt, close the dialog and show a toast, but only success notifies
 * ISSUE_INFO_REFRESH observers. show(data) must come before confirm, or the request goes out with
 * an empty id.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class DelBankCardDialog constructor(context: Context?, layoutResID: Int = R.layout.dialog_del_bank_card) : BaseDialog(context, layoutResID) {
    /**
     * Set by show(data) and read when confirm is clicked, so the request targets the card from the
     * most recent show call.
     */
    var cardData: BankCardResult.ItemsBean? = null
    fun show(data: BankCardResult.ItemsBean) {
        super.show()
        cardData = data
        val bankCardNo = data.bank_card_no
        bankCardNo?.let {
            // only the last four digits are shown
            val bankCardNoMsg = bankCardNo.substring(it.length-4,it.length)
            // Example: bank_card_no "6222001234" gives "1234", so the message reads
            // "<bank_name>(**** 1234)"; a null card number leaves tvMessage untouched.
            findViewById<TextView>(R.id.tvMessage).text="${data.bank_name}(**** $bankCardNoMsg)"
        }
    }

    init {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            this@DelBankCardDialog.dismiss()
        }
        findViewById<TextView>(R.id.tvEnter).setOnClickListener {
            PromptUtils.showProgressDialog(context, R.string.requesting_handle_apply_text)
            val cryoliteApiV1Url = APIConfig.getCryoliteApiV1Url()
            // The id is read when confirm is clicked, not when the dialog was built.
            RetrofitManager.getApiService(cryoliteApiV1Url, ApiV1SerVice::class.java).delBankCards(cardData?.data_id?:"").enqueue(object :RequestCallback<BaseResult>{
                override fun onRequestSuccess(result: BaseResult?) {
                   PromptUtils.showToast("删除银行卡成功")
                    PromptUtils.dismissProgressDialog()
                    // Observers registered for ISSUE_INFO_REFRESH can reload their card lists
                    // after a deletion.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_INFO_REFRESH)
                    this@DelBankCardDialog.dismiss()
                }

                // Failure clears the progress prompt and closes the dialog but sends no refresh
                // notification.
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    this@DelBankCardDialog.dismiss()
                    PromptUtils.showToast("删除银行卡失败")
                }

            })
        }
    }
}
