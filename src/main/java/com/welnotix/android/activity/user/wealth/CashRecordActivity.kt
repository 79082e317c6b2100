/*
 * Shows the cash record screen by inflating a single shell layout; the activity itself holds no
 * logic or state.
 */
package com.welnotix.android.activity.user.wealth

import android.os.Bundle
import com.welnotix.android.framework.base.BaseActivity
import com.zallevan.android.R

class CashRecordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_record_shell)
    }
}
