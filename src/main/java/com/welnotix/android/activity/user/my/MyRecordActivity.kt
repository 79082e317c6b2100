/*
 * Wallet screen that hosts a UserPacketFragment built from the CouponNum extra, which defaults to
 * 0 when absent. The back button and the right-side "收支明细" text each record a tracking event
 * before acting. The right text opens BannerActivity on an H5 page under APIConfig's base URL,
 * with its action bar hidden. onResume reports a screen view every time the screen returns to the
 * foreground.
 */
package com.welnotix.android.activity.user.my

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.user.my.fragment.UserPacketFragment
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

/**
 * 我的交易记录
 */
@EnableDragToClose
class MyRecordActivity : ActionBarActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mUserPacketFragment: UserPacketFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val couponNum = intent.getIntExtra("CouponNum", 0)
        setContentView(R.layout.activity_my_record_layout)
        title = "我的钱包"
        actionBarController.setRightText("收支明细")
        actionBarController.backButton.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A056b009")
            finish()
        }
        actionBarController.rightTextView.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A056b010")
            startActivity(Intent(this, BannerActivity::class.java).also {
                it.putExtra("show_action_bar", false)
                it.putExtra("click_url", APIConfig.getH5Url() + "app/star/data-detail?tab=pay")
            })

        }
        mUserPacketFragment = UserPacketFragment.newInstance(couponNum)
        // replace removes any fragment already in the container before adding the new one.
        supportFragmentManager.beginTransaction()
            .replace(findViewById<FrameLayout>(R.id.fragment).id, mUserPacketFragment)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        SensorsUtils.currentInstance.reportScreenView("A056")
    }
}
