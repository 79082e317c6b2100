/*
 * Shows the heat rankings as a vertical list of rows, filled once from a single
 * PublicAPI.getHeatsRankings request made in onCreate. Each row shows a title, icon and heat
 * count. Tapping a row opens its link in BannerActivity or, if it has no link, passes the item to
 * TopRankUtils.openRankList. Taps on rows and on the back button are reported through
 * SensorsAutoTrackUtils.
 */
package com.welnotix.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.HeatsRankingsResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class TopRankingActivity : BaseActivity() {
    /**
     * Tag attached to the rankings request.
     */
    val TAG = "TopRankingActivity"
    /**
     * Set in onCreate before getRankList runs, so it is ready when the response builds rows.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_ranking)

        inflater = LayoutInflater.from(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // The back tap is reported before the activity finishes.
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A144b001")
            finish()
        }
        getRankList()
    }

    private fun getRankList() {
        PublicAPI.getHeatsRankings(30).setTag(TAG)
            .execute(object : RequestCallback<HeatsRankingsResult?> {
                // Failure is ignored, and the list stays empty.
                override fun onRequestFailure(result: HeatsRankingsResult?) {}

                override fun onRequestSuccess(result: HeatsRankingsResult?) {
                    result?.items!!.forEachIndexed { index, data ->
                        val layout = inflater?.inflate(
                            R.layout.layout_search_leader_board,
                            findViewById<LinearLayout>(R.id.llContent),
                            false
                        )
                        // Inflating against llContent with attachToRoot false gives the row layout
                        // params from that parent, and addView then attaches it.
                        findViewById<LinearLayout>(R.id.llContent).addView(layout)
                        layout?.findViewById<TextView>(R.id.tvRankName)?.run {
                            text = data.title
                        }
                        ImageUtils.loadUrlWithMaxSize(
                            layout?.findViewById<ImageView>(R.id.imgHot),
                            data.icon,
                            0
                        )
                        layout?.findViewById<TextView>(R.id.tvHotNum)?.run {
                            // Three spaces separate the heat value from the 热度 label, e.g. heat
                            // 12000 shows as "12000   热度".
                            text = "${data.heat}   热度"
                        }
                        layout?.setOnClickListener {
                            // Event ids count rows from 1, so the third row reports A144L3.
                            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A144L${index + 1}")
                            // An empty link sends the item through the cached rank result to
                            // RankListActivity; otherwise the link opens in BannerActivity with
                            // the item's title.
                            if (StringUtils.isEmpty(data.link)) {
                                TopRankUtils.openRankList(this@TopRankingActivity, data)
                            } else {
                                Intent(this@TopRankingActivity, BannerActivity::class.java).also {
                                    it.putExtra("title", data.title)
                                    it.putExtra("click_url", data.link)
                                    startActivity(it)
                                }
                            }
                        }
                    }
                }
            })
    }
}
