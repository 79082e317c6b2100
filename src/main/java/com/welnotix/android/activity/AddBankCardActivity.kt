/*
 * Collects a bank card form and submits it through PublicAPI.addBankCard. The form has the holder
 * name, identity number, bank, branch, card holder name, card number and phone. onCreate sends the
 * delete icons and the confirm button to onClick and attaches text watchers. Their callbacks
 * recolor the confirm button from checkInfoisEmpty and show or hide the delete icons as fields
 * change. Card number and phone use NumTextWatcher, and the watchers' number values, not the raw
 * field text, are what get checked and sent. On confirm, onClick runs the empty, identity and
 * phone-length checks in turn, and submitBankInfo runs only when all of them pass.
 */
package com.welnotix.android.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.AddSpaceTextWatcher
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose()
class AddBankCardActivity : ActionBarActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate and read in onClick and submitBankInfo; reading either one before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var bankNumWatcher: NumTextWatcher
    lateinit var moblieNumWatcher: NumTextWatcher
    /**
     * One shared instance is attached to five text fields, so its callbacks cannot tell which
     * field changed and re-check the whole form each time.
     */
    var editTextWatcher: BaseTextWatcher = BaseTextWatcher()

    /**
     * Returns true when any of the seven fields is empty and false only when all have text; for
     * example, a filled form with a blank branch name returns true. Text made only of spaces
     * counts as filled.
     */
    fun checkInfoisEmpty(): Boolean {
        return if (this.findViewById<EditText>(R.id.etUserName).text.isNotEmpty())
            if (this.findViewById<EditText>(R.id.etIdentity).text.isNotEmpty())
                if (this.findViewById<EditText>(R.id.etCardBankName).text.isNotEmpty())
                    if (this.findViewById<EditText>(R.id.etCardBankBranchName).text.isNotEmpty())
                        if (this.findViewById<EditText>(R.id.etCardUserName).text.isNotEmpty())
                            if (this.findViewById<EditText>(R.id.etCardNumber).text.isNotEmpty())
                                if (this.findViewById<EditText>(R.id.etCardMoblie).text.isNotEmpty())
                                    false
                                else
                                    true
                            else
                                true
                        else
                            true
                    else
                        true
                else
                    true
            else
                true
        else
            true
    }

    /**
     * Finds the clicked view by comparing it with each registered view looked up by ID; a delete
     * icon clears its field, and that change fires the field's watchers again.
     */
    override fun onClick(v: View?) {
        if (v == this.findViewById<RoundImageView>(R.id.rivDeleteCardNumber)) {
            this.findViewById<EditText>(R.id.etCardNumber).setText("")
        } else if (v == this.findViewById<RoundImageView>(R.id.rivDeleteIdentity)) {
            this.findViewById<EditText>(R.id.etIdentity).setText("")
        } else if (v == this.findViewById<RoundImageView>(R.id.rivDeleteCardMoblie)) {
            this.findViewById<EditText>(R.id.etCardMoblie).setText("")
        } else if (v == this.findViewById<RoundTextView>(R.id.tvConfirm)) {
            LogUtils.error("aaa", moblieNumWatcher.number.length.toString())
            LogUtils.error("aaa", bankNumWatcher.number.length.toString())
            // The checks run in this order and stop at the first failure, so an empty form never
            // reaches the identity check and a bad identity number never reaches the phone check.
            if (checkInfoisEmpty()) {
                PromptUtils.showToast("请完善银行卡信息")
            } else {
                var text = this.findViewById<EditText>(R.id.etIdentity)
                if (!StringUtils.isValidIdentity(text.text.toString())) {
                    PromptUtils.showToast("身份证号码有误")
                } else if (moblieNumWatcher.number.length != 11) {
                    var view = this.findViewById<TextView>(R.id.tvPhoneWarning)
                    view.visibility = View.VISIBLE
                } else {
                    // The warning is hidden only on this path, so once shown it stays visible
                    // through later failed checks until a click passes all of them.
                    var view = this.findViewById<TextView>(R.id.tvPhoneWarning)
                    view.visibility = View.GONE
                    submitBankInfo()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_add_bank_card)
        this.title = "添加银行卡"
        this.findViewById<RoundImageView>(R.id.rivDeleteCardNumber).setOnClickListener(this)
        this.findViewById<RoundImageView>(R.id.rivDeleteIdentity).setOnClickListener(this)
        this.findViewById<RoundImageView>(R.id.rivDeleteCardMoblie).setOnClickListener(this)
        this.findViewById<RoundTextView>(R.id.tvConfirm).setOnClickListener(this)

        findViewById<EditText>(R.id.etUserName).addTextChangedListener(editTextWatcher)
        findViewById<EditText>(R.id.etIdentity).addTextChangedListener(editTextWatcher)
        findViewById<EditText>(R.id.etCardBankName).addTextChangedListener(editTextWatcher)
        findViewById<EditText>(R.id.etCardBankBranchName).addTextChangedListener(editTextWatcher)
        findViewById<EditText>(R.id.etCardUserName).addTextChangedListener(editTextWatcher)
        // The second argument goes to AddSpaceTextWatcher as its maximum length: 23 for the card
        // number field and 13 for the phone field.
        bankNumWatcher = NumTextWatcher(findViewById(R.id.etCardNumber), 23)
        bankNumWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType)
        moblieNumWatcher = NumTextWatcher(findViewById(R.id.etCardMoblie), 13)
        moblieNumWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.mobilePhoneNumberType)
        // Clearing fields after the watchers are attached fires their callbacks; for etIdentity
        // this hides its delete icon and gives the confirm button the empty-form color from the
        // start.
        findViewById<EditText>(R.id.etCardNumber).setText("")
        findViewById<EditText>(R.id.etIdentity).setText("")
        findViewById<EditText>(R.id.etCardMoblie).setText("")

    }

    /**
     * After a change in any field it is attached to, it recolors the confirm button from
     * checkInfoisEmpty and sets the identity delete icon from the identity field, whichever field
     * actually changed.
     */
    open inner class BaseTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (checkInfoisEmpty()) {
                // One color while any field is empty and the other once all seven are filled; the
                // button stays clickable either way, so onClick repeats the empty check.
                findViewById<RoundTextView>(R.id.tvConfirm).setBackgroundColor(Color.parseColor("#FEA2AE"))
            } else {
                findViewById<RoundTextView>(R.id.tvConfirm).setBackgroundColor(Color.parseColor("#FC455D"))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var text = findViewById<EditText>(R.id.etIdentity)
            if (text.text.length > 0) {
                var view = findViewById<RoundImageView>(R.id.rivDeleteIdentity)
                view.visibility = View.VISIBLE
            } else {
                var view = findViewById<RoundImageView>(R.id.rivDeleteIdentity)
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Calls super first in each callback so AddSpaceTextWatcher keeps its own handling and number
     * value, then adds the same button recoloring as BaseTextWatcher.
     */
    inner class NumTextWatcher : AddSpaceTextWatcher {
        constructor(editText: EditText?, maxLenght: Int) : super(editText, maxLenght)

        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (checkInfoisEmpty()) {
                findViewById<RoundTextView>(R.id.tvConfirm).setBackgroundColor(Color.parseColor("#FEA2AE"))
            } else {
                findViewById<RoundTextView>(R.id.tvConfirm).setBackgroundColor(Color.parseColor("#FC455D"))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            super.beforeTextChanged(s, start, count, after)
        }

        /**
         * Both delete icons are updated on every change, because a change in either numbered field
         * runs this same code; an empty field hides its icon.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            var text = findViewById<EditText>(R.id.etCardNumber)
            if (text.text.length > 0) {
                var view = findViewById<RoundImageView>(R.id.rivDeleteCardNumber)
                view.visibility = View.VISIBLE
            } else {
                var view = findViewById<RoundImageView>(R.id.rivDeleteCardNumber)
                view.visibility = View.GONE
            }
            text = findViewById(R.id.etCardMoblie)
            if (text.text.length > 0) {
                var view = findViewById<RoundImageView>(R.id.rivDeleteCardMoblie)
                view.visibility = View.VISIBLE
            } else {
                var view = findViewById<RoundImageView>(R.id.rivDeleteCardMoblie)
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Reads every value at call time and sends them in one request, with a progress dialog shown
     * until a callback runs.
     */
    fun submitBankInfo() {
        PromptUtils.showProgressDialog(this, com.xiaoneng.xnchatui.R.string.doing_submit)
        var userName = this.findViewById<EditText>(R.id.etUserName).text.toString()
        var userIdentity = this.findViewById<EditText>(R.id.etIdentity).text.toString()
        var bankName = this.findViewById<EditText>(R.id.etCardBankName).text.toString()
        var branchName = this.findViewById<EditText>(R.id.etCardBankBranchName).text.toString()
        var userCardName = this.findViewById<EditText>(R.id.etCardUserName).text.toString()
        var cardNum = bankNumWatcher.number
        var userMoblie = moblieNumWatcher.number
        PublicAPI.addBankCard(
            userName,
            userIdentity,
            bankName,
            branchName,
            userCardName,
            cardNum,
            userMoblie
        ).execute(object : RequestCallback<BaseResult> {
            // On failure the server message is shown and the dialog dismissed, and the form stays
            // filled; if result is null, null is passed to showToast.
            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.showToast(result?.serverMsg)
                PromptUtils.dismissProgressDialog()
            }

            // Success dismisses the dialog and finishes the activity without setting a result.
            override fun onRequestSuccess(result: BaseResult?) {
                PromptUtils.dismissProgressDialog()
                finish()
            }
        })
    }
}
