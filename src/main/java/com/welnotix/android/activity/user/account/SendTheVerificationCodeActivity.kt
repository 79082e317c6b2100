/*
 * Shows the phone number from the launching intent, and the next button forwards that same intent
 * with all its extras to SmsCodeActivity.
 */
package com.welnotix.android.activity.user.account

import android.os.Bundle
import android.widget.TextView
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class SendTheVerificationCodeActivity : BaseTitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_the_verification_code)
        findViewById<TextView>(R.id.tvPhone).text = intent.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT)
        findViewById<RoundTextView>(R.id.btnNext).setOnClickListener {
            // This activity is not finished, so Back from the SMS screen returns here.
            intent.setClass(this, SmsCodeActivity::class.java)
            startActivity(intent)
        }
    }
}
