/*
 * Shows a tappable entry that opens a dialog listing recommended stars, filled from a network
 * request, and hides the entry while a mic-link video or the audio users are showing. The view
 * registers with RoomRouter when it is built and then receives room lifecycle calls through
 * ControllerProxy. roomStartLoad subscribes to three data-change keys, roomDataLoad hides the
 * entry and fetches again, and roomStopLoad or roomDestoryLoad cancel requests and unsubscribe.
 * The flags lianmaiVideo and audioUserVisible are shared by the notification handler and the
 * dialog's dismiss listener. Every request carries TAG, so later events can cancel it before its
 * success makes the entry visible.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BrokerStarListResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV4Service
import com.welnotix.android.widget.dialog.RoomBrokerListDialog
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class RoomBrokerView @JvmOverloads constructor(context:Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
    FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy{

    /**
     * Every request from this view is tagged with this value, and cancelWithTag and unregister use
     * it to drop pending ones. It is the class's simple name, so every instance shares it.
     */
    val TAG: String = RoomBrokerView::class.java.simpleName

    /**
     * The dialog is always assigned in init, so it is set before any listener or callback can
     * reach it.
     */
    lateinit var dialog: RoomBrokerListDialog

    /**
     * This is true between the mic-link video start and stop notifications, and roomStopLoad
     * clears it.
     */
    private var lianmaiVideo = false
    /**
     * This holds the last value from ISSUE_AUDIO_USER_VISIBLE and is cleared by roomStopLoad.
     */
    private var audioUserVisible = false

    init {
        // Registering for the current room mode is what routes the roomStartLoad, roomDataLoad,
        // roomStopLoad and roomDestoryLoad calls to this view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(),this)
        val view = LayoutInflater.from(context).inflate(R.layout.room_broker_view,this)
        dialog = RoomBrokerListDialog(context)

        // Dismissing restores the entry unless a mic-link video or the audio users hide it, and
        // showing hides it, so the entry and the dialog are never visible together.
        dialog.setOnDismissListener {
            if (!lianmaiVideo && !audioUserVisible) {
                visibility = View.VISIBLE
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc039b002")
        }
        dialog.setOnShowListener {
            visibility = View.GONE
        }
        // Inflating with a root returns that root, so this is the FrameLayout itself and a tap
        // anywhere on it opens the dialog.
        view.setOnClickListener {
            dialog.show()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc039b001")
        }
    }

    private fun requestBrokerStars() {
        // No request is made for an interrupted or mobile room, or when the owner is the current
        // user. The entry then keeps its current visibility, which is GONE after roomDataLoad.
        if (LiveCommonData.isInterrupted()||LiveCommonData.isMobileRoom()||LiveCommonData.isOwnerMe()){
            return
        }
        // The request sends the star id and the recent room ids.
        val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV4Url(),ApiV4Service::class.java).requestGuildRecomm(LiveCommonData.getStarId(),LiveCommonData.getRecentRoomIds())
        request.setTag(TAG).enqueue(object :NetCallBack<BrokerStarListResult>(){
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onRequestSuccess(result: BrokerStarListResult?) {
                // The entry becomes visible only for a non-null result with at least one star. An
                // empty result or a failure leaves it hidden.
                if (result!=null&&result.star_num>0){
                    val tvbrokerName = findViewById<TextView>(R.id.tvBrokerName)
                    tvbrokerName.text = "官方推荐"
                    dialog.bindData(result)
                    visibility = View.VISIBLE
                    SensorsUtils.currentInstance.reportScreenView("Atc039")
                }
            }

            override fun onRequestFailure(result: BrokerStarListResult?) {
            }
        })
    }

    /**
     * The start and visibility notifications hide the entry and cancel any pending request,
     * because a late success would otherwise set it VISIBLE again.
     */
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when(issueKey){
            IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO->{
                lianmaiVideo = true
                RetrofitManager.cancelWithTag(TAG)
                visibility = View.GONE
            }
            IssueKey.ISSUE_NOTIFY_LIANMAI_STOP->{
                lianmaiVideo = false
                // Stopping the mic link does not show the entry directly. It appears only if the
                // new request returns stars.
                requestBrokerStars()
            }
            IssueKey.ISSUE_AUDIO_USER_VISIBLE->{
                // Null or non-Boolean data counts as false. False only clears the flag and does
                // not re-show the entry or fetch again.
                val visiable = data as? Boolean?:false
                audioUserVisible = visiable
                if (visiable){
                    RetrofitManager.cancelWithTag(TAG)
                    visibility = View.GONE
                }
            }
            else -> {}
        }
    }
    override fun roomDataLoad(isFirst: Boolean) {
        // The entry is hidden first so old dialog data is not offered, and any earlier request is
        // cancelled so only the new one can show it.
        visibility = View.GONE
        RetrofitManager.cancelWithTag(TAG)
        requestBrokerStars()
    }

    /**
     * The view unregisters its tagged requests and stops observing, so no callback reaches it
     * after the room is destroyed.
     */
    override fun roomDestoryLoad() {
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomStartLoad() {
        // These subscriptions feed onDataChanged. roomStopLoad and roomDestoryLoad remove them, so
        // they must be added again for each room.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO,this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP,this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_USER_VISIBLE,this)
    }

    override fun roomStop() {
        // Only the default behaviour from ControllerProxy runs here.
        super.roomStop()
    }

    /**
     * Both flags are reset so the next room does not start with the entry blocked, and requests
     * are cancelled so none can show the entry afterwards.
     */
    override fun roomStopLoad() {
        RetrofitManager.cancelWithTag(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        lianmaiVideo = false
        audioUserVisible = false
    }
}
