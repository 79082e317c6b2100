/*
 * Runs a phone-number login screen: the user picks a country prefix, types a number, and a tap on
 * the login row starts GeeVerifyUtils verification. A successful verification hands the number and
 * prefix to ThridLoginActivity as an SMS-code login. Every tap goes through one onClick, which
 * compares the tapped view against views looked up again from the inflated layout. Third-party and
 * one-tap logins, closing and going back are passed on to other activities or posted to the
 * DataChangeNotification bus. The observer registered in onViewCreated is removed in onDestroy,
 * which also releases the verifier.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.activity.user.account.GetDifficultActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.PhoneCheckUtils
import com.welnotix.android.utils.PhoneInfoUtil
import com.welnotix.android.widget.FastLoginPopWindow
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Implements the click, bus-observer and verification-listener interfaces so that one instance
 * takes taps, bus notifications and verification results.
 */
class LoginForeignPhoneFragment : BaseFragment(), View.OnClickListener, OnDataChangeObserver, GeeVerifyUtils.JVerifyListener {

    /**
     * Digit limit for the current country; it starts at 11, is replaced from the login check info
     * in onViewCreated, and is replaced again by the "length" of the country picked in the prefix
     * dialog.
     */
    private var maxPhoneNumLength = 11
    /**
     * Country prefix without the plus sign; it is shown as "+86" and sent as NATION_CODE_INTENT.
     */
    private var mPrefixCode = "86"
    lateinit var mFastLoginPopupWindow: FastLoginPopWindow

    /**
     * The inflated view is not attached here; every later lookup goes through requireView, which
     * throws if the view does not exist yet or has been destroyed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_foreign_phone, container, false)
    }

    /**
     * Uses the same six-character threshold as checkAccountAndPwdAction, so shorter input does
     * nothing; the result comes back through the geeVerify callbacks of this fragment.
     */
    private fun NumberLogin() {
        val etAccount = requireView().findViewById<EditText>(R.id.etAccount)

        if (etAccount?.text.toString().length >= 6) {
            GeeVerifyUtils.getInstance().initVerify(currentActivity, this)
            GeeVerifyUtils.getInstance().verify(currentActivity)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Each branch looks its view up again and compares it with the tapped one; the first match
        // wins, and a view that matches no branch only gets the tracking call at the end.
        if (v == requireView().findViewById<ConstraintLayout>(R.id.rootLayout)) {
            requireView().findViewById<EditText>(R.id.etAccount)?.clearFocus()
            // Making the root focusable lets focus leave the account field before the keyboard is
            // hidden.
            requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.isFocusable = true
            requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.isFocusableInTouchMode = true
            InputMethodUtils.hideSoftInputForView(requireView().findViewById<ConstraintLayout>(R.id.rootLayout))
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemQQ)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1000)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemWeiBo)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1001)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemMi)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1004)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemWechat)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1005)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemOneLogin)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b009")
            // Only posts the pretoken issue key to the bus; the one-tap flow itself is run by
            // whatever observes that key.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN)
        } else if (v == requireView().findViewById<ImageView>(R.id.ivClose)) {
            // The target fragment is named by its simple class name as the notification payload.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginDefaultFragment::class.java.simpleName)
        } else if (v == requireView().findViewById<RelativeLayout>(R.id.itemLogin)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t03b002")
            NumberLogin()
        } else if (v == requireView().findViewById<ImageView>(R.id.ivPhoneBack)) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_BACK_FRAGMENT)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.layoutCountryPrefix)) {
            PhonePrefixCodeDialog(currentActivity, prefixCodeCallback).show()
        } else if (v == requireView().findViewById<TextView>(R.id.tvTrouble)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t03b003")
            startActivity(Intent(currentActivity, GetDifficultActivity::class.java))
        }
        // Runs after every branch, including when no branch matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private val prefixCodeCallback = object : PhonePrefixCodeDialog.CallBack {
        override fun onDismiss() {}

        override fun onSelectCode(country_map: Map<String, Any>) {
            // Stays empty when the map has no "length" entry, and then the current limit and input
            // filter are left unchanged.
            var maxLength = ""
            try {
                // Any?.toString() turns a missing "prefixcode" entry into the text "null" rather
                // than throwing.
                mPrefixCode = country_map["prefixcode"].toString()
                maxLength = country_map["length"]?.toString() ?: ""
            } catch (e: Exception) {

            }

            if (!StringUtils.isEmpty(maxLength)) {
                maxPhoneNumLength = Integer.parseInt(maxLength)
                when (maxPhoneNumLength) {
                    // A length of 0 is given a cap of 15, which setPhoneEditTextMaxLeng widens to
                    // 17 characters.
                    0 -> setPhoneEditTextMaxLeng(15)
                    else -> setPhoneEditTextMaxLeng(maxPhoneNumLength)
                }
            }

            val etAccount = requireView().findViewById<EditText>(R.id.etAccount)
            // Clearing the field also fires afterTextChanged, which disables the login row again
            // until six characters are typed.
            etAccount?.setText("")

            val text = requireView().findViewById<TextView>(R.id.tvCountryPrefix)
            text?.text = "+$mPrefixCode"
        }
    }

    private fun setPhoneEditTextMaxLeng(maxLeng: Int) {
        // Adds room above the digit count: 11 gives 13, 8 gives 10, 5 gives 6, and 3 stays 3.
        var length = if (maxLeng >= 8) maxLeng + 2 else if (maxLeng > 3) maxLeng + 1 else maxLeng
        val etAccount = requireView().findViewById<EditText>(R.id.etAccount)
        // Assigning a new array replaces any filters already on the field.
        etAccount?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnLogin = requireView().findViewById<RelativeLayout>(R.id.itemLogin)
        // Starts disabled because the field is empty; afterwards only checkAccountAndPwdAction
        // changes this state.
        btnLogin?.isEnabled = false

        bindDataNotification()
        bindClickListener()

        val checkInfo = PropertiesUtils.getLoginCheckFlint()
        // The verifier is initialised here with the context and again with the activity on each
        // login tap.
        GeeVerifyUtils.getInstance().initVerify(context, this)
        // Only the stored limit changes here; the input's length filter is set only when a prefix
        // is chosen.
        maxPhoneNumLength = checkInfo.phoneNumberLength

    }

    /// 绑定点击监听
    private fun bindClickListener() {
        // Every registered view sends its taps to onClick of this fragment.
        requireView().findViewById<LinearLayout>(R.id.itemQQ)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWeiBo)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemMi)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWechat)?.setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.itemOneLogin)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(this)

        // 输入监听
        requireView().findViewById<EditText>(R.id.etAccount)?.addTextChangedListener(mAccountEditListener)
        // The focus listener sends a tracking event each time the field gains focus.
        requireView().findViewById<EditText>(R.id.etAccount)?.onFocusChangeListener = mOnFocusChangeListener
        // 点击监听
        requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.layoutCountryPrefix)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivPhoneBack)?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvTrouble)?.setOnClickListener(this)
    }

    /**
     * Fires only when focus arrives, not when it leaves, so refocusing the field tracks it again.
     */
    private val mOnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t03b001");
        }
    }

    /**
     * 账号/密码输入框回调
     */
    private val mAccountEditListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Runs after every edit, including the programmatic setText in the prefix callback.
        override fun afterTextChanged(s: Editable?) {
            checkAccountAndPwdAction()
        }

    }

    private val mPwdEditListener = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkAccountAndPwdAction()
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
    }

    /**
     * 检测账号输入并更新登录按钮状态
     */
    private fun checkAccountAndPwdAction() {
        // For example, "123456" enables the login row and "12345" disables it.
        val mobile = requireView().findViewById<EditText>(R.id.etAccount)?.text.toString()
        requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.isEnabled = mobile.length >= 6
    }

    // 数据变化监听
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        if (issueKey != null) {
            when (issueKey) {
                else -> {}
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops the bus from notifying this fragment after it is destroyed.
        DataChangeNotification.getInstance().removeObserver(this)
        // PhoneCheckUtils.getInstance() may return null, in which case no check is cancelled.
        PhoneCheckUtils.getInstance()?.cancelCheck()
        GeeVerifyUtils.getInstance().release()
    }

    // 数据变化监听绑定
    private fun bindDataNotification() {
        // Only the finish-to-main key is registered, so onDataChanged is called for no other issue
        // key.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
    }


    override fun userOldVerify() {
        println("here")
    }

    /// 跳转短信验证码登录
    private fun goSmsCodeLogin() {
        // The intent is aimed at ThridLoginActivity but carries SmsCodeActivity's extra keys: the
        // typed number, the prefix, and the phone-login type.
        val intent = Intent(currentActivity, ThridLoginActivity::class.java)
        intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT, requireView().findViewById<EditText>(R.id.etAccount).text.toString())
        intent.putExtra(SmsCodeActivity.NATION_CODE_INTENT, mPrefixCode)
        intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_PHONE_LOGING)
        intent.putExtra("id", 1008)
        // This overload takes a prepared Intent, unlike the numeric-code calls in onClick.
        ThridLoginActivity.IntentToLogin(currentActivity, intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun geeVerifyState(state: Boolean) {
        println(state)
    }

    override fun geeVerifyFail() {
        println("file")
    }

    override fun geeVerifySuccess(params: Map<String, Any>?) {
        // The params are ignored; every successful verification leads to the SMS login with the
        // current field text and prefix.
        goSmsCodeLogin()
    }


    override fun onResume() {
        super.onResume()


    }

    /// 初始化手机号
    private fun initPhoneNumber() {
        val phoneInfoMap = PhoneInfoUtil(currentActivity).splitPhoneNumber()
        if (phoneInfoMap != null) {
            val phoneNumber = phoneInfoMap["phone_number"]
            val countryCode = phoneInfoMap["country_code"]
            if (phoneNumber !=  null) {
                if (countryCode != null && countryCode.contentEquals("86")) {
                    requireView().findViewById<TextView>(R.id.tvCountryPrefix)?.text = "+$countryCode"
                    requireView().findViewById<EditText>(R.id.etAccount)?.setText(phoneNumber)
                }
                else if (countryCode != null)
                {
                    requireView().findViewById<TextView>(R.id.tvCountryPrefix)?.text = "+$countryCode"
                }
            }
        }
    }
}
