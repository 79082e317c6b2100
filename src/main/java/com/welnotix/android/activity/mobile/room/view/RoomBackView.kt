/*
 * Shows a countdown button that leads back to a previous live room, or in mobile rooms to the
 * owner's room. An ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN notification with a positive pre_room_id
 * stores that room, shows the view and starts a 30-second countdown. When the countdown ends, or a
 * star-closed notification arrives, dismiss hides the view and blocks every later VISIBLE until
 * the next show notification. Observers are added in roomStartLoad and removed in roomStopLoad.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.utils.ShowUtils
import com.zallevan.android.R

class RoomBackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {
    /**
     * Room to return to. setVisibility(GONE) resets it to 0, so 0 means nothing is stored and a
     * click outside mobile rooms does nothing.
     */
    private var prevRoomId: Long = 0
    private var prevRoomExtensionType = LiveCommonData.modeUnset
    /**
     * Set when a notification shows the button, so the next roomDataLoad outside a mobile room
     * leaves it visible once instead of hiding it.
     */
    private var skipNextHide = false
    /**
     * Room id from the first notification that arrives while prevRoomId is 0. If it equals the
     * owner id, the button stays hidden.
     */
    private var firstRoomId = 0L
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.view_room_back, this, true)
        setOnClickListener {
            // Mobile rooms go to the owner's room; other rooms go to the stored previous room.
            val roomId = if (LiveCommonData.isMobileRoom()) LiveCommonData.getOwnerId() else
                prevRoomId
            // This runs before the zero check, so the channel type changes even when the click
            // then does nothing.
            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.BACK_ROOM.value //视频播放来识别
            if (roomId == 0L) {
                return@setOnClickListener
            }
            // Only the id, used for both id fields, and the remembered extension type carry data;
            // the other fields are empty or zero.
            val roomInfo = StarRoomInfo(true, roomId, roomId, "", "", "", 0, 0, "", 0, 0, 0, 0, 0, null, prevRoomExtensionType)
            ShowUtils.enterRoom(context, roomInfo)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b099")
        }
    }

    private var countDownWorker: CountDownWorker? = null
    private val countDownSeconds = 30
    /**
     * Once true, setVisibility ignores VISIBLE requests, including the one roomDataLoad makes for
     * mobile rooms, until a new show notification resets it.
     */
    private var dismissed = false
    private fun dismiss() {
        dismissed = true
        visibility = View.GONE
        countDownWorker?.cancel()
    }

    private fun createCountDownWorker() {
        // 30 000 ms in total, with a tick every 1000 ms.
        countDownWorker = object : CountDownWorker(countDownSeconds * 1000L, 1000) {
            override fun onFinish() {
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, e.g. 20 999 ms gives 20, the first value that
                // switches the hint to its short form outside mobile rooms. Anything under 1000 ms
                // gives 0 and dismisses before onFinish.
                val countTime = millisUntilFinished / 1000
                if (countTime == 0L) {
                    dismiss()
                    return
                }
                findViewById<TextView>(R.id.timeTv).text = countTime.toString()
                if (countTime <= 20 && !LiveCommonData.isMobileRoom()) {
                    findViewById<TextView>(R.id.hintTv).text = "返回"
                    findViewById<TextView>(R.id.hintTv).setBackgroundResource(R.drawable.bg_room_back_rode_short)
                }
            }
        }
    }

    private fun startCountDown() {
        // Restores the long background, which a previous countdown may have switched to the short
        // one. The old worker is cancelled before a new one is built, so only one ticks.
        findViewById<TextView>(R.id.hintTv).setBackgroundResource(R.drawable.bg_room_back_rode)
        countDownWorker?.cancel()
        createCountDownWorker()
        countDownWorker?.start()
    }
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        if (key != null) {
            when (key) {
                IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN -> {
                    if (data != null && data is Map<*, *>) {
                        val data = data as Map<String, Any>
                        // The map must hold pre_room_id as a Long and prev_room_extension_type as
                        // an Int. A missing key or another type makes these casts throw.
                        val roomId = data["pre_room_id"] as Long
                        this.prevRoomExtensionType = data["prev_room_extension_type"] as Int
                        if (roomId > 0) {
                            // prevRoomId is 0 only before the first show or after the view went
                            // GONE, so firstRoomId marks the start of a chain of returns.
                            if (prevRoomId == 0L){
                                firstRoomId = roomId
                            }
                            val selfId = LiveCommonData.getOwnerId()
                            if (selfId == firstRoomId){ // 自己的房间作为第一个房间时，不再显示返回原始房间的逻辑
                                // Going GONE also clears prevRoomId, so the next notification
                                // records a new firstRoomId.
                                visibility = View.GONE
                            }else{
                                prevRoomId = roomId
                                skipNextHide = true
                                // This must be cleared before VISIBLE is set, because
                                // setVisibility drops VISIBLE while dismissed is true.
                                dismissed = false
                                visibility = View.VISIBLE
                                startCountDown()
                            }
                        } else {
                            // A zero or negative id hides the button and cancels any pending skip.
                            skipNextHide = false
                            this.visibility = View.GONE
                        }
                    }
                }
                IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW->{
                    dismiss()
                }
                else -> {
                }
            }
        }
    }

    override fun roomDataLoad(isReload: Boolean) {
        // Mobile rooms always request VISIBLE, which still has no effect once the view is
        // dismissed.
        if (LiveCommonData.isMobileRoom()) {
            visibility = View.VISIBLE
        } else if (skipNextHide) {
            skipNextHide = false
        } else {
            visibility = View.GONE
        }

    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStopLoad() {
        // Cancelling the worker here means onFinish cannot dismiss the view after the room stops.
        DataChangeNotification.getInstance().removeObserver(this)
        countDownWorker?.cancel()
    }

    /**
     * Every visibility change goes through the dismissed check. GONE forgets the stored room, and
     * VISIBLE picks the hint text by room type.
     */
    override fun setVisibility(visibility: Int) {
        if (dismissed && visibility == View.VISIBLE)
            return
        super.setVisibility(visibility)
        if (visibility == GONE) {
            prevRoomId = 0
        } else if (visibility == VISIBLE) {
            if (LiveCommonData.isMobileRoom()) {
                findViewById<TextView>(R.id.hintTv).text = "去TA直播间"
            } else {
                findViewById<TextView>(R.id.hintTv).text = "返回上个直播间"
            }
        }
    }
}
