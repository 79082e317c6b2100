/*
 * Queues lucky-gift rewards and shows them one at a time in a single shared PkWinGiftDialog.
 * showGiftDialog merges a LuckyGiftReward's reward entries into one Reward and posts it to the
 * main thread. There, enqueueReward adds it, sorts the queue by prize, creates the dialog if
 * needed and shows the next entry. When the dialog's countdown ends it calls showNextGift again,
 * so the queue drains one entry per countdown. The queue and dialog reference are shared across
 * all of these calls.
 */
package com.welnotix.android.activity.mobile.room

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.cloudapi.data.LuckyGiftReward
import com.welnotix.android.cloudapi.data.Reward
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.welnotix.android.widget.dialog.PkWinGiftDialog
import java.util.LinkedList

object LuckyGiftDialogManager {

    /**
     * reset sets this to null, so the next enqueue builds a fresh dialog.
     */
    var pkWinGiftDialog: PkWinGiftDialog? = null
    var timeEnd: AutoDismissDialog.TimeEnd? = null

    // 待显示的礼物消息队列
    var rewardQueue = LinkedList<Reward>()
    val maxQueueSize = 10 // 最大队列大小

    /**
     * 显示下一个礼物消息
     * 该方法负责将队列中的下一个礼物消息显示出来
     */
    private fun showNextGift() {
        rewardQueue?.apply {
            // The queue is sorted by ascending prize, so with prizes 50, 10 and 30 the 10 entry is
            // taken first.
            val remove = pollFirst()
            remove?.let {
                // A reward for any other user clears the whole queue and drops the dialog.
                if (remove.uid != UserUtils.getUserId()) {
                    reset()
                    return
                }
                pkWinGiftDialog?.run {
                    setData(remove)
                    // A dialog that is not yet showing opens only when the current activity is a
                    // BroadCastRoomActivity; otherwise the polled entry is consumed without being
                    // shown.
                    if (!showing) {
                        val activity: Activity? = ActivityManager.getInstance().getCurrentActivity()
                        val act: FragmentActivity? = activity as? BroadCastRoomActivity
                        if (act != null) {
                            show(act.supportFragmentManager, "mPkWinGiftDialog")
                        }
                    } else {
                        // An open dialog restarts its animation with the new reward in place, but
                        // only while it is attached.
                        if (context != null) {
                            startAnimationNow(remove)
                        }
                    }
                    return
                }
            }
        }

        // Reached when nothing was polled or no dialog exists; an empty queue closes the dialog.
        if (rewardQueue == null || rewardQueue!!.isEmpty()) {
            pkWinGiftDialog?.dismiss()
        }
    }

    /**
     * 将礼物消息加入队列
     * @param luckyGiftReward 新的礼物消息
     */
    private fun enqueueReward(luckyGiftReward: Reward?) {
        if (luckyGiftReward != null) {
            // 添加到队列
            rewardQueue!!.offer(luckyGiftReward)

            if (rewardQueue!!.size > maxQueueSize) {
            }
        }
        // Sorted in place by ascending prize; a null reward is not queued, but sorting and showing
        // still run.
        rewardQueue!!.sortBy { it.prize }
        // 确保PkWinGiftDialog已初始化
        ensureDialog()

        // 尝试显示下一个礼物消息
        showNextGift()
    }

    /**
     * 确保小礼物弹窗实例已创建
     */
    private fun ensureDialog() {
        // 初始化弹窗实例（如果还没有）
        if (pkWinGiftDialog == null) {
            pkWinGiftDialog = PkWinGiftDialog()
        }

        // 设置倒计时结束监听器
        if (timeEnd == null) {
            // Each countdown end advances to the next queued reward.
            pkWinGiftDialog?.timeEnd = object : AutoDismissDialog.TimeEnd {
                override fun countEnd() {
                    // 弹窗倒计时结束，显示下一个礼物消息
                    showNextGift()
                }
            }
        }
    }

    /**
     * 重置小礼物弹窗管理器
     * 清空队列并关闭弹窗
     */
    fun reset() {
        rewardQueue.clear()
        // The dialog is dismissed only if it is showing, but the reference is always cleared.
        if (pkWinGiftDialog?.showing == true) {
            pkWinGiftDialog?.dismiss()
        }
        pkWinGiftDialog = null
    }

    /**
     * 显示礼物弹窗
     * 该方法负责将礼物奖励信息显示出来
     * @param luckyGiftReward 礼物奖励对象
     */
    fun showGiftDialog(luckyGiftReward: LuckyGiftReward) {
        // Starts with prize 0.0 and multiple 0, then adds up every entry: prizes 5.0 and 3.0 with
        // multiples 2 and 1 give prize 8.0 and multiple 3.
        val reward = Reward(luckyGiftReward.giftId, luckyGiftReward.uid, 0.0, 0, luckyGiftReward.critical, luckyGiftReward.giftName, luckyGiftReward.giftPic)
        reward.giftId = luckyGiftReward.giftId
        reward.uid = luckyGiftReward.uid
        //叠加
        luckyGiftReward.reward?.forEach {
            reward.prize += it.prize
            reward.giftName = luckyGiftReward.giftName
            reward.giftPic = luckyGiftReward.giftPic
            reward.multiple += it.multiple
        }
        // The queue and dialog are updated only from the main thread.
        Manager.getInstance().postToMainThread {
            enqueueReward(reward)
        }
    }
}
