/*
 * Runs a login screen where one account field takes either a phone number or a meme number plus
 * password. Text, focus, editor-action and keyboard-height events all feed
 * checkAccountAndPwdAction, which sets currentStatus, shows or hides the password row and enables
 * the login button. A login click goes to NumberLogin. For a phone number it runs a
 * PhoneCheckUtils check, then starts ThridLoginActivity for phone login or falls back to SMS-code
 * login. For a meme number it passes the username and password. Other controls start third-party
 * logins, open the fast-login popup, or post ISSUE_LOGIN_REPLACE_FRAGMENT notifications to swap
 * fragments. onLoginFinish is bound to LOGIN_FINISHED through the command map and turns result
 * codes into error labels.
 */
package com.welnotix.android.fragment.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.activity.user.account.GetDifficultActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.LoginInfo
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.ValidUnameResult
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.GeeVerifyUtils.JVerifyListener
import com.welnotix.android.utils.PhoneCheckUtils
import com.welnotix.android.utils.PhoneCheckUtils.CallBack
import com.welnotix.android.widget.FastLoginPopWindow
import com.welnotix.android.widget.KeyboardHeightObserver
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import java.lang.reflect.Method

/**
 * Nearly every helper calls requireView(), so these methods must run only between onViewCreated
 * and onDestroyView; the async callbacks check view for null for that reason.
 */
class LoginMemePhoneFragment : BaseFragment(), View.OnClickListener, JVerifyListener,
    KeyboardHeightObserver {

    /**
     * Assigned in onViewCreated before bindClickListener runs, so by the time the ivArrowDown
     * click can reach onClick the popup already exists.
     */
    lateinit var mFastLoginPopupWindow: FastLoginPopWindow
    /**
     * Starts false, so the password is masked at first; the ivPwdEye click flips it and reapplies
     * it through setPwdCanSee.
     */
    var PWD_CAN_SEE = false
    /**
     * These defaults are overwritten from PropertiesUtils.getLoginCheckFlint() in onViewCreated;
     * checkPhoneNumVaild is what reads maxPhoneNumLength.
     */
    var PWD_MIN_LENGTH = 6
    private var maxPhoneNumLength = 11
    private var memeNumberMinLength = 1
    /**
     * Read from the fragment arguments in handleArgument; it decides whether ivPhoneBack finishes
     * the activity or swaps back to LoginDefaultFragment.
     */
    var clickToFinish = false
    /**
     * Created in onViewCreated, started in onResume and closed in onDestroyView;
     * onWindowFocusChanged recreates it if it is still null.
     */
    private var mKeyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * Acts on the status last set by checkAccountAndPwdAction. In the phone branch, toLong only
     * confirms the text is numeric: "13812345678" goes on to checkPhone, while "138abc" throws and
     * shows warning_phonenum. The meme branch does no local check and forwards the raw field
     * texts.
     */
    private fun NumberLogin() {
        val s = requireView().findViewById<EditText>(R.id.etAccount)?.text.toString()
        val et = requireView().findViewById<EditText>(R.id.etPwd)?.text.toString()
        if (currentStatus == CHINA_PHONE_NUMBER) {
            try {
                val chinaPhone = s.toLong()
                //校验手机号：成功则进入手机号登录，失败则进入短信验证码登录
                PhoneCheckUtils.getInstance()?.let {
                    // The check result picks the route: onSuccess starts phone-number login
                    // carrying the typed text, and onFail sends the same number to SMS-code login.
                    it.checkPhone(currentActivity, chinaPhone.toString(), object : CallBack {
                        override fun onSuccess() {
                            val intent =
                                Intent(currentActivity, ThridLoginActivity::class.java).apply {
                                    //可以进入手机号登录
                                    putExtra("id", 10021)
                                    putExtra("phone_number", s)
                                }
                            ThridLoginActivity.IntentToLogin(
                                currentActivity,
                                intent
                            )
                        }

                        override fun onFail() {
                            goSmsCodeLogin()
                        }
                    })
                }
            } catch (e: Exception) {
                //如果无法转换到Long就提示错误
                setAccountError(warning_phonenum)
            }

        } else if (currentStatus == MEME_NUMBER) {
            // The password is forwarded exactly as typed, together with the account text and an id
            // extra for ThridLoginActivity.
            val intent = Intent(currentActivity, ThridLoginActivity::class.java).apply {
                putExtra("username", s)
                putExtra("password", et)
                putExtra("id", 10031)
            }
            ThridLoginActivity.IntentToLogin(currentActivity, intent)
        }
    }

    private fun initPhoneNumber() {
    }

    /**
     * These callbacks come from GeeVerifyUtils, which onResume registers with this fragment as the
     * listener; only a successful verification leads anywhere, into SMS-code login.
     */
    override fun geeVerifyState(state: Boolean) {
        println(state)
    }

    override fun geeVerifyFail() {
        println("file")
    }

    override fun geeVerifySuccess(params: Map<String, Any>?) {
       goSmsCodeLogin()
    }

    override fun userOldVerify() {
        println("here")
    }

    /**
     * Shown under the account field by setAccountError: this one when a phone number is not
     * numeric, warning_memenum when a meme number is reported missing or login returns
     * ERROR_CODE_1000.
     */
    val warning_phonenum = "检测不到运营商，请重新输入"

    val warning_memenum = "你输入的西瓜号不存在，请检查后重试"


    /**
     * Every click is routed to onClick, which tells the source apart by view identity. etAccount
     * gets three listeners, a text watcher, a focus listener and an editor-action listener, and
     * each of them ends up reclassifying the account.
     */
    private fun bindClickListener() {
        requireView().findViewById<LinearLayout>(R.id.itemQQ)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWeiBo)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemMi)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWechat)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemOneLogin)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivArrowDown)?.setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etAccount)?.addTextChangedListener(
            mAccountEditListener
        )
        requireView().findViewById<EditText>(R.id.etAccount)?.onFocusChangeListener =
            mAccountFocusChangeListener
        requireView().findViewById<EditText>(R.id.etAccount)?.setOnEditorActionListener(
            mOnEditorActionListener
        )
        requireView().findViewById<EditText>(R.id.etPwd)?.addTextChangedListener(mPwdEditListener)
        requireView().findViewById<EditText>(R.id.etPwd)?.onFocusChangeListener =
            mPwdFocusChangeListener
        requireView().findViewById<ImageView>(R.id.ivPwdEye)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAccountDelete)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNotLocalPhone)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTrouble)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivPhoneBack)?.setOnClickListener(this)
    }

    //根据输入的账号切换手机号登录与西瓜号密码登录
    private fun checkAccountAndPwdAction() {
        // With an empty account the password row and its error are hidden and login is disabled,
        // but currentStatus keeps its old value. A valid phone number hides the password row and
        // enables login. Any other text is treated as a meme number: the row is shown and login is
        // enabled only once a password is typed. For example, the 10-digit "1380000000" fails the
        // phone check, so it switches to MEME_NUMBER.
        val et = requireView().findViewById<EditText>(R.id.etAccount)?.text.toString()
        if (TextUtils.isEmpty(et)) {
            requireView().findViewById<RoundRelativeLayout>(R.id.itemPwdNumber)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mPassError)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.isEnabled = false
            return
        }
        if (checkPhoneNumVaild()) {
            requireView().findViewById<TextView>(R.id.mAccountError)?.visibility = View.GONE
            requireView().findViewById<RoundRelativeLayout>(R.id.itemPwdNumber)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.mPassError)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.isEnabled = true
            currentStatus = CHINA_PHONE_NUMBER
        } else {
            requireView().findViewById<RoundRelativeLayout>(R.id.itemPwdNumber)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.isEnabled =
                requireView().findViewById<EditText>(R.id.etPwd)?.text.toString().length > 0
            currentStatus = MEME_NUMBER

        }
    }

    /**
     * Sends the account text as typed, the nation code from mPrefixCode and the phone-login type.
     * It uses findViewById without a null-safe call, so the etAccount view must exist.
     */
    private fun goSmsCodeLogin() {
        val intent = Intent(currentActivity, ThridLoginActivity::class.java)
        intent.putExtra(
            SmsCodeActivity.PHONE_NUMBER_INTENT,
            requireView().findViewById<EditText>(R.id.etAccount).text.toString()
        )
        intent.putExtra(SmsCodeActivity.NATION_CODE_INTENT, mPrefixCode)
        intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_PHONE_LOGING)
        intent.putExtra(
            "id",
            1008
        )
        ThridLoginActivity.IntentToLogin(currentActivity, intent)
    }


    /**
     * currentStatus starts as the phone mode and is rewritten only by checkAccountAndPwdAction,
     * except for the empty-field case, which leaves it unchanged.
     */
    val CHINA_PHONE_NUMBER = 1
    val MEME_NUMBER = 2
    var currentStatus = CHINA_PHONE_NUMBER

    /**
     * The focus and editor-action listeners call this after checkAccountAndPwdAction, so it sees a
     * freshly set status. The meme check is a network request tagged with activityName. The phone
     * check is local and only confirms the text is numeric.
     */
    private fun checkNumVaild() {
        val et = requireView().findViewById<EditText>(R.id.etAccount).text.toString()
        if (!TextUtils.isEmpty(et)) {
            if (currentStatus == MEME_NUMBER) {
                //如果西瓜号存在，那么没有任何提示
                UserSystemAPI.validateUsername(et).setTag(activityName)
                    .execute(object : RequestCallback<ValidUnameResult> {
                        // The response may arrive after the view is gone, so the view null check
                        // comes before any requireView() call; a false result means the name was
                        // not found.
                        override fun onRequestSuccess(result: ValidUnameResult?) {
                            if (result != null && view != null) {
                                if (result.isResult) {
                                    //存在
                                    requireView().findViewById<TextView>(R.id.mAccountError)?.visibility =
                                        View.GONE
                                } else {
                                    //不存在
                                    setAccountError(warning_memenum)
                                }
                            }
                        }

                        // A failed request hides the error instead of reporting the name as
                        // missing.
                        override fun onRequestFailure(result: ValidUnameResult?) {
                            view?.findViewById<TextView>(R.id.mAccountError)?.visibility =
                                View.GONE
                        }


                    })
            } else if (currentStatus == CHINA_PHONE_NUMBER) {
                //检验电话号码
                try {
                    val chinaPhone = et.toLong()
                    //能转换为数字则隐藏错误提示
                    requireView().findViewById<TextView>(R.id.mAccountError)?.visibility =
                        View.GONE
                } catch (e: Exception) {
                    //如果无法转换到Long就提示错误
                    setAccountError(warning_phonenum)
                }
            }
        }

    }

    /**
     * A missing bundle or a missing key both give false, so by default back swaps fragments rather
     * than finishing.
     */
    private fun handleArgument() {
        val bundle = arguments
        clickToFinish = bundle?.getBoolean(EntryLoginActivity.CLICKBACK_DO_FINISH, false) ?: false
    }

    /**
     * Makes the shared account-error label visible and sets its text; onLoginFinish and
     * checkNumVaild hide it again.
     */
    private fun setAccountError(error: String) {
        requireView().findViewById<TextView>(R.id.mAccountError)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.mAccountError)?.text = error
    }

    /**
     * TYPE_CLASS_TEXT and the variation constants use separate bits, so adding them gives the same
     * value as OR-ing them. The eye icon and the input type are changed together so they stay in
     * step.
     */
    private fun setPwdCanSee(canSee: Boolean) {
        if (canSee) {
            requireView().findViewById<ImageView>(R.id.ivPwdEye)
                ?.setImageResource(R.drawable.login_eye_open)
            requireView().findViewById<EditText>(R.id.etPwd)?.inputType =
                InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            requireView().findViewById<ImageView>(R.id.ivPwdEye)
                ?.setImageResource(R.drawable.login_eye_close)
            requireView().findViewById<EditText>(R.id.etPwd)?.inputType =
                InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    /**
     * True only when the length equals maxPhoneNumLength, the whole text parses as a Long, and it
     * starts with "1". With a length of 11: "13812345678" gives true, "23812345678" gives false,
     * "1381234567a" throws and gives false, and "138" fails the length test.
     */
    fun checkPhoneNumVaild(): Boolean {
        val et = requireView().findViewById<EditText>(R.id.etAccount)?.text.toString()
        if (!TextUtils.isEmpty(et) && et.length == maxPhoneNumLength) {
            try {
                val chinaPhone = et.toLong()
                return et.startsWith("1")
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    /**
     * Returning true consumes the matched IME actions after the account has been reclassified and
     * validated; any other action is left to the default handling.
     */
    private val mOnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_GO
            || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION
        ) {
            checkAccountAndPwdAction()
            checkNumVaild()
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Losing focus is when the account is validated, including the network check for a meme
     * number; gaining focus only sends an analytics event.
     */
    private val mAccountFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                checkAccountAndPwdAction()
                checkNumVaild()
            } else {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b002")
            }
        }
    }

    /**
     * TextWatcher calls onTextChanged before afterTextChanged. Clearing the account therefore
     * first hides the delete icon and clears the password, which fires mPwdEditListener, and then
     * hides the account error and reclassifies.
     */
    private val mAccountEditListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s?.length == 0) {
                requireView().findViewById<TextView>(R.id.mAccountError)?.visibility = View.GONE
            }
            checkAccountAndPwdAction()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if ((s?.length ?: 0) > 0) {
                requireView().findViewById<ImageView>(R.id.ivAccountDelete)?.visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivAccountDelete)?.visibility =
                    View.GONE
                requireView().findViewById<EditText>(R.id.etPwd)?.setText("")
            }
        }
    }

    /**
     * Sends the analytics event on both gaining and losing focus, because hasFocus is not checked.
     */
    private val mPwdFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b003")
        }
    }

    /**
     * Each password edit recomputes whether login is enabled, since in meme mode the button
     * depends on the password being non-empty; emptying the password also hides its error.
     */
    private val mPwdEditListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) <= 0) {
                requireView().findViewById<TextView>(R.id.mPassError)?.visibility = View.GONE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
            checkAccountAndPwdAction()
    }

    private val mOnItemSelectedListener: FastLoginPopWindow.OnItemSelectListener =
        object : FastLoginPopWindow.OnItemSelectListener {
                // Choosing the account that is already logged in only shows a toast. Any other
                // choice shows a progress dialog and starts a cached login with the LoginInfo.
                // After either branch the fields are filled when the cached name and encrypted
                // password are both present, and the password is decrypted with RC4 before
                // display. Setting the fields fires the watchers and so reclassifies the account.
                override fun onItemSelect(info: LoginInfo) {
                    if (info.userInfoResult?.data!!.id == UserUtils.getUserId()) {
                        PromptUtils.showToast(resources.getString(R.string.you_have_logged_in_this_account))
                    } else {
                        PromptUtils.showProgressDialog(
                            currentActivity,
                            com.xiaoneng.xnchatui.R.string.doing_login
                        )
                        var intent = Intent(currentActivity, ThridLoginActivity::class.java).apply{
                            putExtra("cache_login", info)
                            putExtra("id", 1007)
                        }
                   ThridLoginActivity.IntentToLogin(currentActivity , intent)
                    }
                    if (!StringUtils.isEmpty(info.userName) && !StringUtils.isEmpty(info.encreptPassword)) {
                        requireView().findViewById<EditText>(R.id.etAccount)?.setText(info.userName)
                        requireView().findViewById<EditText>(R.id.etPwd)?.setText(SecurityUtils.RC4.decrypt(info.encreptPassword))
                        val translateAnimation = TranslateAnimation(0f, 0f, 0f, -60f).apply {
                            duration = 4L
                            fillAfter = true
                            startNow()
                        }
                    }
                }

            }
    private val mOnWindowDismissListener: FastLoginPopWindow.OnWindowDismissListener =
       object : FastLoginPopWindow.OnWindowDismissListener {
            // Runs on every popup dismissal, whatever isClearUser holds.
            override fun onDismiss(isClearUser: Boolean) {
                updateFastLoginArrow()
            }
        }
    /**
     * Sent as the nation code in goSmsCodeLogin and never changed here.
     */
    var mPrefixCode = "86"

    private fun updateFastLoginArrow() {
    }

    /**
     * The order matters: the popup is created before bindClickListener so the arrow click finds
     * it, and the login button starts disabled until the account watcher enables it. The length
     * limits come from configuration after the listeners are bound, and the arguments are read
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFastLoginPopupWindow = FastLoginPopWindow(currentActivity, mOnItemSelectedListener, mOnWindowDismissListener)
        //登录按钮初始不可用
        requireView().findViewById<RelativeLayout>(R.id.itemLogin)?.isEnabled = false
        setPwdCanSee(PWD_CAN_SEE)
        bindClickListener()
        val loginCheckFlint = PropertiesUtils.getLoginCheckFlint()
        PWD_MIN_LENGTH = loginCheckFlint.memePasswordMinLength
        maxPhoneNumLength = loginCheckFlint.phoneNumberLength
        memeNumberMinLength = loginCheckFlint.memeNumberMinLength
        mKeyboardHeightProvider = KeyboardHeightProvider(currentActivity)
        handleArgument()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_meme_phone, container, false)
    }

    /**
     * Each branch compares v with a view looked up again on every click. At most one branch runs,
     * and the auto-track call at the end is made for every click, matched or not.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ConstraintLayout>(R.id.rootLayout)) {
            // A tap on the background only hides the soft keyboard for the view that currently has
            // focus.
            InputMethodUtils.hideSoftInputForView(activity?.currentFocus)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemQQ)) {
            // These branches use the IntentToLogin overload that takes a numeric id instead of an
            // Intent.
            ThridLoginActivity.IntentToLogin(currentActivity, 1000)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemWeiBo)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1001)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemMi)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1004)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemWechat)) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1005)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.itemOneLogin)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b009")
            // One-click login does not start anything here; it posts a pre-token notification for
            // whoever listens for it.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN)
        } else if (v == requireView().findViewById<ImageView>(R.id.ivArrowDown)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b001")
            // Toggles the popup, calling update() before each show so it is anchored below
            // itemUserNumber.
            if (mFastLoginPopupWindow.isShowing) {
                mFastLoginPopupWindow.dismiss()
            } else {
                mFastLoginPopupWindow.update()
                mFastLoginPopupWindow.show(requireView().findViewById<RoundRelativeLayout>(R.id.itemUserNumber))
            }
        } else if (v == requireView().findViewById<ImageView>(R.id.ivClose)) {
            // Fragment swaps go through DataChangeNotification with the target class's simple name
            // instead of a direct fragment transaction.
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                LoginDefaultFragment::class.java.simpleName
            )
        } else if (v == requireView().findViewById<RelativeLayout>(R.id.itemLogin)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b005")
            NumberLogin()
        } else if (v == requireView().findViewById<ImageView>(R.id.ivAccountDelete)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b004")
            requireView().findViewById<EditText>(R.id.etAccount)?.setText("")
        } else if (v == requireView().findViewById<ImageView>(R.id.ivPwdEye)) {
            // Flips the stored flag first so the field and the icon follow the new value.
            PWD_CAN_SEE = !PWD_CAN_SEE
            setPwdCanSee(PWD_CAN_SEE)
        } else if (v == requireView().findViewById<TextView>(R.id.tvNotLocalPhone)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b007")
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                LoginForeignPhoneFragment::class.java.simpleName
            )
        } else if (v == requireView().findViewById<TextView>(R.id.tvTrouble)) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141t01b006")
            startActivity(Intent(currentActivity, GetDifficultActivity::class.java))
        } else if (v == requireView().findViewById<ImageView>(R.id.ivPhoneBack)) {
            // Finishes the activity only when the caller asked for it through the arguments.
            if (clickToFinish) {
                activity?.finish()
            } else {
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                    LoginDefaultFragment::class.java.simpleName
                )
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The provider is closed here but the reference is kept, so onResume calls start again on
        // the same instance.
        mKeyboardHeightProvider?.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending phone check and releases the verifier when the fragment is
        // destroyed.
        PhoneCheckUtils.getInstance()?.cancelCheck()
        GeeVerifyUtils.getInstance().release()
    }

    override fun onResume() {
        super.onResume()
        // The observer is registered and the provider started on every resume; the verifier is
        // also initialized again each time.
        mKeyboardHeightProvider?.setKeyboardHeightObserver(this)
        mKeyboardHeightProvider?.start()
        GeeVerifyUtils.getInstance().initVerify(currentActivity, this)
    }


    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Only heights of 300 or less rerun the classification, and only while the fragment is
        // added.
        if (height <= 300 && isAdded) {
            checkAccountAndPwdAction()
        }
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>?) {
        super.onLoadCommandMap(commandMap)
        CommandMapBuilder.create(this, commandMap).add(
            CommandID.LOGIN_FINISHED,
            "onLoginFinish"
        )
    }

    /**
     * Both error labels are hidden first, so only the matched code shows one: ERROR_CODE_1000
     * shows the missing-meme-number text and ERROR_CODE_1005 shows the password error.
     * ERROR_CODE_1101, FREEZE_USER and every other code leave both labels hidden.
     */
    fun onLoginFinish(result: CommonResult<*, *>) { //登录结束后更新错误提示

        requireView().findViewById<TextView>(R.id.mPassError).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.mAccountError).visibility = View.GONE
        result.resultCode
        if (result.resultCode == ResultCode.ERROR_CODE_1000) {
            setAccountError(warning_memenum)
        } else if (result.resultCode == ResultCode.ERROR_CODE_1101) {
        } else if (result.resultCode == ResultCode.ERROR_CODE_1005) {
            requireView().findViewById<TextView>(R.id.mPassError).visibility = View.VISIBLE
        } else if (result.resultCode == ResultCode.FREEZE_USER) {
        }
    }

    /**
     * Only passes the result on to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Called from outside with the activity. hasFocus is not used: while the fragment is added, it
     * makes sure a provider exists, registers this fragment as the observer and starts it again.
     */
    fun onWindowFocusChanged(hasFocus: Boolean, activity: Activity) {
        if (isAdded) {
            if (mKeyboardHeightProvider == null) {
                mKeyboardHeightProvider = KeyboardHeightProvider(activity)
            }
            mKeyboardHeightProvider?.setKeyboardHeightObserver(this);
            mKeyboardHeightProvider?.start()
        }
    }


}
