/*
 * Shows the countdown and phase background of a multi-member PK round inside a room, and pops up
 * the round's dialogs. Each StageRoomInfoResult given to updateRoomInfo is stored, and its
 * progress value picks a handler: reset, start, end or farewell, where end leads on to punishment.
 * The handlers share two CountDownWorker timers: counter for the short intro and end delays, and
 * countDownWorker for the phase countdown. Flags keep the intro, the end delay and the punishment
 * dialog to once per round. Remaining time is always measured against the latest stored
 * server_timestamp, and roomStopLoad dismisses the dialogs and stops both timers.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.dialog.MulitStarRuleDialog
import com.welnotix.android.widget.dialog.multipstarpk.MultipStarPkStartDialog
import com.welnotix.android.widget.dialog.multipstarpk.StartPunishDialog
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.lay_multi_star_pk_state.view.*

/***
 * 多人PK状态倒计时View
 */
class MultiPkTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy {

    // Latest room snapshot; every phase handler and each timer callback reads this field when it
    // runs, so a delayed callback sees whatever updateRoomInfo stored last, not the snapshot that
    // started it.
    var mStageRoomInfoResult: StageRoomInfoResult? = null
    // BUDDY, LADDER and INVITE are compared with member_source to choose a drawable list. READY
    // through END are indexes into those five-entry lists, not the progress values that setPkState
    // switches on.
    val BUDDY = 1
    val LADDER = 2//排位PK
    val INVITE = 3//邀请PK
    val READY = 0//等待开始
    val START = 1//pk开始
    val PUBISH = 2//惩罚时间
    val FARE_WELL = 3//告别
    val END = 4//游戏结束
    //BUDDY 各状态背景
    var buddyDrawables:MutableList<Int> = mutableListOf(R.drawable.pic_pk_not_start,R.drawable.pic_pk_start,R.drawable.pic_pk_pubish,R.drawable.pic_pk_fare_well,R.drawable.img_stage_pk_end)
    //LADDER 各状态背景
    var ladderDrawables:MutableList<Int> = mutableListOf(R.drawable.pic_pk_not_start_ladder,R.drawable.pic_pk_start_ladder,R.drawable.pic_pk_pubish_ladder,R.drawable.pic_pk_fare_well,R.drawable.img_stage_pk_end_ladder)
    //INVITE 各状态背景
    var inviteDrawables:MutableList<Int> = mutableListOf(R.drawable.pic_pk_not_start_invite,R.drawable.pic_pk_start_invite,R.drawable.pic_pk_pubish_invite,R.drawable.pic_pk_fare_well_invite,R.drawable.img_stage_pk_end_invite)
    //多人Pk开始dialog
    var mMultipStarPkStartDialog : MultipStarPkStartDialog? = null
    //pk惩罚dialog
    var mStartPunishDialog:StartPunishDialog? = null

    // Phase countdown shared by start, punishment and farewell; it is created once and never reset
    // to null, only cancelled and restarted.
    var countDownWorker: CountDownWorker? = null

    init {
        // Registers this view as a ControllerProxy with RoomRouter under the current room mode; of
        // the proxy callbacks below, only roomStopLoad does any work.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        // Inflating with attachToRoot true must come first, because space, tvState and
        // lay_room_info are looked up in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.lay_multi_star_pk_state, this, true)
        space.setOnClickListener(object:OnClickListener{
            override fun onClick(v: View?) {

                // If the context does not resolve to a FragmentActivity, the tap shows no rule
                // dialog and tracks no event.
                val activity = ActivityManager.getActivity(context) as? FragmentActivity
                if (activity != null) {
                    val dialog = MulitStarRuleDialog.newInstance()
                    val supportFragmentManager = activity.getSupportFragmentManager()
                    dialog.show(supportFragmentManager, "MulitStarRuleDialog")
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b076")
                }
            }
        })
    }

    /**
     * 根据pk类型和状态获取背景图
     */
    private fun getStateDrawable(state: Int): Int {
        // With no stored room the type falls back to BUDDY. An unknown member_source leaves the
        // buddy waiting background, so for example member_source 5 with state START still returns
        // buddyDrawables[0].
        val room = mStageRoomInfoResult
        var ladder = room?.let {
            it.member_source
        } ?: BUDDY
        var resource = buddyDrawables[READY]
        if (ladder==BUDDY) {
            resource = buddyDrawables[state]
        } else if (ladder==LADDER) {
            resource = ladderDrawables[state]
        } else if(ladder==INVITE) {
            resource = inviteDrawables[state]
        }
        return resource
    }


    // Dismisses both dialogs, cancels both timers and stops the text animation; only the
    // punishment dialog reference is cleared, so setPkPunish builds a new one next time.
    private fun cancelAll() {

        mMultipStarPkStartDialog?.let {
            it.dismiss()
        }
        mStartPunishDialog?.let{
            it.dismiss()
        }
        countDownWorker?.let {
            it.cancel()
        }
        mStartPunishDialog = null
        //Pk开始计时器
        counter?.let {
            it.cancel()
        }
        tvState.clearAnimation()
    }

    // Short delay timer shared by the start intro and the end pause; each of those cancels the
    // previous instance before replacing it.
    var counter : CountDownWorker? = null
    /**
     * 将pk倒计时数字Text偏移
     */
    private fun setTimePosition(isPkFarewell:Boolean) {
        // Margins are in dp and converted below, for example invite farewell uses 189 and a buddy
        // countdown uses 200. The result is applied only when tvState sits in a RelativeLayout.
        var leftMargin = if ((isPkFarewell)) 190 else 200
        var ladder = mStageRoomInfoResult?.let {
            it.member_source
        } ?: BUDDY
        if (ladder == INVITE) {
            leftMargin = if ((isPkFarewell)) 189 else 186
        }
        val leftMarginPx = DisplayUtils.dpToPx(leftMargin)
        val currentLayoutParams = tvState.layoutParams
        var params:RelativeLayout.LayoutParams? = currentLayoutParams as? RelativeLayout.LayoutParams
        params?.let {
            it.leftMargin = leftMarginPx
        }
        params?.let {
            tvState.layoutParams = params
        }
    }

    // Set once the start intro has been launched; only resetPkState clears it, so repeated start
    // updates skip the intro and dialog.
    var counterStart = false
    private fun setPkStart() {
        setTimePosition(false)
        mStageRoomInfoResult?.let {
            var info = it
            if ((info.server_timestamp < info.progress_timestamp+3000) && !counterStart) { //PK还没有开始进入倒计时时间3s,1s间隔
                //pk还剩多少秒显示
                val startSecond = 3
                counter?.let {
                    counter!!.cancel()
                }
                // The intro counter is built with 3 and a 1000 interval; when it finishes it
                // switches to the start background and begins the PK countdown.
                counter = object:CountDownWorker(startSecond.toLong(),1000){

                    override fun onFinish() {
                        //3秒结束后显示pk开始背景
                        ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(START))
                        // startCountDown turns this start time plus pk_duration into remaining
                        // time against the server_timestamp stored at that moment.
                        startCountDown(startSecond+info.progress_timestamp,info.pk_duration,{

                        },true)

                    }

                    override fun onTick(countTime: Long) {}
                }
                counter?.start()
                counterStart = true
                // Up to four member pictures fill the slots in list order; extra members are
                // skipped and unused slots keep their initial entries.
                val url = arrayOf("","","","")
                var index = 0
                val oldList = info.members
                oldList?.let {
                    for (m in it) {
                        if (index<4) {
                            url[index] = m.picUrl
                        }
                        index++
                    }
                }
                mMultipStarPkStartDialog = MultipStarPkStartDialog.newInstance(url)
                val activity = ActivityManager.getActivity(getContext()) as? FragmentActivity
                activity?.let {
                    val supportFragmentManager = it.getSupportFragmentManager()
                    supportFragmentManager?.let {
                        mMultipStarPkStartDialog?.show(supportFragmentManager, "MultipStarPkStartDialog")
                    }
                }
            } else {
                ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(START))
                startCountDown(info.progress_timestamp+3,info.pk_duration,{},true)
            }
        }


    }

    // Remaining time is startTime + second*1000 - server_timestamp; for example 100000 + 300*1000
    // - 160000 gives 240000. Nothing starts when the result is zero or less. Since the worker is
    // built only once, its onFinish callback and withColor come from the call that created it, and
    // later calls only restart it with the new time.
    private fun startCountDown(startTime: Long, second: Int, b: () -> Unit,withColor:Boolean = false) {
        countDownWorker?.let {
            countDownWorker!!.cancel()
        }
        val countTime = startTime+(second*1000) - mStageRoomInfoResult!!.server_timestamp
        if (countTime <=0) {
            return
        }
        countDownWorker?.cancel()
        if (countDownWorker==null) {
            countDownWorker = object:CountDownWorker(countTime,1000){
                override fun onFinish() {
                    b()
                }
                override fun onTick(countTime: Long) {
                    if (countTime>0) {
                        var format = TimeUtils.formatMinutesOrSeconds(countTime)
                        if (format.length > 2) {
                            tvState.setText(format)
                        } else {
                            tvState.setText(format+"s")
                        }
                    } else {
                        tvState.setText("0s")
                    }
                    // countTime is in milliseconds and is divided by 1000 with integer division,
                    // so 30999 counts as 30 and already gets the red, colored treatment.
                    var second = countTime.toInt()
                    if ((second / 1000) <= 30) {
                        if (!withColor) return@onTick
                        tvState.setTextColor(ContextCompat.getColor(context,com.xiaoneng.xnchatui.R.color.red))
                        when(second / 1000 < 10) {
                            true -> {run {
                                // Under 10 seconds each tick pulses the text from 80% to full size
                                // around its centre, 500 ms, repeated once.
                                var anim = ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                                anim.duration = 500
                                anim.repeatCount = 1
                                tvState.startAnimation(anim)
                            }}
                            false -> {
                                if (second==0) {
                                    tvState.clearAnimation()
                                    tvState.setTextColor(ContextCompat.getColor(context,com.xiaoneng.xnchatui.R.color.white))
                                }
                            }
                        }
                    } else {
                        // Above 30 seconds the text is reset to white and any pulse is stopped.
                        tvState.setTextColor(ContextCompat.getColor(context,com.xiaoneng.xnchatui.R.color.white))
                        tvState.clearAnimation()
                    }
                }
            }
        }
        countDownWorker?.start(countTime)
    }

    // Runs directly from setPkEnd, or from its end-delay timer, so it reads whichever snapshot is
    // stored when it fires.
    private fun setPkPunish() {

        setTimePosition(false)
        ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(PUBISH))
        mStageRoomInfoResult?.let {
            var info = it
            startCountDown(info.progress_timestamp,info.punish_duration,{

            })
        }
        // showPunishDialog is set even when no activity is found, so the dialog is tried at most
        // once until setPkFarewell clears the flag.
        if (!showPunishDialog) {
            val activity = ActivityManager.getActivity(getContext()) as? FragmentActivity
            activity?.let {
                val supportFragmentManager = it.supportFragmentManager
                supportFragmentManager?.let {
                    if (mStartPunishDialog==null) mStartPunishDialog = StartPunishDialog()
                    mStartPunishDialog?.let {
                        it.show(supportFragmentManager, "StartPunishDialog")
                    }
                }
            }
            showPunishDialog = true
        }
    }

    // Farewell counts down a fixed 20 seconds from progress_timestamp, uses the shifted farewell
    // margin, and re-arms the punishment dialog for the next round.
    private fun  setPkFarewell() {

        showPunishDialog = false
        ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(FARE_WELL))
        setTimePosition(true)
        mStageRoomInfoResult?.let {
            startCountDown(it.progress_timestamp,20,{},false)
        }
    }

    // Guards the punishment dialog; resetPkState does not clear it, only setPkFarewell does.
    var showPunishDialog = false

    /**
     * 重置
     */
    private fun resetPkState() {
        // The margin and the waiting background are restored before the text, dialogs and both
        // timers are cleared; the next round's intro and end countdowns may run again.
        setTimePosition(false)
        ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(READY))
        tvState.text = ""
        mMultipStarPkStartDialog?.dismiss()
        mStartPunishDialog?.dismiss()
        countDownWorker?.cancel()
        counter?.cancel()
        counterStart = false
        counterStartPunish = false
    }

    // Set once the end delay has been launched; cleared by resetPkState.
    var counterStartPunish = false
    private fun setPkEnd() {
        setTimePosition(false)
        mStageRoomInfoResult?.let {
            var info = it
            // As in setPkStart, the 3000 ms window and flag make the end background and delayed
            // punishment run once a round; later updates go straight to punishment.
            if ((info.server_timestamp < info.progress_timestamp+3000) && !counterStartPunish) { //pk结束后3s倒计时,1s间隔
                //pk结束显示背景
                ImageUtils.setBackgroundResourceSafely(lay_room_info,getStateDrawable(END))
                tvState.text = ""
                val startSecond = 3
                counter?.let {
                    counter!!.cancel()
                }
                // Replaces any running intro counter; when it finishes it moves straight into the
                // punishment phase.
                counter = object:CountDownWorker(startSecond.toLong(),1000){
                    override fun onFinish() {
                        //3秒结束后进入惩罚
                        setPkPunish()
                    }
                    override fun onTick(countTime: Long) {}
                }
                counter?.start()
                counterStartPunish = true
            } else {
                setPkPunish()
            }
        }
    }

    // Progress 0 and 1 both reset, 2 starts, 3 ends then punishes, 4 says farewell; any other
    // value leaves the view unchanged.
    private fun setPkState(state: Int) {
        when(state) {
            0,1 -> {
                //等待PK开始,请重算
                resetPkState()
            }
            2 -> {
                //游戏开始
                setPkStart()
            }
            3 -> {
                //pk结束,随后进入惩罚时间
                setPkEnd()
            }
            4 -> {//pk结束展示告别动画
                setPkFarewell()
            }
        }
    }

    // The result must be stored before dispatch, because startCountDown dereferences the stored
    // snapshot with !!.
    fun updateRoomInfo(result: StageRoomInfoResult) {
        mStageRoomInfoResult = result
        setPkState(result.progress)

    }

    // The only lifecycle callback with work; the timers and dialogs are stopped, but the flags and
    // the stored snapshot stay as they were.
    override fun roomStopLoad() {
        cancelAll()
    }

    override fun roomStartLoad() {

    }

    override fun roomDataLoad(refresh: Boolean) {
    }

    override fun roomDestoryLoad() {

    }

}
