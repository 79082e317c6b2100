/*
 * Confirms a successful phone binding by showing the number passed in the intent, and notifies
 * DataChangeNotification observers with ISSUE_BIND_PHONE_SUCCESS each time onCreate runs. When
 * WHETHER_TO_CHANGE_THE_PHONE_NUMBER is true, a button becomes visible that reopens
 * BindPhoneActivity in replace mode.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import kotlinx.android.synthetic.main.activity_bind_success.*

@EnableDragToClose()
class BindSuccessActivity : BaseTitleBarActivity() {
    companion object {
        @JvmField
         var WHETHER_TO_CHANGE_THE_PHONE_NUMBER: String = "WHETHER_TO_CHANGE_THE_PHONE_NUMBER"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_success)
        val str=intent.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT)
        // Defaults to false; in that case the button's visibility is left as the layout sets it.
        val isReplace = intent.getBooleanExtra(WHETHER_TO_CHANGE_THE_PHONE_NUMBER,false)
        if(isReplace){
            btnBind.visibility = View.VISIBLE
            title = "已绑定手机号"
        }

        tvPhone.text = str
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIND_PHONE_SUCCESS)
        btnBind.setOnClickListener {
            // Sets REPLACE_PHONE_NUMBER so BindPhoneActivity hides its country picker. Finishing
            // removes this screen, so leaving the replace flow does not return here.
            var intent = Intent(this ,BindPhoneActivity::class.java)
            intent.putExtra(BindPhoneActivity.REPLACE_PHONE_NUMBER,true)
            startActivity(intent)
            finish()
        }
        setBackBtnId("A151b001")
        setOnBackListener {
            finish()
        }
    }
}
