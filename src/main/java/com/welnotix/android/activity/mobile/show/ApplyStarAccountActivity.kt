/*
 * The form is prefilled from the launching intent. On submit, six trimmed fields are checked and
 * then sent with the phone number through PublicAPI.addBankCard. A progress dialog covers the
 * request and is dismissed on both outcomes.
 */
package com.welnotix.android.activity.mobile.show

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

/**
 * 提现申请, account step: the bank card the money goes to. For the user's own card ("is_self")
 * the holder is the user's real name; for someone else's card the holder is typed in. The card is
 * added with the phone number verified before (INTENT_KEY_PHONE_NUM), then the flow ends on the
 * success screen.
 */
class ApplyStarAccountActivity : ApplyStarBaseActivity(), View.OnClickListener {

    /**
     * Defaults to true, so an intent without INTENT_IS_SELF is handled as the user's own card.
     */
    private var isSelf = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_star_account)
        this.title = "提现申请"
        isSelf = intent.getBooleanExtra(INTENT_IS_SELF, true)
        val realName = intent.getStringExtra(INTENT_KEY_NAME) ?: ""
        findViewById<EditText>(R.id.etAccountRealName)?.setText(realName)
        // The holder is copied from the real name and locked, so for the user's own card the two
        // cannot differ; for another person's card the holder field stays editable and blank.
        if (isSelf) {
            findViewById<EditText>(R.id.etAccountHolder)?.apply {
                setText(realName)
                isEnabled = false
            }
        }
        findViewById<View>(R.id.btnAccountSubmit)?.setOnClickListener(this)
    }

    /**
     * Gives the trimmed text of an EditText, or an empty string if the view or its text is
     * missing, so input made only of spaces counts as empty.
     */
    private fun text(id: Int): String = findViewById<EditText>(id)?.text?.toString()?.trim() ?: ""

    /**
     * Only the card number decides whether the form counts as having input; other filled fields
     * alone give false.
     */
    override fun hasInputContent(): Boolean = text(R.id.etAccountCardNo).isNotEmpty()

    override fun onClick(v: View) {
        val realName = text(R.id.etAccountRealName)
        val idCard = text(R.id.etAccountIdCard)
        val bankName = text(R.id.etAccountBankName)
        val bankLocation = text(R.id.etAccountBankLocation)
        val holder = text(R.id.etAccountHolder)
        val cardNo = text(R.id.etAccountCardNo)
        // All six values must be non-empty; a single blank field shows one toast and no request is
        // sent.
        if (listOf(realName, idCard, bankName, bankLocation, holder, cardNo).any { it.isEmpty() }) {
            PromptUtils.showToast(R.string.apply_account_input_empty)
            return
        }
        PromptUtils.showProgressDialog(this, "")
        PublicAPI.addBankCard(realName, idCard, bankName, bankLocation, holder, cardNo,
            intent.getStringExtra(INTENT_KEY_PHONE_NUM) ?: "")
            .execute(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    startActivity(Intent(this@ApplyStarAccountActivity, ApplyStarSuccessActivity::class.java))
                }

                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    val msg = result?.serverMsg
                    // The server's message is shown when it has text; a null result or a blank
                    // message falls back to the generic failure string.
                    if (!msg.isNullOrEmpty()) PromptUtils.showToast(msg) else PromptUtils.showToast(R.string.apply_account_failed)
                }
            })
    }
}
