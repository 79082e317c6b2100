/*
 * Implements the host's "more" panel in a live room, a full-size overlay whose rows open beauty
 * tools, switch or mirror the camera, open room settings, the audio list, gifts, sharing or a task
 * web page, or leave the room. Any handled click first hides the panel, and the overridden
 * setVisibility logs a tracking event on every hide. At construction it starts a network request
 * that decides whether sharing is allowed; until it succeeds, sharing shows a toast instead of the
 * dialog. It listens for the room-destroy notification, then cancels its tagged requests and stops
 * observing.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.beauty.BeautyHelperManager
import com.welnotix.android.widget.dialog.RoomStarAudioListDialog
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.dialog.ShareSelectDialog

class StarRoomBoottomMoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, OnDataChangeObserver {
    /**
     * Used as the Retrofit request tag, so onDataChanged can cancel this view's requests by the
     * same string.
     */
    private val TAG = "StarRoomBoottomMoreView"

    /**
     * Starts false and is only ever set to true, by getCanShare's success callback; it is never
     * reset, so a failed or slow request keeps sharing blocked.
     */
    private var canShare = false

    /**
     * Assigned only by the llLianmai branch; each tap replaces the earlier dialog with a new one.
     */
    var mRoomStarAudioListDialog: RoomStarAudioListDialog? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_star_more, this, true)
        val ll = findViewById<LinearLayout>(R.id.llContent)
        var count = ll.childCount
        var child: View
        // Only direct children of llContent and llBottom are wired to onClick; views nested deeper
        // get no listener from these loops.
        for (i in 0 until count) {
            child = ll.getChildAt(i)
            child.setOnClickListener(this)
        }
        val bottom = findViewById<LinearLayout>(R.id.llBottom)
        count = bottom.childCount
        for (i in 0 until count) {
            child = bottom.getChildAt(i)
            child.setOnClickListener(this)
        }
        // A tap on the panel itself, outside a wired row, only hides it.
        setOnClickListener {
            visibility = GONE
        }
        // Runs after the loops, so if llTask is one of those direct children, the listener set
        // here replaces onClick for it.
        initTaskView(context)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        // Sent at construction so the share permission is usually known before the user taps
        // share.
        getCanShare()
    }

    private fun initTaskView(context: Context) {
        // When the toggle is off, the task row is hidden and gets no listener here.
        if (PropertiesUtils.isStarTaskEntryToggle()) {
            findViewById<LinearLayout>(R.id.llTask).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTask)
                    .setOnClickListener(
                            View.OnClickListener { v: View -> visibility = View.GONE
                            val site = PropertiesUtils.getAct2339Flint()
                            val webUrl = site.star_tasks
                            val window = H5JsActivityComWindow(
                                    context,
                                    webUrl
                            )
                            SensorsAutoTrackUtils.getInstance().trackEvent("A087b026")
                            window.makeTransparent()
                            window.height = ViewGroup.LayoutParams.MATCH_PARENT
                            window.width = ViewGroup.LayoutParams.MATCH_PARENT
                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            // The popup is shown only when the current activity is not finishing;
                            // the tracking calls below run either way.
                            val activity = ActivityManager.getInstance().currentActivity
                            if (!activity.isFinishing) {
                                // The popup is anchored to this view at the bottom. With
                                // MATCH_PARENT width and height and a transparent background, it
                                // fills the window.
                                window.showAtLocation(
                                        this@StarRoomBoottomMoreView,
                                        Gravity.BOTTOM,
                                        0,
                                        0
                                )
                                window.onCleanup()
                            }
                            SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b003")
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    })
        } else {
            findViewById<LinearLayout>(R.id.llTask).visibility = View.GONE
        }
    }


    /**
     * Needs canShare to be true; otherwise only a toast is shown and nothing is built or stored.
     */
    private fun showSelectDialog() {
        if (!canShare) {
            PromptUtils.showToast("主播入驻信息正在审核中，请稍后再试，如有问题请咨询示例平台客服")
            return
        }
        val result = ShareInfoResult()
        result.setContentUrl(LiveCommonData.getAppPicUrl2())
        result.setDesc(LiveCommonData.getAppPicUrl2())
        result.setUserId(LiveCommonData.getStarId())
        result.setContent(LiveCommonData.getStarNickName())
        result.setRoomId(LiveCommonData.getStarId())
        result.setType(0)
        // The dialog opens only inside this callback. If the resolved path is null or empty, the
        // image path stays unset, but the preference is still written and the dialog still shows.
        ImageUtils.loadImagePath(
                context,
                LiveCommonData.getAppPicUrl2(),
                object : ImageUtils.ImagePathCallback {
                    override fun setImagePath(path: String?) {
                        if (!TextUtils.isEmpty(path)) {
                            result.setImagePath(path)
                        }
                        // Stores the current star id under this key before the dialog opens.
                        Preferences.currentEditor()
                                .putLong("star_room_id_share_record", LiveCommonData.getStarId())
                                .apply()
                        // Uses the top activity from ActivityManager, not this view's context.
                        ShareSelectDialog(
                                ActivityManager.getInstance().topActivity,
                                result,
                                0
                        ).show()
                    }

                }
        )
    }

    /**
     * Queries the room owner's share permission, calling retry(3) before enqueueing. A null
     * result, a false flag or a failure all leave canShare unchanged.
     */
    private fun getCanShare() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java)
                .roomStar(LiveCommonData.getOwnerId())
                .setTag(getTAG())
                .retry(3)
                .enqueue(object : NetCallBack<RoomStarResult>() {
                    override fun onRequestSuccess(result: RoomStarResult?) {
                        if (result != null && result.data.user.isCanShareStar()) {
                            canShare = true
                        }
                    }

                    override fun onRequestFailure(result: RoomStarResult?) {}
                })
    }

    fun getTAG(): String {
        return TAG
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Every click, even one with a null or unmatched id, hides the panel and so logs the hide
        // event.
        visibility = View.GONE
        if (v != null) {
            when (v.id) {
                R.id.llFilter -> BeautyHelperManager.applyFilterBeauty(true)
                R.id.llBeautify -> {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b001")
                    BeautyHelperManager.applyBaseBeauty(true)
                }
                R.id.llProps -> {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b002")
                    BeautyHelperManager.showStickerDialog(true)
                }
                R.id.llReversal -> {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b004")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SWITCH_CAMERA)
                }
                R.id.llMirror -> {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ENABLE_VIDEO_MIRROR_MODE)
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b005")
                }
                // Starts the settings screen with this view's own context.
                R.id.llAnimation -> context.startActivity(
                        Intent(
                                context,
                                MyRoomSettingActivity::class.java
                        )
                )
                R.id.llLianmai -> {
                    // The audio list dialog needs a supportFragmentManager, so it opens only when
                    // the view sits in a BroadCastRoomActivity.
                    val activity = ActivityManager.getActivity(context)
                    if (null != activity && activity is BroadCastRoomActivity) {
                        mRoomStarAudioListDialog = RoomStarAudioListDialog(context)
                        mRoomStarAudioListDialog!!.show(activity.supportFragmentManager, "RoomStarAudioListDialog")
                    }
                }
                // Leaving, gift selection, camera switch and mirror are only broadcast through
                // DataChangeNotification; other observers act on them.
                R.id.llClose -> DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
                R.id.llGift ->
                    DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.SELECT_SEND_GIFT
                    )
                R.id.llShare -> {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b007")
                    showSelectDialog()
                }
                else -> {
                }
            }
        }
        // Reached for every click, including a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDataChanged(id: IssueKey?, data: Any?) {
        when (id) {
            // After the room is destroyed, this cancels requests tagged with TAG, including a
            // pending getCanShare, and unregisters this view so it gets no more notifications.
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                RetrofitManager.unregister(getTAG())
                DataChangeNotification.getInstance().removeObserver(this)
            }
            else -> {
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Logs on every call with GONE, even if the view was already hidden; other values only
        // pass through to the base class.
        if (visibility == View.GONE) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc094b006")
        }
    }

}
