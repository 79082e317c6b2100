/*
 * Lets the user enter a phone number, choose a country calling code and pass a GeeVerifyUtils
 * verification before moving on to the SMS code screen. The country dialog reports back through
 * onSelectCode. That method stores the prefix and resets the input's length limit. The text
 * watcher enables the button once enough digits are typed. The verification success callback
 * forwards the number, prefix and verification parameters to SmsCodeActivity and closes this
 * screen.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import kotlinx.android.synthetic.main.activity_bind_phone.*

import java.io.Serializable

@EnableDragToClose()
class BindPhoneActivity : BaseTitleBarActivity(), PhonePrefixCodeDialog.CallBack, GeeVerifyUtils.JVerifyListener {
    /**
     * The failure, old-user and state callbacks are required by the listener interface but do
     * nothing here, so a failed verification leaves the user on this screen.
     */
    override fun geeVerifyFail() {

    }

    override fun userOldVerify() {

    }

    override fun geeVerifyState(state: Boolean) {

    }

    /**
     * The number is read from the input field when this callback runs, not when the button was
     * pressed; params is cast to Serializable?, so a null map is sent as a null extra.
     */
    override fun geeVerifySuccess(params: MutableMap<String, Any>?) {
        var intent = Intent(this,SmsCodeActivity::class.java)
        intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT,inputPhone.text.toString())

        intent.putExtra(SmsCodeActivity.NATION_CODE_INTENT,mPrefixCode)
        intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
        intent.putExtra(SmsCodeActivity.GEE_INFO,params as Serializable?)
        startActivity(intent)
        finish()
    }

    /**
     * Recreated on each tap of the country selector; its callback is cleared in onDismiss.
     */
    var dialog:PhonePrefixCodeDialog ?= null
    /**
     * Sent to SmsCodeActivity as it stands; onSelectCode replaces it with the map's prefixcode
     * value, and the display then adds a plus sign in front of it.
     */
    var mPrefixCode: String = "+86"
    var maxLength:Int = 11

    companion object {
        @JvmField
         var REPLACE_PHONE_NUMBER: String = "REPLACE_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        setBackBtnId("A068b002")

        // In replace mode the country picker is hidden, so onSelectCode cannot run and the prefix
        // stays at its default.
        var isReplace = intent.getBooleanExtra(REPLACE_PHONE_NUMBER,false)
        if(isReplace) {
            title = "更换手机号"
            selectCountry.visibility = View.GONE
            img.setImageResource(R.drawable.icon_replace_phone)
            btnBind.text = "获取验证码"
        }
        selectCountry.setOnClickListener {
            dialog = PhonePrefixCodeDialog(this, this)
            dialog?.show()
        }
        GeeVerifyUtils.getInstance().initVerify(this,this)
        btnBind.setOnClickListener {
            // initVerify is run again before every verify() call, rebinding this activity as the
            // listener for each attempt.
            GeeVerifyUtils.getInstance().initVerify(this,this)
            GeeVerifyUtils.getInstance().verify(this)
            SensorsAutoTrackUtils.getInstance().trackEvent("A068b001")
        }
        inputPhone.addTextChangedListener(object : BaseTextWatcher()  {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The bind button only becomes active once more than 6 digits are entered
                if (inputPhone.length()>6){
                    btnBind.delegate.setBackgroundColor(Color.parseColor("#FFFE0034"))
                    btnBind.setClickable(true)
                }else{
                    btnBind.delegate.setBackgroundColor(Color.parseColor("#66FE0034"))
                    btnBind.setClickable(false)
                }
            }
        })
        setBackBtnId("A068b004")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared GeeVerifyUtils instance that onCreate and the button initialised.
        GeeVerifyUtils.getInstance().release()
    }

    override fun onDismiss() {
        dialog?.setCallBack(null)
    }

    override fun onSelectCode(country_map: MutableMap<String, Any>?) {
        if (country_map != null){
            // The prefix is stored before the comparison below, so it changes even when the early
            // return is taken.
            this.mPrefixCode = country_map["prefixcode"].toString()

            // Re-selecting the country already shown returns here, keeping the typed number,
            // country name and current length limit.
            if ("+" + mPrefixCode==tvCountryCode.text.toString()){
                return
            }
            inputPhone.setText("")
            tvCountryCode?.let {
                it.text = "+" + mPrefixCode
            }
            tvCountry.text = country_map["country"].toString()
            // A missing length becomes an empty string, which skips the limit update entirely.
            val strLength = country_map["length"]?.toString() ?: ""
            if(!StringUtils.isEmpty(strLength)) {
                // A length of 0 means no specific limit for the country; fall back to 15
                this.maxLength = if (strLength.toInt() == 0) 15 else strLength.toInt()
                // The new filter replaces any earlier one; for example, a length of 11 caps the
                // input at 11 characters, and a length of 0 caps it at 15.
                inputPhone?.filters = arrayOf(InputFilter.LengthFilter(this.maxLength))
            }

        }
    }

}
