/*
 * Screen that shows SearchResultFragment with an empty query. It sets the shared Sensors video
 * channel to the guess-you-like list when it is created. The back button records a click and
 * closes the screen. The switch button turns off isDropElement on the same fragment and asks it to
 * fetch data again.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.adapter.RoomListNewAdapter
import com.welnotix.android.fragment.search.SearchResultFragment
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose()
class YouMayAlsoLikeActivity : BaseActivity() {

    var mAdapter: RoomListNewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // currentVideoChannel is a shared value, so it stays GUESS_YOU_LIKE_LIST until other code
        // changes it.
        SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.GUESS_YOU_LIKE_LIST.getValue()
        setContentView(R.layout.activity_you_may_also_like)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // The click is recorded before finish() so the event still goes out while the screen
            // closes.
            SensorsAutoTrackUtils.getInstance().trackViewClick(
                it, "A140b001"
            )
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val fragment = SearchResultFragment.newInstance("")
        fragment.showType = 10
        // True only for the first load; the switch button sets it to false before each fetch it
        // starts.
        fragment.isDropElement = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.fContent, fragment)
            .commitNowAllowingStateLoss()
        // The lambda keeps the fragment created above and calls getData(false) on it for each tap.
        findViewById<TextView>(R.id.tvSwitch).setOnClickListener {
            fragment.isDropElement = false
            fragment.getData(false)
            SensorsAutoTrackUtils.getInstance().trackViewClick(
                it, "A140b002"
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }
}
