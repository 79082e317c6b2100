/*
 * Runs the first step of password recovery. The user types an account, and the Next button becomes
 * usable once the text is long enough. Pressing Next starts a captcha check through
 * GeeVerifyUtils, with this activity as its listener. When the check succeeds, geeVerifySuccess
 * routes to SmsCodeActivity in one of two ways: directly for an 11-character input, or after
 * PublicAPI.verifyMmNo has resolved another account to its masked mobile, key and uid. The captcha
 * helper is set up in onCreate and on every click, and is released in onDestroy.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.MmNoResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.GeeVerifyUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_forget_password.*
import java.io.Serializable

class ForgetPasswordActivity : BaseTitleBarActivity(),
    GeeVerifyUtils.JVerifyListener {

    /**
     * Tags the verifyMmNo request sent from this screen.
     */
    val TAG = "ForgetPasswordActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        etAccount.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only with at least two characters; one or none dims it and
                // blocks clicks. Any edit also hides an error that showErrorInfo displayed.
                if (etAccount.text.length > 1) {
                    btnNext.delegate.setBackgroundColor(Color.parseColor("#FFFE0034"))
                    btnNext.isClickable = true
                } else {
                    btnNext.delegate.setBackgroundColor(Color.parseColor("#66FE0034"))
                    btnNext.isClickable = false
                }
                tvHint.visibility = View.GONE
            }

        })

        // 初始化极验
        GeeVerifyUtils.getInstance().initVerify(this, this)

        btnNext.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                GeeVerifyUtils.getInstance().initVerify(this@ForgetPasswordActivity,
                    this@ForgetPasswordActivity)
                GeeVerifyUtils.getInstance().verify(this@ForgetPasswordActivity)
                SensorsAutoTrackUtils.getInstance().trackEvent("A152b001")
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        setBackBtnId("A152b002")
    }

    override fun userOldVerify() {}


    /**
     * A failed check changes nothing on screen, so the user can press Next again.
     */
    override fun geeVerifyFail() {

    }

    override fun geeVerifyState(isSuccess: Boolean) {

    }

    override fun geeVerifySuccess(geeInfo: Map<String, Any>?) {
        val account = etAccount.text.toString()
        // Exactly 11 characters is treated as a phone number and sent with +86 and the reset-key
        // type. For example, a 10-character input goes to the server lookup instead.
        if (account.length == 11) {
            val intent = Intent(this, SmsCodeActivity::class.java)
            intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT, account)
            intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)
            intent.putExtra(SmsCodeActivity.NATION_CODE_INTENT, "+86")
            // geeInfo is passed as a Serializable extra, so this cast succeeds only if the map is
            // null or of a serializable class.
            intent.putExtra(SmsCodeActivity.GEE_INFO, geeInfo as Serializable?)
            startActivity(intent)
        } else {
            // Any other length is looked up on the server together with the captcha result. The
            // next screen then gets the masked mobile from the reply, not the text that was typed.
            PublicAPI.verifyMmNo(etAccount.text.toString(), geeInfo).setTag(TAG).execute(object : RequestCallback<MmNoResult> {
                override fun onRequestSuccess(result: MmNoResult?) {
                    if (result != null && account.length != 11) {
                        val intent = Intent(this@ForgetPasswordActivity, SmsCodeActivity::class.java)
                        intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT, result.hidden_mobile)
                        intent.putExtra(ChangePasswordActivity.updateKey, result.key)
                        intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_RESET_PASSWORD_NEW)
                        intent.putExtra(SmsCodeActivity.NATION_CODE_INTENT, "+86")
                        intent.putExtra(ChangePasswordActivity.accountKey, result.uid)
                        intent.putExtra(SmsCodeActivity.GEE_INFO, geeInfo as Serializable?)
                        startActivity(intent)
                    }
                }

                override fun onRequestFailure(result: MmNoResult?) {
                    // On failure the message appears under the field, and Next stays dimmed and
                    // unclickable until the text changes again.
                    showErrorInfo(if (account.length != 11) "账号错误" else "手机号码错误")
                }
            })
        }
    }

    private fun showErrorInfo(info: String) {
        tvHint.text = info
        tvHint.visibility = View.VISIBLE
        btnNext.delegate.setBackgroundColor(Color.parseColor("#66FE0034"))
        btnNext.isClickable = false
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeVerifyUtils.getInstance().release()
    }
}
