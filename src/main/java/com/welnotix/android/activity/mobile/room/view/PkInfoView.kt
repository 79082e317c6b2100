/*
 * A RelativeLayout that shows the room's multi-PK invite state and, when tapped, asks for the PK
 * info dialog. It registers with RoomRouter for the current room mode at construction, and
 * roomStartLoad subscribes it to PK and live-start notifications through DataChangeNotification.
 * Most notifications trigger getInviteInfo, whose result goes to updateFromInvite, which picks
 * showHint, showQueueing or showMatching or hides the view. Only showMatching starts a
 * CountDownWorker, kept in countDownWorker and cancelled before a restart and in roomStopLoad,
 * which also removes the observer.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.utils.setVisibleWithTag
import com.zallevan.android.R

class PkInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {
    val TAG = "PkInfoView"
    /**
     * Holds the one matching countdown; stays null until showMatching runs with a nonzero time.
     */
    var countDownWorker: CountDownWorker?=null

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_pk_info_view, this, true)
        // The tap only posts ISSUE_SHOW_PK_INFO_DIALOG with an empty value; some observer of that
        // key must show the dialog.
        setOnClickListener { v: View? ->
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_SHOW_PK_INFO_DIALOG, "")
        }
        // Starts hidden; only the show methods make it visible again.
        visibility = GONE
    }

    /**
     * Cancels only a worker that reports it has started; the reference is kept and replaced by the
     * next showMatching.
     */
    private fun cancelCountDown() {
        if (countDownWorker!=null){
            if (countDownWorker!!.isStart()){
                countDownWorker!!.cancel()
            }
        }
    }

    /**
     * Asks for the current star's invite info, tagged with TAG; failure hides the view, while a
     * null success result leaves visibility as it was.
     */
    private fun getInviteInfo() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .getInviteInfo(LiveCommonData.getStarId()).setTag(TAG)
            .enqueue(object : NetCallBack<InviteInfo>() {
                override fun onRequestFailure(result: InviteInfo?) {
                    visibility = GONE
                }

                override fun onRequestSuccess(result: InviteInfo?) {
                    updateFromInvite(result)
                }
            })
    }

    /**
     * Hides on empty members or member_source 3; status 0 means pending, 1 queued, 2 matching, any
     * other value hides.
     */
    private fun updateFromInvite(result: InviteInfo?) {
        result?.apply {
            if (CheckUtils.isEmpty(members)) {
                visibility = GONE
                return
            }

            if (member_source == 3) {
                visibility = View.GONE
                return
            }

            when (status) {
                0 -> {
                    result?.apply {
                        // A return inside this loop exits updateFromInvite, not just the loop. If
                        // the current user has status 2 the view hides; any other member with
                        // status 2 shows the rejection hint and stops the scan.
                        members?.forEach {
                            if (it.uid.toLong() == UserUtils.getUserId() && it.status == 2) {
                                visibility = View.GONE
                                return
                            }
                            if (it.status == 1) {
                                showHint("有主播同意")
                            } else if (it.status == 2) {
                                showHint("有主播拒绝")
                                return
                            }
                        }
                    }
                    // Reached only when no member caused a return, and shows the default waiting
                    // text.
                    showHint()
                }
                1 -> {
                    showQueueing(line_count)
                }
                2 -> {
                    showMatching(match_remain_time)
                }
                else -> visibility = GONE
            }
        }
    }

    fun showHint(msg: String = "等待主播同意") {
        setVisibleWithTag()
        findViewById<TextView>(R.id.tvHint).apply {
            textSize = 14f
            text = msg
        }
        // Restores the button background that showMatching and showQueueing clear with resource 0.
        findViewById<TextView>(R.id.tvInfo).apply {
            setBackgroundResource(R.drawable.bg_pk_invite_info_btn)
        }
    }

    fun showMatching(matchingTime: Int) {
        setVisibleWithTag()
        findViewById<TextView>(R.id.tvHint).apply {
            textSize = 10f
            text = "主播均同意\n即将进入多人PK房"
        }
        findViewById<TextView>(R.id.tvInfo).apply {
            setBackgroundResource(0)
            text = "匹配中（${matchingTime}）s"

            // With zero time the info text is emptied and no countdown starts; an earlier worker
            // is not cancelled on this path.
            if (0 == matchingTime) {
                text = ""
                return@apply
            }
            cancelCountDown()
            // The duration is matchingTime * 1000 ms, so 10 gives 10000; each tick shows
            // millisUntilFinished / 1000 with integer division, so 9400 shows 9.
            countDownWorker = object :CountDownWorker((matchingTime*1000).toLong(),1000){
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.tvInfo).apply {
                        text = "匹配中（${millisUntilFinished / 1000}）s"
                    }
                }

                // Nothing happens at the end, so the last tick's text stays until the next update.
                override fun onFinish() {
                }

            }
            countDownWorker?.start()
        }
    }

    fun showQueueing(lineCount: Int) {
        setVisibleWithTag()
        findViewById<TextView>(R.id.tvHint).apply {
            textSize = 10f
            text = "主播均同意\nPK房已满需等待${lineCount}场"
        }
        findViewById<TextView>(R.id.tvInfo).apply {
            setBackgroundResource(0)
            text = "排队中..."
        }
    }

    /**
     * ISSUE_ROOM_ONDESTORY is subscribed but falls to the empty else branch.
     */
    override fun onDataChanged(issueKey: IssueKey?, value: Any?) {
        when (issueKey) {
            IssueKey.ISSUE_MULTI_PK_LINE_NOTIFY,
            IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY,
            IssueKey.ISSUE_LIVE_START,
            IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE,
            -> {
                getInviteInfo()
            }
            IssueKey.ISSUE_MULTI_PK_INVITE_CANCEL -> {
                visibility = View.GONE
            }
            // A match push shows a fixed 10 second countdown; it is skipped when value is not
            // InvitePKData or member_source is 3.
            IssueKey.ISSUE_MULTI_PK_MATCH -> {
                (value as? InvitePKData)?.apply {
                    if (member_source == 3) {
                        return
                    }
                    showMatching(10)
                }
            }
            else -> {}
        }
    }

    override fun roomDataLoad(noPrivacy: Boolean) {

    }

    /**
     * Observers are added only here, so no notification reaches the view before the room starts
     * loading.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_CANCEL, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_MULTI_PK_MATCH, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_MULTI_PK_LINE_NOTIFY, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    /**
     * Stops the countdown first, then removes this view for every key it observed.
     */
    override fun roomStopLoad() {
        cancelCountDown()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomDestoryLoad() {
    }
}
