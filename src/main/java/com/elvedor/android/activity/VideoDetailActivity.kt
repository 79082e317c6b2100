/*
 * Shows a PPVideoFragment in fl_container, passing it the starting position, user id and video
 * list from the launching intent.
 */
package com.elvedor.android.activity

import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.PPVideoFragment
import com.zallevan.android.R

class VideoDetailActivity : LocalActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_video
    }

    override fun initViews() {
        val position = intent?.getIntExtra("EXTRA_VIDEO_POSITION", 0)
        val list = intent?.getStringArrayListExtra("EXTRA_VIDEO_DATA")
        val userId = intent?.getLongExtra("EXTRA_VIDEO_USER_ID", 0L)
        // commitAllowingStateLoss still runs the add if the state was already saved.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl_container, PPVideoFragment.newInstance(position, userId, list))
        }.commitAllowingStateLoss()
    }
}
