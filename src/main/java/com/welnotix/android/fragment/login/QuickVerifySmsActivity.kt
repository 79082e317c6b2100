/*
 * Lets a user bind, verify or recover access through a phone number, either by one-tap carrier
 * login or by typing the number and an SMS code. onCreate reads the mode from the intent and picks
 * a layout; outside reset-password mode it starts the one-tap number pre-fetch, whose callbacks
 * decide between the one-tap layout and the input form. On the SMS path, text watchers and the
 * send button drive a four-state machine in changeVerityStatus, sendSmsCode routes the request by
 * mode, and the shared requestCallback moves to the countdown or failed state, or starts a slider
 * check whose success sends again. The submit button routes by mode to bind, verify, reset or
 * forward flows; successful binds update the cached user info in bindMobileSuccessRefresh and
 * leave through onBackPressed. The slider helper is set up on every resume and released on every
 * pause, while the one-tap listener, timer and TAG-tagged requests are dropped in onDestroy.
 */
package com.welnotix.android.fragment.login

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.mobile.show.ApplyStarWhoActivity
import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.BindNumberGiftResult
import com.welnotix.android.cloudapi.result.KeyResult
import com.welnotix.android.cloudapi.result.MmNoResult
import com.welnotix.android.cloudapi.result.MobileBindStatusResult
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.cloudapi.result.UserListResult
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.OneLoginResult
import com.welnotix.android.utils.OneLoginUtils
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog
import com.welnotix.android.widget.dialog.ToLoginDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

import kotlinx.android.synthetic.main.activity_quick_verify_sms.*

import org.json.JSONObject

/**
 * Implements the click, slider-check and one-tap callbacks itself, so every registration below
 * passes this.
 */
class QuickVerifySmsActivity : BaseActivity(),View.OnClickListener,GeeVerifyUtils.JVerifyListener,
    OneLoginResult {

    /**
     * Tags outgoing requests so that RetrofitManager.unregister(TAG) in onDestroy can drop them;
     * doResetPassword builds the same simpleName string inline.
     */
    val TAG = QuickVerifySmsActivity::class.java.simpleName

    /**
     * Left empty; the listener interface requires it and nothing here relies on it.
     */
    override fun userOldVerify() {

    }

    /**
     * 手机号输入状态
     */
    val WAIT_INPUT_PHONENUMBER = 1

    /**
     * 手机号输入状态,可以发验证码
     */
    val CAN_SEND_SMS = 2

    /**
     * 倒计时状态
     */
    val COUNTDOWN_SMS_VERITY = 3

    /**
     * 验证码失败状态，可重新发送
     */
    val SMS_VERITY_FAILED = 4


    /**
     * -1 matches none of the four states, so the first changeVerityStatus(WAIT_INPUT_PHONENUMBER)
     * in onCreate is not swallowed by the same-status early return.
     */
    private var mCurrentVerityStatus = -1

    /**
     * Assigned only when entering the countdown state; cancelled on every status change and in
     * onDestroy.
     */
    var mCountDownWorker: CountDownWorker? = null


    /**
     * Mode from the SmsCodeActivity.TYPE extra; it picks the layout in onCreate, the send request
     * in sendSmsCode, the submit action in verifySmsCode and the extra step in onBackPressed. If
     * the extra is absent it is null, and none of the mode branches match.
     */
    var type: String? = null

    /**
     * Set from the login check config in onCreate and replaced when a country is picked; a picked
     * value of 0 gives a 15-character base in setPhoneEditTextMaxLeng.
     */
    private var maxPhoneNumLength = 11


    /**
     * Country calling code stored without a plus sign; it is sent with SMS requests and decides
     * isChina.
     */
    private var mPrefixCode = "86"

    /**
     * Sent instead of the prefix by sendNewSmsCode, completeMobileInfo and bindMobile; recomputed
     * on every prefix change.
     */
    private var isChina = true

    var showBack = true

    /**
     * Either the number recorded by the one-tap pre-fetch or the field text captured when the send
     * button was tapped; this, not the field's current text, is what gets verified and written
     * into cached user info.
     */
    var phoneNum: String = ""


    /**
     * Built on the first jump tap and reused afterwards.
     */
    var mJumpDialog: UiAlertDialog? = null

    /**
     * Tracks which layout is showing; it only selects which analytics event is sent for back and
     * jump taps.
     */
    var isOneBindLayout = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zallevan.android.R.layout.activity_quick_verify_sms)
        // Extras are read before any view logic because they control the visibility set just
        // below.
        type = intent.getStringExtra(SmsCodeActivity.TYPE)
        showBack = intent.getBooleanExtra(showBackKey, true)
        showJump = intent.getBooleanExtra(showJumpKey, false)
        bindMobileBackToMain = intent.getBooleanExtra(bindMobileBackToMainKey, false)
        ivBack.visibility = if (showBack) View.VISIBLE else View.GONE
        tvJump.visibility = if (showJump) View.VISIBLE else View.GONE
        //绑定监听事件
        bindClickListener()

        //添加一键登录回调
        OneLoginUtils.addListener(this)

        // Reset-password mode uses the input form directly and never touches one-tap login.
        if (type == SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY) {
            tvVerifyTitle.text = "请验证手机号"
            tvSmsCheck.text = "验证"
            isOneBindLayout = false
        } else {
            tvVerifyTitle.text = "请绑定手机号"
            tvSmsCheck.text = "绑定"
            // The form is hidden and then shown again by showBindPhoneLayout; the one-tap layout
            // replaces it only if onPreGetTokenSuccess gets a number, and the progress dialog
            // stays until one of the pre-fetch callbacks dismisses it.
            layoutPhoneInput.visibility = View.GONE
            PromptUtils.showProgressDialog(this,"加载中")
            OneLoginUtils.preGetPhoneNumber()
            showBindPhoneLayout()
        }



        // Default length limit before any country is chosen.
        val flint = PropertiesUtils.getLoginCheckFlint()
        maxPhoneNumLength = flint.phoneNumberLength
        // Starts with the send button disabled until at least six characters are typed.
        changeVerityStatus(WAIT_INPUT_PHONENUMBER)  //初始化界面


        // With the default "86" prefix, isChina starts true.
        checkNumberIsChina(mPrefixCode)


    }

    /**
     * Reads the mPrefixCode field and accepts it with or without a leading plus sign.
     */
    private fun checkNumberIsChina(prefixCode: String) {
        isChina = StringUtils.isEqual(mPrefixCode, "86") || StringUtils.isEqual(mPrefixCode, "+86")
    }

    //绑定监听事件
    fun bindClickListener(){
        layoutOther?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
        layoutCountryPrefix?.setOnClickListener(this)
        etAccount?.addTextChangedListener(this.mAccountEditListener)
        etVerity?.addTextChangedListener(this.mVerityEditListener)
        tvVerityBut?.setOnClickListener(this)
        tvSmsCheck?.setOnClickListener(this)
        tvJump?.setOnClickListener(this)
        layoutLogin?.setOnClickListener(this)
    }


    /**
     * Both flags come from intent extras; bindMobileBackToMain only matters in onBackPressed for
     * the KEY_VERIFY_BIND mode.
     */
    var showJump = false
    var bindMobileBackToMain = false

    /**
     * Dismisses the loading dialog from onCreate and shows the one-tap layout only if a number was
     * recorded. For an 11-digit number such as 12345678901 the label becomes "123 **** 8901"; with
     * fewer than 11 digits the layout still shows, but the label text is not set.
     */
    override fun onPreGetTokenSuccess(bean: OneLoginUtils.PreGetTokenBean?) {
        PromptUtils.dismissProgressDialog()
        // Kept in phoneNum so that a later one-tap success writes this number into cached user
        // info.
        phoneNum=OneLoginUtils.getRecordedPhoneNumber()
        if (phoneNum.length>0){
            isOneBindLayout = true
            SensorsUtils.currentInstance.reportScreenView("A023")
            layoutOneBind.visibility= View.VISIBLE
            layoutPhoneInput.visibility = View.GONE
            if (phoneNum.isNotEmpty() && phoneNum.length>=11){
                tvPhoneNum.setText(phoneNum.substring(0,3)+" **** "+phoneNum.substring(phoneNum.length-4, phoneNum.length))

            }
        }else{
            showBindPhoneLayout()
        }

    }

    /**
     * Any pre-fetch failure falls back to the normal input form.
     */
    override fun onPreGetTokenFailed() {
        PromptUtils.dismissProgressDialog()

        //显示正常form表单
        showBindPhoneLayout()
    }

    /**
     * Reached after oneBind; a null bean does nothing. The carrier token, process id and auth code
     * are sent with the user's token key; success refreshes the cached user info and leaves
     * through onBackPressed, while failure shows a toast only when the server message is not
     * empty.
     */
    override fun onRequestTokenSuccess(bean: OneLoginUtils.RequestTokenBean?) {
        if (bean != null) {
            PostJsonHelper()
                .put("process_id", bean.processId)
                .put("authcode", bean.authcode)
                .put("geetest_id",KeyConfig.ONELOGIN_APP_KEY)
                .create()

            RetrofitManager.getApiService(
                APIConfig.getUserUrl(),
                ApiV1SerVice::class.java
            ).oneBind(
                UserUtils.getTokenKey(),
                bean.token,
                bean.processId,
                bean.authcode,
                KeyConfig.ONELOGIN_APP_KEY
            )
                .setClass(SmsCodeResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<SmsCodeResult> {
                    override fun onRequestSuccess(result: SmsCodeResult?) {
                        PromptUtils.showToast("绑定成功")
                        //更新用戶
                        bindMobileSuccessRefresh()
                        onBackPressed()
                    }

                    override fun onRequestFailure(result: SmsCodeResult?) {
                        if (!TextUtils.isEmpty(result?.serverMsg)) {
                            PromptUtils.showToast(result?.serverMsg ?: "绑定失败")
                        }
                    }
                })
        }
    }


    /**
     * Runs when the one-tap token request fails; the user stays on the current layout.
     */
    override fun onRequestTokenFailed(jSONObject: JSONObject?) {
        PromptUtils.showToast("取号失败")
    }

    /**
     * 一键绑定
     */
    fun oneBind() {
        // The result comes back through onRequestTokenSuccess or onRequestTokenFailed.
        OneLoginUtils.oneKeyLogin(true)
    }

    //显示手机号绑定Layout
    fun showBindPhoneLayout(){
        // Resets the flag so that back and jump taps report the form's analytics events.
        isOneBindLayout = false
        SensorsUtils.currentInstance.reportScreenView("A024")
        layoutOneBind.visibility= View.GONE
        layoutPhoneInput.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Set up on every resume and released in onPause, so the slider check is only available
        // while the screen is in the foreground.
        GeeVerifyUtils.getInstance().initVerify(this, this)
    }
    override fun geeVerifyState(state: Boolean) {
    }

    override fun geeVerifyFail() {
    }

    /**
     * The slider's result params are passed on so the resend includes them; geeVerifyFail and
     * geeVerifyState do nothing, so after a failed slider the screen stays in SMS_VERITY_FAILED,
     * where requestCallback left it.
     */
    override fun geeVerifySuccess(params: MutableMap<String, Any>?) {
        sendSmsCode(false, params)
    }


    /**
     * With isGeeTest true it only starts the slider, whose success calls back here with false and
     * the params. Otherwise it routes by mode: login, password lookup and binding use
     * sendVerifyCode with the prefix, verification uses sendNewSmsCode with isChina,
     * KEY_RESET_PASSWORD_NEW checks the account first, and star mode drops the params. Any other
     * mode, including null, sends nothing and leaves the status unchanged.
     */
    private fun sendSmsCode(isGeeTest: Boolean, params: Map<String, Any>?) {
        if (isGeeTest) {
            GeeVerifyUtils.getInstance().verify(this)
            return
        }

        if (StringUtils.isEqual(type, SmsCodeActivity.KEY_PHONE_LOGING)) {
            resendSmsCode(SmsCodeType.LOGIN, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_RESET_PASSWORD)) {
            resendSmsCode(SmsCodeType.FIND_PASSWORD, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_RESET_PASSWORD_NEW)) {
            resendPwdSmsCode(params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)) {
            resendSmsCode(SmsCodeType.FIND_PASSWORD, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_PERFECT)) {
            resendSmsCode(SmsCodeType.BIND_MOBILE, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY)) {
            resendSmsVerifyCode(SmsCodeType.VERIFY_MOBILE, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY_BIND)) {
            resendSmsCode(SmsCodeType.BIND_MOBILE, phoneNum, params)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY_STAR)) {
            resendSmsVerifyCode(phoneNum)
        }
    }

    private fun resendSmsCode(type: SmsCodeType, phoneNum: String, params: Map<String, Any>?) {
        // Sends the prefix without a plus sign together with the captured number.
        UserSystemAPI.sendVerifyCode(type, mPrefixCode, phoneNum, params)
            .setTag(TAG).execute(requestCallback)

    }

    private fun resendSmsVerifyCode(phoneNum: String) {
        // Takes no slider params, so a slider retry in this mode sends the same request again.
        UserSystemAPI.sendBankInfoCode(phoneNum, mPrefixCode).setTag(TAG).execute(requestCallback)
    }

    private fun resendSmsVerifyCode(type: SmsCodeType, phoneNum: String, params: Map<String, Any>?) {
        UserSystemAPI.sendNewSmsCode(isChina, phoneNum, type, params).setTag(TAG).execute(
            requestCallback
        )
    }

    /**
     * Checks the account from the accountKey extra, stores the returned key in this activity's own
     * intent so it travels along if that intent is forwarded, then reports to requestCallback with
     * null. Success therefore starts the countdown, and failure takes the null-result branch: a
     * generic toast, then the failed state.
     */
    private fun resendPwdSmsCode(params: Map<String, Any>?) {
        PublicAPI.verifyMmNo(intent.getStringExtra(ChangePasswordActivity.accountKey), params).setTag(TAG)
            .execute(object : RequestCallback<MmNoResult> {
                override fun onRequestSuccess(result: MmNoResult?) {
                    if (result != null) {
                        intent.putExtra(ChangePasswordActivity.updateKey, result.key)
                    }
                    requestCallback.onRequestSuccess(null)
                }

                override fun onRequestFailure(result: MmNoResult?) {
                    requestCallback.onRequestFailure(null)
                }
            })
    }


    /**
     * Every success path leaves through here; in bind mode with the flag set, the main screen is
     * started before this one finishes.
     */
    override fun onBackPressed() {
        if (type == SmsCodeActivity.KEY_VERIFY_BIND && bindMobileBackToMain) {
            MainActivity.startMainActivity(this)   //返回mainActivity
        }
        super.onBackPressed()
    }

    /**
     * 手机号栏内容改变事件监听
     */
    private val mAccountEditListener = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            //获取显示
            checkAccountAction()
        }
    }

    /**
     * The threshold is a fixed six characters, independent of maxPhoneNumLength: typing the sixth
     * character switches to CAN_SEND_SMS, and deleting back to five returns to
     * WAIT_INPUT_PHONENUMBER. Editing in the failed state also leaves it, because either target
     * differs from SMS_VERITY_FAILED.
     */
    private fun checkAccountAction() {
        //验证码开关的显示跟手机号长度相关
        val account = etAccount?.text.toString()
        val enable = account.length >= 6
        if (enable) {
            changeVerityStatus(CAN_SEND_SMS)
        } else {
            changeVerityStatus(WAIT_INPUT_PHONENUMBER)
        }


        // Applied after changeVerityStatus, so it overrides the state's setting; with six or more
        // characters the code field is editable even before a code is sent.
        etVerity?.isEnabled = enable
    }
    /**
     * 验证码栏内容改变事件监听
     */
    private val mVerityEditListener = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            //获取显示
            val len = editable?.length ?: 0
            // Any non-empty code enables submit; verifySmsCode separately ignores codes shorter
            // than six characters.
            tvSmsCheck.isEnabled = len > 0
        }
    }
    /**
     * 修改验证码状态
     */
    fun changeVerityStatus(status: Int) {
        if (mCurrentVerityStatus == status) {
            return
        }

        mCurrentVerityStatus = status

        // Cancelling here means leaving the countdown early (for example on a send failure) stops
        // the ticks from overwriting the resend label.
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
            etVerity?.isEnabled = true
            etAccount?.isEnabled = false
            tvVerityBut?.isEnabled = false
            // Focus and the soft keyboard move to the code field while the phone field is locked.
            etVerity?.isFocusable = true
            etVerity?.isFocusableInTouchMode = true
            etVerity?.requestFocus()
            InputMethodUtils.forceShowSoftInput(etVerity)
            tvVerityBut?.setTextColor(Color.parseColor("#FE0034"))
            // Runs for 59000 ms; each tick shows whole seconds by integer division, so 58400 ms
            // remaining shows "58s". When it finishes, the status moves to SMS_VERITY_FAILED,
            // which enables resending.
            mCountDownWorker = object : CountDownWorker(59 * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvVerityBut?.text = "${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    changeVerityStatus(SMS_VERITY_FAILED)
                }
            }
            mCountDownWorker?.start()

        } else if (status == SMS_VERITY_FAILED) {
            // Both fields and the send button are enabled again so the user can fix the number or
            // resend.
            etVerity?.isEnabled = true
            etAccount?.isEnabled = true
            tvVerityBut?.isEnabled = true
            tvVerityBut?.setTextColor(Color.parseColor("#FE0034"))
            tvVerityBut?.text = "重新发送"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The keyboard is hidden first, because the code field may have forced it open.
        if (InputMethodUtils.isKeyboardVisible(this)) {
            InputMethodUtils.hideSoftInputForActivity(this)
        }
        //释放二次验证。资源
        GeeVerifyUtils.getInstance().release()
        //移除一键登录回调
        OneLoginUtils.removeListener(this)
        //释放倒计时
        mCountDownWorker?.cancel()

        RetrofitManager.unregister(TAG)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with initVerify in onResume.
        GeeVerifyUtils.getInstance().release()
    }




    /**
     * trackViewOnClick at the end runs for every branch except the early return, which calls it
     * itself before returning.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v) {
            layoutLogin -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A023b003")
                oneBind()
            }
            layoutOther -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A023b004")
                showBindPhoneLayout()
            }
            ivBack -> {
                if (isOneBindLayout){
                    SensorsAutoTrackUtils.getInstance().trackEvent("A023b001")
                }else{
                    SensorsAutoTrackUtils.getInstance().trackEvent("A024b001")
                }
                finish()
            }
            // The prefix cannot be changed in reset-password mode; the tap is only tracked.
            layoutCountryPrefix -> {
                if(type == SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("A024b003")
                PhonePrefixCodeDialog(
                    this,
                    this.prefixCodeCallback
                ).show()
            }
            tvVerityBut -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A024b004")
                // The number is captured at tap time; later edits don't change what is verified.
                phoneNum = etAccount?.text.toString()
                // Sends directly; the slider is started only when the server answers with code
                // 4011 in requestCallback.
                sendSmsCode(false, null)
            }
            tvSmsCheck -> {
                // The keyboard is hidden before the request so it doesn't cover the progress
                // dialog or toasts.
                if (InputMethodUtils.isKeyboardVisible(this))
                    InputMethodUtils.hideSoftInputForActivity(this)
                SensorsAutoTrackUtils.getInstance().trackEvent("A024b005")
                verifySmsCode()
            }
            tvJump -> {
                if (isOneBindLayout){
                    SensorsAutoTrackUtils.getInstance().trackEvent("A023b002")
                }else{
                    SensorsAutoTrackUtils.getInstance().trackEvent("A024b002")
                }
                // The dialog is built once; "continue" only records an event, while "don't bind"
                // leaves through onBackPressed, so the main-screen redirect still applies.
                if (mJumpDialog == null) {
                    mJumpDialog = UiAlertDialog(this)
                    mJumpDialog?.let {
                        it.setWidth(DisplayUtils.dpToPx(280))
                            .setCustomView(
                                LayoutInflater.from(this)
                                    .inflate(com.zallevan.android.R.layout.dialog_bind_phone_jump, null)
                            ).setPositiveButton("继续绑定", DialogInterface.OnClickListener { dialog, which ->
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc002b002")
                            }).setNegativeButton("不绑定", DialogInterface.OnClickListener { dialog, which ->
                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc002b001")
                                onBackPressed()
                            })
                    }

                }
                mJumpDialog?.show()
                SensorsUtils.currentInstance.reportScreenView("Atc002")
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
    /**
     * Takes the prefix and length from the picked country's map; the phone field is cleared and
     * the label and isChina are updated. For example, a length of "11" gives a 13-character field
     * limit, while "0" uses 15 as the base and gives 17.
     */
    private val prefixCodeCallback= object : PhonePrefixCodeDialog.CallBack {
        override fun onSelectCode(country_map: Map<String, Any>) {

            var length = ""
            try {
                mPrefixCode = country_map["prefixcode"].toString()
                length = country_map["length"]?.toString() ?: ""
            } catch (e: Exception) {
            }

            if (!StringUtils.isEmpty(length)) {
                maxPhoneNumLength = length.toInt()
                if (maxPhoneNumLength == 0) {
                    this@QuickVerifySmsActivity.setPhoneEditTextMaxLeng(15)
                } else {
                    this@QuickVerifySmsActivity.setPhoneEditTextMaxLeng(this@QuickVerifySmsActivity.maxPhoneNumLength)
                }
            }

            // Clearing fires the account watcher, which returns the screen to
            // WAIT_INPUT_PHONENUMBER, so a number typed for the old country must be typed again.
            etAccount?.setText("")

            tvCountryPrefix?.setText("+$mPrefixCode")

            checkNumberIsChina(mPrefixCode)
        }

        override fun onDismiss() {

        }
    }





    /**
     * 设置手机号最大长度
     */
    private fun setPhoneEditTextMaxLeng(maxLeng: Int) {
        var mMaxLeng = maxLeng
        if (mMaxLeng >= 8) {
            mMaxLeng += 2
        } else if (mMaxLeng > 3) {
            mMaxLeng += 1
        }
        etAccount?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(mMaxLeng))
    }
    /**
     * Codes shorter than six characters are ignored without feedback. Modes with no branch here,
     * such as KEY_PHONE_LOGING or KEY_RESET_PASSWORD, do nothing on submit.
     */
    private fun verifySmsCode() {
        val smsCode = etVerity?.text.toString()
        if (smsCode.length < 6){
            return
        }
        if (StringUtils.isEqual(type, SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)) {
            doResetPassword(smsCode)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_PERFECT)) {
            doBindMobile(smsCode)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY_BIND)) {
            doBindMobile(smsCode)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY)) {
            doVerifyMobile(smsCode)
        } else if (StringUtils.isEqual(type, SmsCodeActivity.KEY_VERIFY_STAR)) {
            // Reuses this activity's intent, so the original extras go to ApplyStarWhoActivity
            // along with the code and the captured number.
            intent?.putExtra("INTENT_SMS_CODE", smsCode)
            intent?.putExtra("INTENT_KEY_PHONE_NUM", phoneNum)
            intent.setClass(this, ApplyStarWhoActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Does nothing, with no message, when there is no access token. On success it triggers the
     * gift, user-info and account refresh commands, notifies observers, caches the bound status
     * and updates the cached user info before leaving.
     */
    private fun doVerifyMobile(smsCode: String) {
        if (UserUtils.hasAccessToken()) {
            PromptUtils.showProgressDialog(this, R.string.requesting)
            UserSystemAPI.completeMobileInfo(UserUtils.getTokenKey(), isChina, phoneNum, smsCode).execute(object : RequestCallback<BindNumberGiftResult> {
                override fun onRequestSuccess(result: BindNumberGiftResult) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(this@QuickVerifySmsActivity.getString(R.string.verify_mobile_success))
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ACCOUNT_INFO))
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VERIFY_PHONE_SUCCESS)
                    val result = MobileBindStatusResult()
                    result.bind = true
                    Cache.saveMobileBindStatus(result)
                    bindMobileSuccessRefresh()
                    onBackPressed()
                }

                override fun onRequestFailure(result: BindNumberGiftResult) {
                    PromptUtils.dismissProgressDialog()
                    // A toast appears only when handleErrorCode returns false; the server message
                    // is preferred over the generic string.
                    if (!AppUtils.handleErrorCode(result.code)) {
                        if (!TextUtils.isEmpty(result.serverMsg)) {
                            PromptUtils.showToast(result.serverMsg)
                        } else {
                            PromptUtils.showToast(R.string.failed_to_verify_cell_phone_number)
                        }
                    }
                }
            })
        }
    }

    /**
     * Same outcome handling as doVerifyMobile, but without the token check or the refresh commands
     * and notification.
     */
    private fun doBindMobile(smsCode: String) {
        PromptUtils.showProgressDialog(this, R.string.requesting)
        UserSystemAPI.bindMobile(UserUtils.getTokenKey(), isChina, phoneNum, smsCode).execute(object : RequestCallback<BindNumberGiftResult> {
            override fun onRequestSuccess(result: BindNumberGiftResult) {
                PromptUtils.dismissProgressDialog()
                val bindResult = MobileBindStatusResult()
                bindResult.bind = true
                Cache.saveMobileBindStatus(bindResult)
                bindMobileSuccessRefresh()
                onBackPressed()
            }

            override fun onRequestFailure(result: BindNumberGiftResult) {
                PromptUtils.dismissProgressDialog()
                if (!AppUtils.handleErrorCode(result.code)) {
                    if (!TextUtils.isEmpty(result.serverMsg)) {
                        PromptUtils.showToast(result.serverMsg)
                    } else {
                        PromptUtils.showToast(R.string.failed_to_verify_cell_phone_number)
                    }
                }
            }
        })
    }
    /**
     * For a non-null result, KEY_RESET_PASSWORD_NEW opens ChangePasswordActivity with the key, and
     * KEY_RESET_PASSWORD_GET_KEY runs the account lookup. A failure keeps the screen open and
     * shows the server message or a "wrong code" string.
     */
    private fun doResetPassword(smsCode: String) {
        if (StringUtils.isEmpty(smsCode)) {
            PromptUtils.showToast(R.string.verification_code_emtpy)
            return
        }
        PublicAPI.verifyRetrieveKey(smsCode, phoneNum).setTag(QuickVerifySmsActivity::class.java.simpleName).setTag(QuickVerifySmsActivity::class.java.simpleName).execute(object : RequestCallback<KeyResult> {
            override fun onRequestSuccess(result: KeyResult?) {
                if (result != null) {
                    if (type.equals(SmsCodeActivity.KEY_RESET_PASSWORD_NEW)) {
                        intent.setClass(this@QuickVerifySmsActivity, ChangePasswordActivity::class.java)
                        intent.putExtra(ChangePasswordActivity.updateKey, result.key)
                        intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                        startActivity(intent)
                    } else if (type.equals(SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)) {
                        // The screen closes once the user lookup has answered.
                        forgetPwdToReset(result)
                        return
                    }
                }
                // Runs whether or not the result was null, after any activity started above,
                // except in the user-lookup branch.
                onBackPressed()
            }

            override fun onRequestFailure(result: KeyResult?) {
                val msg = result?.serverMsg ?: getString(R.string.verification_code_wrong)
                PromptUtils.showToast(msg)
            }
        })
    }
    /**
     * Looks up accounts with the key and the phone number. A null or empty list shows a toast,
     * asks the login container to switch to QuickLoginPhoneFragment and leaves. A non-empty list
     * or a failed request both open QuickAccountForgetActivity with the key, the phone number and
     * inputOldPasswordKey set to false, so a lookup error does not block the reset.
     */
    private fun forgetPwdToReset(result: KeyResult) {
        val key = result.key
        PublicAPI.getRetrieveUsers(key, phoneNum).setTag(TAG).execute(object : RequestCallback<UserListResult> {
            override fun onRequestSuccess(bean: UserListResult?) {
                if ((bean == null) || (bean.items == null) || bean.items.isEmpty()){
                    PromptUtils.showToast("该账号不存在，请直接登录")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, QuickLoginPhoneFragment::class.java.simpleName)
                    onBackPressed()
                    return
                }

                intent.setClass(this@QuickVerifySmsActivity, QuickAccountForgetActivity::class.java)
                intent.putExtra(ChangePasswordActivity.updateKey, key)
                intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT,phoneNum)
                intent.putExtra(ChangePasswordActivity.inputOldPasswordKey,false)
                startActivity(intent)
                onBackPressed()
            }

            override fun onRequestFailure(bean: UserListResult?) {
                intent.setClass(this@QuickVerifySmsActivity, QuickAccountForgetActivity::class.java)
                intent.putExtra(ChangePasswordActivity.updateKey, key)
                intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT,phoneNum)
                intent.putExtra(ChangePasswordActivity.inputOldPasswordKey,false)
                startActivity(intent)
                onBackPressed()
            }
        })
    }
    /**
     * Label for the send button in the first two states; set when the instance is built, before
     * onCreate first uses it.
     */
    val txt_send_msg = "发验证码"
    /**
     * 发送验证码回调
     */
    private val requestCallback: RequestCallback<SmsCodeResult>
        get() = object : RequestCallback<SmsCodeResult> {
        override fun onRequestSuccess(result: SmsCodeResult?) {
            if (isFinishing) {
                return
            }
            // Moves to the countdown from whatever state it was in, including SMS_VERITY_FAILED
            // after a slider retry.
            changeVerityStatus(COUNTDOWN_SMS_VERITY)
        }

        // Code 4011 starts the slider, code 4012 shows a login dialog that finishes this screen
        // when closed, and other codes go to handleErrorCode and then to a toast. Each branch then
        // sets SMS_VERITY_FAILED, including 4011, so the resend button is enabled while the slider
        // is open.
        override fun onRequestFailure(result: SmsCodeResult?) {
            if (isFinishing) {
                return
            }
            if (result != null) {
                if (result.code == 4011) {
                    sendSmsCode(true, null)
                } else if (result.code == 4012) {
                    ToLoginDialog(this@QuickVerifySmsActivity, object : ToLoginDialog.CallBack {
                        override fun onClose() {
                            finish()
                        }
                    }).show()
                } else if (!AppUtils.handleErrorCode(result.code)) {
                    if (!TextUtils.isEmpty(result.serverMsg)) {
                        PromptUtils.showToast(result.serverMsg ?: "获取验证码失败")
                    } else {
                        PromptUtils.showToast(R.string.failed_to_get_verification_code)
                    }
                }
            } else {
                PromptUtils.showToast(R.string.failed_to_get_verification_code)
            }
            //失败后，清空倒计时
            changeVerityStatus(SMS_VERITY_FAILED)
        }
    }

    /**
     * 绑定手机成功后刷新缓存信息
     */
    fun bindMobileSuccessRefresh() {
        val result = UserUtils.getUserInfoResult()
        var detailInfo = result.data.detailInfo
        if (detailInfo == null) detailInfo = UserInfo.DetailInfo()
        detailInfo.isMobile_bind = true
        detailInfo.mobile = phoneNum
        result.data.detailInfo = detailInfo
        Cache.setUserInfo(result)
        UserUtils.refreshMobileBindState()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIND_PHONE_SUCCESS)
        CommandCenter.getInstance().executeInModule(Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM)
    }
}
