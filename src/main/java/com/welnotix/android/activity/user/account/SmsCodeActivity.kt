/*
 * Runs the SMS-code screen: it sends a code to the number from the intent, runs a resend
 * countdown, and submits the typed code to the action the TYPE extra selects. onCreate reads the
 * extras and builds the digit boxes. After 500 ms it sends the first code, or for
 * KEY_RESET_PASSWORD_NEW only starts the countdown. sendSmsCode picks the request by type, and its
 * callbacks start or reset the countdown that mUpdateReSendTimeHandler ticks each second.
 * afterTextChanged submits once six characters are typed. Slider verification is set up in
 * onResume, released in onPause and onDestroy, and re-enters sendSmsCode with its parameters.
 */
package com.welnotix.android.activity.user.account

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.mobile.show.ApplyStarWhoActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.BindNumberGiftResult
import com.welnotix.android.cloudapi.result.KeyResult
import com.welnotix.android.cloudapi.result.MmNoResult
import com.welnotix.android.cloudapi.result.MobileBindStatusResult
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.PhoneCheckUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.ToLoginDialog
import com.scwang.smartrefresh.layout.util.DensityUtil

import java.lang.reflect.Method

import com.zallevan.android.R

/**
 * 验证手机号码
 */
class SmsCodeActivity : BaseTitleBarActivity(), View.OnClickListener, GeeVerifyUtils.JVerifyListener {
    /**
     * Target number from PHONE_NUMBER_INTENT; when it is missing or empty, onCreate shows a toast
     * and leaves the screen.
     */
    private var mPhoneNumber: String? = null
    /**
     * Country prefix from NATION_CODE_INTENT; it is passed to the send requests and, outside
     * China, prepended to the number in doSetPassword.
     */
    private var mPrefixCode: String? = null
    /**
     * Flow selector from the TYPE extra, compared against the KEY_ constants to choose both the
     * send request and the submit action; a value matching none of them sends nothing and submits
     * nothing.
     */
    private var mType: String? = null
    /**
     * New password from the PASSWORD extra, read only by doSetPassword.
     */
    private var mPassword: String? = null
    private var btn_resend: TextView? = null
    private var mTimeLayout: View? = null
    /**
     * Seconds left before resend is offered; set to SEND_SMS_INTERVAL on a successful send,
     * decremented by each MSG_UPDATE_RESEND_TIME tick, and forced to 0 on a failed send.
     */
    private var mReSendTimeLeft: Long = 0
    private var error_code_tip: TextView? = null
    /**
     * The six digit boxes filled in initEditTextView; initLayoutStyle dereferences this with !!,
     * so initEditTextView has to run before it.
     */
    private var mTextViews: Array<RoundTextView>? = null
    /**
     * Input field with a hidden cursor whose text is mirrored box by box into mTextViews.
     */
    private var mSmsEdiTextView: EditText? = null
    /**
     * True only when the prefix is exactly "86" or "+86"; it decides how the number is formatted
     * and is passed to several user-system requests.
     */
    private var isChina: Boolean = false
    /**
     * Latest full text of mSmsEdiTextView, captured on every edit in afterTextChanged.
     */
    private var inputContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_verify_mobile)
        mPhoneNumber = intent.getStringExtra(PHONE_NUMBER_INTENT)
        mPrefixCode = intent.getStringExtra(NATION_CODE_INTENT)

        // Only these two exact spellings count as China; a prefix such as "0086" leaves isChina
        // false.
        if (StringUtils.isEqual(mPrefixCode, "86") || StringUtils.isEqual(mPrefixCode, "+86")) {
            isChina = true
        }
        mType = intent.getStringExtra(TYPE)

        // Runs before the style setup below because initLayoutStyle loops over the boxes created
        // here.
        initEditTextView()
        // Only the bind flow and the two key-based password resets get the title bar and the light
        // styling; every other type hides the title.
        if (KEY_VERIFY_BIND == mType || KEY_RESET_PASSWORD_NEW == mType || KEY_RESET_PASSWORD_GET_KEY == mType) {
            initLayoutStyle()
        } else {
            /*手机相关的界面暂不加title*/
            setTitleVisibility(View.GONE)
        }
        mPassword = intent.getStringExtra(PASSWORD)
        // The views below are not looked up when the number is missing, because the screen
        // finishes here.
        if (TextUtils.isEmpty(mPhoneNumber)) {//不存在则提示出错
            PromptUtils.showToast(R.string.cell_phone_number_emtpy)
            onBackPressed()
            return
        }
        error_code_tip = findViewById(R.id.error_code_tip) as TextView

        mTimeLayout = findViewById<View>(R.id.sms_code_time_layout)
        // A083b001 is the resend button; the same string is used as its tracking event name in
        // onClick.
        btn_resend = findViewById(R.id.A083b001) as TextView
        btn_resend?.setOnClickListener(this)
        initSendNumberTip()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        // KEY_RESET_PASSWORD_NEW sends nothing from here. Calling requestCallback's success path
        // with null only starts the countdown. Every other type posts MSG_SEND_SMS_CODE, so the
        // handler sends the first code half a second later with any GEE_INFO parameters.
        if ((mType.equals(KEY_RESET_PASSWORD_NEW))) {
            mUpdateReSendTimeHandler?.postDelayed(Runnable {
                this@SmsCodeActivity.requestCallback.onRequestSuccess(null)
            }, 500)
        } else {
            mUpdateReSendTimeHandler?.sendEmptyMessageDelayed(MSG_SEND_SMS_CODE, 500)
        }

    }

    /**
     * Restyles the shared layout as a titled page. It sets the title by type, hides the background
     * image and the screen's own back arrow, moves the heading 42dp down when it sits in a
     * RelativeLayout, and applies dark text with thin grey box outlines.
     */
    private fun initLayoutStyle() {
        setTitleVisibility(View.VISIBLE)

        if ((KEY_RESET_PASSWORD_NEW.equals(mType) || KEY_RESET_PASSWORD_GET_KEY.equals(mType))) {
            setTitle("忘记密码")
        } else {
            setTitle("更换手机号")
        }

        findViewById<ImageView>(R.id.imgBackground).visibility = View.GONE
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        val tev_sms_title = findViewById<TextView>(R.id.sms_code_title)
        val layoutParams = tev_sms_title.layoutParams
        // Only RelativeLayout parameters get the new top margin; any other layout keeps its
        // margin.
        if (layoutParams != null && layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.topMargin = DensityUtil.dp2px(42F)
        }
        val txtColor = Color.parseColor("#FF292929")

        findViewById<RoundTextView>(R.id.A083b001).setTextColor(txtColor)
        tev_sms_title.setTextColor(txtColor)
        findViewById<DinNumTextView>(R.id.send_number_tip).setTextColor(txtColor)
        findViewById<TextView>(R.id.tvReceive).setTextColor(txtColor)
        findViewById<DinNumTextView>(R.id.counter_down_tip).setTextColor(txtColor)
        val tv_count_down = findViewById<DinNumTextView>(R.id.counter_down_tip)
        // Preset so the counter reads 60 until the first tick replaces it with 59.
        tv_count_down.setText("60")
        findViewById<TextView>(R.id.counter_down_hint).setTextColor(txtColor)
        val tv_count_down_hint = findViewById<TextView>(R.id.counter_down_hint)
        tv_count_down_hint.setText("秒")

        val tv_send_number_tip = findViewById<DinNumTextView>(R.id.send_number_tip)
        tv_send_number_tip.setPadding(0, DensityUtil.dp2px(8F), 0, 0)


        val boxColor = Color.parseColor("#FFA3A3A3")

        // Depends on mTextViews from initEditTextView; the !! throws if that array was never
        // built.
        for (tv_view in mTextViews!!) {
            tv_view.delegate.setStrokeWidth(0.5f)
            tv_view.delegate.setStrokeColor(boxColor)
            tv_view.setTextColor(txtColor)
        }

    }

    /**
     * Intent extra names and the TYPE values that select a flow. Flows are matched by string
     * content, so callers must pass exactly these strings.
     */
    companion object {
        var PHONE_NUMBER_INTENT = "PHONE_NUMBER_INTENT"
        var NATION_CODE_INTENT = "NATION_CODE_INTENT"
        var GEE_INFO = "GEE_INFO"
        var TYPE = "TYPE"
        var KEY = "KEY"
        var PASSWORD = "PASSWORD"
        var KEY_RESET_PASSWORD = "KEY_RESET_PASSWORD"
        var KEY_RESET_PASSWORD_NEW = "KEY_RESET_PASSWORD_NEW"
        var KEY_RESET_PASSWORD_GET_KEY = "KEY_RESET_PASSWORD_GET_KEY"
        var KEY_PHONE_LOGING = "KEY_PHONE_LOGIN"
        var KEY_PERFECT = "KEY_PERFECT"
        var KEY_VERIFY = "KEY_VERIFY"
        var KEY_VERIFY_BIND = "KEY_VERIFY_BIND"
        var KEY_VERIFY_STAR = "KEY_VERIFY_STAR"
        var KEY_NO_USER = "KEY_NO_USER"
        var VERIFY_CODE = "VERIFY_CODE"
        var INTENT_RESULT_CODE = 1102
        /**
         * Countdown length in seconds between allowed sends.
         */
        private val SEND_SMS_INTERVAL: Long = 60
        /**
         * Handler message ids: 0 is a countdown tick, 1 is the delayed first send.
         */
        private val MSG_UPDATE_RESEND_TIME = 0
        private val MSG_SEND_SMS_CODE = 1
        //验证码输入的个数
        val MAX = 6
    }

    // Drives the resend countdown and the delayed first SMS request
    private var mUpdateReSendTimeHandler: Handler? = object : Handler() {
        // Created with the no-argument Handler constructor, so it runs on the looper of the thread
        // that builds the activity. Each tick decrements, redraws, drops any queued duplicate tick
        // and re-posts itself one second later while time remains. Starting from 60, the first
        // tick shows 59. The tick that reaches 0 shows the resend button and stops.
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_RESEND_TIME) {
                mReSendTimeLeft--
                updateCounterDownTextView()
                // Clears any other pending tick so that only one chain of one-second ticks runs at
                // a time.
                this.removeMessages(MSG_UPDATE_RESEND_TIME)
                if (mReSendTimeLeft > 0) {
                    this.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                }
            } else if (msg.what == MSG_SEND_SMS_CODE) {
                // GEE_INFO may be absent; the cast then yields null and the first code is sent
                // without verification parameters.
                val oo = intent.getSerializableExtra(GEE_INFO)
                val paramsWithGetMethod = oo as Map<String, Any>?
                this@SmsCodeActivity.sendSmsCode(false, paramsWithGetMethod)
            }
        }
    }

    /**
     * Routes the LOGIN_FINISHED command result to onLoginFinish by method name, so renaming that
     * method also requires changing this string.
     */
    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>) {
        CommandMapBuilder.create(this@SmsCodeActivity, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    /**
     * 登录完成
     */
    fun onLoginFinish(commonResult: CommonResult<*, *>) {
        // Closes the progress dialog that doLogin opened before the result is examined.
        PromptUtils.dismissProgressDialog()
        if (commonResult.resultCode == ResultCode.SUCCESS) {
            success()
            finish()
        } else if (commonResult.resultCode == ResultCode.ERROR_CODE_4002) {
            // ERROR_CODE_4002 shows the inline wrong-code tip in addition to the toast, and leaves
            // the screen open for another try.
            error_code_tip?.visibility = View.VISIBLE
            PromptUtils.showToast(R.string.sms_code_wrong)
        } else {
            // Any other failure prefers a non-empty server message from a BaseResult payload and
            // otherwise falls back to the generic retry text.
            val o = commonResult.data

            if (o != null && o is BaseResult) {
                val result = o
                if (!TextUtils.isEmpty(result.serverMsg)) {
                    PromptUtils.showToast(result.serverMsg)
                    return
                }
            }
            PromptUtils.showToast(R.string.login_failed_please_retry)
        }
    }


    /**
     * Attaches the watcher that both submits the code and mirrors each character into the boxes;
     * it does nothing when the input field was not found.
     */
    private fun setEditTextListener() {
        if (mSmsEdiTextView != null) {
            //监听输入的文字
            mSmsEdiTextView!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Runs after every edit. Once the text reaches MAX characters, the code is
                // submitted according to mType, and then the boxes are redrawn. Any further edit
                // that keeps the length at six or more submits again.
                override fun afterTextChanged(editable: Editable) {
                    inputContent = mSmsEdiTextView?.getText().toString()
                    val length = inputContent?.length ?: 0

                    //输入的文字满6位时，自动提交到服务器进行验证
                    if (length >= MAX) {
                        // A new full-length entry hides the wrong-code tip left by an earlier
                        // attempt.
                        error_code_tip?.visibility = View.GONE
                        if (StringUtils.isEqual(mType, KEY_PHONE_LOGING)) {
                            doLogin(mPhoneNumber, isChina, inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD)) {
                            doSetPassword(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD_NEW)) {
                            doResetPassword(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD_GET_KEY)) {
                            doResetPassword(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_PERFECT)) {
                            doBindMobile(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_VERIFY_BIND)) {
                            doBindMobile(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_VERIFY)) {
                            doVerifyMobile(inputContent)
                        } else if (StringUtils.isEqual(mType, KEY_VERIFY_STAR)) {
                            // Reuses this activity's own intent, so every incoming extra travels
                            // on to ApplyStarWhoActivity together with the code and the number.
                            intent?.putExtra("INTENT_SMS_CODE", inputContent)
                            intent?.putExtra("INTENT_KEY_PHONE_NUM", mPhoneNumber)
                            intent.setClass(this@SmsCodeActivity, ApplyStarWhoActivity::class.java)
                            startActivity(intent)
                            success()
                            finish()
                        }
                    }

                    //根据输入的位数显示对应的文字
                    if (null != mTextViews) {
                        // Box i shows character i or is cleared. For "123", boxes 0 to 2 show 1, 2
                        // and 3, and boxes 3 to 5 are empty. Characters beyond the sixth are not
                        // shown.
                        for (i in 0 until MAX) {
                            if (i < inputContent!!.length) {
                                mTextViews!![i].text = inputContent!![i].toString()
                            } else {
                                mTextViews!![i].text = ""
                            }
                        }
                    }

                }
            })
        }
    }


    /**
     * Confirms the number for a signed-in user; the request is made only when an access token
     * exists.
     */
    private fun doVerifyMobile(smsCode: String?) {
        PromptUtils.showProgressDialog(this, R.string.requesting)
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.completeMobileInfo(UserUtils.getTokenKey(), isChina, mPhoneNumber, smsCode).execute(object : RequestCallback<BindNumberGiftResult> {
                // On success it requests gifts, user info and account info, and broadcasts
                // ISSUE_VERIFY_PHONE_SUCCESS. It also caches the bound state and sends
                // MOBILE_BIND_SUCCESS to the user-system module before closing.
                override fun onRequestSuccess(bindNumberGiftResult: BindNumberGiftResult) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(getString(R.string.verify_mobile_success))
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
                    //请求个人资料和账户金额
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ACCOUNT_INFO))
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VERIFY_PHONE_SUCCESS)
                    //通知个人资料，修改手机绑定状态已经绑定
                    val rs = MobileBindStatusResult()
                    rs.bind = true
                    Cache.saveMobileBindStatus(rs)
                    UserUtils.refreshMobileBindState()
                    CommandCenter.getInstance().executeInModule(Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM)
                    success()
                    finish()
                }

                override fun onRequestFailure(bindNumberGiftResult: BindNumberGiftResult) {
                    PromptUtils.dismissProgressDialog()
                    // handleErrorCode gets the code first; only when it returns false is the
                    // server message or the fallback text shown.
                    if (!AppUtils.handleErrorCode(bindNumberGiftResult.code)) {
                        if (!TextUtils.isEmpty(bindNumberGiftResult.serverMsg)) {
                            PromptUtils.showToast(bindNumberGiftResult.serverMsg)
                        } else {
                            PromptUtils.showToast(R.string.failed_to_verify_cell_phone_number)
                        }
                    }
                }
            })
        }
    }

    /**
     * 绑定手机号码
     */
    private fun doBindMobile(smsCode: String?) {
        PromptUtils.showProgressDialog(this, R.string.requesting)
        // Binds the number to the current token. Success writes the bound state into both the
        // bind-status cache and the cached user profile, so readers of either source see the new
        // number.
        UserSystemAPI.bindMobile(UserUtils.getTokenKey(), isChina, mPhoneNumber, smsCode).execute(object : RequestCallback<BindNumberGiftResult> {
            override fun onRequestSuccess(bindNumberGiftResult: BindNumberGiftResult) {

                PromptUtils.dismissProgressDialog()
                val rs = MobileBindStatusResult()
                rs.bind = true
                Cache.saveMobileBindStatus(rs)
                //修改本地的个人资料
                val userInfoResult = UserUtils.getUserInfoResult()
                // A profile without detail info gets a fresh DetailInfo so that the bind flag and
                // the number can still be stored.
                var detailInfo = userInfoResult.data.detailInfo
                if (detailInfo == null) {
                    detailInfo = UserInfo.DetailInfo()
                }
                detailInfo.isMobile_bind = true
                detailInfo.mobile = mPhoneNumber
                userInfoResult.data.detailInfo = detailInfo
                Cache.setUserInfo(userInfoResult)
                UserUtils.refreshMobileBindState()
                CommandCenter.getInstance().executeInModule(Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM)
                // Only the change-number flow opens the bind-success page; KEY_PERFECT just
                // closes.
                if (KEY_VERIFY_BIND == mType) {
                    //进入绑定成功页面
                    val intent = Intent(this@SmsCodeActivity, BindSuccessActivity::class.java)
                    // Passes the displayed text rather than mPhoneNumber, so an 11-character
                    // number arrives in the masked form that initSendNumberTip produced.
                    intent.putExtra(PHONE_NUMBER_INTENT, findViewById<DinNumTextView>(R.id.send_number_tip).text.toString())
                    startActivity(intent)
                }
                success()
                finish()

            }

            override fun onRequestFailure(bindNumberGiftResult: BindNumberGiftResult) {
                PromptUtils.dismissProgressDialog()
                // Same error path as doVerifyMobile: a message is shown only when handleErrorCode
                // returns false.
                if (!AppUtils.handleErrorCode(bindNumberGiftResult.code)) {
                    if (!TextUtils.isEmpty(bindNumberGiftResult.serverMsg)) {
                        PromptUtils.showToast(bindNumberGiftResult.serverMsg)
                    } else {
                        PromptUtils.showToast(R.string.failed_to_verify_cell_phone_number)
                    }
                }
            }
        })

    }


    /**
     * 重置密码
     */
    private fun doResetPassword(smsCode: String?) {
        // Exchanges the code for a reset key; the empty check guards direct calls, since the
        // watcher only calls this with six or more characters.
        if (StringUtils.isEmpty(smsCode)) {
            PromptUtils.showToast(R.string.verification_code_emtpy)
            return
        }

        PublicAPI.verifyRetrieveKey(smsCode, mPhoneNumber).setTag(SmsCodeActivity::class.java.simpleName).execute(object : RequestCallback<KeyResult> {
            override fun onRequestSuccess(keyResult: KeyResult?) {
                if (keyResult != null) {

                    // KEY_RESET_PASSWORD_NEW goes straight to ChangePasswordActivity, and
                    // KEY_RESET_PASSWORD_GET_KEY goes to SelectAccountActivity. Both reuse this
                    // activity's intent with the key and a flag saying no old password is asked
                    // for.
                    if (mType.equals(KEY_RESET_PASSWORD_NEW)) {
                        intent.setClass(this@SmsCodeActivity, ChangePasswordActivity::class.java)
                        intent.putExtra(ChangePasswordActivity.updateKey, keyResult.key)
                        intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                        startActivity(intent)
                        success()
                        finish()
                    } else {
                        intent.setClass(this@SmsCodeActivity, SelectAccountActivity::class.java)
                        intent.putExtra(ChangePasswordActivity.updateKey, keyResult.key)
                        intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                        startActivity(intent)
                    }

                }

                // Reached even when keyResult is null, in which case the screen closes without
                // opening a next page.
                success()
                finish()
            }

            override fun onRequestFailure(keyResult: KeyResult?) {
                // Failure shows the inline tip plus the server message, or the wrong-code text
                // when the result or its message is null.
                if (error_code_tip != null) {
                    error_code_tip!!.visibility = View.VISIBLE
                }
                PromptUtils.showToast(keyResult?.serverMsg ?: getString(R.string.verification_code_wrong))
            }
        })
    }

    /**
     * 设置密码
     */
    private fun doSetPassword(smsCode: String?) {
        // Sets a new password for the number; number, password and code must all be non-empty, or
        // a toast names the missing one.
        if (StringUtils.isEmpty(mPhoneNumber)) {
            PromptUtils.showToast(R.string.cell_phone_number_emtpy)
            return
        }

        if (StringUtils.isEmpty(mPassword)) {
            PromptUtils.showToast(R.string.password_emtpy)
            return
        }
        if (StringUtils.isEmpty(smsCode)) {
            PromptUtils.showToast(R.string.verification_code_emtpy)
            return
        }
        val phoneNumberStr: String
        // China numbers are sent as they are; others get the prefix in front, so prefix "44" and
        // number "7000" become "447000".
        phoneNumberStr = if (isChina) {
            mPhoneNumber.toString()
        } else {
            mPrefixCode!! + mPhoneNumber!!
        }
        UserSystemAPI.updatePassword(phoneNumberStr, isChina, smsCode, mPassword).execute(object : RequestCallback<BaseResult> {
            // After the password changes, the user is logged out locally, LOGOUT resets the
            // user-system module, and the login entry screen opens.
            override fun onRequestSuccess(baseResult: BaseResult) {
                PromptUtils.showToast(R.string.password_set_up_please_re_login)
                //清空本地缓存及重置所有命令的状态
                UserUtils.logout()
                CommandCenter.getInstance().executeInModule(Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM)
                startActivity(Intent(this@SmsCodeActivity, EntryLoginActivity::class.java))
                success()
                finish()
            }

            override fun onRequestFailure(baseResult: BaseResult) {
                // Wrong-code and password-format errors get fixed texts before the general
                // handleErrorCode path is tried.
                if (baseResult.code == ResultCode.ERROR_SMS_AUTH_CODE.code) {
                    PromptUtils.showToast(R.string.verification_code_wrong)
                } else if (baseResult.code == ResultCode.ERROR_PASSWORD_FORMAT.code) {
                    PromptUtils.showToast(getString(com.xiaoneng.xnchatui.R.string.password_length_out_range))
                } else if (!AppUtils.handleErrorCode(baseResult.code)) {
                    if (!TextUtils.isEmpty(baseResult.serverMsg)) {
                        PromptUtils.showToast(baseResult.serverMsg)
                    } else {
                        PromptUtils.showToast(R.string.failed_to_set_up_password)
                    }
                }
            }
        })
    }


    /**
     * Only dispatches LOGIN_SMS_CODE; the outcome arrives later in onLoginFinish, which closes the
     * progress dialog opened here. success() is recorded when the command is dispatched.
     */
    private fun doLogin(phoneNumber: String?, isChina: Boolean, code: String?) {
        PromptUtils.showProgressDialog(this, getString(com.xiaoneng.xnchatui.R.string.doing_login))
        CommandCenter.getInstance().execute(Command(CommandID.LOGIN_SMS_CODE, isChina, phoneNumber, code, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID))
        success()
    }

    override fun onClick(v: View) {
        // Any click hides the wrong-code tip.
        error_code_tip?.visibility = View.GONE
        if (v.id == R.id.A083b001) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A083b001")
            // Only KEY_VERIFY goes through slider verification before resending; every other type
            // resends at once without verification parameters.
            if ((StringUtils.isEqual(mType, KEY_VERIFY))) {
                sendSmsCode(true, null as Map<String, Any>?)
            } else {
                sendSmsCode(false, null as Map<String, Any>?)
            }

        } else if (v == findViewById<ImageView>(R.id.ivBack)) {
            // Leaving through onBackPressed lets the phone-login flow set its result code.
            onBackPressed()
            SensorsAutoTrackUtils.getInstance().trackEvent("A083b002")
        }
    }

    //发送短信验证码
    private fun sendSmsCode(isGeeText: Boolean, geeText: Map<String, Any>?) {
        // With isGeeText the call only starts verification. GeeVerifyUtils later calls
        // geeVerifySuccess, which comes back here with isGeeText false and the collected
        // parameters.
        if (isGeeText) {
            GeeVerifyUtils.getInstance().verify(this)
            return
        }
        // KEY_RESET_PASSWORD and KEY_RESET_PASSWORD_GET_KEY both send FIND_PASSWORD, and the two
        // bind flows both send BIND_MOBILE. KEY_VERIFY uses sendNewSmsCode, KEY_VERIFY_STAR uses
        // the bank-info sender, and KEY_RESET_PASSWORD_NEW first checks the account in
        // resendPwdSmsCode.
        if (StringUtils.isEqual(mType, KEY_PHONE_LOGING)) {
            resendSmsCode(SmsCodeType.LOGIN, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD)) {
            resendSmsCode(SmsCodeType.FIND_PASSWORD, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD_NEW)) {
            resendPwdSmsCode(geeText)
        } else if (StringUtils.isEqual(mType, KEY_RESET_PASSWORD_GET_KEY)) {
            resendSmsCode(SmsCodeType.FIND_PASSWORD, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_PERFECT)) {
            resendSmsCode(SmsCodeType.BIND_MOBILE, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_VERIFY)) {
            resendSmsVerifyCode(SmsCodeType.VERIFY_MOBILE, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_VERIFY_BIND)) {
            resendSmsCode(SmsCodeType.BIND_MOBILE, mPhoneNumber, geeText)
        } else if (StringUtils.isEqual(mType, KEY_VERIFY_STAR)) {
            resendSmsVerifyCode(mPhoneNumber)
        }

    }

    private fun resendPwdSmsCode(geeText: Map<String, Any>?) {
        // Checks the account named by the accountKey extra with the verification parameters, and
        // stores any returned key in this activity's intent under updateKey.
        PublicAPI.verifyMmNo(intent.getStringExtra(ChangePasswordActivity.accountKey), geeText).execute(object : RequestCallback<MmNoResult> {
            override fun onRequestSuccess(mmNoResult: MmNoResult?) {
                if (mmNoResult != null) {
                    intent.putExtra(ChangePasswordActivity.updateKey, mmNoResult.key)
                }
                // Forwards to requestCallback with a null result, so success starts the countdown,
                // and failure shows only the generic text before resetting it.
                requestCallback.onRequestSuccess(null)
            }

            override fun onRequestFailure(mmNoResult: MmNoResult?) {
                requestCallback.onRequestFailure(null)
            }
        })
    }

    private fun resendSmsCode(type: SmsCodeType, phoneNum: String?, geeText: Map<String, Any>?) {
        // Generic sender that passes mPrefixCode; the send requests here are tagged with this
        // class's simple name.
        UserSystemAPI.sendVerifyCode(type, mPrefixCode, phoneNum, geeText).setTag(SmsCodeActivity::class.java.simpleName).execute(requestCallback)
    }

    private fun resendSmsVerifyCode(phoneNum: String?) {
        // Sender for KEY_VERIFY_STAR: it sends no type and no verification parameters, and uses
        // the shared requestCallback.
        UserSystemAPI.sendBankInfoCode(phoneNum, mPrefixCode).setTag(SmsCodeActivity::class.java.simpleName).execute(requestCallback)
    }

    private fun resendSmsVerifyCode(type: SmsCodeType, phoneNum: String?, geeText: Map<String, Any>?) {
        // Sender for KEY_VERIFY. Its callback mirrors requestCallback, but it expects a non-null
        // result and still shows the generic failure text after handleErrorCode has handled the
        // code.
        UserSystemAPI.sendNewSmsCode(isChina, phoneNum, type, geeText).setTag(SmsCodeActivity::class.java.simpleName).execute(object : RequestCallback<SmsCodeResult> {
            override fun onRequestSuccess(result: SmsCodeResult) {
                // Results that arrive after the screen has started finishing touch no views.
                if (isFinishing) {
                    return
                }
                // Restarts the countdown: it resets to 60 seconds, drops any pending tick and
                // ticks at once. It then swaps the resend button for the timer and opens the
                // keyboard on the input.
                mReSendTimeLeft = SEND_SMS_INTERVAL
                mUpdateReSendTimeHandler?.removeMessages(MSG_UPDATE_RESEND_TIME)
                mUpdateReSendTimeHandler?.sendEmptyMessage(MSG_UPDATE_RESEND_TIME)
                btn_resend?.visibility = View.GONE
                mTimeLayout?.visibility = View.VISIBLE
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mSmsEdiTextView?.requestFocus()
                inputMethodManager.showSoftInput(mSmsEdiTextView, 0)
            }

            override fun onRequestFailure(result: SmsCodeResult) {
                if (isFinishing) {
                    return
                }
                // 4011 starts slider verification, which resends on success; 4012 shows the login
                // dialog, and closing that dialog finishes this screen.
                if (result.code == 4011) {
                    sendSmsCode(true, null as Map<String, Any>?)
                } else if (result.code == 4012) {
                    ToLoginDialog(this@SmsCodeActivity, object : ToLoginDialog.CallBack {
                        override fun onClose() {
                            finish()
                        }
                    }).show()
                } else if (!AppUtils.handleErrorCode(result.code)) {
                    if (!TextUtils.isEmpty(result.serverMsg)) {
                        PromptUtils.showToast(result.serverMsg)
                    } else {
                        PromptUtils.showToast(R.string.failed_to_get_verification_code)
                    }
                } else {
                    PromptUtils.showToast(R.string.failed_to_get_verification_code)
                }
                // Every failure clears the countdown so the resend button comes back at once.
                mUpdateReSendTimeHandler?.removeMessages(MSG_UPDATE_RESEND_TIME)
                mReSendTimeLeft = 0
                updateCounterDownTextView()
            }
        })
    }

    /**
     * A getter, so each access builds a new callback object that works on the activity's fields.
     * Success starts the countdown and focuses the input. Failure sends 4011 to verification, 4012
     * to the login dialog and other codes through handleErrorCode, then resets the countdown. A
     * null result, as resendPwdSmsCode passes, gets the generic failure text.
     */
    private val requestCallback: RequestCallback<SmsCodeResult>
        get() = object : RequestCallback<SmsCodeResult> {
            override fun onRequestSuccess(result: SmsCodeResult?) {
                if (isFinishing) {
                    return
                }
                mReSendTimeLeft = SEND_SMS_INTERVAL
                mUpdateReSendTimeHandler?.removeMessages(MSG_UPDATE_RESEND_TIME)
                mUpdateReSendTimeHandler?.sendEmptyMessage(MSG_UPDATE_RESEND_TIME)
                btn_resend?.visibility = View.GONE
                mTimeLayout?.visibility = View.VISIBLE
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mSmsEdiTextView?.requestFocus()
                inputMethodManager.showSoftInput(mSmsEdiTextView, 0)
            }

            override fun onRequestFailure(result: SmsCodeResult?) {
                if (isFinishing) {
                    return
                }
                if (result != null) {
                    if (result.code == 4011) {
                        sendSmsCode(true, null as Map<String, Any>?)
                    } else if (result.code == 4012) {
                        ToLoginDialog(this@SmsCodeActivity, object : ToLoginDialog.CallBack {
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
                mUpdateReSendTimeHandler?.removeMessages(MSG_UPDATE_RESEND_TIME)
                mReSendTimeLeft = 0
                updateCounterDownTextView()
            }
        }

    /**
     * Redraws from mReSendTimeLeft. At zero or below, the resend button is enabled and shown and
     * the timer is made INVISIBLE, keeping its space. Otherwise the seconds are written and the
     * button is hidden.
     */
    private fun updateCounterDownTextView() {
        if (mReSendTimeLeft <= 0) {
            btn_resend?.isEnabled = true
            btn_resend?.visibility = View.VISIBLE
            if (null != mTimeLayout) {
                mTimeLayout!!.visibility = View.INVISIBLE
            }
        } else {
            findViewById<DinNumTextView>(R.id.counter_down_tip)?.text = mReSendTimeLeft.toString() + ""
            btn_resend?.visibility = View.GONE
            mTimeLayout?.visibility = View.VISIBLE
        }
    }


    /**
     * Builds the input with a hidden cursor and the six boxes in the order edit_1 to edit_6, which
     * afterTextChanged fills by index, then attaches the watcher.
     */
    private fun initEditTextView() {
        /*内容输入框*/
        mSmsEdiTextView = findViewById(R.id.sms_code_edit_text) as EditText
        if (null != mSmsEdiTextView) {
            mSmsEdiTextView!!.isCursorVisible = false
        }
        val tv_1 = findViewById<RoundTextView>(R.id.edit_1)
        val tv_2 = findViewById<RoundTextView>            (R.id.edit_2)
        val tv_3 = findViewById<RoundTextView>(R.id.edit_3)
        val tv_4 = findViewById<RoundTextView>(R.id.edit_4)
        val tv_5 = findViewById<RoundTextView>(R.id.edit_5)
        val tv_6 = findViewById<RoundTextView>(R.id.edit_6)

        mTextViews = arrayOf(tv_1, tv_2, tv_3, tv_4, tv_5, tv_6)
        setEditTextListener()
    }

    private fun initSendNumberTip() {
        // Exactly 11 characters are shown through PhoneCheckUtils.maskPhone; any other length is
        // shown as given.
        if (mPhoneNumber != null && mPhoneNumber!!.length == 11) {
            val tip = PhoneCheckUtils.maskPhone(mPhoneNumber!!)
            val tvSendNumber = findViewById<DinNumTextView>(R.id.send_number_tip)
            tvSendNumber?.text = tip
        } else {
            val tvSendNumber = findViewById<DinNumTextView>(R.id.send_number_tip)
            tvSendNumber?.setText(mPhoneNumber)
        }
    }

    /**
     * Phone-login callers get result code 1008 on every back exit; every type finishes here and
     * logs the A083b002 view click.
     */
    override fun onBackPressed() {
        if (StringUtils.isEqual(mType, KEY_PHONE_LOGING)) {
            setResult(1008)
        }
        finish()
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A083b002")
    }

    /**
     * Tracking hook for a completed step; it changes no state and does not finish the screen.
     */
    fun success() {
        SensorsAutoTrackUtils.getInstance().trackEvent("A083b003")
    }

    /**
     * Releases the verifier, drops all pending ticks and delayed sends, and nulls the handler so
     * that later ?. calls on it do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        GeeVerifyUtils.getInstance().release()
        mUpdateReSendTimeHandler?.removeCallbacksAndMessages(null)
        mUpdateReSendTimeHandler = null
    }

    /**
     * Second half of the verified send that sendSmsCode started with isGeeText true.
     */
    override fun geeVerifySuccess(params: Map<String, Any>) {
        sendSmsCode(false, params)
    }

    /**
     * Verification failure, state changes and userOldVerify leave this screen unchanged.
     */
    override fun geeVerifyFail() {
    }

    override fun geeVerifyState(state: Boolean) {
    }

    override fun userOldVerify() {
    }

    override fun onPause() {
        super.onPause()
        // The verifier is released whenever the screen leaves the foreground.
        GeeVerifyUtils.getInstance().release()
    }

    override fun onResume() {
        super.onResume()
        // Set up again on each resume, so the slider verification in sendSmsCode runs against a
        // fresh instance.
        GeeVerifyUtils.getInstance().initVerify(this, this)
    }
}
