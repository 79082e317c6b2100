/*
 * Shows the received-gift records by placing a fresh ReceiveGiftRecordFragment into the layout's
 * container. This runs in every onCreate, including recreation, and replace leaves only that
 * fragment in the container after commit.
 */
package com.welnotix.android.activity

import android.os.Bundle

import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.user.wealth.ReceiveGiftRecordFragment
import com.zallevan.android.R

class ReceiveGiftRecordActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_gift_record)

        // 将ReceiveGiftRecordFragment添加到Activity中
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_fragment_container_view, ReceiveGiftRecordFragment())
            .commit()
    }
}
