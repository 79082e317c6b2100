/*
 * Hosts the sent-gift record list by placing a new SendGiftRecordFragment into the rlContent
 * container of activity_send_gift_record when the activity is created.
 */
package com.welnotix.android.activity

import android.os.Bundle
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.user.wealth.SendGiftRecordFragment
import com.zallevan.android.R

class SendGiftRecordActivity : ActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_gift_record)

        val sendGiftRecordFragment = SendGiftRecordFragment()
        // replace removes whatever fragment rlContent holds, so only this instance stays in it.
        supportFragmentManager.beginTransaction().replace(R.id.rlContent, sendGiftRecordFragment)
            .commit()
    }
}
