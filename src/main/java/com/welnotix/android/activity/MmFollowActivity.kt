/*
 * Hosts a MyFavFragment in followFrame under a white status bar with dark icons, and the back
 * image closes the screen. The transaction allows state loss and runs on every creation.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.ImageView
import com.welnotix.android.fragment.main.MyFavFragment
import com.welnotix.android.framework.base.BaseActivity
import com.zallevan.android.R

class MmFollowActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mm_follow)
        // The status-bar settings are collected first, and init() applies them. barView is used as
        // the status bar's backing view.
        immersionBar().apply {
            statusBarView(R.id.barView)
            statusBarColor(R.color.colorWhite)
            statusBarDarkFont(true)
            init()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val fragment = MyFavFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.followFrame, fragment).commitAllowingStateLoss()
    }
}
