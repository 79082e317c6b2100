/*
 * Runs a full-screen bottom dialog that takes a phone number, sends an SMS code to it and checks
 * the six-digit code to bind or verify a number, reset a password or log in. The phone field fills
 * mPhoneNum through a PhoneTextWatcher and enables finish_btn. onClick then routes by mType to a
 * direct bind or password call, to the GeeVerifyUtils captcha, or to goSmsCode, which posts
 * MSG_SEND_SMS_CODE so sendSmsCode runs half a second later. The request callbacks set
 * mReSendTimeLeft, and mUpdateReSendTimeHandler counts it down once a second until the resend
 * button comes back. A hidden EditText collects the code, EditTextWatcher copies it into six boxes
 * and, at six characters, sends the matching request, while showLoadingDialog swaps one toast
 * dialog between verifying, success and failure.
 */
package com.welnotix.android.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.NumberKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.result.MmNoResult
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.cloudapi.result.SmsVerifyResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.EditTextUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.PhoneCheckUtils
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.KeyboardHeightObserver
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.PhoneTextWatcher
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import com.zallevan.android.R

/**
 * Description  短信验证码输入框
 */
class VerifyMobileDialog(internal val mActivity: Context) : BaseDialog(mActivity, R.layout.verify_mobile_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM), View.OnClickListener, GeeVerifyUtils.JVerifyListener {

    /**
     * Part of GeeVerifyUtils.JVerifyListener; here it only writes a debug log.
     */
    override fun userOldVerify() {
        LogUtils.debug("VerifyMobileDialog", "userOldVerify")
    }

    /**
     * Called once the captcha passes: the captcha's result map goes straight into sendSmsCode with
     * isGeeTest false, so the code request is sent and the captcha is not started a second time.
     */
    override fun geeVerifySuccess(params: Map<String, Any>) {
        this.sendSmsCode(false, params)
    }

    /**
     * A failed captcha only writes a log line: no error tip, no loader change and no countdown.
     */
    override fun geeVerifyFail() {
        LogUtils.debug("VerifyMobileDialog", "geeVerifyFail")
    }

    /**
     * State changes from the verifier are ignored here.
     */
    override fun geeVerifyState(state: Boolean) {

    }

    /**
     * Visible phone input. Its raw text can hold more characters than the digit count, as
     * setPhoneEditTextMaxLeng shows, so mPhoneNum is read through the watcher instead.
     */
    internal var mPhoneEditText: EditText? = null
    private var mPhoneTextWatcher: PhoneTextWatcher? = null
    /**
     * Hidden input that really holds the SMS code; the six RoundTextView boxes only show its
     * characters.
     */
    internal var mSmsEdiTextView: EditText? = null
    private var ivBack: View? = null
    internal var mTextViewPhonePrefixCode: TextView? = null
    /**
     * Error line under the code boxes; the resend failure paths set its text and show it, and
     * updateCounterDownTextView hides it when the countdown ends.
     */
    internal var error_code_tip: TextView? = null
    /**
     * Container for the countdown number; visible only while mReSendTimeLeft is above zero.
     */
    internal var mTimeLayout: View? = null
    internal var btn_resend: TextView? = null
    private var counterDownTv: TextView? = null
    /**
     * Number as returned by mPhoneTextWatcher.getContent(), updated on every edit, and the value
     * sent in bind, verify and code requests.
     */
    internal var mPhoneNum: String? = null
    // 默认是中国
    private var mPrefixCode = "86"
    /**
     * Digit count expected for the current country; the phone watcher checks mPhoneNum against it
     * before enabling finish_btn.
     */
    private var maxPhoneNumLength = 11
    /**
     * Chooses between sending the bare number and prefix plus number, and is passed as a flag to
     * the bind, verify and code APIs.
     */
    internal var isChina = true
    /**
     * Only read by doSetPassword, which sends it as the new password.
     */
    private var mPassword: String? = null
    internal val finish_btn: RelativeLayout
    private val mVerifyBtTv: TextView
    private val mInputClearBt: View

    private val mBindHintView: TextView
    private val mVeirfyHintView: TextView
    /**
     * When false, taps on the prefix label do not open the country picker.
     */
    private var canEditPrefixcode = true

    /**
     * Receives the country picker's result. The picker is opened only after this dialog is
     * dismissed, so this callback is also what brings the dialog back.
     */
    private val prefixCodeCallback = object : PhonePrefixCodeDialog.CallBack {
        // dismiss() released the verifier before the picker opened, so it must be set up again
        // before show(), or a later captcha would have no listener.
        override fun onDismiss() {
            GeeVerifyUtils.getInstance().initVerify(mActivity, this@VerifyMobileDialog)
            show()
        }

        // Reads "prefixcode" and "length" from the picker map. A missing key throws on !!, which
        // is caught and printed; if the prefix was read before the throw it is kept and the length
        // stays empty.
        override fun onSelectCode(country_map: Map<String, Any>) {
            var length: String? = ""
            try {
                mPrefixCode = country_map["prefixcode"]!!.toString()
                length = country_map["length"]!!.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An empty length leaves the old maximum in place. A length of "0" caps the field at
            // 15 digits, while maxPhoneNumLength itself stays 0.
            if (!StringUtils.isEmpty(length)) {
                maxPhoneNumLength = Integer.parseInt(length)
                if (maxPhoneNumLength == 0) {
                    setPhoneEditTextMaxLeng(15)
                } else {
                    setPhoneEditTextMaxLeng(maxPhoneNumLength)
                }
            }
            if (mPhoneEditText != null) {
                mPhoneEditText!!.setText("")
            }
            if (mTextViewPhonePrefixCode != null) {
                mTextViewPhonePrefixCode!!.text = "+$mPrefixCode"
            }
            // Exact match on "86" only. A new country also clears the typed number and goes back
            // to the entry step through changePhoneNum.
            isChina = StringUtils.isEqual("86", mPrefixCode)
            changePhoneNum()
        }
    }
    /**
     * Flow chosen by the caller through setType; the show listener, onClick and sendSmsCode all
     * branch on it, and null leaves most branches doing nothing.
     */
    private var mType: SmsCodeType? = null
    /**
     * Six boxes in layout order edit_1 to edit_6, indexed 0 to 5 by EditTextWatcher.
     */
    internal var mTextViews: Array<RoundTextView>? = null
    /**
     * Seconds left before a resend is allowed. Zero or less shows btn_resend; any positive value
     * shows the countdown.
     */
    internal var mReSendTimeLeft: Long = 0
    /**
     * Drives two messages on the main thread: MSG_UPDATE_RESEND_TIME ticks the countdown, and
     * MSG_SEND_SMS_CODE fires the code request that goSmsCode delays.
     */
    internal var mUpdateReSendTimeHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_RESEND_TIME) {
                mReSendTimeLeft--
                updateCounterDownTextView()
                // Drops any queued tick first, so two overlapping schedules cannot make the
                // counter fall twice per second. For example, 60 reaches 0 after 60 ticks and then
                // stops rescheduling.
                removeMessages(MSG_UPDATE_RESEND_TIME)
                if (mReSendTimeLeft > 0) {
                    sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                }

            } else if (msg.what == Companion.MSG_SEND_SMS_CODE) {

                sendSmsCode(false, null)

            }
        }
    }

    /**
     * Last code text seen by EditTextWatcher, used to tell whether the latest edit added or
     * removed characters.
     */
    internal var inputContent: String? = null
    /**
     * Remembers that the clear button was already shown, so repeated edits do not call
     * setVisibility again.
     */
    private var mClearBtShow: Boolean = false
    /**
     * When null, a complete code is handled by mType; when set, its KEY extra picks the flow
     * instead, and that extra is used once.
     */
    private var intentData: Intent? = null


    /**
     * At most one loader is kept: each call to showLoadingDialog dismisses the previous one before
     * making a new one.
     */
    var loadingDialog: SmallToastStyleDialog? = null

    var mKeyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * True while the soft keyboard is judged open; it decides whether the phone clear button may
     * be shown.
     */
    var isActive: Boolean = false
    var onMobileBindListener: OnMobileBindListener? = null

    /**
     * Re-applies the drag layout margins shortly after show(); it and handler are created anew on
     * every show().
     */
    var resetContentRunnable: Runnable? = null
    var handler: Handler? = null

    /**
     * Window set-up has to come before the views are wired; findViewById works here because
     * BaseDialog already received the layout resource.
     */
    init {
        val window = getWindow()
        if (window != null) {
            // A panel window type lets the dialog sit over the current activity window.
            window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        }
        setCancelable(true)
        var lp: WindowManager.LayoutParams? = null
        if (window != null) {
            lp = window!!.getAttributes()
        }
        if (lp != null) {
            // A dim amount of zero keeps the screen behind the full-size window from darkening.
            lp!!.dimAmount = 0f
        }
        if (window != null) {
            window!!.setAttributes(lp)
        }
        setCanceledOnTouchOutside(true)
        // Back arrow; the same view is wired again in initSendCodeView, and both lead to the same
        // onClick.
        findViewById<View>(R.id.Atc020b001).setOnClickListener(this)

        mInputClearBt = findViewById(R.id.Atc020b003)
        mInputClearBt.setOnClickListener(this)
        mTextViewPhonePrefixCode = findViewById(R.id.Atc020b002)
        mVeirfyHintView = findViewById(R.id.bind_phone_tv)
        mPhoneEditText = findViewById<View>(R.id.id_verify_mobile_phone_num) as EditText
        finish_btn = findViewById<View>(R.id.finish_btn) as RelativeLayout
        finish_btn!!.setOnClickListener(this)
        mVerifyBtTv = findViewById(R.id.verify_mobile_submit_text)
        if (mTextViewPhonePrefixCode != null) {
            mTextViewPhonePrefixCode!!.setOnClickListener(this)
        }
        mBindHintView = findViewById(R.id.bind_phone_hint)
        counterDownTv = findViewById(R.id.counter_down_tv)

        // Stays disabled until the phone watcher finds the number long enough.
        finish_btn!!.setEnabled(false)

        //初始化输入框
        initPhoneEditText()

        // Dialog keeps a single show listener, and initSendCodeView later installs
        // SendCodeShowListener, so this lambda is replaced before the dialog first appears.
        setOnShowListener {
            if (mType == null) {
                return@setOnShowListener
            }

            if (mVerifyBtTv != null)
            //设置发送按钮文字
                mVerifyBtTv!!.setText("验证")
        }

        // Registers this dialog as the verifier's listener, so a passed captcha calls
        // geeVerifySuccess.
        GeeVerifyUtils.getInstance().initVerify(mActivity, this)

        setOnDismissListener(DismissListener())
        // Reports the screen view to analytics on every new dialog, not on each show().
        SensorsUtils.currentInstance.reportScreenView("Atc086")
        // Must run after the phone views are wired, since it looks up the code boxes, resend
        // button and timer views.
        initSendCodeView()
        findViewById<View>(R.id.lay_space).setOnClickListener(this)
        findViewById<View>(R.id.space).setOnClickListener(this)


        // Only the release callback acts: letting go after dragging past the slop closes the
        // dialog.
        findViewById<BottomDragLayout>(R.id.layoutDrag).slideListener = (object : BottomDragLayout.OnSlideListener {
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {
            }

            override fun onSlideState(state: Int) {

            }

            override fun onSlideRelease(overSlop: Boolean) {
                if (overSlop) {
                    dismiss()
                }
            }
        })

    }

    /**
     * Returns to the number-entry step: shows the phone field, hides the code area, clears the
     * number, stops the countdown, empties the boxes and puts the keyboard on the phone field.
     */
    private fun changePhoneNum() {
        if (mPhoneEditText != null) {
            mPhoneEditText!!.visibility = View.VISIBLE
        }
        val sendNumberTip = findViewById<View>(R.id.send_number_tip) as? DinNumTextView
        if (sendNumberTip != null)
            sendNumberTip.visibility = View.GONE
        findViewById<View>(R.id.line).visibility = View.VISIBLE

        // Safe call because the code area may be absent from the layout, unlike line, which is
        // read without a check.
        findViewById<View>(R.id.lay_vertify_code)?.visibility = View.GONE
        if (mPhoneEditText != null) {
            mPhoneEditText!!.setText("")
        }
        // Only pending ticks are removed; a queued MSG_SEND_SMS_CODE stays and will still send.
        if (mUpdateReSendTimeHandler != null) {
            mUpdateReSendTimeHandler!!.removeMessages(MSG_UPDATE_RESEND_TIME)
        }
        if (findViewById<View>(R.id.Atc020b004) != null) {
            findViewById<View>(R.id.Atc020b004).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.Atc020b004).isEnabled = false

        if (findViewById<View>(R.id.error_code_phone).visibility != View.GONE) {
            findViewById<View>(R.id.error_code_phone).visibility = View.GONE
        }

        // Only the visible boxes are cleared here; mSmsEdiTextView keeps its text.
        if (mTextViews != null) {
            for (editView in mTextViews!!) {
                editView.text = ""
            }
        }
        // Runs after setText("") above, which fired the phone watcher, so these lines override
        // whatever colour and enabled state the watcher gave the prefix label.
        if (mTextViewPhonePrefixCode != null) {
            mTextViewPhonePrefixCode!!.setTextColor(context.resources.getColor(com.xiaoneng.xnchatui.R.color.black))
        }
        if (mTextViewPhonePrefixCode != null) {
            mTextViewPhonePrefixCode!!.isEnabled = true
        }
        findViewById<View>(R.id.change_phone_num).visibility = View.GONE


        // Focus is requested first because showSoftInput works on the focused view.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager != null) {
            if (mPhoneEditText != null) {
                mPhoneEditText!!.requestFocus()
            }
            inputMethodManager.showSoftInput(mPhoneEditText, 0)
        }

    }

    /**
     * Keeps the six display boxes in step with the hidden code input and fires the check once six
     * characters are present.
     */
    private inner class EditTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * inputContent is updated before any setText below, so the nested afterTextChanged call
         * that setText causes sees the new value as the old one.
         */
        override fun afterTextChanged(s: Editable) {

            val oldContent = inputContent;
            val currentContent = s.toString();
            // When StringUtils.isLengthValid reports true for MAX, the edit is undone by putting
            // oldContent back.
            if (!StringUtils.isLengthValid(currentContent, MAX)) {
                inputContent = currentContent;

                // Clearing the field does nothing more than store the empty text; the box texts
                // are left as they were.
                if (currentContent.length == 0) {//清空

                } else {//减少或者增加

                    // With no previous text, such as the first character typed, nothing is copied
                    // into a box.
                    if (!TextUtils.isEmpty(oldContent)) {
                        when {
                            currentContent.length > oldContent!!.length -> {//增加
                                when {
                                    // Going from one character to two keeps only the second. With
                                    // old "1" and new "12", the field becomes "2", and the nested
                                    // call sees "12" shrink to "2" and clears box index 1.
                                    currentContent.length == 2 -> {
                                        mSmsEdiTextView!!.setText(currentContent.substring(1, 2))
                                        mSmsEdiTextView!!.setSelection(mSmsEdiTextView!!.text.toString().length - 1)
                                        return
                                    }
                                    // Longer jumps, such as pasting several digits at once, are
                                    // left in the field and not copied into boxes.
                                    currentContent.length > 2 -> {
                                        return
                                    }
                                    else -> {
                                        // Writes the newest character into box length-1 and moves
                                        // focus to box length; at MAX this index would pass the
                                        // last box.
                                        mTextViews!![currentContent.length - 1].text = currentContent.substring(currentContent.length - 1, currentContent.length)
                                        mTextViews!![currentContent.length].requestFocus()
                                        if (currentContent.length == MAX) {
                                            sendSmsCode(false, null)
                                        }

                                    }
                                }
                            }
                            // On delete the box at the new length is cleared: going from "123" to
                            // "12" empties index 2, the third box.
                            currentContent.length < oldContent!!.length -> {//输入删除
                                mTextViews!![currentContent.length].text = ""
                            }
                        }
                    }
                }
            } else {
                // Cursor goes before the last character, at length-1, not at the end.
                mSmsEdiTextView!!.setText(oldContent)
                mSmsEdiTextView!!.setSelection(mSmsEdiTextView!!.text.toString().length - 1)
            }

            // A full code disables resend, so a new code cannot be requested while this one is
            // being checked.
            if (currentContent.length == MAX) {
                btn_resend!!.isEnabled = false
            }


            // A literal 6, the same value as MAX, starts the check.
            if (s.toString().length == 6) {
                //校验验证码
                successSmsCode()
            }
        }

        /**
         * Sends the code to the request for the current flow: by mType when no intent is set,
         * otherwise by the intent's KEY extra.
         */
        private fun successSmsCode() {
            if (intentData == null) {
                if (mType == SmsCodeType.BIND_MOBILE) {
                    doBindMobile()
                } else if (mType == SmsCodeType.FIND_PASSWORD) {
                    doSetPassword(mPhoneNum)
                }
            } else {
                // Without the KEY extra, or with an empty one, a complete code starts nothing.
                if (intentData!!.hasExtra(KEY)) {
                    val keyType = intentData!!.getStringExtra(KEY)
                    val phoneNumber = intentData!!.getStringExtra(PHONE_NUMBER_INTENT)
                    if (TextUtils.isEmpty(keyType)) {
                        return
                    }
                    when (keyType) {
                        KEY_PHONE_LOGING -> {
                            // This local isChina comes from the intent and hides the dialog's own
                            // field for the login call.
                            val isChina = intentData!!.getBooleanExtra(NATION_CODE_INTENT, false)
                            doLogin(phoneNumber, isChina, mSmsEdiTextView!!.text.toString())
                        }
                        KEY_PERFECT -> {
                            if (TextUtils.isEmpty(phoneNumber)) {
                                return
                            }
                            doVerifyMobile(mSmsEdiTextView!!.text.toString())
                        }
                        KEY_VERIFY_BIND -> doBindMobile(mSmsEdiTextView!!.text.toString())
                        KEY_RESET_PASSWORD -> doResetPassword(mSmsEdiTextView!!.text.toString())
                        KEY_RESET_PASSWORD_NEW -> doResetPassword(mSmsEdiTextView!!.text.toString())
                        KEY_VERIFY_STAR -> {
                        }
                    }

                    // Removing KEY makes the dispatch one-shot: a second complete code on the same
                    // intent starts nothing.
                    intentData!!.removeExtra(KEY)
                }
            }
        }

    }

    /**
     * Needs mSmsEdiTextView already looked up, which is why initEditTextView calls it after
     * findViewById.
     */
    private fun setEditTextListener() {
        if (mSmsEdiTextView != null) {
            mSmsEdiTextView!!.addTextChangedListener(EditTextWatcher())
        }
    }

    /**
     * 初始化输入框
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initPhoneEditText() {
        // Applies the default 11-digit cap before the watcher is attached.
        setPhoneEditTextMaxLeng(maxPhoneNumLength)
        mPhoneTextWatcher = object : PhoneTextWatcher(mPhoneEditText) {
            @Override
            override fun afterTextChanged(s: Editable?) {
                // The base watcher runs first, so getContent() below returns the number as it
                // stands after this edit.
                super.afterTextChanged(s)
                //保存输入的号码
                mPhoneNum = mPhoneTextWatcher!!.getContent()
                //清除按钮添加
                if (StringUtils.isEmpty(mPhoneNum)) {
                    mInputClearBt.setVisibility(View.GONE)
                    mClearBtShow = false
                    findViewById<ImageView>(R.id.Atc020b003).visibility = View.GONE
                } else {//显示删除按钮
                    // The clear button is made visible once per non-empty stretch; it goes again
                    // when the number is cleared.
                    if (!mClearBtShow) {
                        mInputClearBt.setVisibility(View.VISIBLE)
                        mClearBtShow = true
                    }
                    if (findViewById<View>(R.id.error_code_phone).visibility != View.GONE) {
                        findViewById<View>(R.id.error_code_phone).visibility = View.GONE
                    }
                    // The second clear view shows only while the keyboard is open, matching the
                    // keyboard observer in show().
                    if (isActive) {
                        findViewById<View>(R.id.Atc020b003).visibility = View.VISIBLE
                    }
                }

                // A number that passes the length check for maxPhoneNumLength enables submit and
                // the prefix label; anything else greys the label out, disables it and hides
                // change_phone_num.
                if (StringUtils.isLengthValid(mPhoneNum, maxPhoneNumLength)) {
                    finish_btn!!.setEnabled(true)

                    if (mTextViewPhonePrefixCode != null) {
                        mTextViewPhonePrefixCode!!.setTextColor(context.resources.getColor(com.xiaoneng.xnchatui.R.color.black))
                    }
                    if (mTextViewPhonePrefixCode != null) {
                        mTextViewPhonePrefixCode!!.isEnabled = true
                    }
                } else {
                    finish_btn!!.setEnabled(false)

                    if (mTextViewPhonePrefixCode != null) {
                        mTextViewPhonePrefixCode!!.setTextColor(context.resources.getColor(R.color.color_999999))
                    }
                    if (mTextViewPhonePrefixCode != null) {
                        mTextViewPhonePrefixCode!!.isEnabled = false
                    }
                    findViewById<View>(R.id.change_phone_num).visibility = View.GONE


                }

            }
        }

        // Tapping change_phone_num goes back to number entry in the same way as the clear button.
        findViewById<View>(R.id.change_phone_num).setOnClickListener {
            changePhoneNum()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        if (mPhoneEditText != null) {
            mPhoneEditText!!.addTextChangedListener(mPhoneTextWatcher)
        }

        if (mPhoneEditText != null) {
            // Digits only and a phone keyboard; see PhoneKeyListener.
            mPhoneEditText!!.keyListener = PhoneKeyListener()
        }

        if (mPhoneEditText != null) {
            // Both the touch and click listeners move the cursor to the end of the text.
            mPhoneEditText!!.setOnTouchListener(PhoneTouchListener())
        }
        if (mPhoneEditText != null) {
            mPhoneEditText!!.setOnClickListener(PhoneClickListener())
        }
    }

    /**
     * Sets the submit button text. Showing the dialog sends nothing: binding waits for the user's
     * number and code.
     */
    private inner class SendCodeShowListener : DialogInterface.OnShowListener {


        @Override
        override fun onShow(dialog: DialogInterface) {
            if (mType != null) {
                //设置发送按钮文字
                mVerifyBtTv.setText("验证")
            }
        }
    }

    /**
     * Type 0 shows a loader that stays up, 1 a success toast and 2 a failure toast; any other
     * value leaves the current dialog alone.
     */
    internal fun showLoadingDialog(type: Int) {
        // Needs the foreground activity to be a FragmentActivity; otherwise nothing is shown and
        // the old loader stays.
        val activity = ActivityManager.getInstance().getCurrentActivity() as? FragmentActivity
        if (activity != null) {
            when (type) {
                0//正在验证
                -> {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    loadingDialog = SmallToastStyleDialog()
                    loadingDialog!!.setIsLoad()
                    loadingDialog!!.millisInFuture = 3000
                    loadingDialog!!.countDownInterval = 1000
                    // The verifying state is kept until it is replaced or dismissed, unlike the
                    // two result states, which set isDismiss true.
                    loadingDialog!!.isDismiss = false
                    loadingDialog!!.setIconText(R.drawable.pic_dialog_load, "验证中")
                    loadingDialog!!.show(activity.supportFragmentManager, "loadingDialog")
                }

                1//验证成功
                -> {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    loadingDialog = SmallToastStyleDialog()
                    loadingDialog!!.millisInFuture = 3000
                    loadingDialog!!.countDownInterval = 1000
                    loadingDialog!!.isDismiss = true
                    loadingDialog!!.setIconText(R.drawable.pic_dialog_check, "验证成功")
                    loadingDialog!!.show(activity.supportFragmentManager, "loadingDialog")
                }
                2//验证失败
                -> {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    loadingDialog = SmallToastStyleDialog()
                    loadingDialog!!.millisInFuture = 3000
                    loadingDialog!!.countDownInterval = 1000
                    loadingDialog!!.isDismiss = true
                    loadingDialog!!.setIconText(R.drawable.pic_dialog_close, "验证失败")
                    loadingDialog!!.show(activity.supportFragmentManager, "loadingDialog")
                }
            }
        }

    }


    /**
     * Handles code-send results for the normal send paths and the password path. Each access to
     * requestCallback makes a new instance bound to this dialog.
     */
    private inner class SmsCodeRequestCallback(val caller: VerifyMobileDialog) : RequestCallback<SmsCodeResult> {

        override fun onRequestFailure(result: SmsCodeResult?) {
            // A null failure shows only the failure toast and leaves the countdown as it is.
            if (result == null) {
                caller.showLoadingDialog(2)
                return
            }
            // Sent too soon: start from the 60-second default, then take the server's remaining
            // time if present, and restart the ticker from that value.
            if (result.code == ResultCode.SMS_AUTH_TOO_QUICK.code) {
                caller.errorSmsCode(true)
                caller.mReSendTimeLeft = SEND_SMS_INTERVAL
                caller.btn_resend!!.isEnabled = false
                caller.updateCounterDownTextView()
                if (result.data != null) {

                    // let only checks for null; the value is read again to convert it to seconds.
                    result.data.getReSendTimeLeft()?.let {
                        caller.mReSendTimeLeft = result.data.getReSendTimeLeft()?.toLong()!!
                    }
                    caller.updateCounterDownTextView()

                }
                // Removing first keeps a single tick chain running.
                caller.mUpdateReSendTimeHandler!!.removeMessages(MSG_UPDATE_RESEND_TIME)
                if (caller.mReSendTimeLeft > 0) {
                    caller.mUpdateReSendTimeHandler!!.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                }
                return
            }
            // Rate-limited: show the failure toast, use the server's remaining time if given, and
            // fall back to 60 when the counter is still zero.
            if (result.data?.isLimit == true) {
                caller.showLoadingDialog(2)
                if (result.data.getReSendTimeLeft() != null) {
                    caller.mUpdateReSendTimeHandler!!.removeMessages(MSG_UPDATE_RESEND_TIME)
                    caller.mReSendTimeLeft = result.data.getReSendTimeLeft()!!.toLong()
                    caller.updateCounterDownTextView()
                    if (caller.mReSendTimeLeft > 0) {
                        caller.mUpdateReSendTimeHandler!!.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                    }
                }
                caller.errorSmsCode(true)
                error_code_tip!!.text = "发送验证码太过频繁，请稍后再试"
                error_code_tip!!.visibility = View.VISIBLE
                // When this fallback sets 60, no tick is queued in this branch, so the number is
                // shown but counts down only if a tick is already pending.
                if (caller.mReSendTimeLeft == 0L)
                    caller.mReSendTimeLeft = SEND_SMS_INTERVAL
                caller.btn_resend!!.isEnabled = false
                caller.updateCounterDownTextView()
            } else if (result.data?.showErrorCode == true) {
                // Same handling as the rate-limit branch, but without the failure toast up front;
                // errorSmsCode below shows it anyway.
                if (result.data.getReSendTimeLeft() != null) {
                    caller.mUpdateReSendTimeHandler!!.removeMessages(MSG_UPDATE_RESEND_TIME)
                    caller.mReSendTimeLeft = result.data.getReSendTimeLeft()!!.toLong()
                    caller.updateCounterDownTextView()
                    if (caller.mReSendTimeLeft > 0) {
                        caller.mUpdateReSendTimeHandler!!.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                    }
                }
                caller.errorSmsCode(true)
                error_code_tip!!.text = "发送验证码太过频繁，请稍后再试"
                error_code_tip!!.visibility = View.VISIBLE
                if (caller.mReSendTimeLeft == 0L)
                    caller.mReSendTimeLeft = SEND_SMS_INTERVAL
                caller.btn_resend!!.isEnabled = false
                caller.updateCounterDownTextView()
            }
        }

        /**
         * The counter is set to 60 at once, but the view is updated and ticking starts only when
         * the server returns a resend time.
         */
        override fun onRequestSuccess(result: SmsCodeResult?) {
            caller.mReSendTimeLeft = 60
            if (result?.data?.getReSendTimeLeft() != null) {
                caller.mUpdateReSendTimeHandler!!.removeMessages(MSG_UPDATE_RESEND_TIME)
                caller.mReSendTimeLeft = result.data.getReSendTimeLeft()!!.toLong()
                caller.updateCounterDownTextView()
                if (caller.mReSendTimeLeft > 0) {
                    caller.mUpdateReSendTimeHandler!!.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
                }

            }

        }
    }

    /**
     * Moves the resend area between its two states: at zero or below, resend is enabled and shown
     * and the timer hidden; above zero, the timer shows the seconds and resend is hidden.
     */
    internal fun updateCounterDownTextView() {
        if (mReSendTimeLeft <= 0) {
            if (btn_resend != null) {
                btn_resend!!.isEnabled = true
            }
            if (btn_resend != null) {
                btn_resend!!.visibility = View.VISIBLE

            }
            if (mTimeLayout != null) {
                // INVISIBLE rather than GONE keeps the timer's space, so the layout does not shift
                // when resend takes its place.
                mTimeLayout!!.visibility = View.INVISIBLE
            }
            if (error_code_tip != null) {
                error_code_tip!!.visibility = View.GONE
            }
        } else {
            if (mTimeLayout != null) {
                mTimeLayout!!.visibility = View.VISIBLE
            }
            // The number is looked up on each call and not kept in a field; counterDownTv is never
            // written here.
            val counterDownTip = findViewById<View>(R.id.counter_down_tip) as TextView?
            if (counterDownTip != null) {
                counterDownTip.text = mReSendTimeLeft.toString()
            }
            if (btn_resend != null) {
                btn_resend!!.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up the code input and its boxes; must run before setEditTextListener, which needs the
     * input.
     */
    private fun initEditTextView() {
        mSmsEdiTextView = findViewById<View>(R.id.sms_code_edit_text) as EditText
        // The cursor is hidden because the boxes, not the input, show what was typed.
        mSmsEdiTextView!!.isCursorVisible = false

        // Array order fixes the index-to-box mapping EditTextWatcher uses: index 0 is edit_1 and
        // index 5 is edit_6.
        mTextViews = arrayOf(findViewById<View>(R.id.edit_1) as RoundTextView, findViewById<View>(R.id.edit_2) as RoundTextView, findViewById<View>(R.id.edit_3) as RoundTextView
                , findViewById<View>(R.id.edit_4) as RoundTextView, findViewById<View>(R.id.edit_5) as RoundTextView, findViewById<View>(R.id.edit_6) as RoundTextView)
        setEditTextListener()
        EditTextUtils.setupEditText(mSmsEdiTextView)
    }

    /**
     * Wires the code step: input and boxes, error tip, timer, resend and back button, then the
     * show listener.
     */
    private fun initSendCodeView() {

        // Accepts "+86" as well as "86", but only ever sets isChina to true here and never to
        // false.
        if (StringUtils.isEqual(mPrefixCode, "86") || StringUtils.isEqual(mPrefixCode, "+86")) {
            isChina = true
        }
        initEditTextView()
        error_code_tip = findViewById<View>(R.id.error_code_tip) as TextView
        mTimeLayout = findViewById(R.id.sms_code_time_layout)
        btn_resend = findViewById<View>(R.id.btn_resend) as TextView


        ivBack = findViewById(R.id.Atc020b001)
        if (ivBack != null) {
            ivBack!!.setOnClickListener(this)
        }
        if (btn_resend != null) {
            // Resend starts the captcha first when type is KEY_VERIFY; other flows request the
            // code directly.
            btn_resend!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A083b001")

                    if (StringUtils.isEqual(type, KEY_VERIFY)) {
                        sendSmsCode(true, null)
                    } else {
                        sendSmsCode(false, null)
                    }
                    // Clearing the input fires the watcher's empty branch, which leaves the box
                    // texts as they were.
                    if (mSmsEdiTextView != null) {
                        mSmsEdiTextView!!.setText("")
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            })
        }

        // Replaces the show listener set in init.
        setOnShowListener(SendCodeShowListener());
    }

    /**
     * Masks an 11-character number with PhoneCheckUtils.maskPhone and shows any other length as
     * is, then hides the tip anyway and shows the phone field and divider.
     */
    private fun initSendNumberTip() {
        if (mPhoneNum != null && mPhoneNum!!.length == 11) {
            val phoneTip = PhoneCheckUtils.maskPhone(mPhoneNum!!)
            val sendNumberTip = findViewById<View>(R.id.send_number_tip) as DinNumTextView?
            if (sendNumberTip != null) {
                sendNumberTip.text = phoneTip
            }
        } else {
            val sendNumberTip = findViewById<View>(R.id.send_number_tip) as DinNumTextView?
            if (sendNumberTip != null) {
                sendNumberTip.text = mPhoneNum
            }
        }
        findViewById<View>(R.id.send_number_tip).visibility = View.GONE
        findViewById<View>(R.id.line).visibility = View.VISIBLE
        findViewById<View>(R.id.id_verify_mobile_phone_num).visibility = View.VISIBLE
    }

    /**
     * Routes every click wired to this dialog by view id, then reports the click to analytics once
     * at the end.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {

        val id = v.id

        // Hides the keyboard before dismiss, while a focused view still exists.
        if (id == R.id.Atc020b001) {
            if (InputMethodUtils.isSoftInputShown()) {
                InputMethodUtils.hideSoftInputForView(currentFocus)
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc086b004")
            dismiss()

        } else if (id == R.id.finish_btn) {
            // The verifying loader is shown before routing, so every path below either replaces it
            // with a result or leaves it up.
            showLoadingDialog(0)
            val phoneNumber: String?
            if (isChina) {
                // For China the bare number is used; for other countries the prefix goes in front
                // with no plus, so 852 and 12345678 give 85212345678.
                phoneNumber = mPhoneNum
            } else {
                phoneNumber = mPrefixCode + mPhoneNum!!
            }

            // China plus VERIFY_MOBILE goes to the captcha, China plus VERIFY_STAR_MOBILE goes to
            // sending a code, and any other China flow asks PhoneCheckUtils first; non-China
            // numbers always go to sending a code.
            if (isChina) {
                if (mType == SmsCodeType.VERIFY_MOBILE) {
                    verifyMobile()
                } else if (mType == SmsCodeType.VERIFY_STAR_MOBILE) {
                    goSmsCode()
                } else {
                    // Falls back to the submit label's context when mActivity does not resolve to
                    // an activity.
                    var activity: Activity? = ActivityManager.getActivity(mActivity)
                    if (activity == null) {
                        activity = ActivityManager.getActivity(
                                if (mVerifyBtTv != null) mVerifyBtTv!!.context else null)
                    }
                    // A passed check binds or sets the password with no SMS code; only BIND_MOBILE
                    // and FIND_PASSWORD act, and other types do nothing here.
                    PhoneCheckUtils.getInstance()?.checkPhone(activity, phoneNumber,
                            object : PhoneCheckUtils.CallBack {
                                override fun onSuccess() {
                                    if (mType == SmsCodeType.BIND_MOBILE) {
                                        doBindMobile()
                                    } else if (mType == SmsCodeType.FIND_PASSWORD) {
                                        doSetPassword(phoneNumber)
                                    }
                                }

                                // A failed check moves to the SMS path and tells the listener
                                // through toSms.
                                override fun onFail() {
                                    goSmsCode()
                                    if (onMobileBindListener != null) {
                                        onMobileBindListener!!.toSms()
                                    }
                                }
                            })
                }
            } else {
                // Sends the code half a second later through the handler.
                goSmsCode()
            }

            SensorsAutoTrackUtils.getInstance().trackEvent("Atc086b003")

        } else if (id == R.id.Atc020b002) {

            // The dialog is dismissed before the picker opens; prefixCodeCallback.onDismiss shows
            // it again.
            if (canEditPrefixcode) {
                dismiss()
                PhonePrefixCodeDialog(mActivity, prefixCodeCallback).show()
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc086b001")
            }

        } else if (id == R.id.Atc020b003) {
            // The clear button resets the whole step, not just the text.
            changePhoneNum()
        } else if (id == R.id.space) {
            dismiss()
        } else if (id == R.id.lay_space) {
            // Taps on the content area only hide the keyboard, while the outer space closes the
            // dialog.
            InputMethodUtils.hideSoftInputForView(currentFocus)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置输入框最大长度
     */
    private fun setPhoneEditTextMaxLeng(length: Int) {
        // Turns a digit count into a character cap: 8 or more gets 2 extra, 4 to 7 gets 1, 3 or
        // less none. For example 11 gives 13, 5 gives 6 and 15 gives 17.
        var length = length
        if (length >= 8) {
            length += 2
        } else if (length > 3) {
            length += 1
        }
        if (mPhoneEditText != null) {
            mPhoneEditText!!.filters = arrayOf(InputFilter.LengthFilter(length))
        }
    }

    /**
     * Starts the captcha only when the network is up and its type is not -1, 0 or 1; otherwise it
     * shows a weak-signal toast.
     */
    private fun verifyMobile() {
        if (EnvironmentUtils.Network.isAvailable() && EnvironmentUtils.Network.getNetworkType() != -1
                && EnvironmentUtils.Network.getNetworkType() != 0 && EnvironmentUtils.Network.getNetworkType() != 1) {
            GeeVerifyUtils.getInstance().verify(mActivity)
        } else {
            PromptUtils.showToast(mActivity.getString(R.string.network_signal_weak_please_check_the_network))
        }
    }

    /**
     * Each show makes a new handler and margin reset, and a new keyboard-height provider bound to
     * the host activity.
     */
    override fun show() {
        super.show()
        // The margin reset is posted 200 ms after super.show().
        handler = Handler()
        resetContentRunnable = object : Runnable {
            override fun run() {
                findViewById<BottomDragLayout>(R.id.layoutDrag).resetContentMargins()
            }
        }
        if (handler != null) {
            handler!!.removeCallbacks(object : Runnable {
                override fun run() {
                    resetContentRunnable
                }
            })
        }
        if (handler != null) {
            handler!!.postDelayed(resetContentRunnable!!, 200)
        }
        // Without an activity behind mActivity, no keyboard observer is attached and isActive
        // keeps its last value.
        val activity = getActivity(mActivity)
        if (activity != null) {
            mKeyboardHeightProvider = KeyboardHeightProvider(activity)
            if (mKeyboardHeightProvider != null) {
                var screenHeight = 0
                mKeyboardHeightProvider!!.setKeyboardHeightObserver(object : KeyboardHeightObserver {
                    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
                        // Screen height is read once, on the first callback, and cached in the
                        // closure.
                        if (screenHeight == 0)
                            screenHeight = DisplayUtils.getScreenHeight()

                        // Integer division: on a 2000-pixel screen, a 600-pixel keyboard gives 3,
                        // so it counts as open, while a 400-pixel one gives 5 and does not. A
                        // height of 0 means closed.
                        if (height == 0) isActive = false else isActive = screenHeight / height < 4

                        if (!isActive) {
                            if (mPhoneEditText != null) {
                                mPhoneEditText!!.clearFocus()
                            }

                            findViewById<View>(R.id.Atc020b003).visibility = View.GONE
                        } else {
                            // While the keyboard is open the clear button comes back only if a
                            // number is typed and the code area is hidden.
                            if (mPhoneEditText != null && mPhoneEditText!!.length() > 0 && findViewById<View>(R.id.lay_vertify_code).visibility == View.GONE) {
                                findViewById<View>(R.id.Atc020b003).visibility = View.VISIBLE
                            }
                        }

                        LogUtils.debug("VerifyMobileDialog", "键盘是否弹起" + isActive)
                    }
                })
            }

            // 延迟启动键盘高度监听
            val handler = Handler()
            // The provider is started 200 ms later on a separate local handler.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (mKeyboardHeightProvider != null) {
                        mKeyboardHeightProvider!!.start()
                    }
                }
            }, 200)
        }
    }

    /**
     * Setting the text runs the phone watcher, so mPhoneNum, the clear button and finish_btn
     * update as if the number had been typed.
     */
    fun setPhoneNumber(phone: String) {
        if (mPhoneEditText != null) {
            mPhoneEditText!!.setText(phone)
        }
    }

    fun setBindHintText(hintText: String) {
        mBindHintView.text = hintText
    }

    fun setVerifyHintText(hintText: String) {
        mVeirfyHintView.text = hintText
    }

    fun setPassword(password: String) {
        mPassword = password
    }

    /**
     * Unlike onSelectCode, this keeps the digit cap and the typed number; isChina is true only for
     * exactly "86".
     */
    fun setPrefixCode(prefixCode: String) {
        mPrefixCode = prefixCode
        if (mTextViewPhonePrefixCode != null) {
            mTextViewPhonePrefixCode!!.text = "+" + mPrefixCode
        }
        isChina = StringUtils.isEqual("86", mPrefixCode)
    }

    /**
     * Passing false greys the label; passing true changes the flag but leaves the colour as it is.
     */
    fun setCanEditPrefixcode(canEditPrefixcode: Boolean) {
        this.canEditPrefixcode = canEditPrefixcode
        if (!canEditPrefixcode) {
            if (mTextViewPhonePrefixCode != null) {
                mTextViewPhonePrefixCode!!.setTextColor(context.resources.getColor(R.color.color_999999))
            }
        }
    }

    /**
     * Clean-up after super.dismiss(): hide the keyboard, release the verifier, close the loader
     * and the keyboard provider.
     */
    override fun dismiss() {
        super.dismiss()
        InputMethodUtils.hideSoftInputForView(currentFocus)
        // The verifier is released on every dismiss, including the one before the country picker,
        // which is why prefixCodeCallback sets it up again.
        GeeVerifyUtils.getInstance().release()
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider!!.close()
        }
        if (resetContentRunnable != null && handler != null) {
            handler!!.removeCallbacks(object : Runnable {
                override fun run() {
                    resetContentRunnable
                }
            })
        }
    }

    /**
     * Fills type from mType, then queues MSG_SEND_SMS_CODE 500 ms later; sendSmsCode sets type
     * again from mType when that message arrives.
     */
    private fun goSmsCode() {
        //发送短信验证码
        if (mType == SmsCodeType.BIND_MOBILE) {
            type = SmsCodeActivity.KEY_VERIFY_BIND
        } else if (mType == SmsCodeType.FIND_PASSWORD) {
            type = SmsCodeActivity.KEY_RESET_PASSWORD
        } else if (mType == SmsCodeType.VERIFY_MOBILE) {
            type = SmsCodeActivity.KEY_VERIFY
        } else if (mType == SmsCodeType.VERIFY_STAR_MOBILE) {
            type = SmsCodeActivity.KEY_VERIFY_STAR
        }

        // This message is not removed before posting, so two quick calls queue two sends.
        if (mUpdateReSendTimeHandler != null) {
            mUpdateReSendTimeHandler!!.sendEmptyMessageDelayed(Companion.MSG_SEND_SMS_CODE, 500)
        }

    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity; it returns null if it reaches a
     * context that is neither.
     */
    private fun getActivity(context: Context?): Activity? {

        var context = context

        while (context !is Activity && context is ContextWrapper) {
            context = context.getBaseContext()
        }
        return if (context is Activity) {
            context
        } else null
    }

    /**
     * Shows the failure toast, and with needVibrator a 500 ms vibration.
     */
    fun errorSmsCode(needVibrator: Boolean = false) {
        showLoadingDialog(2)
        if (needVibrator) {
            VibratorHelper.vibrate(500)
        }
    }

    /**
     * An empty code shows a toast and sends nothing.
     */
    private fun doResetPassword(smsCode: String?) {

        if (StringUtils.isEmpty(smsCode)) {
            PromptUtils.showToast(R.string.verification_code_emtpy)
            return
        }

        showLoadingDialog(0)
        // Sends the code with mPhoneNum and tags the request with this class's simple name.
        PublicAPI.verifyRetrieveKey(smsCode,mPhoneNum)
                .setTag(VerifyMobileDialog::class.java.simpleName)
                .execute(DoResetPasswordCallback(this))
    }

    /**
     * On success it opens ChangePasswordActivity with the returned key, or with an empty string
     * when the result has no data; on failure it shows a failure toast and adds the wrong-code tip
     * only for ERROR_SMS_AUTH_CODE.
     */
    private inner class ResetPasswordCallback(private val caller: VerifyMobileDialog) : RequestCallback<SmsVerifyResult> {

        override fun onRequestFailure(result: SmsVerifyResult?) {
            caller.showLoadingDialog(2)
            if (result?.code == ResultCode.ERROR_SMS_AUTH_CODE.code) {
                caller.errorSmsCode(true)
                caller.error_code_tip?.text = "验证码错误"
                caller.error_code_tip?.visibility = View.VISIBLE
            }
        }

        override fun onRequestSuccess(result: SmsVerifyResult?) {

            // Empty string rather than null, so the extra is always present.
            var key: String? = ""
            result?.data?.let {
                key = result.data.key
            }
            caller.dismiss()
            val intent = Intent(caller.context, ChangePasswordActivity::class.java)
            intent.putExtra(ChangePasswordActivity.updateKey, key)
            caller.context.startActivity(intent)

        }
    }

    /**
     * Shows success, tells onMobileBindListener and closes the dialog on success; shows failure
     * with vibration and tells the listener on failure.
     */
    private class BindMobileCallback(private val caller: VerifyMobileDialog) : RequestCallback<BaseResult> {

        override fun onRequestSuccess(result: BaseResult?) {
            caller.showLoadingDialog(1)
            caller.onMobileBindListener?.onBind(true)
            caller.dismiss()
        }

        override fun onRequestFailure(result: BaseResult?) {
            caller.errorSmsCode(true)
            caller.onMobileBindListener?.onBind(false)
        }
    }

    /**
     * Same handling as BindMobileCallback, for the verify request.
     */
    private class VerifyMobileCallback(private val caller: VerifyMobileDialog) : RequestCallback<BaseResult> {

        override fun onRequestSuccess(result: BaseResult?) {
            caller.showLoadingDialog(1)
            caller.onMobileBindListener?.onBind(true)
            caller.dismiss()
        }

        override fun onRequestFailure(result: BaseResult?) {
            caller.errorSmsCode(true)
            caller.onMobileBindListener?.onBind(false)
        }
    }

    /**
     * Used by the VERIFY_MOBILE send. Success resets the countdown to 60 and starts ticking
     * without clearing ticks already queued; failure shows the failure toast with vibration.
     */
    private class ResendSmsVerifyCallback(private val caller: VerifyMobileDialog) : RequestCallback<SmsCodeResult> {

        override fun onRequestSuccess(result: SmsCodeResult?) {
            caller.showLoadingDialog(1)
            caller.mReSendTimeLeft = SEND_SMS_INTERVAL
            caller.updateCounterDownTextView()
            caller.mUpdateReSendTimeHandler?.sendEmptyMessageDelayed(MSG_UPDATE_RESEND_TIME, 1000)
        }

        override fun onRequestFailure(result: SmsCodeResult?) {
            caller.errorSmsCode(true)
        }
    }

    /**
     * Sends the login as a command instead of a request with a callback, so the loader set here is
     * not closed in this method, and the analytics event in success() is sent at once.
     */
    internal fun doLogin(phoneNumber: String?, isChina: Boolean, smsCode: String) {

        showLoadingDialog(0)
        CommandCenter.getInstance().execute(Command(CommandID.LOGIN_SMS_CODE, isChina, phoneNumber, smsCode,
                MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID))
        success()
    }

    /**
     * smsCode defaults to null, used when PhoneCheckUtils has already accepted the number.
     */
    internal fun doBindMobile(smsCode: String? = null) {
        showLoadingDialog(0)

        // change_phone_num is recoloured and disabled while the bind is running; this method does
        // not enable it again.
        findViewById<TextView>(R.id.change_phone_num).setTextColor(ContextCompat.getColor(context, R.color.color_518AFB))

        findViewById<TextView>(R.id.change_phone_num).isEnabled = false
        UserSystemAPI.bindMobile(UserUtils.getTokenKey(), isChina, mPhoneNum, smsCode)
                .execute(DoBindMobileCallback(this))
    }

    /**
     * Sends a null code together with mPassword; on success the user is logged out and sent to the
     * login screen.
     */
    internal fun doSetPassword(phoneNumber: String?) {

        showLoadingDialog(0)
        // The request callback here is an inline object that uses the dialog's fields directly.
        UserSystemAPI.updatePassword(phoneNumber, isChina, null, mPassword).execute(object : RequestCallback<BaseResult> {

            override fun onRequestSuccess(result: BaseResult?) {
                PromptUtils.showToast("设置密码成功，请重新登录")



                showLoadingDialog(1)
                // Local logout happens before the LOGOUT command goes to the user-system module
                // and before the login screen opens.
                UserUtils.logout()
                CommandCenter.getInstance().executeInModule(
                        Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM)
                mActivity.startActivity(Intent(mActivity, EntryLoginActivity::class.java))
            }

            // A wrong code shows the tip with vibration, a bad password format closes the loader
            // and shows a toast, and any other error shows the server message or a default text.
            override fun onRequestFailure(result: BaseResult?) {
                if (result?.code == ResultCode.ERROR_SMS_AUTH_CODE.code) {
                    error_code_tip?.text = "验证码错误"
                    errorSmsCode(true)
                    error_code_tip?.visibility = View.VISIBLE
                } else if (result?.code == ResultCode.ERROR_PASSWORD_FORMAT.code) {
                    loadingDialog?.dismiss()
                    PromptUtils.showToast(mActivity.getString(com.xiaoneng.xnchatui.R.string.password_length_out_range))
                } else {
                    // When AppUtils.handleErrorCode returns true for the code, this dialog shows
                    // nothing more; a null result always gets the default message.
                    if (result == null || !AppUtils.handleErrorCode(result.code, false)) {
                        if (!TextUtils.isEmpty(result?.serverMsg)) {
                            error_code_tip?.text = result?.serverMsg
                        } else error_code_tip?.text = context.getText(R.string.failed_to_set_up_password)
                        errorSmsCode(true)
                        error_code_tip?.visibility = View.VISIBLE
                    }
                }

            }
        })
    }

    /**
     * Same view lock as doBindMobile; with no access token the loader stays up and no request is
     * sent.
     */
    internal fun doVerifyMobile(smsCode: String?) {
        showLoadingDialog(0)

        findViewById<TextView>(R.id.change_phone_num).setTextColor(ContextCompat.getColor(context, R.color.color_518AFB))

        findViewById<TextView>(R.id.change_phone_num).isEnabled = false
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.completeMobileInfo(UserUtils.getTokenKey(), isChina, mPhoneNum, smsCode)
                    .execute(DoVerifyMobileCallback(this))
        }
    }

    /**
     * Only reports the analytics event; it does not change the dialog.
     */
    fun success() {
        SensorsAutoTrackUtils.getInstance().trackEvent("A083b003")
    }

    /**
     * Flow key compared against the companion KEY_* strings; it is public, so callers can set
     * values that mType never produces.
     */
    var type: String = ""


    /**
     * Only stores the type; views are not updated until the dialog is shown or clicked.
     */
    fun setType(type: SmsCodeType) {
        mType = type
    }

    /**
     * With isGeeTest true it starts the captcha and returns, and the code is sent later from
     * geeVerifySuccess; otherwise it picks the send request from type.
     */
    internal fun sendSmsCode(isGeeTest: Boolean, params: Map<String, Any>?) {

        if (isGeeTest) {
            GeeVerifyUtils.getInstance().verify(context)
            return
        }
        //发送短信验证码
        if (mType == SmsCodeType.BIND_MOBILE) {
            // mType can only set one of four keys here; the login, new-password, get-key and
            // profile branches below run only when type was set from outside.
            type = SmsCodeActivity.KEY_VERIFY_BIND
        } else if (mType == SmsCodeType.FIND_PASSWORD) {
            type = SmsCodeActivity.KEY_RESET_PASSWORD
        } else if (mType == SmsCodeType.VERIFY_MOBILE) {
            type = SmsCodeActivity.KEY_VERIFY
        } else if (mType == SmsCodeType.VERIFY_STAR_MOBILE) {
            type = SmsCodeActivity.KEY_VERIFY_STAR
        }

        //登录
        if (StringUtils.isEqual(type, KEY_PHONE_LOGING)) {

            // Login and reset codes go through resendSmsCode with mPhoneNum and the prefix stored
            // separately.
            resendSmsCode(SmsCodeType.LOGIN, mPhoneNum, params)

        } else if (StringUtils.isEqual(type, KEY_RESET_PASSWORD)) {//重置密码

            resendSmsCode(SmsCodeType.FIND_PASSWORD, mPhoneNum, params)

        } else if (StringUtils.isEqual(type, KEY_RESET_PASSWORD_NEW)) {//修改密码
            // The password flow checks params through PublicAPI before reporting to the same send
            // callback.
            resendPwdSmsCode(params)
        } else if (StringUtils.isEqual(type, KEY_RESET_PASSWORD_GET_KEY)) {//获取key

            resendSmsCode(SmsCodeType.FIND_PASSWORD, mPhoneNum, params)

        } else if (StringUtils.isEqual(type, KEY_PERFECT)) {//完善资料

            resendSmsCode(SmsCodeType.BIND_MOBILE, mPhoneNum, params)

        } else if (StringUtils.isEqual(type, KEY_VERIFY)) {//认证手机号


            // Phone verification uses sendNewSmsCode, with its own loader and callback.
            resendSmsVerifyCode(SmsCodeType.VERIFY_MOBILE, mPhoneNum, params)

        } else if (StringUtils.isEqual(type, KEY_VERIFY_BIND)) {//绑定手机号
            resendSmsCode(SmsCodeType.BIND_MOBILE, mPhoneNum, params)
        } else if (StringUtils.isEqual(type, KEY_VERIFY_STAR)) { //仅作手机号验证
            // VERIFY_STAR sends a bank-info code; captcha params are not passed on.
            resendSmsVerifyCode(mPhoneNum)

        }
    }

    //重获验证码
    private fun resendSmsCode(type: SmsCodeType, phoneNum: String?, params: Map<String, Any>?) {
        // Prefix and number travel as separate values; results go to a new SmsCodeRequestCallback.
        UserSystemAPI.sendVerifyCode(type, mPrefixCode, phoneNum, params)
                .setTag(VerifyMobileDialog::class.java.simpleName)
                .execute(requestCallback)
    }

    //重获验证码
    private fun resendSmsVerifyCode(type: SmsCodeType, phoneNum: String?, params: Map<String, Any>?) {
        // Unlike resendSmsCode, this shows the verifying loader first.
        showLoadingDialog(0)
        UserSystemAPI.sendNewSmsCode(isChina, phoneNum, type, params)
                .setTag(SmsCodeActivity::class.java.simpleName)
                .execute(ResendSmsVerifyCallback(this))
    }

    //重获验证码
    private fun resendSmsVerifyCode(phoneNum: String?) {
        // Tagged with the SmsCodeActivity name, not this class.
        UserSystemAPI.sendBankInfoCode(phoneNum, mPrefixCode)
                .setTag(SmsCodeActivity::class.java.simpleName)
                .execute(requestCallback)
    }

    /**
     * On success the returned key is stored as an extra on the host activity's intent, then the
     * send callback is called with null as if a code had been sent.
     */
    private fun resendPwdSmsCode(params: Map<String, Any>?) {
        showLoadingDialog(0)
        PublicAPI
                .verifyMmNo(null, params)
                .execute(object : RequestCallback<MmNoResult> {

                    override fun onRequestSuccess(result: MmNoResult?) {

                        if (result != null) {
                            // The key is written only when the host activity is found; a null
                            // result skips it.
                            getActivity(getContext())?.intent?.putExtra(ChangePasswordActivity.updateKey, result?.key);
                        }


                        // onRequestSuccess with null leaves the counter at 60 without starting the
                        // ticker, because no resend time is present.
                        requestCallback.onRequestSuccess(null)

                    }

                    override fun onRequestFailure(reason: MmNoResult?) {
                        // Passing null makes SmsCodeRequestCallback show only the failure toast.
                        requestCallback.onRequestFailure(null)

                    }
                })
    }

    /**
     * A getter, so every use makes a new callback object.
     */
    private val requestCallback: RequestCallback<SmsCodeResult>
        private get() = SmsCodeRequestCallback(this)

    /**
     * Reported by the bind and verify callbacks through onBind, and by a failed phone check
     * through toSms.
     */
    interface OnMobileBindListener {
        fun onBind(isSuccess: Boolean)

        fun toSms()
    }

    /**
     * Installed in init; it does nothing, so all clean-up sits in the dismiss override.
     */
    private class DismissListener : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
        }
    }

    /**
     * A click moves the cursor to the end once the text has more than one character.
     */
    private class PhoneClickListener : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(v: View) {
            val editText = v as EditText
            if (editText.text.length > 1) {
                editText.setSelection(editText.text.toString().length)
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class PhoneTouchListener : View.OnTouchListener {

        /**
         * On finger-up the cursor goes to the end; returning false lets the EditText handle the
         * touch as usual.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_UP) {

                val editText = v as EditText
                if (editText.text.length > 1) {
                    editText.setSelection(editText.text.toString().length)
                }
            }
            return false
        }


    }

    /**
     * Allows the ten digits only and asks for the phone keyboard.
     */
    private class PhoneKeyListener : NumberKeyListener() {

        override fun getAcceptedChars(): CharArray {
            return charArrayOf('1', '2', '3', '4', '5', '6', '7', '8', '9', '0')
        }

        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_PHONE
        }

        /**
         * Only delegates to NumberKeyListener's filter.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            return super.filter(source, start, end, dest, dstart, dend)
        }

    }

    /**
     * Keys for intent extras and flow types, plus the timing and message constants shared with the
     * nested callbacks.
     */
    companion object {

        var PHONE_NUMBER_INTENT = "PHONE_NUMBER_INTENT"
        var NATION_CODE_INTENT = "NATION_CODE_INTENT"
        var GEE_INFO = "GEE_INFO"
        var TYPE = "TYPE";
        var KEY = "KEY";
        var PASSWORD = "PASSWORD"
        var KEY_RESET_PASSWORD = "KEY_RESET_PASSWORD"
        var KEY_RESET_PASSWORD_NEW = "KEY_RESET_PASSWORD_NEW"
        var KEY_RESET_PASSWORD_GET_KEY = "KEY_RESET_PASSWORD_GET_KEY"
        /**
         * The name differs from its value "KEY_PHONE_LOGIN"; comparisons use the value.
         */
        var KEY_PHONE_LOGING = "KEY_PHONE_LOGIN"
        var KEY_PERFECT = "KEY_PERFECT"
        var KEY_VERIFY = "KEY_VERIFY"
        var KEY_VERIFY_BIND = "KEY_VERIFY_BIND"
        var KEY_VERIFY_STAR = "KEY_VERIFY_STAR"
        var INTENT_RESULT_CODE = 1102
        /**
         * Default resend wait in seconds, used when the server gives no time or gives zero.
         */
        internal val SEND_SMS_INTERVAL = 60L
        private val MSG_SEND_SMS_CODE = 1
        internal val MSG_UPDATE_RESEND_TIME = 0
        /**
         * Code length; it matches the six boxes in mTextViews.
         */
        internal val MAX =6 // 最大输入数目
    }


}
