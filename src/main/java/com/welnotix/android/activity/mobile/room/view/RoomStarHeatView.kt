/*
 * A scrolling heat banner that fetches the room owner's heat ranks and shows one entry per pool,
 * for a "大哥池" pool and a "新人池" pool, each inflated from the same layout. show() makes the banner
 * visible, starts a countdown whose ticks call loadRankData(), and starts the marquee with a 5000
 * delay. Each successful load adds a pool entry the first time its rank is positive and then only
 * updates its text. hide() clears the children and stops both the marquee and the countdown.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarHeatRankResult
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.widget.MarqueeLayout
import com.zallevan.android.R

/**
 * 主播间热度
 */
class RoomStarHeatView(context: Context?, attrs: AttributeSet?) : MarqueeLayout(context, attrs) {
	
	var newPoolContent: ViewGroup? = null
	var oldPoolContent: ViewGroup? = null
	/**
	 * Created on the first startCountDown() and reused after that; hide() cancels it but keeps the
	 * instance.
	 */
	var mCountDown: CountDownWorker? = null
	var TAG = "RoomStarHeatView"
	
	init {
		setBackgroundResource(R.drawable.star_heat_bg) // 默认背景
		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_marquee_in)
		outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_marquee_out)
	}
	
	/**
	 * Stops scheduling and cancels the countdown so no later tick reloads data while the banner is
	 * gone.
	 */
	fun hide() {
		removeAllViews()
		visibility = View.GONE
		stopScheduling()
		mCountDown?.cancel()
	}
	
	fun loadRankData() {
		val url = APIConfig.getCryoliteApiV6Url()
		// Requests ranks for the current owner, retrying up to 3 times; the tag labels the
		// request.
		RetrofitManager.getApiService(url, ApiV6Service::class.java).heatsRankDetails(LiveCommonData.getOwnerId()).retry(3)
			.setTag(TAG).enqueue(object : RequestCallback<StarHeatRankResult> {
			
			// Failures are ignored, so the banner keeps the last ranks it showed.
			override fun onRequestFailure(result: StarHeatRankResult?) {
			
			}
			
			override fun onRequestSuccess(result: StarHeatRankResult?) {
				result?.let {
					// A rank of zero or less means the owner is not ranked in this pool, so its
					// entry is not created or updated.
					if (result.bigr > 0) {
						if (oldPoolContent == null) {
							// Inflated only once; later ticks reuse it. collectChildViews()
							// follows addView, as it does in show().
							oldPoolContent = LayoutInflater.from(context).inflate(R.layout.tv_heat_content, null) as ViewGroup
							addView(oldPoolContent)
							collectChildViews()
						}
						// Ranks of 100 or more are capped for display: 7 gives "第7名", 150 gives
						// "第99+名".
						val rank = "第" + (if (result.bigr >= 100) "99+" else result.bigr) + "名"
						oldPoolContent?.findViewById<TextView>(R.id.tvPoolName)?.run {
							text = "大哥池"
						}
						oldPoolContent?.findViewById<TextView>(R.id.tvPoolRank)?.run {
							text = rank
						}
					}
					
					if (result.newX > 0) {
						if (newPoolContent == null) {
							newPoolContent = LayoutInflater.from(context).inflate(R.layout.tv_heat_content, null) as ViewGroup
							addView(newPoolContent)
							collectChildViews()
						}
						
						// Uses the same cap with the test reversed: 99 gives "第99名", 100 gives
						// "第99+名".
						val newRank = "第" + (if (result.newX < 100) result.newX else "99+") + "名"
						newPoolContent?.findViewById<TextView>(R.id.tvPoolName)?.run {
							text = "新人池"
						}
						newPoolContent?.findViewById<TextView>(R.id.tvPoolRank)?.run {
							text = newRank
						}
					}
				}
			}
			
			
		})
	}
	
	fun show() {
		visibility = View.VISIBLE
		collectChildViews()
		startCountDown()
		setDelayTime(5000)
		startIfNeeded()
	}
	
	fun startCountDown() {
		// Cancels any running countdown first so a repeated show() restarts it instead of running
		// two at once.
		mCountDown?.cancel()
		
		// 24小时内每分钟刷新一次热度排名
		if (mCountDown == null) {
			// The countdown runs for 24 hours and ticks once a minute; each tick reloads the
			// ranks.
			mCountDown = object : CountDownWorker(24 * 60 * 60 * 1000, 1 * 60 * 1000) {
				override fun onFinish() {
				
				}
				
				override fun onTick(millisUntilFinished: Long) {
					loadRankData()
				}
				
			}
		}
		mCountDown?.start()
	}
}
