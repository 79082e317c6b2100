/*
 * Shows CashRecordFragment in the flMain container and adds a new instance on each onCreate,
 * replacing whatever fragment that container holds.
 */
package com.welnotix.android.activity

import android.os.Bundle
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.mobile.show.CashRecordFragment
import com.zallevan.android.R

class CashRecordActivity : ActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_record2)
        supportFragmentManager.beginTransaction().replace(
            R.id.flMain,
            CashRecordFragment()
        ).commit()
    }
}
