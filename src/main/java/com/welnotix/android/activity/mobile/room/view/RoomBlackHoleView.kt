/*
 * Shows an overlay for the current star's room with a rotating mask, a name and a remaining-time
 * countdown. On each roomDataLoad it cancels requests tagged with TAG, hides the overlay and asks
 * the server for spoof info. A positive expire time then triggers a server-time request, and its
 * result sets the countdown length. An ISSUE_SPOOF_VIEW notification starts a fixed five-minute
 * countdown instead. ISSUE_STOP_SPOOF_VIEW, room stop, room destroy and the end of the countdown
 * all go through hideSpoofView.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.SpoofInfoResult
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

/**
 * 功能描述:日轮黑洞登场相关逻辑处理
 */
class RoomBlackHoleView @JvmOverloads constructor(context: Context,
                           attrs: AttributeSet? = null,
                           defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr),OnDataChangeObserver, ControllerProxy {

    /**
     * The worker is created on first use and reused for later countdowns.
     */
    var mCountWorker :CountDownWorker?  = null
    /**
     * Set on every request so that cancelWithTag and unregister can drop responses for a previous
     * room.
     */
    val TAG = RoomBlackHoleView::class.java.simpleName

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_black_hole_view, this)

    }

    private fun fetchSpoofInfo(){
        RetrofitManager.getApiService(APIConfig.getApiUrl(),ApiHostService::class.java)
                .requestSpoofRoom(LiveCommonData.getStarId())
                .setTag(TAG).enqueue(object : NetCallBack<SpoofInfoResult>() {
                    override fun onRequestSuccess(result: SpoofInfoResult?) {
                        result?.let {
                            // A time of zero or less leaves both the countdown and the name
                            // untouched.
                            if(it.getData().getTime() > 0){
                                syncSpoofTime(it.getData().getTime())
                                findViewById<TextView>(R.id.id_spoof_name).text = it.getData().getName()
                            }
                        }
                    }

                    override fun onRequestFailure(result: SpoofInfoResult?) {
                    }
                })
    }

    private fun syncSpoofTime(expireTime : Long){
        RetrofitManager.getApiService(APIConfig.getApiUrl(),ApiHostService::class.java)
                .timeStamp().setTag(TAG).enqueue(object : NetCallBack<TimeStampResult>() {
                    override fun onRequestFailure(result: TimeStampResult?) {
                        // With no server time it falls back to the device clock, dividing
                        // currentTimeMillis by 1000 before subtracting.
                        startSpoofCountdown(expireTime - System.currentTimeMillis()/1000)
                    }

                    override fun onRequestSuccess(result: TimeStampResult?) {
                        result?.let {
                            // The server time arrives as a hex string, and parsing it with radix
                            // 16 throws on non-hex text.
                            val timeStamp = it.hexTimeStamp.toLong(16)
                            // Server time is multiplied by 1000 and an extra 1000 is subtracted
                            // before dividing back, e.g. expireTime 77000 with hex 3c (60) gives
                            // (77000 - 61000) / 1000 = 16.
                            val countTime = (expireTime - (timeStamp*1000+1000))/1000
                            startSpoofCountdown(countTime)
                        }
                    }

                })
    }

    private fun startMaskRotation(){
        // One full turn about the view's center every 3 seconds, restarting without end until
        // hideSpoofView calls clearAnimation.
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = true
        animation.duration = 3000
        animation.repeatCount = RotateAnimation.INFINITE
        animation.repeatMode = RotateAnimation.RESTART
        findViewById<ImageView>(R.id.video_spoof_mask_view).startAnimation(animation)
        findViewById<ImageView>(R.id.video_spoof_mask_view).setVisibleWithTag()
    }

    private fun startSpoofCountdown(countTime:Long){
        // A zero or negative length, such as an expire time already passed, leaves the overlay as
        // it is.
        if(countTime <= 0){
            return
        }
        // Converts seconds to milliseconds, e.g. 300 becomes 300 000.
        val mStopTime = countTime*1000
        mCountWorker?.cancel()
        setVisibleWithTag()
        startMaskRotation()
        mCountWorker?.cancel()
        // The worker is built only once, with the first length. Later calls reuse it and pass
        // their own length to start.
        if (mCountWorker == null) {
            mCountWorker = object : CountDownWorker(mStopTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val name = "剩余时间"+ TimeUtils.formatMinuteSecond(millisUntilFinished.toLong())
                    findViewById<RoundTextView>(R.id.id_spoof_time).text = name
                }

                override fun onFinish() {
                    // When the count runs out, the overlay is hidden and the mask animation stops.
                    hideSpoofView()
                }
            }
        }
        mCountWorker?.start(mStopTime)
    }

    private fun hideSpoofView(){
        // This runs on reload, stop, destroy, the stop notification and the end of the countdown.
        // It also works when nothing is showing, because a null worker is skipped.
        mCountWorker?.cancel()
        visibility = View.GONE
        setTag(R.id.tag_remove,null)
        findViewById<ImageView>(R.id.video_spoof_mask_view)?.clearAnimation()
        findViewById<ImageView>(R.id.video_spoof_mask_view)?.visibility = View.GONE
    }


    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when(issueKey){
            IssueKey.ISSUE_STOP_SPOOF_VIEW ->{
                hideSpoofView()
            }
            IssueKey.ISSUE_SPOOF_VIEW ->{
                if( data is Message.Spoof){
                    // Pushed notifications get a fixed 300-second countdown from the device clock,
                    // without the server-time sync that fetchSpoofInfo uses.
                    startSpoofCountdown(5*60.toLong())
                    findViewById<TextView>(R.id.id_spoof_name).text = data.getData().getName()
                }
            }
            else -> {}
        }
    }

    override fun roomDataLoad(isReload: Boolean) {
        // Cancelling first keeps a late response for the previous room from starting a countdown
        // after the overlay is reset.
        RetrofitManager.cancelWithTag(TAG)
        hideSpoofView()
        fetchSpoofInfo()
    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_SPOOF_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM,this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY,this)
    }

    override fun roomDestoryLoad() {
        // Destroy unregisters the tag, while roomStopLoad only cancels requests still in flight.
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        hideSpoofView()
    }

    fun applyScreenLayout(screen: Screen) {
        // The info layout must sit in a RelativeLayout, or this cast throws.
        val relativeLayoutParams = (findViewById(R.id.id_spoof_mask_info_layout) as LinearLayout).layoutParams as (RelativeLayout.LayoutParams)
        when (screen) {
            Screen.SCREEN_FULL -> {
                ImageUtils.loadCircleResource(findViewById(R.id.ivBg), R.drawable.img_live_spoof_mobile_bg)
                // Full screen moves the info 97 dp down and the 16:9 and 4:3 layouts move it 15
                // dp. Other screens keep their current margins.
                relativeLayoutParams.setMargins(0, DisplayUtils.dpToPx(97), 0, 0)
            }
            Screen.SCREEN_16_9, Screen.SCREEN_4_3 ->{
                ImageUtils.loadCircleResource(findViewById(R.id.ivBg), R.drawable.img_live_spoof_bg)
                relativeLayoutParams.setMargins(0, DisplayUtils.dpToPx(15), 0, 0)
            }
            else ->{}
        }
        (findViewById(R.id.id_spoof_mask_info_layout) as LinearLayout).layoutParams = relativeLayoutParams
    }
    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
        hideSpoofView()
    }

}
