/*
 * A home-screen card that plays a muted, looping recommendation video and keeps replacing it with
 * fresh recommendations while it is shown. requestRecommend fetches a HomeRecomResult and fills
 * currentPlayData from it. A room with a positive id gives a live stream; otherwise a random entry
 * of video_recos is used. showVideoData and playVideo then start the player and schedule the next
 * request on mHandler after refreshMaxTime, which forms a refresh loop. currentPlayData is shared
 * by playback, the click handler and onResume. shouldRefreshImmdi, set by clicks and
 * account-switch notifications, makes the next onResume fetch new data instead of replaying.
 */
package com.welnotix.android.widget.live

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.SupportVideoListActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.VideoCacheManager
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service
import com.welnotix.android.sdk.lib.request.HomeRecomResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.TextureVideoViewOutlineProvider
import com.zallevan.android.R

import kotlinx.android.synthetic.main.home_support_video_view.view.*

import org.json.JSONObject

import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.BaseVideoView

import java.io.Serializable

/**
 * Registers itself as an observer during init, and only release2 removes it.
 */
class HomeSupportVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), OnDataChangeObserver {

    var isShowing: Boolean = false
    var mHomeRecomResult: HomeRecomResult? = null
    var startPlayTime = 0L
    var endPlayTime = 0L

    val TAG = "HomeSupportVideoView"
    //应该刷新
    var shouldRefreshImmdi = true

    /**
     * The configured home recommendation time is multiplied by 1000 into milliseconds, so a
     * setting of 30 gives a 30000 ms wait between automatic refreshes.
     */
    val refreshMaxTime = PropertiesUtils.getHomeRecomTime() * 1000L
    /**
     * Every delayed refresh goes through this handler, and each removeCallbacksAndMessages(null)
     * call clears all of them, so at most one refresh stays pending.
     */
    var mHandler: Handler = Handler()

    /**
     * One instance is overwritten in place for every recommendation, and this same object is the
     * one put into the click intent.
     */
    var currentPlayData: CurrentPlayData = CurrentPlayData();

    companion object {
        /**
         * Serializable so that it can be passed as an Intent extra to the video list screen.
         */
        class CurrentPlayData : Serializable {
            var userId: Long = 0L
            var isStream = false//是否为直播间
            /**
             * Records the last URL actually given to the player, which playVideo compares against
             * to avoid restarting the same stream.
             */
            var currentPlayUrl = ""//当前url
            var url = ""
            var pic = ""
            var canPlay = false//是否可以播放
        }
    }

    private fun showVideoData(videoData: CurrentPlayData) {
        visibility = View.VISIBLE
        ivSupport.setBackgroundResource(R.drawable.home_support_nice)
        ivThumb.visibility = View.VISIBLE
        ImageUtils.loadArgbUrl(
            ivThumb,
            currentPlayData.pic,
            R.drawable.default_room_user
        )
        playVideo(videoData.url)
    }

    /**
     * With no result, or a null or empty video list, canPlay is cleared and the card hidden, so
     * the next onResume requests again instead of replaying.
     */
    fun showRandomRecommend() {
        if (mHomeRecomResult == null || (mHomeRecomResult?.video_recos == null || mHomeRecomResult?.video_recos!!.isEmpty())) {
            currentPlayData.canPlay = false
            visibility = View.GONE
            LogUtils.info(TAG, "showHomeSupport 没有数据")
            return
        }
        val data = mHomeRecomResult!!.video_recos!!.random()
        val server = VideoCacheManager.proxyServer
        // Plays through the cache proxy when one exists, otherwise falls back to the raw video
        // URL.
        val url = server?.getProxyUrl(data.videoUrl) ?: data.videoUrl.toString()
        currentPlayData.url = url
        currentPlayData.userId = data.id
        currentPlayData.isStream = false
        currentPlayData.canPlay = true
        currentPlayData.pic = data.appPicUrl
        showVideoData(currentPlayData)
    }

    /**
     * Closes the refresh loop: the delayed requestRecommend ends up in playVideo again, which
     * schedules the next one.
     */
    private fun schedulePlay() {
        mHandler.postDelayed({
            LogUtils.info(TAG, "requestToPlay  postDelayed")
            requestRecommend()
        }, refreshMaxTime)
    }

    /**
     * Unlike hide, this also tears down the observer, pending refreshes, requests and player
     * through release2.
     */
    fun hideSupport() {
        visibility = View.GONE
        isShowing = false
        release2()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.home_support_video_view, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN, this)
        ivClose.setOnClickListener {
            // Sets the file-level closed flag, which is kept outside this view instance.
            setClosedByUser(true)
            hideSupport()
            SensorsAutoTrackUtils.getInstance().trackEvent("A012b025")
        }
        this.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackViewClick(
                "A012b024",
                JSONObject().apply {
                    put("display_contents_concretely", currentPlayData.userId)
                })
            // A live room opens the room with a home-recommendation origin; a plain video opens
            // the list screen with the whole result and the current item.
            if (currentPlayData.isStream) {
                val roomExtraInfo = StarRoomInfo.RoomExtraInfo()
                roomExtraInfo.enter_from = EnterFromValue.homeRecom
                roomExtraInfo.origin_room_id = currentPlayData.userId
                ShowUtils.enterRoomByIdWithExtra(currentPlayData.userId, context, roomExtraInfo)
            } else {
                val intent = Intent(context, SupportVideoListActivity::class.java)
                intent.putExtra(intentDataKey, mHomeRecomResult)
                intent.putExtra(playDataKey, currentPlayData)
                context.startActivity(intent)
            }
            // Returning from the opened screen makes onResume fetch a new recommendation.
            shouldRefreshImmdi = true
        }

        ijkPlayer.setScreenScaleType(5)
        ijkPlayer.setLooping(true)
        ijkPlayer.setMute(true)
        ijkPlayer.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                LogUtils.info(TAG, "playState   " + playState)
                when (playState) {
                    // Keeps the thumbnail visible until the player reports state 2 or 3, then
                    // reveals the video.
                    2, 3 -> {
                        LogUtils.info(TAG, "OnPreparedListener")
                        ivThumb.visibility = View.GONE
                    }

                    -1 -> {
                        LogUtils.info(TAG, "setOnErrorListener")
                    }

                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
                LogUtils.info(TAG, "playerState   " + playerState)
            }
        })

        // Outline clipping needs API 21, so older devices show square corners; the outline here
        // uses a 12dp radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ijkPlayer.setOutlineProvider(
                TextureVideoViewOutlineProvider(
                    DensityUtil.dp2px(
                        12f, context
                    ), false
                )
            )
            ijkPlayer.setClipToOutline(true)
        }
    }

    fun cancel() {
        // Requests tagged with TAG are cancelled, so a late response cannot show the card again.
        RetrofitManager.cancelWithTag(TAG)
        stopVideo()
    }

    fun onResume(callback: RequestCallback<HomeRecomResult>? = null) {
        LogUtils.info(TAG, "onResume   shouldRefreshImmdi：" + shouldRefreshImmdi)
        // The player is resumed first; the branches below decide whether to reuse or replace its
        // content.
        ijkPlayer.resume()
        if (shouldRefreshImmdi) {
            requestRecommend(callback)
            shouldRefreshImmdi = false
        } else {
            //不能播放，自动切换一下
            if (!currentPlayData.canPlay) {
                requestRecommend(callback)
            } else {
                showVideoData(currentPlayData)
            }
        }
    }

    /**
     * 播放视频
     */
    fun playVideo(url: String) {
        // Cancels any pending refresh before one is scheduled again below.
        mHandler.removeCallbacksAndMessages(null)
        // Restarts from scratch when the URL changed or playback is not running; for the same URL
        // while paused, the player is released and started again rather than resumed. Only the
        // same URL while playing keeps the stream and just reschedules.
        if (currentPlayData.currentPlayUrl != url || !ijkPlayer.isPlaying) {
            ijkPlayer.release()
            ijkPlayer.setUrl(url)
            ijkPlayer.start()
            currentPlayData.currentPlayUrl = url
            schedulePlay()
            startPlayTime = System.currentTimeMillis()
            LogUtils.info(TAG, "playVideo： url:$url")
        } else {
            LogUtils.info(TAG, "playVideo url相同，正在播放")
            ivThumb.visibility = View.GONE
            schedulePlay()
        }
    }

    /**
     * Removes the data-change observer, so account-switch notifications no longer set
     * shouldRefreshImmdi after this call.
     */
    fun release2() {
        DataChangeNotification.getInstance().removeObserver(this)
        mHandler.removeCallbacksAndMessages(null)
        RetrofitManager.unregister(TAG)
        ijkPlayer.release()
    }

    fun requestRecommend(callback: RequestCallback<HomeRecomResult>? = null) {
        LogUtils.info(TAG, "requestToPlay")
        // Clears the pending refresh so that a manual request and the timer cannot both fire.
        mHandler.removeCallbacksAndMessages(null)
        val url = APIConfig.getCryoliteApiV6Url()
        RetrofitManager.getApiService(
            url, ApiV6Service::class.java
        ).getHomePageRecommend().setTag(TAG).retry(2)
            .enqueue(object : RequestCallback<HomeRecomResult> {
            override fun onRequestSuccess(result: HomeRecomResult?) {
                mHomeRecomResult = result
                // A room with an id of zero or less is treated like no room and falls back to a
                // random video.
                if (mHomeRecomResult?.room != null) {
                    if (mHomeRecomResult?.room!!.id > 0) {
                        currentPlayData.isStream = true
                        currentPlayData.userId = mHomeRecomResult!!.room.id
                        currentPlayData.pic = mHomeRecomResult!!.room.appCoverUrl
                        // The stream URL is built from room id and vtype and, unlike videos, is
                        // not routed through the cache proxy.
                        currentPlayData.url = LiveCommonData.getStreamUrl(
                            mHomeRecomResult!!.room.id,
                            mHomeRecomResult!!.room.vtype
                        )
                        currentPlayData.canPlay = true
                        LogUtils.info(TAG, "showHomeSupport 有id:" + mHomeRecomResult!!.room.id)
                        showVideoData(currentPlayData)
                    } else {
                        showRandomRecommend()
                    }
                } else {
                    showRandomRecommend()
                }
                // The caller's callback runs only after the card has updated its own state.
                callback?.onRequestSuccess(result)
            }

            override fun onRequestFailure(result: HomeRecomResult?) {
                // Hidden with canPlay false, so the next onResume retries the request.
                currentPlayData.canPlay = false
                visibility = View.GONE
                LogUtils.info(TAG, "showHomeSupport 接口失败")
                callback?.onRequestFailure(result)
            }
        })
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN -> {
                LogUtils.info(TAG, "showHomeSupport 切换账号shouldRefreshImmdi = true")
                // Only marks the flag; the actual refetch waits for the next onResume.
                shouldRefreshImmdi = true
            }

            else -> {}
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun stopVideo() {
        // Stops the refresh timer so nothing restarts while paused; endPlayTime is recorded only
        // if the player was actually playing.
        mHandler.removeCallbacksAndMessages(null)
        if (ijkPlayer.isPlaying) {
            ijkPlayer.pause()
            this.endPlayTime = System.currentTimeMillis()
            LogUtils.info(TAG, "stopVideo")
        }
    }
}
