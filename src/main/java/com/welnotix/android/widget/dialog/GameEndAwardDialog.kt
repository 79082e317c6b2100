/*
 * Full-screen dialog shown when a mini-game ends, with the top-ten ranking, the current user's
 * rank, gift and token counts, and a countdown to the next event. bindTopTenData stores the
 * ranking, adds the final-attack player as an extra entry, fills the adapter and finds the user's
 * rank. show then reads myRank, isGameStart and nextCountDown, so bindTopTenData should run before
 * show. isGameStart follows the fight start and end notifications registered in
 * bindDataNotifaction. One Handler drives the per-second countdown and the timed gift popup, and
 * its callbacks are cleared in both show and dismiss.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.welnotix.android.adapter.TopTenAdapter
import com.welnotix.android.cloudapi.data.Message.BaseMessage
import com.welnotix.android.cloudapi.data.Message.TopTenRankBean
import com.welnotix.android.cloudapi.data.Message.TopTenRankBean.ItemsBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_game_end_award.*

/**
 * 小游戏结束时,显示gameEnd的dialog
 */
class GameEndAwardDialog(context: Context) : BaseDialog(context, R.layout.dialog_game_end_award, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), OnDataChangeObserver {

    // Seconds until the next event; -1 means there is none, and show then displays the ended
    // message.
    var nextCountDown = -1L
    // -1 means not ranked; it stays -1 when no item's uid matches the current user.
    var myRank = -1
    lateinit var mHandler: Handler
    lateinit var topTenAdapter: TopTenAdapter
    var isGameStart = false
    var ranksData: BaseMessage<TopTenRankBean>? = null
    lateinit var mGiftEndPop: GiftEndAwardPopWindow

    init {
        mHandler = Handler()
        //初始化列表
        val mLinearLayoutManagerVer = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        topTenAdapter = TopTenAdapter(context)
        recyclerView.layoutManager = mLinearLayoutManagerVer
        recyclerView.adapter = topTenAdapter
        mGiftEndPop = GiftEndAwardPopWindow(context)
        //绑定监听
        tvGoback.setOnClickListener {
            goBackDismiss()
            this@GameEndAwardDialog.dismiss()
        }

        // The back key is consumed on both down and up, so back never cancels the dialog. On up it
        // only notifies goBackListener and does not dismiss, unlike the tvGoback button.
        this@GameEndAwardDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) goBackDismiss()
                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }

        nextCountDown = -1
    }

    /**
     * 点击返回键
     */
    private fun goBackDismiss() {
        goBackListener?.clickGoBack()
    }

    /**
     * 绑定数据通知
     */
    fun bindDataNotifaction() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this)
    }

    /**
     * 绑定topdata
     */
    fun bindTopTenData(ranksData: BaseMessage<TopTenRankBean>) {

        this.ranksData = ranksData
        // Missing data or a missing countdown falls back to -1.
        nextCountDown = ranksData.data?.next_monster_countdown ?: -1

        // The extra entry is added to the message's own items list with rank -1. If the current
        // user is the final attacker and has no earlier entry, myRank becomes -1 and show reports
        // "not ranked". Because the award is added through a safe call, it is dropped when awards
        // is null.
        if (ranksData.data?.finalAttackInfo != null) {
            val finalAttactInfo = ranksData.data.finalAttackInfo
            //创建一个新的对象加入到ranklist中
            val tempItemsBean = ItemsBean()
            tempItemsBean.rank = -1
            tempItemsBean.avatar = finalAttactInfo.avatar
            tempItemsBean.nickname = finalAttactInfo.nickname
            tempItemsBean.uid = finalAttactInfo.uid

            val tempAwardsBean = ItemsBean.AwardsBean()
            tempAwardsBean.gift_id = finalAttactInfo.award.gift_id
            tempAwardsBean.count = finalAttactInfo.award.count

            tempItemsBean.awards?.add(tempAwardsBean)
            ranksData.data.items.add(tempItemsBean)
        }

        topTenAdapter.setData(ranksData.data.items)

        // The first matching uid wins, so a user's regular ranked entry takes precedence over the
        // appended final-attack entry.
        for (item in ranksData.data.items) {
            if (item.uid == UserUtils.getUserId()) {
                myRank = item.rank
                break
            }
        }
    }

    /**
     * 隐藏
     */
    override fun dismiss() {
        super.dismiss()
        if (mGiftEndPop.isShowing) {
            mGiftEndPop.dismiss()
        }
        // Removes pending countdown ticks and the popup show and hide runnables so they do not
        // touch the views after closing.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 重置数据
     */
    fun resetData() {
        // nextCountDown and the adapter's items are left unchanged here.
        ranksData = null
        myRank = -1
        tvTokenNum.text = "0"
        tvGiftNumm.text = "0"
    }

    /**
     * 设置礼物数量
     */
    fun setGiftNum(num: Long) {
        tvGiftNumm.text = num.toString()
    }

    /**
     * 设置token数量
     */
    fun setTokenNum(num: Long) {
        tvTokenNum.text = num.toString()
    }

    /**
     * 显示,和数据有关的
     */
    override fun show() {
        super.show()
        // Clears callbacks from an earlier show, so showing twice does not run two countdown
        // loops.
        mHandler.removeCallbacksAndMessages(null)
        if (myRank != -1) {
            tvRankTitle.text = "我的排名: 恭喜您获得第${myRank}名"
        } else {
            tvRankTitle.text = "我的排名: 未上榜"
        }
        tvGoback.text = if (isGameStart) "返回直播间" else "关闭页面"

        //处理倒计时
        if (nextCountDown < 0) {
            tvTimeCountDown.text = "今日活动已结束"
        } else {
            // The first tick fires after one second: starting at 65, it shows 64. The counter
            // stops decreasing at 0, but the runnable keeps reposting itself every second until
            // show or dismiss clears the handler.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (nextCountDown > 0) nextCountDown--
                    tvTimeCountDown.text = "下场活动开始倒计时:${
                    TimeUtils.formatSecondsClock(nextCountDown.toInt())
                    }"
                    mHandler.postDelayed(this, 1000)
                }
            }, 1000)
        }

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Centers the popup horizontally under tvGiftNumm. With a 100px view and a 300px
                // popup, the x offset is -150 + 50 = -100.
                mGiftEndPop.showAsDropDown(tvGiftNumm, -mGiftEndPop.mRootView.measuredWidth.div(2) + (tvGiftNumm.measuredWidth.div(2)), 0)
            }
        }, 500)

        // Hides the popup five seconds after show, about 4.5 seconds after it appeared.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                mGiftEndPop.dismiss()
            }
        }, 5000)
    }

    /**
     * 解绑数据通知
     */
    fun unBindDataNotifaction() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    // Other issues are ignored. isGameStart is read only in show, so a change while the dialog is
    // open does not update the button text.
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_GAME_FIGHT_START -> isGameStart = true
            IssueKey.ISSUE_GAME_FIGHT_END -> isGameStart = false
            else -> {

            }
        }
    }

    // When null, a back press does nothing and the go-back button only dismisses.
    var goBackListener: onGoBackListener? = null

    interface onGoBackListener {
        fun clickGoBack()
    }
}
