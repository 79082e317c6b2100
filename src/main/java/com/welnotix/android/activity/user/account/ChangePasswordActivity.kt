/*
 * Screen for setting a new password, either by entering the current password or, when the
 * launching intent turns that off, by a reset that uses an account, key and phone number from the
 * intent extras. onCreate inflates the layout. initData then reads the extras into showOld and
 * sets whether the old-password row is visible, and initView wires one shared text watcher to the
 * three password rows. The watcher keeps old and new up to date and turns the submit button on or
 * off through showNext. Tapping the button validates new with checkInput and sends one of two
 * requests that share requestCallback, and a success logs the user out and returns to the login
 * screen.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import java.util.regex.Pattern

/**
 * old and new hold the passwords last captured by the text watcher, and showOld, set from the
 * intent, decides which request the submit button sends.
 */
@EnableDragToClose
class ChangePasswordActivity : BaseTitleBarActivity(), View.OnClickListener {

    /**
     * Attached with setTag to both password requests.
     */
    private val TAG = "ChangePasswordActivity"

    //旧密码
    var old = ""
    //新密码
    var new = ""

    /**
     * 是否要输入旧密码
     */
    var showOld: Boolean = true

    /**
     * 检测密码是否复合要求
     */
    private fun checkInput(password: String): Boolean {
        // An empty password fails at once with no toast. Otherwise all three rules are checked and
        // each failing one shows its own toast, so one tap can produce several toasts. Example:
        // abcdefg1 has a digit and 8 characters but no capital, so it shows one toast and returns
        // false.
        if (!StringUtils.isEmpty(password)) {
            val digit: Boolean
            digit = if (!isContainsDigit(password)) {
                PromptUtils.showToast("密码需包含数字")
                false
            } else {
                true
            }

            // Only ASCII letters are counted; any other character counts toward the length alone.
            var lowCaseCount = 0
            var lowCaseEnglish = true
            var highCaseCount = 0
            val arrayPassword = password.toCharArray()
            for (c in arrayPassword) {
                when {
                    c >= 'A' && c <= 'Z' -> ++highCaseCount
                    c >= 'a' && c <= 'z' -> ++lowCaseCount
                }
            }

            // Both cases must appear at least once, otherwise lowCaseEnglish is cleared.
            if (lowCaseCount > 0 && highCaseCount > 0) {
                lowCaseCount > 0 && highCaseCount > 0
            } else {
                lowCaseEnglish = false
                PromptUtils.showToast("密码需同时包含大小写字母")
            }
            // Both bounds are inclusive: 8 and 20 characters pass, 7 and 21 fail.
            val limit = if (password.length >= 8 && password.length <= 20) {
                true
            } else {
                PromptUtils.showToast("密码位数为8-20位")
                false
            }
            return digit && lowCaseEnglish && limit
        }
        return false
    }

    /**
     * This is a getter, so each access builds a fresh callback object; both outcomes dismiss the
     * progress dialog shown before the request.
     */
    private val requestCallback: RequestCallback<BaseResult>
        get() = object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.dismissProgressDialog()
                AppUtils.handleErrorCode(result!!.code)
            }

            override fun onRequestSuccess(result: BaseResult?) {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast("设置密码成功，请重新登录")
                // On success the local session is cleared, the user-system module receives a
                // LOGOUT command and the login screen replaces this one, so the user must sign in
                // again.
                UserUtils.logout()
                CommandCenter.getInstance().executeInModule(Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM)
                startActivity(Intent(this@ChangePasswordActivity, EntryLoginActivity::class.java))
                finish()
            }
        }

    /**
     * Called from onCreate and onNewIntent. setIntent stores the intent so that the reset branch
     * of the submit button, which reads extras at tap time, sees the newest one. A missing boolean
     * extra defaults to true, which shows the old-password row.
     */
    private fun initData(intent: Intent) {
        setIntent(intent)
        val acount = intent.getStringExtra(accountKey)
        val isFroget = intent.getBooleanExtra(inputOldPasswordKey, true)
        showOld = isFroget
        val oldPwd = findViewById<View>(R.id.oldPassword)
        oldPwd.visibility = if (isFroget) View.VISIBLE else View.GONE
        val tvAccount = findViewById<DinNumTextView>(R.id.tvAccount)
        // Falls back to the logged-in user id when the account extra is missing or empty.
        tvAccount.text = "西瓜号  ${if (TextUtils.isEmpty(acount)) UserUtils.getUserId() else acount}"
    }


    private fun initView() {
        // One watcher serves all three rows, so typing in any of them re-runs the same check. It
        // acts only when both new-password fields hold at least 8 characters, and otherwise
        // changes nothing. A mismatch clears new and disables the button. A match stores new and,
        // when showOld is set, also requires LoginUtils.checkPasswordChange(old, new) before
        // enabling it.
        val textWatcher: BaseTextWatcher = object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val checkPwd = findViewById<View>(R.id.newAgainPassword).findViewById<EditText>(R.id.etPassword)
                if (checkPwd.text.length >= 8) {
                    val inputPwd = findViewById<View>(R.id.newPassword).findViewById<EditText>(R.id.etPassword)
                    if (inputPwd.text.length >= 8) {
                        if (!TextUtils.equals(checkPwd.text.toString(), inputPwd.text.toString())) {
                            new = ""
                            showNext(false)
                        } else {
                            new = checkPwd.text.toString()
                            // Without the old-password row, two matching entries are enough to
                            // enable the button.
                            if (showOld) {
                                old = findViewById<View>(R.id.oldPassword).findViewById<EditText>(R.id.etPassword).text.toString()
                                showNext(LoginUtils.checkPasswordChange(old, new))
                            } else {
                                //手机验证码流程
                                showNext(true)
                            }
                        }
                    }
                }
            }
        }
        // Each row's eye icon stores its EditText as the default tag and its toggle state under
        // R.string.show, starting at false; onClick reads both.
        val oldPwd = findViewById<View>(R.id.oldPassword)
        oldPwd.findViewById<EditText>(R.id.etPassword).addTextChangedListener(textWatcher)
        oldPwd.findViewById<ImageView>(R.id.imgShow).tag = oldPwd.findViewById<EditText>(R.id.etPassword)
        oldPwd.findViewById<ImageView>(R.id.imgShow).setTag(R.string.show, false)
        oldPwd.findViewById<ImageView>(R.id.imgShow).setOnClickListener(this)


        val newAgainPassword = findViewById<View>(R.id.newAgainPassword)
        newAgainPassword.findViewById<EditText>(R.id.etPassword).addTextChangedListener(textWatcher)
        newAgainPassword.findViewById<EditText>(R.id.etPassword).hint = "请再次输入新密码"
        newAgainPassword.findViewById<ImageView>(R.id.imgShow).tag = newAgainPassword.findViewById<EditText>(R.id.etPassword)
        newAgainPassword.findViewById<ImageView>(R.id.imgShow).setTag(R.string.show, false)
        newAgainPassword.findViewById<ImageView>(R.id.imgShow).setOnClickListener(this)

        val newPassword = findViewById<View>(R.id.newPassword)
        newPassword.findViewById<EditText>(R.id.etPassword).addTextChangedListener(textWatcher)
        newPassword.findViewById<ImageView>(R.id.imgShow).tag = newPassword.findViewById<EditText>(R.id.etPassword)
        newPassword.findViewById<EditText>(R.id.etPassword).hint = "请输入新密码"
        newPassword.findViewById<ImageView>(R.id.imgShow).setTag(R.string.show, false)
        newPassword.findViewById<ImageView>(R.id.imgShow).setOnClickListener(this)

        // Opens the SMS verification screen in password-reset mode, as an alternative to entering
        // the old password.
        findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A069b002")
                val intent = Intent(this@ChangePasswordActivity, QuickVerifySmsActivity::class.java)
                intent.putExtra(showBackKey, true)
                intent.putExtra(showJumpKey, false)
                intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)
                startActivity(intent)
            }
        })

        findViewById<RoundTextView>(R.id.A069b001).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A069b001")
                // new is empty unless the two entries matched, so a mismatch fails here without
                // any toast.
                if (checkInput(new)) {
                    PromptUtils.showProgressDialog(this@ChangePasswordActivity, R.string.requesting)
                    // showOld picks the request: the token-based change that sends old and new, or
                    // the reset built from intent extras.
                    if (showOld) {
                        UserSystemAPI.changePassword(UserUtils.getTokenKey(), old, new).setTag(TAG)
                                .execute(requestCallback)
                    } else {
                        // Path without the old password: the reset goes through PublicAPI using
                        // the account, update key and phone number passed in the intent.
                        PublicAPI.resetPassword(intent.getStringExtra(accountKey), new, intent.getStringExtra(updateKey), intent.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT)).setTag(TAG).execute(requestCallback)
                    }
                }
            }
        })
        // Hands the back button's event id to the base title-bar activity.
        setBackBtnId("A069b003")

    }

    /**
     * matches() must cover the whole string, so the pattern is padded with .* on both sides; it is
     * true when any ASCII digit 0-9 appears.
     */
    private fun isContainsDigit(password: String): Boolean {
        return Pattern.compile(".*[0-9]+.*").matcher(password).matches()
    }

    /**
     * Only views that carry a tag act, and the eye icons carry their EditText. The stored flag
     * means the next tap reveals the text. It starts false, so the first tap applies
     * PasswordTransformationMethod with the hide icon and sets the flag to true. The second tap
     * then switches to HideReturnsTransformationMethod, which shows the text.
     */
    override fun onClick(v: View?) {
        v?.tag?.let { val etPassword = it as EditText
            val show = v.getTag(R.string.show) as Boolean
            val imgShow = v as ImageView
            if (show) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                imgShow.setImageResource(R.drawable.icon_password_show)
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                imgShow.setImageResource(R.drawable.icon_password_hide)
            }
            v.setTag(R.string.show, !show)
            // Places the cursor at the end of the text after the transformation changes.
            etPassword.setSelection(etPassword.text.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must come first because initData and initView both look up views in this
        // layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_set_password)
        initData(intent)
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the extras-driven state is refreshed; the listeners added by initView stay
        // attached.
        initData(intent!!)
    }

    /**
     * Both states use the same red. Enabled uses full alpha (FF) and disabled uses alpha 66, and
     * clickability follows the same flag.
     */
    fun showNext(show: Boolean) {
        if (show) {
            findViewById<RoundTextView>(R.id.A069b001).delegate.setBackgroundColor(Color.parseColor("#FFFE0034"))
            findViewById<RoundTextView>(R.id.A069b001).isClickable = true
        } else {
            findViewById<RoundTextView>(R.id.A069b001).delegate.setBackgroundColor(Color.parseColor("#66FE0034"))
            findViewById<RoundTextView>(R.id.A069b001).isClickable = false
        }

    }

    /**
     * Keys for the intent extras read by initData and the reset request; callers use the public
     * getters below.
     */
    companion object {
        private const val MEME_ACOUNT = "MEME_ACOUNT"
        private const val IS_INPUT_OLD_PASSWRD = "IS_INPUT_OLD_PASSWRD"
        private const val UPDATA_KEY = "updata_Key"

        val inputOldPasswordKey: String
            get() = IS_INPUT_OLD_PASSWRD

        val accountKey: String
            get() = MEME_ACOUNT

        val updateKey: String
            get() = UPDATA_KEY
    }
}
