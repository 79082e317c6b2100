/*
 * Lets the user withdraw a balance to the bank card passed in through the arguments. After the
 * view is created, the screen shows the balance from the cached user info and asks for server time
 * to decide whether today is a withdrawal day. That result enables or dims the input area and sets
 * the date hint. Pressing the cash button fetches server time again, then checks the day, the
 * entered amount and the balance before calling the withdraw API. On success it lowers the cached
 * profit and redraws the balance.
 */
package com.welnotix.android.activity.user.my.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.cloudapi.result.CashRecordResult
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.createClickableText
import com.welnotix.android.widget.common.DinNumEditTextView
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R
import java.util.Calendar

/**
 * Reads its bank card from the arguments, so it must be created through newInstance.
 */
class StarExchangeFragment : BaseFragment() {

    /**
     * Set from the "bankinfo" argument in onViewCreated, before anything reads it; requestCash
     * later sends its data id.
     */
    lateinit var mBankCardInfo: BankCardResult.ItemsBean
    /**
     * Balance shown on screen, equal to profit divided by 100; updateUI refreshes it and
     * requestCash compares the typed amount against it.
     */
    var mBeanCount: Double = 0.0

    /**
     * Enables the cash button whenever the trimmed field is non-empty, whatever the date; the day
     * is checked again on submit.
     */
    private val mTextChangeListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Reads the field again from the view instead of using the Editable argument.
            val editText = requireView().findViewById<DinNumEditTextView>(R.id.tvEdit)
            val trim = editText.text.toString().trim()
            if (TextUtils.isEmpty(trim)) {
                setCashButEnbale(false)
            } else {
                setCashButEnbale(true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(mBankCardInfo: BankCardResult.ItemsBean): StarExchangeFragment {
            return StarExchangeFragment().apply {
                arguments = Bundle().apply {
                    // Stored under "bankinfo", the key onViewCreated reads back.
                    putSerializable("bankinfo", mBankCardInfo)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_star_exchange, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The unchecked cast needs the "bankinfo" entry to exist; without it the cast throws.
        mBankCardInfo = arguments?.get("bankinfo") as BankCardResult.ItemsBean
        // The amount field starts empty, so the button starts disabled.
        setCashButEnbale(false)
        updateUI()
        bindBankInfo(mBankCardInfo)
        bindClickListener()
        // Asynchronous; until the time reply arrives, the hint and labels keep their inflated
        // state.
        checkDayEnableToCash()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the balance from the cached user info each time the screen returns to the
        // foreground.
        updateUI()
    }

    private fun bindBankInfo(bankinfo: BankCardResult.ItemsBean) {
        var bankNum = bankinfo.bank_card_no
        val bankName: String = bankinfo.bank_name
        // Keeps only the last four digits, e.g. "6222001234567890" shows "7890"; numbers of four
        // digits or fewer are shown whole.
        if (bankNum.length > 4) {
            bankNum = bankNum.substring(bankNum.length - 4)
        }
        val tvBankInfo: TextView = requireView().findViewById(R.id.tvBankInfo)
        tvBankInfo.text = "尾号" + bankNum + "(" + bankName + ")"
    }

    private fun bindClickListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tvDetail).setOnClickListener {
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("show_action_bar", false)
            intent.putExtra("click_url", APIConfig.getH5Url() + "app/star/data-detail?tab=withdrawal")
            startActivity(intent)
        }

        // The hint covers the amount field; tapping it hides the hint, makes the field focusable,
        // focuses it and forces the keyboard open.
        requireView().findViewById<RoundTextView>(R.id.tvHint).setOnClickListener {
            requireView().findViewById<RoundTextView>(R.id.tvHint).visibility=View.GONE
            requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).isFocusable = true
            requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).isFocusableInTouchMode = true
            requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).requestFocus()
            InputMethodUtils.forceShowSoftInput(requireView().findViewById<DinNumEditTextView>(R.id.tvEdit))
        }

        requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).addTextChangedListener(mTextChangeListener)

        requireView().findViewById<TextView>(R.id.tvCashBut).setOnClickListener {
            // Hides the keyboard before the request starts.
            InputMethodUtils.hideSoftInputForView(activity?.currentFocus)
            requestCash()
        }
    }

    /**
     * Fetches server time again on submit rather than trusting the check made when the view
     * opened, since the day may have changed since.
     */
    private fun requestCash() {
        PublicAPI.getTimeStamp().execute(object : RequestCallback<TimeStampResult> {
            override fun onRequestSuccess(result: TimeStampResult?) {
                if (result == null) {
                    return
                }
                // Server time comes as hex seconds; convert to milliseconds
                val hexTimeStamp = result.getHexTimeStamp()
                val timeStamp = java.lang.Long.parseLong(hexTimeStamp, 16)
                // Parses hex seconds, turns them into milliseconds and adds one second, e.g. hex
                // "3C" = 60 gives 61000.
                val time = timeStamp * 1000 + 1000

                if (isInDaysValid(time)) {
                    try {
                        val etStr = requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).text.toString()
                        // Empty or non-integer input throws here and the catch shows the
                        // wrong-input dialog.
                        val editNum = Integer.parseInt(etStr.trim())
                        // Compares the whole-number entry with the decimal balance, e.g. 300
                        // against 250.5 shows the insufficient-balance dialog.
                        if (editNum > mBeanCount) {
                            showDialog(getString(R.string.exchange_coin_lack), getString(R.string.just_know_about_text))
                        } else {
                            // The overload still enforces the minimum and the multiple of 100.
                            requestCash(editNum)
                        }
                    } catch (e: Exception) {
                        // The reply can arrive after the fragment is detached, so the dialog is
                        // shown only while it is added.
                        if (isAdded) showDialogWithinTitle(
                            getString(R.string.draw_cash_title_fail),
                            getString(R.string.input_draw_cash_wrong_message),
                            getString(R.string.just_know_about_text)
                        )
                    }


                } else {
                    // Not a withdrawal day by server time, so nothing is sent.
                    showTimeLimtDlg()
                }
            }

            override fun onRequestFailure(result: TimeStampResult?) {
                // A null failure result gets no message at all.
                if (result == null) {
                    return
                }

                // Codes that handleErrorCode deals with get no toast; other failures show the
                // server message, or a fixed network text if that message is empty.
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        PromptUtils.showToast(result.getMessage())
                    } else {
                        PromptUtils.showToast("当前网络不佳！")
                    }
                }
            }

        })
    }

    /**
     * Unlike the submit path, this request is tagged with activityName.
     */
    private fun requestTimeStamp(callback: RequestCallback<TimeStampResult>) {
        PublicAPI.getTimeStamp()
            .setTag(activityName)
            .execute(callback)
    }

    /**
     * Sets the enabled state and the background together: a red gradient with a 22dp corner radius
     * when on, flat grey when off.
     */
    private fun setCashButEnbale(enable: Boolean) {
        requireView().findViewById<TextView>(R.id.tvCashBut)?.also { butCash ->
            butCash.isEnabled = enable
        }

        requireView().findViewById<TextView>(R.id.tvCashBut)?.also { butCash ->
            if (enable) {
                val gradientDrawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                    .setGradient(DrawableCreator.Gradient.Linear)
                    .setGradientAngle(0)
                    .setGradientColor(Color.parseColor("#FF5D7E"), Color.parseColor("#FF504D"))
                    .build()
                butCash.setBackground(gradientDrawable)
            } else {
                val gradientDrawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                    .setSolidColor((Color.parseColor("#E0E0E0")))
                    .build()
                butCash.setBackground(gradientDrawable)
            }

        }
    }

    /**
     * Turns the hint, the label colours and the cash button on or off together; the button
     * stays off while the amount field is empty.
     */
    private fun setLayoutEnbale(enable: Boolean) {
        requireView().findViewById<RoundTextView>(R.id.tvHint)?.also { hintLayout ->
            hintLayout.isEnabled = enable
        }
        setCashButEnbale(enable && !TextUtils.isEmpty(requireView().findViewById<DinNumEditTextView>(R.id.tvEdit).text.toString().trim()))
        // Both branches set the same hint background; only the hint and label text colours differ.
        if (enable) {
            requireView().findViewById<RoundTextView>(R.id.tvHint)?.also { hintLayout ->
                hintLayout.getDelegate()?.setBackgroundColor((Color.parseColor("#ffebebeb")))
            }
            requireView().findViewById<RoundTextView>(R.id.tvHint)?.setTextColor(Color.parseColor("#ffa3a3a3"))
            requireView().findViewById<TextView>(R.id.tvTixian)?.also { strTix ->
                strTix.setTextColor(Color.parseColor("#ff292929"))
            }
        } else {
            requireView().findViewById<RoundTextView>(R.id.tvHint)?.also { hintLayout ->
                hintLayout.getDelegate()?.setBackgroundColor((Color.parseColor("#ffebebeb")))
            }
            requireView().findViewById<RoundTextView>(R.id.tvHint)?.setTextColor(Color.parseColor("#ffe0e0e0"))
            requireView().findViewById<TextView>(R.id.tvTixian)?.also { strTix ->
                strTix.setTextColor(Color.parseColor("#ffe0e0e0"))
            }
        }

    }

    private fun showDialog(content: String?, clickStr: String?) {
        try {
            // Skips the dialog when there is no activity or it is finishing; any exception while
            // showing it is swallowed.
            if (activity != null && !activity!!.isFinishing) {
                val dialog = StandardPromptDialog(activity, null)
                dialog.setSureButtonVisible(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setBuyingPromptText(content)
                dialog.setSureButtonText(clickStr)
                dialog.show()
            }
        } catch (e: Exception) {
        }

    }

    private fun showDialogWithinTitle(title: String?, content: String?, clickStr: String?) {
        try {
            // The title goes into the main content text and the message into the secondary text;
            // the cancel button is hidden and any exception is swallowed.
            val standardDialog = StandardDialog(activity)
            standardDialog.setContentText(title)
            standardDialog.setViceContentText(content)
            standardDialog.setPositiveButtonText(clickStr)
            standardDialog.setCancelButtonVisible(false)
            standardDialog.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Unlike the other two dialog helpers this one has no activity or exception guard, and a touch
     * outside does not dismiss it.
     */
    private fun showTimeLimtDlg() {
        val standardDialog = StandardDialog(activity)
        standardDialog.setPositiveButtonText("知道了")
        standardDialog.setCancelButtonVisible(false)
        standardDialog.setContentText("主播提现时间变更为每月10号，20号，月底最后一天，当前时间无法提现")
        standardDialog.setCanceledOnTouchOutside(false)
        standardDialog.show()
    }

    private fun updateUI() {
        // This local Long hides the field of the same name; the field is reached through this, and
        // the local only holds the rounded value for the hint.
        var mBeanCount: Long = 0
        try {
            val userInfoResult = UserUtils.getUserInfoResult()
            if (userInfoResult != null && userInfoResult!!.data!!.finance != null) {
                // e.g. profit 123456 gives a balance of 1234.56.
                this.mBeanCount = (userInfoResult!!.data!!.finance.profit / 100.0)
            }
            val mDoubleCount = StringUtils.formatMoney(this.mBeanCount)
            val typefaceSpan = SpannableString(mDoubleCount)
            val absoluteSizeSpan = AbsoluteSizeSpan(DisplayUtils.spToPx(24))
            // The last three characters of the formatted amount get a 24sp size; a string shorter
            // than three characters makes setSpan throw, and the catch then shows zeros.
            typefaceSpan.setSpan(absoluteSizeSpan, mDoubleCount.length - 3, typefaceSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val mVcNum = requireView().findViewById<DinNumTextView?>(R.id.tvVcNum)
            mVcNum!!.text = typefaceSpan
            mBeanCount = this@StarExchangeFragment.mBeanCount.toLong()
            // Rounds down to a multiple of 100 to match the rule in requestCash, e.g. 1234.56
            // becomes 1234 and then 1200.
            mBeanCount = mBeanCount - mBeanCount % 100
            val mVcNumHint = requireView().findViewById<DinNumTextView?>(R.id.tvVcNumHint)
            mVcNumHint!!.text = StringUtils.longToString(mBeanCount)
        } catch (e: Exception) {
            // Any failure above, including missing user info, shows "0" in both places.
            val mVcNum = requireView().findViewById<DinNumTextView?>(R.id.tvVcNum)
            mVcNum!!.text = "0"
            val mVcNumHint = requireView().findViewById<DinNumTextView?>(R.id.tvVcNumHint)
            mVcNumHint!!.text = "0"
        }

        // Agreement line with two clickable titles, each opening its own page in BannerActivity.
        val builder = SpannableStringBuilder()
        val str = builder.append("单击“提现”按钮即表示您同意")
            .append(createClickableText("《云账户结算协议》", "#FF000000", false) {
                val intent = Intent(activity, BannerActivity::class.java)
                intent.putExtra("title", getString(R.string.agreement_exchange_title))
                intent.putExtra("click_url", getString(R.string.agreement_exchange_url))
                startActivity(intent)
            })
            .append(createClickableText("《自由职业者服务协议》", "#FF000000", false) {
                val intent = Intent(activity, BannerActivity::class.java)
                intent.putExtra("title", getString(R.string.agreement_exchange_new_title))
                intent.putExtra("click_url", getString(R.string.agreement_exchange_new_url))
                startActivity(intent)
            })
        requireView().findViewById<TextView>(R.id.tvAgree)?.also {
            // LinkMovementMethod is needed for the clickable spans to respond; the transparent
            // highlight hides the press colour.
            it.setMovementMethod(LinkMovementMethod.getInstance())
        }
        requireView().findViewById<TextView>(R.id.tvAgree)?.also {
            it.highlightColor = Color.TRANSPARENT
        }
        requireView().findViewById<TextView>(R.id.tvAgree).setText(str)
    }

    fun checkDayEnableToCash() {
        requestTimeStamp(object : RequestCallback<TimeStampResult> {
            override fun onRequestSuccess(result: TimeStampResult?) {
                if (result == null) {
                    return
                }
                val hexTimeStamp = result.getHexTimeStamp()

                val timeStamp = java.lang.Long.parseLong(hexTimeStamp, 16)

                val time = timeStamp * 1000 + 1000
                checkEnableWithTime(time)
            }

            override fun onRequestFailure(result: TimeStampResult?) {
                // If the time request fails, the device clock decides instead.
                checkEnableWithTime(System.currentTimeMillis())
            }
        })

    }

    /**
     * Turns the inputs on with the minimum-amount notice on a withdrawal day; otherwise turns them
     * off and names the next allowed date.
     */
    fun checkEnableWithTime(currentTime: Long) {
        if (isInDaysValid(currentTime)) {
            setLayoutEnbale(true)
            requireView().findViewById<TextView>(R.id.tvDataHint)?.also { dataHint ->
                dataHint.text = "今日可提现，单次提现金额最低300元"
            }
        } else {
            setLayoutEnbale(false)
            requireView().findViewById<TextView>(R.id.tvDataHint)?.also { dataHint ->
                dataHint.text = nearDayString(currentTime)
            }
        }
    }

    // Withdrawal is allowed on the 10th, the 20th and the last day of the month
    fun isInDaysValid(mCurMillis: Long): Boolean {
        // Truncates to the start of the day and reads the date with the default calendar, so days
        // 10 and 20 and the last day of the month return true.
        val date = DateUtils.truncateToDay(mCurMillis)
        val c = Calendar.getInstance()
        c.time = date

        return if (DateUtils.isLastDayOfMonth(date) || c.get(Calendar.DATE) == 10 || c.get(Calendar.DATE) == 20) {
            true
        } else {
            false
        }
    }

    fun nearDayString(mCurMillis: Long): String {
        val date = DateUtils.truncateToDay(mCurMillis)
        val c = Calendar.getInstance()
        c.time = date

        // e.g. the 15th of March gives March 20; the 25th gives the month's last day, such as 30
        // in April; days 1–9 give the 10th.
        if (c.get(Calendar.DATE) in 11..19) {
            return "距今最近的提现申请日期为" + (c.get(Calendar.MONTH) + 1) + "月20日"
        } else if (c.get(Calendar.DATE) > 20) {
            return "距今最近的提现申请日期为" + (c.get(Calendar.MONTH) + 1) +
                    "月" + DateUtils.getMaxDayOfMonth(date) + "日"
        } else if (c.get(Calendar.DATE) in 1..9) {
            return "距今最近的提现申请日期为" + (c.get(Calendar.MONTH) + 1) + "月10日"
        } else {
            // Reached only for the 10th or 20th, which are withdrawal days, so callers that check
            // isInDaysValid first do not get this text.
            return "未到最近的提现日期"
        }
    }

    private fun requestCash(num: Int) {
        // The amount must be at least 300 and a multiple of 100, e.g. 350 is rejected and 400
        // passes.
        if (num < 300 || num % 100 != 0) {
            showDialogWithinTitle(
                getString(R.string.draw_cash_title_fail),
                getString(R.string.input_draw_cash_wrong_message),
                getString(R.string.just_know_about_text)
            )
            return
        }
        PromptUtils.showProgressDialog(activity, R.string.committing)
        // Sends the token, the amount as a Long and the card's data id.
        UserSystemAPI.getWithdrawProfit(UserUtils.getTokenKey(), num.toLong(), mBankCardInfo.getData_id())
            .execute(UserUtils.getTokenKey(), object : RequestCallback<CashRecordResult> {
                override fun onRequestFailure(cashResult: CashRecordResult?) {
                    PromptUtils.dismissProgressDialog()

                    // These two codes get the over-limit dialog; any other failure, null included,
                    // shows the failure toast layout.
                    if (cashResult != null && (cashResult.code == 30519 ||
                                cashResult.code == 30520)
                    ) {
                        if (isAdded) showDialogWithinTitle(
                            getString(R.string.draw_cash_title_fail),
                            getString(R.string.draw_cash_over_flow),
                            getString(R.string.just_know_about_text)
                        )
                    } else {
                        PromptUtils.showCustomToast(R.layout.toast_submit_fail, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0)
                    }
                }

                override fun onRequestSuccess(result: CashRecordResult?) {
                    PromptUtils.dismissProgressDialog()
                    val userInfoResult = UserUtils.getUserInfoResult()
                    val userInfo = userInfoResult.getData()
                    val finance = userInfo.getFinance()
                    if (finance != null) {
                        // Lowers the cached profit by 100 per unit withdrawn and keeps it from
                        // going below zero, e.g. 50000 minus 300×100 leaves 20000, which updateUI
                        // shows as 200.00.
                        val remainingProfit: Long = finance.profit - num * 100
                        finance.profit = if (remainingProfit < 0) 0 else remainingProfit
                    }
                    PromptUtils.showCustomToast(R.layout.toast_submit, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0)
                    // The toast is shown even after detaching, but the dialog and the redraw need
                    // the fragment to be added and to have a view.
                    if (!isAdded || this@StarExchangeFragment.view == null) return
                    showDialogWithinTitle(getString(R.string.draw_cash_title_success),
                        getString(R.string.draw_cash_success_hint),
                        getString(R.string.just_know_about_text));
                    updateUI()
                }
            })
    }
}
