/*
 * Drives a phone-number login screen that sends an SMS code and then hands the phone number and
 * code to ThridLoginActivity. Edits to the phone field move a small state machine (waiting, can
 * send, countdown, failed), and that state decides which fields and which send button are enabled.
 * The send button requests an SMS code. A success starts a 59 s countdown. A 4011 failure starts
 * the graphic verifier, whose success callback repeats the request with the verifier's parameters.
 * A code typed into the verification field can trigger login by itself. The social-login buttons,
 * visitor entry, SMS send and login button all go through the agreement check first.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ClickSpanNotification
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.PermissionsDialogUtils
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.utils.createClickableText
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.AgreementPopHelper
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog
import com.welnotix.android.widget.dialog.ToLoginDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_quick_login_phone.*

class QuickLoginPhoneFragment : BaseFragment(), View.OnClickListener, GeeVerifyUtils.JVerifyListener {

    // These four values are the states held in mCurrentVerityStatus and passed to
    // changeVerityStatus.
    val WAIT_INPUT_PHONENUMBER: Int = 1
    val CAN_SEND_SMS: Int = 2
    val COUNTDOWN_SMS_VERITY: Int = 3
    val SMS_VERITY_FAILED: Int = 4
    // This is the send-button label used in the WAIT_INPUT_PHONENUMBER and CAN_SEND_SMS states;
    // the countdown replaces it with seconds.
    val txt_send_msg: String = "发验证码"

    private var TAG = "QuickLoginPhoneFragment"

    // It starts at -1 so that the first changeVerityStatus(WAIT_INPUT_PHONENUMBER) call is not
    // skipped by that method's same-state guard.
    private var mCurrentVerityStatus: Int = -1

    // Only the COUNTDOWN_SMS_VERITY branch creates it. Every state change and onDestroy cancel it,
    // so a stale timer cannot later force SMS_VERITY_FAILED.
    var mCountDownWorker: CountDownWorker? = null
        get() = field
        set(value) {
            field = value
        }

    // It is overwritten from PropertiesUtils in onViewCreated and by a country pick. Only a
    // country pick turns it into an input filter on etAccount.
    private var maxPhoneNumLength: Int = 11

    //区号
    private var mPrefixCode: String = "86"
    // 是否中国手机注册用户
    private var isChina = true

    // It is read only in onViewCreated, so it must be set before the view is created to take
    // effect.
    var showBack = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quick_login_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
        bindClickListener()
        // The agreement text is made of clickable spans. LinkMovementMethod routes taps to those
        // spans, and the transparent highlight hides the selection colour after a tap.
        mLoginAgreeView?.contentText?.setOnClickListener(null)
        mLoginAgreeView?.contentText?.movementMethod = LinkMovementMethod.getInstance()
        mLoginAgreeView?.contentText?.highlightColor = resources.getColor(android.R.color.transparent)
        mLoginAgreeView?.setContent(buildMessage())
        mLoginAgreeView?.setAgreeTextColor("#A3A3A3")
        val flint = PropertiesUtils.getLoginCheckFlint()
        maxPhoneNumLength = flint.phoneNumberLength
        // This puts the UI into its initial state explicitly, because the account watcher does not
        // fire until the first edit.
        changeVerityStatus(WAIT_INPUT_PHONENUMBER)
        checkNumberIsChina(mPrefixCode)
        ivBack.visibility = if (showBack) View.VISIBLE else View.GONE

        SensorsUtils.currentInstance.reportScreenView("Atc135")

        ivQQ.visibility = if (PropertiesUtils.isQQLoginHide()) View.GONE else View.VISIBLE
    }

    // Cancelling the countdown here keeps onFinish from touching views after the fragment is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        GeeVerifyUtils.getInstance().release()
        mCountDownWorker?.cancel()
        mLoginAgreeView?.setContent("")
    }

    // The graphic verifier passed, so the SMS request is sent again with its params and isGeeTest
    // false, which avoids looping back into verification.
    override fun geeVerifySuccess(params: MutableMap<String, Any>?) {
        sendSmsCode(false, params)
    }

    override fun geeVerifyState(state: Boolean) {}

    override fun geeVerifyFail() {}

    override fun userOldVerify() {

    }

    // The verifier is released on every pause and set up again in onResume, so it is only bound
    // while the fragment is in the foreground.
    override fun onPause() {
        super.onPause()
        GeeVerifyUtils.getInstance().release()
    }

    override fun onResume() {
        super.onResume()
        GeeVerifyUtils.getInstance().initVerify(activity, this)
        PermissionsDialogUtils.showRequestDialog(activity ?: requireContext())
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarView(statusBarView)
            .init()
    }

    private val mVerityEditListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Any non-empty code enables the login button. Once the length reaches
        // SmsCodeActivity.MAX, every later change that keeps it at or above that
        // length calls loginAction again.
        override fun afterTextChanged(s: Editable?) {
            var len = 0
            if (s != null) {
                len = s.length
            }
            itemLogin.isEnabled = len > 0

            if (len >= SmsCodeActivity.MAX) {
                loginAction()
            }
        }
    }

    // Nothing is validated here. The trimmed phone number and code, the isChina flag and the fixed
    // id are passed as extras, and ThridLoginActivity does the login.
    fun loginAction() {
        SensorsAutoTrackUtils.getInstance().trackEvent("A021b004")
        val phone_number = etAccount?.text.toString().trim()
        val sms_code = etVerity?.text.toString().trim()

        val intent = Intent(currentActivity, ThridLoginActivity::class.java)
        intent.putExtra("phone_number", phone_number)
        intent.putExtra("sms_code", sms_code)
        intent.putExtra("isChina", isChina)
        intent.putExtra("id", 1009)

        ThridLoginActivity.IntentToLogin(activity, intent)
    }

    // Every edit to the phone field re-evaluates the state through checkAccountAction.
    private val mAccountEditListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            checkAccountAction()
        }
    }

    // It applies a country chosen in the dialog. It reads the prefix and allowed length, resizes
    // the phone filter, clears the number (so the account watcher drops back to
    // WAIT_INPUT_PHONENUMBER) and refreshes isChina.
    private val prefixCodeCallback: PhonePrefixCodeDialog.CallBack =
        object : PhonePrefixCodeDialog.CallBack {
            override fun onSelectCode(country_map: Map<String, Any>) {
                var maxlen_str = ""
                // Lookup errors are swallowed. If the length is missing or empty, the previous
                // maxPhoneNumLength and filter stay in place.
                try {
                    mPrefixCode = country_map["prefixcode"].toString()
                    maxlen_str = country_map["length"]?.toString() ?: ""
                } catch (e: java.lang.Exception) {
                }
                if (!StringUtils.isEmpty(maxlen_str)) {
                    maxPhoneNumLength = maxlen_str.toInt()
                    // Length 0 is sent through as 15, so the filter ends up at 17 characters.
                    if (maxPhoneNumLength == 0) {//如果什么都不写，认为不限制长度
                        setPhoneEditTextMaxLeng(15)
                    } else {
                        setPhoneEditTextMaxLeng(maxPhoneNumLength)
                    }
                }

                etAccount?.setText("")
                tvCountryPrefix?.text = "+" + mPrefixCode
                checkNumberIsChina(mPrefixCode)
            }

            override fun onDismiss() {}
        }

    //比较前缀码是否为+86或86
    private fun checkNumberIsChina(prefixCode: String) {
        // The result is sent as the isChina extra in loginAction.
        isChina = StringUtils.isEqual(mPrefixCode, "86") || StringUtils.isEqual(mPrefixCode, "+86")
    }

    // It adds slack to the allowed length. 8 or more gets +2, so 11 becomes 13. 4 to 7 gets +1, so
    // 5 becomes 6. 3 or less is left as is.
    private fun setPhoneEditTextMaxLeng(maxLeng: Int) {
        var maxlen = maxLeng
        if (maxLeng >= 8) {
            maxlen = maxlen + 2
        } else {
            if (maxLeng > 3) {
                maxlen = maxlen + 1
            }
        }
        etAccount?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxlen)))
    }

    // Equal statuses return early, so repeated text-watcher calls do not restart the countdown or
    // reset the button.
    fun changeVerityStatus(status: Int) {
        if (mCurrentVerityStatus == status) {
            return
        }

        this.mCurrentVerityStatus = status

        // Leaving any state stops a running countdown, including a move to the same countdown
        // state after a new request.
        mCountDownWorker?.cancel()

        if (status == WAIT_INPUT_PHONENUMBER) {
            etVerity?.isEnabled = false
            etAccount?.isEnabled = true

            tvVerityBut?.isEnabled = false
            tvVerityBut?.text = txt_send_msg
            tvVerityBut?.setTextColor(Color.parseColor("#A3A3A3"))

        } else if (status == CAN_SEND_SMS) {
            etVerity?.isEnabled = false
            etAccount?.isEnabled = true

            tvVerityBut?.isEnabled = true
            tvVerityBut?.text = txt_send_msg
            tvVerityBut?.setTextColor(Color.parseColor("#FE0034"))

        } else if (status == COUNTDOWN_SMS_VERITY) {
            // While counting down, the phone field is locked and focus and the soft keyboard move
            // to the code field.
            etVerity?.isEnabled = true
            etAccount?.isEnabled = false

            tvVerityBut?.isEnabled = false

            etVerity?.setFocusable(true)
            etVerity?.setFocusableInTouchMode(true)
            etVerity?.requestFocus()
            InputMethodUtils.forceShowSoftInput(etVerity)

            tvVerityBut?.setTextColor(Color.parseColor("#FE0034"))
            // It runs 59000 ms with 1000 ms ticks. onTick shows whole seconds left, so 58400 ms
            // shows "58s". When it finishes, the state becomes SMS_VERITY_FAILED and the resend
            // button is enabled.
            mCountDownWorker = object : CountDownWorker(1000 * 59, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                   tvVerityBut?.text = "${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    changeVerityStatus(SMS_VERITY_FAILED)
                }
            }
            mCountDownWorker?.start()
        } else if (status == SMS_VERITY_FAILED) {
            // After a failure or a timeout, both fields and the button stay usable, so the user
            // can edit the number or resend.
            etVerity?.isEnabled = true
            etAccount?.isEnabled = true
            tvVerityBut?.isEnabled = true
            tvVerityBut?.setTextColor(Color.parseColor("#FE0034"))
            tvVerityBut?.text = "重新发送"

        }
    }

    // The threshold is a fixed 6 characters and does not depend on maxPhoneNumLength. For example,
    // "13800" stays in WAIT_INPUT_PHONENUMBER and "138001" moves to CAN_SEND_SMS.
    private fun checkAccountAction() {
        val currentPhone = if (etAccount?.text.toString().length >= 6) true else false
        if (currentPhone) {
            changeVerityStatus(CAN_SEND_SMS)
        } else {
            changeVerityStatus(WAIT_INPUT_PHONENUMBER)
        }

        // This runs after the state change and overrides its etVerity setting. With 6 or more
        // characters the code field is enabled even in CAN_SEND_SMS.
        etVerity?.isEnabled = currentPhone
    }

    // It builds two clickable agreement links, each opening its popup and tracking an event, and
    // adds a grey line below them.
    private fun buildMessage(): SpannableStringBuilder {
        val spanStr = SpannableStringBuilder()
        spanStr.append(createClickableText(" 《西瓜用户协议》", "#292929", false, object : ClickSpanNotification {
            override fun onSpanClick(widget: View) {
                AgreementPopHelper.showUserAgreement(context)
                SensorsAutoTrackUtils.getInstance().trackEvent("A021b009")

            }
        }))
            .append(createClickableText(" 《西瓜隐私政策》", "#292929", false, object : ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showPrivacyPolicy(context)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A021b010")

                }
            }))
            .append(applyColorSpan("\n并授权西瓜获取本机号码", "#A3A3A3"))
        return spanStr
    }

    // Results are dropped when the host activity is finishing. A null activity does not stop
    // processing.
    private fun getRequestCallback(): RequestCallback<SmsCodeResult?> {
        return object : RequestCallback<SmsCodeResult?> {
            override fun onRequestSuccess(result: SmsCodeResult?) {
                val activity = activity
                if (activity != null && activity.isFinishing) {
                    return
                }
                // A successful request starts the countdown and unlocks the code field.
                changeVerityStatus(COUNTDOWN_SMS_VERITY)
            }

            override fun onRequestFailure(result: SmsCodeResult?) {
                val activity = activity
                if (activity != null && activity.isFinishing) {
                    return
                }
                if (result == null) {
                    PromptUtils.showToast(R.string.failed_to_get_verification_code)
                } else {
                    if (result.getCode() == 4011) {//短信接口触发极限图形验证
                        // This does not send an SMS. It starts the graphic verifier, and
                        // geeVerifySuccess sends the request once verification passes.
                        sendSmsCode(true, null)
                    } else if (result.getCode() == 4012) {
                        ToLoginDialog(activity, object : ToLoginDialog.CallBack {
                            override fun onClose() {
                            }
                        }).show()
                    } else if (!AppUtils.handleErrorCode(result.getCode())) {
                        if (!TextUtils.isEmpty(result.getServerMsg())) {
                            PromptUtils.showToast(result.getServerMsg() ?: "获取验证码失败")
                        } else {
                            PromptUtils.showToast(R.string.failed_to_get_verification_code)
                        }
                    }
                }
                // Every failure branch ends here, including 4011 and 4012, so the send button
                // becomes resend while verification or the dialog is pending.
                changeVerityStatus(SMS_VERITY_FAILED)
            }
        }
    }

    // 发送短信验证码
    private fun sendSmsCode(isGeeTest: Boolean, params: Map<String, Any>?) {
        // With isGeeTest true, only the verifier is started and params is ignored. The request
        // happens later through geeVerifySuccess.
        if (isGeeTest) {
            GeeVerifyUtils.getInstance().verify(activity)
            return
        }
        var phoneNumber = etAccount?.getText().toString()
        phoneNumber = phoneNumber.trim()
        resendSmsCode(SmsCodeType.LOGIN, phoneNumber, params)
    }

    // The request always uses the current mPrefixCode and is tagged with this class's simple name.
    private fun resendSmsCode(type: SmsCodeType, phoneNum: String, params: Map<String, Any>?) {
        UserSystemAPI.requestSmsCode(type, mPrefixCode, phoneNum, params)
            .setTag(QuickLoginPhoneFragment::class.java.simpleName)
            .execute(getRequestCallback())
    }

    // etAccount, etVerity and tvVerityBut are used without null checks, so this must run after the
    // view exists; onViewCreated calls it.
    private fun bindClickListener() {
        ivBack?.setOnClickListener(this)
        ivQQ?.setOnClickListener(this)
        ivMeme?.setOnClickListener(this)
        ivWechat?.setOnClickListener(this)
        ivWeibo?.setOnClickListener(this)

        layoutCountryPrefix?.setOnClickListener(this)
        etAccount.addTextChangedListener(mAccountEditListener)
        etVerity.addTextChangedListener(mVerityEditListener)
        etAccount.setOnFocusChangeListener { view, b ->
            if (b) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc135b001")
            }
        }
        etVerity.setOnFocusChangeListener { view, b ->
            if (b) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc135b002")
            }
        }
        tvVerityBut.setOnClickListener(this)
        itemLogin?.setOnClickListener(this)
        tvKeFu?.setOnClickListener(this)
        itemVisitor?.setOnClickListener(this)
    }

    /**
     * 检测协议是否勾选
     */
    private fun checkAgreement(view: View?): Boolean {
        if (mLoginAgreeView != null) {
            mLoginAgreeView?.clickView = view
            if (mLoginAgreeView?.checkAgreement() == true) {
                return true
            }
        }
        return false
    }

    // Customer service, back and the country prefix skip the agreement check. Every login path and
    // the visitor entry return early unless checkAgreement passes.
    override fun onClick(v: View?) {
        if (v == tvKeFu) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LOGIN_KEFU_DIALOG)
        } else if (v == ivBack) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A021b001")
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                QuickLoginMainFragment::class.java.getSimpleName()
            )
        } else if (v == ivQQ) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b005")
            ThridLoginActivity.IntentToLogin(currentActivity, 1000)
        } else if (v == ivMeme) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b006")
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                QuickLoginMemeFragment::class.java.getSimpleName()
            )
        } else if (v == ivWechat) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b004")
            ThridLoginActivity.IntentToLogin(currentActivity, 1005)
        } else if (v == ivWeibo) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("A021b008")
            ThridLoginActivity.IntentToLogin(currentActivity, 1001)
        } else if (v == layoutCountryPrefix) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A021b002")
            PhonePrefixCodeDialog(currentActivity, prefixCodeCallback).show()
        } else if (v == tvVerityBut) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("A021b003")
            sendSmsCode(false, null)
        } else if (v == itemLogin) {
            if (!checkAgreement(v)) return
            loginAction()
        } else if (v == itemVisitor) {
            if (!checkAgreement(v)) return
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b007")
            UserUtils.logout()
            StreamPlayerManager.player.stopStream(LiveCommonData.getStarId().toString())
            MainActivity.startMainActivity(activity)
        }
    }
}
