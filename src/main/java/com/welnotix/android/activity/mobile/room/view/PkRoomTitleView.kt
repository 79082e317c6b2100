/*
 * Shows a PK room's header with its name and number, tap targets for the task menu, the room info
 * dialog and the room notice, and a member ranking strip. At construction the view registers with
 * RoomRouter for the current room mode, and the router then drives its lifecycle. roomStartLoad
 * subscribes to the start-play and info-repull keys. roomDataLoad records the star id, publishes
 * the members and starts a 10-second refresh loop. roomStopLoad cancels timers and requests and
 * removes the observer. updateResult supplies the room info that the taps and the member rebuild
 * read; until then result is null and an empty member list is published.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.cloudapi.result.StageStar
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.widget.dialog.RoomInfoDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_pk_room_title.view.*

/**
 * PK房顶部View，展示房间信息及成员排行。
 */
class PkRoomTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {
    // Used as the tag for cancelling Retrofit calls in release.
    val TAG = "StageRoomTitleView"
    var request: Request<AudienceListResult>? = null
    var roomId: String = ""
    // Latest room info from updateResult; it stays null until the first call, so every reader goes
    // through null-safe access.
    var result: StageRoomInfoResult? = null
    // Created once in getRoomInfoTimely and reused on later calls.
    var mcountDownWorker: CountDownWorker? = null

    init {
        // Registers with the room mode read at construction; a later mode change does not
        // re-register this view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_pk_room_title, this, true)
        setupView()
    }

    // Rebuilds stage stars from the cached result: uid becomes a string, and a null nickname or
    // picUrl becomes empty. The list is stored in LiveCommonData before topUserRank is asked to
    // reload its rank data.
    private fun getPkRoomStar() {
        val stageStars = mutableListOf<StageStar>()
        result?.members?.forEach {
            val guest = StageStar(it.uid.toString(), it.nickName ?: "", it.picUrl ?: "", it.score)
            stageStars.add(guest)
        }
        LiveCommonData.setStageStars(stageStars)
        topUserRank.getRankData()
    }

    // Reads only the cached result; it fetches nothing new.
    private fun getRoomData() {
        getPkRoomStar()
    }

    // The labels are filled from the argument before the field is replaced, so both come from the
    // same object.
    fun updateResult(result: StageRoomInfoResult) {
        setContentData(result)
        this.result = result
    }

    // Removing the observer stops start-play and repull notifications from calling getRoomData
    // after the room stops.
    fun release() {
        RetrofitManager.cancelWithTag(TAG)
        mcountDownWorker?.cancel()
        request?.cancel()
        topUserRank.onDestory()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun setupView() {
        //打开任务菜单
        imClose.setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_TASK_MENU)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b075")
        }
        //房间内信息
        lay_room_info.setOnClickListener {
            RoomInfoDialog.newInstance(context, result?.mm_no, result?.masterNickname ?: "", result?.nickname ?: "").show()
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b072")
        }
        //跑马灯
        tvSign.setOnClickListener {
            if (result != null) {
                // Shows a default welcome text when remark is null or empty.
                RoomInfoDialog.newInstance(context, "", if (!result!!.remark.isNullOrEmpty()) result!!.remark else "欢迎来到多人PK房", "房间公告").show()
            }
        }
    }

    // Cancelling first means a repeat call restarts the countdown from the full span. 6 * 60 * 60
    // * 1000 = 21,600,000 ms, or six hours. With a tick every 10,000 ms, that gives up to 2,160
    // calls to getRoomData.
    fun getRoomInfoTimely() {
        mcountDownWorker?.cancel()
        if (mcountDownWorker == null) {
            mcountDownWorker = object : CountDownWorker(6 * 60 * 60 * 1000, 10 * 1000) {
                override fun onFinish() {

                }

                override fun onTick(millisUntilFinished: Long) {
                    getRoomData()
                }
            }
        }

        mcountDownWorker?.start()
    }

    override fun onDataChanged(id: IssueKey?, `object`: Any?) {
        when (id) {
            // Only these two keys rebuild the member list; every other key is ignored.
            IssueKey.ISSUE_STAGE_START_PLAY, IssueKey.ISSUE_ROOM_INFO_REPULL -> getRoomData()
            else -> {}
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
        // Stores the star id as a string before the first rebuild and the start of the timer.
        roomId = LiveCommonData.getStarId().toString()
        getRoomData()
        getRoomInfoTimely()
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStartLoad() {
        // These subscriptions last until roomStopLoad calls release, which removes this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_START_PLAY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_INFO_REPULL, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        release()
    }

    fun setContentData(result: StageRoomInfoResult) {
        tvRoomName.text = result.nickname ?: ""
        tvRoomNub.text = "ID：" + result.mm_no
    }
}
