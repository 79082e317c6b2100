/*
 * Shows the current star's hourly rank badge as a marquee item, refreshes it from the server, and
 * redraws it when notifications arrive. resetLayout clears the children and starts the hour
 * countdown, which requests the rank at once and again on every tick. Each response goes through
 * createHeaderView, which inflates or reuses one cached item view and attaches it, and then
 * through bindHeadline, which writes the rank text and logo into it. Notifications can rebind the
 * displayed item, restart polling, or schedule restartTask after a delay. release undoes the
 * requests, the timer, the pending restart and the observer registration.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.HeadlineStarsResult
import com.welnotix.android.fragment.live.LiveTopRankDialogFragment
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.HourRankInfoResult
import com.welnotix.android.sdk.lib.request.HourRankResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.widget.MarqueeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class RoomHeadLinesMarqueeLayout(context: Context?, attrs: AttributeSet?) :MarqueeLayout(context, attrs), OnDataChangeObserver {
    /**
     * Shared polling timer. startHourCountDown reuses whatever instance is set here and creates
     * one only when it is null. release cancels it.
     */
    var hourCountDown: CountDownWorker? = null
        set(value) {
             field=value
         }

    /**
     * Cached item view for head-top data, reused by createHeaderView. Only resetLayout clears it.
     */
    private var headTopView: View? = null /**头部dom*/
    /**
     * Cached hour-rank item, which is never cleared. After resetLayout removes all children,
     * createHeaderView re-adds this same view instead of inflating a new one.
     */
    private var hourRankView: View? = null /**跑马灯原dom*/
    var defaultStyle = false /**色彩是否正常*/
    var currTime: Long = 0
    /**
     * Polling period: 1000 * 30 = 30,000 ms, so while the countdown runs the rank is requested
     * every 30 seconds.
     */
    private val tickInterval: Long = 1000 * 30

    /**每次请求完成之后调用*/
    private fun onRefreshFinished() {

    }
    /**
     * Tag put on every rank request so that release can cancel all of them through
     * RetrofitManager.unregister.
     */
    var TAG = "RoomHeadLinesMarqueeLayout"

    /**
     * Requests the rank right away, then restarts the timer. Cancelling first means a repeated
     * call restarts the 30-second cycle rather than starting a second one.
     */
    private fun startHourCountDown(){
        requestHourRank()
        hourCountDown?.cancel()
        if(hourCountDown==null){
            // 86,400,000 ms is 24 hours. Because onFinish does nothing, polling stops after a day
            // unless this method runs again.
            hourCountDown=object:CountDownWorker(86400000L,tickInterval) {
                override fun onTick(millisUntilFinished: Long) {
                     requestHourRank()
                 }
                override fun onFinish() {
                 }
            }
        }
        hourCountDown?.start()
    }

    /**
     * Fetches the hourly rank for the current star using the user's token. Both outcomes rebuild
     * the hour-rank item through createHeaderView and then bindHeadline.
     */
    private fun requestHourRank() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .hourRankInfo(UserUtils.getTokenKey(), LiveCommonData.getStarId().toString())
            .setTag(TAG)
            .setClass(HourRankInfoResult::class.java)
            .enqueue(object:RequestCallback<HourRankInfoResult> {
                // On failure a placeholder is shown, with head-top off and ranking 10, and
                // currentRank is cached as 10.
                override fun onRequestFailure(result: HourRankInfoResult?) {
                    val headlineStarsResult=HeadlineStarsResult()
                    headlineStarsResult.setHeadTop(false)
                    headlineStarsResult.getStarRank().setRanking(10L)
                    val hourDomView=createHeaderView(false,headlineStarsResult)
                    //缓存ranking
                    currentRank = (10).toLong()
                    bindHeadline(hourDomView,headlineStarsResult,false)
                    onRefreshFinished()
                }

                override fun onRequestSuccess(result: HourRankInfoResult?) {
                     // A null success result is ignored, and the last shown item stays as it is.
                     result?.let {
                        // The raw result is rebroadcast on ISSUE_GET_STAR_COUNTDOWN before this
                        // view renders it.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_STAR_COUNTDOWN,it)
                         val headlineStarsResult= HeadlineStarsResult()
                         headlineStarsResult.isHeadTop = false
                         //缓存ranking
                         currentRank = it.star_rank
                         // The stage selects the branch in bindHeadline. STAGE_RANK shows the
                         // place, and any other stage shows the get-stars prompt.
                         headlineStarsResult.stage = it.stage
                         headlineStarsResult.getStarRank().ranking = it.star_rank
                         val hourDomView=createHeaderView(false,headlineStarsResult)
                         bindHeadline(hourDomView,headlineStarsResult,false)
                         onRefreshFinished()
                     }

                 }
            })
    }

    /**将填充和数据渲染分离*/
    private fun bindHeadline(rootView: View?, data: HeadlineStarsResult, windowShow: Boolean) {
        // Picks the text and logo in one of three cases. Head-top data shows the place only for
        // ranks 1 to 5 (ranking 3 gives 第3名, ranking 6 gives 未上榜). The hour-rank stage shows the
        // place for any positive ranking and 未上榜 for 0 or below. Every other stage shows 领星星 with
        // the get-stars logo. A null starRank returns before anything changes.
        val starRank = data.starRank
        starRank?:return
        var picId =0
         if (data.isHeadTop) {
            if (starRank.ranking > 0 && starRank.ranking <= 5) {
                rootView?.let{
                    val tvHeadCount=it.findViewById<TextView>(R.id.tvHeadCount)
                    tvHeadCount?.let {
                        it.text = "第" + starRank.ranking + "名"
                    }
                }
            } else {
                rootView?.let {
                    val tvHeadCount=it.findViewById<TextView>(R.id.tvHeadCount)
                    tvHeadCount?.let {
                        it.text = "未上榜"
                    }
                }
            }
            picId=R.drawable.img_room_headlines
        } else if (data.stage ==HourRankResult.STAGE_RANK) {
            if (starRank.ranking <= 0) {
                rootView?.let {
                    val tvHeadCount=it.findViewById<TextView>(R.id.tvHeadCount)
                    tvHeadCount?.let {
                        it.text = "未上榜"
                    }
                }
            } else {
                rootView?.let {  val tvHeadCount=it.findViewById<TextView>(R.id.tvHeadCount)
                    tvHeadCount?.let {
                        it.text = "第" + starRank.ranking + "名"
                    }
                }
            }
            picId=R.drawable.img_room_hoursrank
        } else {
            rootView?.let { val tvHeadCount=it.findViewById<TextView>(R.id.tvHeadCount)
                tvHeadCount?.let {
                    it.text = "领星星"
                }
            }
            picId=R.drawable.img_room_getstars
        }
         // rootView must be non-null here, because each branch above only skipped its text update
         // when it was null.
         val imgLogo=rootView!!.findViewById<ImageView>(R.id.imgLogo)
         imgLogo?.let {
             it.setImageResource(picId)
         }
    }

    /** 每个item的时间内容填充 */
    private fun createHeaderView(isHeaderTop:Boolean, result:HeadlineStarsResult):View{
        // One view is kept per style: the Boolean selects headTopView or hourRankView, and a new
        // view is inflated only when that cache is empty.
        var rootView=if(isHeaderTop)headTopView else hourRankView
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_base_header_lines,this, false)
            if(!isHeaderTop){
                rootView?.let {
                    it.findViewById<ImageView>(R.id.imgLogo).setImageResource(R.drawable.img_room_hoursrank)
                }
            }
            // The marquee's stop, collect and start calls run only when a view was just inflated;
            // reused views skip them.
            stopScheduling()
            collectChildViews()
            startIfNeeded()
         }
        rootView?.setTag(isHeaderTop)
        // The listener is set on the whole marquee, not on the item, and is replaced on every
        // call. It opens the rank dialog only for a logged-in user inside BroadCastRoomActivity,
        // while click tracking runs in every case.
        this@RoomHeadLinesMarqueeLayout.setOnClickListener(object :View.OnClickListener{
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                if (UserUtils.ensureLoggedIn()) {
                    val activity = ActivityManager.getActivity(context)
                    if (activity is BroadCastRoomActivity) {
                        val fragment: BaseDialogFragment = LiveTopRankDialogFragment()
                        fragment.show(activity.getSupportFragmentManager(), "LiveTopRankDialogFragment")
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b030")
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        })
        rootView?.setTag(R.id.data, result)
        if(isHeaderTop){
            headTopView=rootView
        } else {
            hourRankView=rootView
        }
        // Only the hour-rank view is added here, and only while it is detached, so repeated
        // refreshes never add it twice. A head-top view is cached but not attached by this method.
        if(hourRankView!=null&&hourRankView!!.getParent()==null){
            addView(hourRankView)
        }
        return rootView!!
    }

    /**
     * Starts over from empty. The head-top cache is dropped, and the first polling response
     * re-adds the cached hour-rank item.
     */
    fun resetLayout() {
        currTime = (0).toLong()
        removeAllViews()
        setDelayTime((4000).toLong())
        headTopView=null
        startHourCountDown()
    }

    init{
        setBackgroundColor(Color.TRANSPARENT)
        // Registration happens at construction, and release is the only place that undoes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIST_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH_BANNER, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_GET_STAR, this)

    }

    private var lastRank: Long = -1
    private var currentRank: Long = -1
    private val switchDelay: Long = 10000
    /**
     * Posted by the banner-refresh notification. It resets the flags and restarts polling, which
     * also sends a new request at once.
     */
    private val restartTask = Runnable {
        currTime= (0).toLong()
        defaultStyle = false
        startHourCountDown()
    }

    /** 销毁的时候做相关资源清除 */
    fun release() {
        // Teardown order matters: the pending restartTask is removed after the timer is cancelled,
        // so it can't start polling again after release.
        stopScheduling()
        removeAllViews()
        /** 取消接口请求   */
        RetrofitManager.unregister(TAG)
        /**清除轮播勾子  */
        hourCountDown?.cancel()
        removeCallbacks(restartTask)
        DataChangeNotification.getInstance().removeObserver(this)
     }


    /** 接收所有通知到的数据更新数据 */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        //冠名内容
        if ((IssueKey.ISSUE_LIST_REFRESH == issue)) {
            // Only the currently displayed child is rebound, using the pushed data; the data's own
            // isHeadTop picks the branch. Payloads of any other type are ignored.
            if (o != null && o is HeadlineStarsResult) {
                //刷新小时榜跑马灯
                val showView=getChildAt(getDisplayedChild())
                showView?.let {
                    it.setTag(R.id.data, o)
                    //更新dom后绑定数据
                    bindHeadline(showView,o,true)
                }
            }
        } else if (IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH_BANNER == issue) {
            // The payload's string form is parsed as a delay in milliseconds; for example, 5000
            // restarts polling 5 seconds later. A payload that isn't a whole number makes toLong
            // throw.
            defaultStyle = true
            postDelayed(restartTask, (o.toString().toLong()))
        } else if (IssueKey.ISSUE_REFRESH_GET_STAR ==issue) {
            // A get-star refresh restarts polling immediately.
            startHourCountDown()
         }
    }

}
