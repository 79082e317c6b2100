/*
 * Shows and hides the live room's loading indicator. showLoading makes the view visible, sets its
 * text and refresh button, and spins the icon; stopLoading hides it and cancels the spin. Room
 * events from DataChangeNotification choose between the two by comparing the event data with the
 * room and gift mode getters. Observers are added in roomStartLoad and removed in roomStopLoad, so
 * events only reach the view between those calls. A closed-room event sets isClose, which blocks
 * showLoading until roomDataLoad clears it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.getGroupGiftType
import com.welnotix.android.framework.modules.live.getInteractRoomMode
import com.welnotix.android.framework.modules.live.getPkRoomMode
import com.welnotix.android.framework.modules.live.getSoloGiftType
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.utils.setGoneWithTag
import com.welnotix.android.utils.setVisibleWithTag
import com.zallevan.android.R

/**
 * 直播间Loading，
 * 注意：观察ISSUE_ROOM_REFRESH_LOADING
 */
class RoomLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {

    /**
     * Starts true so the first stopLoading call takes effect; stopLoading only acts while this is
     * true, so repeated calls do nothing.
     */
    var isShowing = true

    init {
        // Registers this view with RoomRouter under the room mode current at construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_loading_view, this, true)

        val tvRefresh = findViewById<TextView>(R.id.tvRefresh)
        tvRefresh.setOnClickListener {
            //重新刷新直播间
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc114b001")
            // Notifies ISSUE_ROOM_REFRESH, then hides the loading view at once without waiting for
            // a further loading event.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH)
            stopLoading()
        }
    }

    fun stopLoading() {
        if (isShowing) {
            isShowing = false
            setGoneWithTag()

            // Cancelling fires the listener's onAnimationCancel, which resets the icon's rotation
            // to 0.
            findViewById<ImageView>(R.id.ivLoading)?.animate()?.cancel()
        }
    }

    var isClose = false
    fun showLoading(loadingText: String = "正在缓冲中...", canRefresh: Boolean = true) {
        // After a closed-room event the loading view stays hidden until roomDataLoad resets
        // isClose.
        if (isClose) return
        isShowing = true
        setVisibleWithTag()

        if (canRefresh) {
            findViewById<TextView>(R.id.tvRefresh).setVisibleWithTag()
        } else {
            findViewById<TextView>(R.id.tvRefresh).setGoneWithTag()
        }

        findViewById<TextView>(R.id.tvLoading).text = loadingText

        // Cancelling first stops any spin already running and resets its rotation to 0, so the new
        // spin starts from 0 and not from a partial angle.
        findViewById<ImageView>(R.id.ivLoading)?.animate()?.cancel()
        // Spins to 360000 degrees over 1,000,000 ms with a linear interpolator. That is 1000 turns
        // in 1000 seconds, one turn per second, for about 16.7 minutes unless cancelled.
        findViewById<ImageView>(R.id.ivLoading)?.animate()?.rotation(360000f)?.setDuration(1_000_000)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<ImageView>(R.id.ivLoading)?.rotation = 0f
                }

                override fun onAnimationCancel(animation: Animator?) {
                    findViewById<ImageView>(R.id.ivLoading)?.rotation = 0f
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            ?.setInterpolator(LinearInterpolator())?.start()
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_ROOM_REFRESH_LOADING -> {
                // data is matched against the mode getters with equals, in this order. A value
                // that matches none of them leaves the view as it is.
                if (data == getSoloGiftType()) {
                    //单人玩法
                    showLoading("加载中...", canRefresh = false)
                } else if (data == getGroupGiftType()) {
                    stopLoading()
                } else if (data == getInteractRoomMode()) {
                    //互动房
                    SensorsUtils.currentInstance.reportScreenView("Atc114")
                    showLoading()
                } else if (data == getPkRoomMode()) {
                    //pk玩法
                    stopLoading()
                }
            }
            // A closed-room event hides the view and sets isClose, so no later showLoading call
            // can bring it back.
            IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE -> {
                //直播结束
                isClose = true
                stopLoading()
            }
            else -> {
            }
        }
    }


    override fun roomStartLoad() {
        // Subscribes to the events onDataChanged handles; this pairs with removeObserver in
        // roomStopLoad.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_REFRESH_LOADING, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
    }

    override fun roomDataLoad(isTheFirst: Boolean) {
        // Clears any closed state and hides the loading view once room data loads.
        isClose = false
        stopLoading()
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStopLoad() {
        stopLoading()
        // Unsubscribes this view; roomStartLoad must run again before events reach it.
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
