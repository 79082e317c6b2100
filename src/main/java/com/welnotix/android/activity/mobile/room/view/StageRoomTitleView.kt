/*
 * Shows a stage room's title bar with the room name, its ID, a program banner and a top-user rank,
 * and opens a program-detail or room-info dialog when tapped. The view registers itself with
 * RoomRouter when it is built. The ControllerProxy callbacks drive its work: roomStartLoad
 * subscribes to stage-start, room-info-repull and program-update notifications, roomDataLoad
 * fetches stage star info and starts periodic rank refresh, and roomStopLoad tears all of this
 * down. updateStageInfo supplies room info, and the first call after construction or a stop shows
 * the current program once.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.ProgramInfo
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.cloudapi.result.StageInfoStarWrap
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.RoomInfoDialog
import com.welnotix.android.widget.dialog.StageDetailInfoDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_stage_room_title.view.*

class StageRoomTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    OnDataChangeObserver, ControllerProxy {

    val TAG = "StageRoomTitleView"
    var request: Request<AudienceListResult>? = null
    var countDownWorker: CountDownWorker? = null
    var roomInfoDialog: RoomInfoDialog? = null

    var roomType = LiveCommonData.getRoomMode()

    // Fetches the rank once after 1 s on mHandler, then restarts the countdown worker that
    // refreshes it on each tick. Cancelling first means a repeated call restarts the timer instead
    // of running a second one. The worker is created only once and is reused until roomStopLoad
    // sets it to null.
    private fun getRankDataTimly() {
        mHandler.postDelayed(Runnable {
            topUserRank?.getRankData()
        }, 1000)
        countDownWorker?.cancel()
        if (null == countDownWorker) {
            // 2*60*60*1000 = 7,200,000 ms (two hours) total, with a 10,000 ms (ten second) tick
            // interval.
            countDownWorker = object : CountDownWorker(2 * 60 * 60 * 1000.toLong(), 10 * 1000.toLong()) {
                override fun onTick(millisUntilFinished: Long) {
                    topUserRank?.getRankData()
                }

                override fun onFinish() {
                }
            }
        }
        countDownWorker?.start()
    }


    init {
        // Registers under the room mode read at construction time, the same source that roomType
        // reads when it is initialised.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        // Inflation must come before setupView, because the synthetic view references resolve to
        // children of this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_stage_room_title, this, true)
        setupView()
    }

    fun closeProgramView() {
        programView.showProgramMenu()
    }

    var roomId: String = "";
    var result: StageRoomInfoResult? = null

    fun updateStageInfo(data: StageRoomInfoResult) {
        setContentData(data)
        // The click handlers read result when a click happens, so the dialogs always get the
        // latest room info.
        result = data
        LiveCommonData.setAppPicUrl(data.bg_url)
        applyCurrentProgram(data)
    }

    var firstEnterRoom = true//第一次进需要将当前节目显示出来

    // Runs only while firstEnterRoom is true. It looks for the show_list_v2 entry whose show_id
    // equals current_show_id, then stores its title and shows it with auto-close and no right
    // animation. The flag is cleared even when the list is null or no entry matches, so later
    // updates never retry.
    private fun applyCurrentProgram(startResult: StageRoomInfoResult) {
        if (!firstEnterRoom) {
            return
        }
        firstEnterRoom = false
        val currShowId = startResult.current_show_id
        startResult.show_list_v2?.let { showList ->
            showList.let {
                for (info in showList) {
                    if (info.show_id == currShowId) {
                        programName = info.title
                        showProgram(info.title, true, true)
                    }
                }
            }
        }
    }

    //关闭按钮、节目详情弹窗和房间信息弹窗的点击事件
    fun setupView() {
        imClose.setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_TASK_MENU)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b067")
        }
        // If a program is known, the banner is shown again without auto-close, and the dialog gets
        // an action that closes it. Otherwise the dialog gets an empty lambda. The dialog opens
        // only when the context resolves to a FragmentActivity.
        programView.clickDelay {
            var action = {}
            if (programName.isNotEmpty()) {
                showProgram(programName, false, false)
                action = { closeProgramView() }
            }
            val act = ActivityManager.getActivity(context) as? FragmentActivity

            act?.let {
                val dialog =
                    StageDetailInfoDialog.newInstance(roomId, 1, result?.show_list ?: "", result?.introduction ?: "", action)
                dialog.show(act.supportFragmentManager, "LiveRankDialogNew")
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b068")
        }

        lay_room_info.setOnClickListener {
            // collectStateSet is passed as it stands, -1 unless it has been set elsewhere.
            roomInfoDialog = RoomInfoDialog.newInstance(context, result?.mm_no, result?.masterNickname ?: "", result?.theme ?: "", collectStateSet)
            roomInfoDialog?.show()
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b063")
        }
    }

    // A Handler built with no Looper argument is bound to the constructing thread's Looper. It
    // carries only the delayed first rank fetch, and roomStopLoad clears it.
    var mHandler: Handler = Handler()

    var autoClose = false
    var programName: String = ""
    // autoClose is checked when the runnable runs. A later showProgram call with autoClose false
    // within the 3 s therefore keeps the banner open.
    var closeRunable: Runnable = Runnable { if (autoClose) closeProgramView() }
    fun showProgram(programName: String, autoClose: Boolean = false, skipRightAnim: Boolean = false) {
        this.autoClose = autoClose
        programView.showProgram(programName, skipRightAnim)
        // Removing before posting resets the 3 s timer on each call. The runnable lives on
        // Manager's handler, not on mHandler.
        Manager.getInstance().handler.removeCallbacks(closeRunable)
        Manager.getInstance().handler.postDelayed(closeRunable, 3000L)
    }

    // 当前房间的收藏状态
    var collectStateSet: Int = -1

    /**
     * 监听舞台开播、房间信息重新拉取和节目更新
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.ISSUE_STAGE_PROGRAM_UPDATE -> {
                if (value is ProgramInfo) {
                    // Passes the current autoClose value, so the banner keeps the close mode of
                    // the previous showProgram call.
                    showProgram(value.show_info.title, autoClose)
                    programName = value.show_info.title
                }
            }
            IssueKey.ISSUE_ROOM_INFO_REPULL -> {
                getRoomData()
            }
            IssueKey.ISSUE_STAGE_START_PLAY -> getRoomData()
            else -> {}
        }
    }

    // 拉取舞台主播信息，并定时刷新排行
    private fun getRoomData() {
        // On success, non-null items replace the stored stage stars, and null items leave the
        // stored value unchanged. On failure the stored value is cleared to null. Rank refresh
        // starts right away, whatever the request's outcome.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).getStageStarInfo(roomId)
            .setTag(TAG).enqueue(object : RequestCallback<StageInfoStarWrap> {
                override fun onRequestSuccess(result: StageInfoStarWrap?) {
                    result?.items?.let {
                        LiveCommonData.setStageStars(it)
                    }
                }

                override fun onRequestFailure(exception: StageInfoStarWrap?) {
                    LiveCommonData.setStageStars(null)
                }
            })
        getRankDataTimly()
    }

    override fun roomDataLoad(refresh: Boolean) {
        // Cancels requests still running under this tag before roomId changes, so the previous
        // room's responses are dropped.
        RetrofitManager.cancelWithTag(TAG)
        roomId = LiveCommonData.getStarId().toString()
        getRoomData()
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_START_PLAY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_INFO_REPULL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_PROGRAM_UPDATE, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        RetrofitManager.unregister(TAG)
        request?.cancel()
        countDownWorker?.cancel()
        countDownWorker = null
        // Resetting the flag lets the next room show its current program on its first
        // updateStageInfo call.
        firstEnterRoom = true
        programView.clearAnimation()
        //取消数据变化监听
        DataChangeNotification.getInstance().removeObserver(this)
        FollowedStarUtils.setNeedRefresh(false)
        roomInfoDialog?.dismiss()
        topUserRank.onDestory()
        // Passing null removes every pending callback and message on mHandler, including the
        // delayed first rank fetch.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun setContentData(result: StageRoomInfoResult) {
        //房间名称
        tvRoomName.text = result.theme ?: ""
        // For example, an mm_no of 123 is shown as "ID:123".
        tvRoomNub.text = "ID:${result.mm_no}"
        LiveCommonData.setAnchorNickName(result.theme ?: "")
    }
}
