/*
 * Lets a user set a new password, using the account id, phone number and update key passed in the
 * launching intent. Typing enables the submit button. The eye icon flips canSee and re-applies it
 * through setPwdCanSee. Submitting first runs checkInput, which shows its own toasts. Only if
 * every rule passes does it show a progress dialog and call PublicAPI.resetPassword, whose
 * callback from getRequestCallback dismisses the dialog and either broadcasts success and closes
 * or hands the error code on.
 */
package com.welnotix.android.fragment.login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_quick_set_pwd.*

import java.util.regex.Pattern

/* *
* 快速设置新密码
*/

class QuickSetPwdActivity : BaseActivity() {
    val TAG = QuickSetPwdActivity::class.java.simpleName
    /**
     * Shown in tvMemeId and sent as the value of the password-set success notification.
     */
    var memeId: String? = ""
    var phoneNum: String? = ""
    /**
     * Sent to resetPassword together with phoneNum; both come from the intent and default to "".
     */
    var updateKey: String? = ""
    /**
     * Starts false, so the password is masked until the eye icon is tapped; each tap flips it.
     */
    var canSee = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_set_pwd)
        // Every extra falls back to "" when missing, so these fields are non-null once onCreate
        // has run.
        memeId = intent?.getStringExtra(ChangePasswordActivity.accountKey) ?: ""
        phoneNum = intent?.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT) ?: ""
        updateKey = intent?.getStringExtra(ChangePasswordActivity.updateKey) ?: ""
        findViewById<TextView>(R.id.tvMemeId).text = "西瓜号 $memeId"
        if (null != etPwd) {
            etPwd.run {
                addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override
                    fun afterTextChanged(s: Editable?) {
                        this@QuickSetPwdActivity.findViewById<TextView>(R.id.tvSubmit).apply {
                            if (null != this)
                                // Submit is enabled only while the field holds at least one
                                // character; a null Editable counts as length 0.
                                isEnabled = (s?.length ?: 0) > 0
                        }
                    }

                })
            }
        }
        // Applies the initial masked state before any click, keeping the icon and input type in
        // step with canSee.
        setPwdCanSee(canSee)
        findViewById<ImageView>(R.id.ivPwdEye).setOnClickListener {
            canSee = !canSee
            setPwdCanSee(canSee)
        }
        tvSubmit.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A025b002")
            val pwdStr = etPwd.text.toString()
            // No message is needed when this fails, because checkInput has already toasted each
            // broken rule.
            if (checkInput(pwdStr)) {
                PromptUtils.showProgressDialog(this, R.string.requesting)
                // The account argument is read from the intent extra directly, not from memeId.
                PublicAPI.resetPassword(intent.getStringExtra(ChangePasswordActivity.accountKey),
                        pwdStr, updateKey, phoneNum).setTag(TAG).execute(getRequestCallback())
            }
        }
        ivBack.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A025b001")
            finish()
        }
        SensorsUtils.currentInstance.reportScreenView("A025")
    }

    /**
     * 设置新密码接口回调
     */
    private fun getRequestCallback(): RequestCallback<BaseResult> {
        // Both branches dismiss the progress dialog that the submit click opened.
        return object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(result: BaseResult?) {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast("设置密码成功")
                // Observers of ISSUE_SETPWD_SUCCESS receive memeId before this screen finishes.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SETPWD_SUCCESS, memeId)
                finish()

            }

            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.dismissProgressDialog()
                AppUtils.handleErrorCode(result!!.code)
            }
        }
    }

    /**
     * 检查输入是否合法
     */
    private fun checkInput(pwdStr: String): Boolean {
        // Empty input returns false without any toast.
        if (StringUtils.isEmpty(pwdStr)) return false
        // Counts passed rules (digit, both letter cases, length); all three must pass.
        var resultNum = 0

        // Every rule is checked even after one fails, so "abc" produces three toasts in a row.
        if (isContainsDigit(pwdStr)) {
            resultNum++
        }else{
            PromptUtils.showToast("密码需包含数字")
        }
        //长度 大写 小写
        var countLetter = 0
        // countNum counts ASCII uppercase letters and countLetter counts lowercase ones. Other
        // characters, including non-ASCII letters, count toward neither.
        var countNum = 0
        val cs = pwdStr.toCharArray()
        for (i in cs.indices) {
            if (cs[i] in 'A'..'Z') {
                // 大写
                countNum++
            } else if (cs[i] in 'a'..'z') {
                // 小写
                countLetter++;
            }
        }
        if (countLetter > 0 && countNum > 0) {
            //大写和小写都有
            resultNum++
        } else {
            PromptUtils.showToast("密码需同时包含大小写字母")
        }

        // Length is in chars. "Abcdefg1" has 8 chars, a digit and both cases, so resultNum reaches
        // 3 and the method returns true.
        if (pwdStr.length in 8..20) {
            resultNum++
        } else {
            PromptUtils.showToast("密码位数为8-20位")
        }
        return (resultNum >= 3)
    }

    /**
     * 判断是否包含数字
     */
    private fun isContainsDigit(pwdStr: String): Boolean {
        // matches() needs the whole string to match, hence the leading and trailing .*, so any
        // single ASCII digit anywhere is enough.
        val pattern: Pattern = Pattern.compile(".*[0-9]+.*")
        val matcher = pattern.matcher(pwdStr)

        return matcher.matches()
    }

    /**
     * 更新密码是否显示
     */
    private fun setPwdCanSee(canSee: Boolean) {
        // VISIBLE_PASSWORD shows plain text and PASSWORD masks it. The icon is swapped at the same
        // time, so the two never disagree.
        if (canSee) {
            findViewById<ImageView>(R.id.ivPwdEye)?.apply {
                setImageResource(R.drawable.pwd_open_eye)
            }
            findViewById<EditText>(R.id.etPwd)?.apply {
                inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
        } else {
            findViewById<ImageView>(R.id.ivPwdEye)?.apply {
                setImageResource(R.drawable.pwd_close_eye)
            }
            findViewById<EditText>(R.id.etPwd)?.apply {
                inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            }
        }
    }
}
