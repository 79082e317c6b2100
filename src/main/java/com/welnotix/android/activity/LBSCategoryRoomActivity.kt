/*
 * Hosts an LBSCategoryRoomListFragment built with true and an empty string in contentFrame. The
 * replace runs on every creation, recreation included, so a new fragment replaces any restored
 * one.
 */
package com.welnotix.android.activity

import android.os.Bundle
import com.welnotix.android.fragment.main.LBSCategoryRoomListFragment
import com.welnotix.android.framework.base.BaseActivity
import com.zallevan.android.R

class LBSCategoryRoomActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lbscategory_room)
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, LBSCategoryRoomListFragment.newInstance(true, "")).commit()

    }
}
