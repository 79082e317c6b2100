/*
 * Shows a reward-limit prompt whose title, body text, buttons, header image and "don't remind" row
 * are all chosen by one integer type. The caller constructs the dialog and then calls
 * setDialogInfo, which stores the type and callback and then runs setType and setHeadPic, both of
 * which branch on dialogType. The "continue" buttons hand the caller a value from
 * RewardManager.calculateLimitStatus. They then save the checkbox state to preferences under a
 * type-specific key, clear RewardManager.limitShowing and dismiss. The checkbox's selected flag is
 * the only record of the user's choice and is read at click time.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welnotix.android.activity.mobile.room.RewardManager
import com.welnotix.android.activity.youngthMode.YoungthModeGuideActivity
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.KefuUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * 打赏限额提示框。
 *
 * 这是一个多类型弹窗，通过 dialogType 区分不同场景（适龄提醒、单次限额、今日累计限额、
 * 联系客服等）。所有类型的文字和按钮点击逻辑都在 setType() 里。
 */
class RewardLimitDialog(context: Context) :
    BaseDialog(context, R.layout.reward_limit_dialog) {

    // dialogType：决定整个弹窗展示什么内容和什么按钮
    // 35000=适龄提醒，35001/35002=单次打赏限额提醒，35003=今日累计限额提醒，35004=今日累计限额需联系客服
    var dialogType: Int = 0

    // 回调：用户点击「我已成年」或「继续打赏」时调用，参数来自 RewardManager 的限额计算；默认不做任何事
    var resendGift: (Int) -> Unit = {}

    // 记录是否第一次点客服（第一次先申请权限，之后才打开客服）
    private var isFirstStartHelp = true

    /**
     * Runs at construction, so the checkbox toggle is registered exactly once, while the button
     * listeners are attached later by setType.
     */
    init {
        initView()
    }

    // 初始化弹窗控件，这里主要是注册勾选框的点击事件
    private fun initView() {
        // The ImageView's selected state holds the tick; nothing is persisted here, the continue
        // handlers read it when clicked.
        findViewById<android.widget.ImageView>(R.id.imCheck).setOnClickListener { v ->
            // 把勾选框状态取反（true→false，false→true）
            v.isSelected = !v.isSelected
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    // 保存用户是否勾选「不再提醒」，根据 dialogType 决定存到哪个 key
    private fun saveCheckValue(save: Boolean) {
        // 如果勾选了，存入今天的日期字符串；没勾选则存空字符串（清除记录）
        val value = if (save) TimeUtils.getTodayString() else ""
        // Only 35001 and 35003 write anything; 35000 also calls this method but matches no branch,
        // so it stores nothing. For example, type 35003 with the box ticked writes today's string
        // under REWARD_LIMIT_DAILY. commit() writes synchronously before the dialog is dismissed.
        when (dialogType) {
            // 单次限额提醒，保存到 REWARD_LIMIT_ONCE
            35001 -> Preferences.currentEditor()
                .putString("REWARD_LIMIT_ONCE", value).commit()
            // 今日累计限额提醒，保存到 REWARD_LIMIT_DAILY
            35003 -> Preferences.currentEditor()
                .putString("REWARD_LIMIT_DAILY", value).commit()
        }
    }

    // 根据 dialogType 设置弹窗顶部图片和高度，适龄提醒使用更高的图片并显示 spce
    private fun setHeadPic() {
        val imageView = findViewById<android.widget.ImageView>(R.id.imHead)
        val params: ViewGroup.LayoutParams = imageView.layoutParams
        // Only 35000 gets the 140dp header and the visible spce view; every other value, including
        // an unset 0, gets 132dp and hides spce.
        if (dialogType == 35000) {
            params.height = DisplayUtils.dpToPx(140)
            findViewById<android.widget.ImageView>(R.id.spce).visibility = View.VISIBLE
            findViewById<android.widget.ImageView>(R.id.imHead).setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.bg_reward_title_18)
            )
        } else {
            params.height = DisplayUtils.dpToPx(132)
            findViewById<android.widget.ImageView>(R.id.spce).visibility = View.GONE
            findViewById<android.widget.ImageView>(R.id.imHead).setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.bg_reward_limit)
            )
        }
        // Reassigning the mutated params makes the view lay out again with the new height;
        // changing the height field alone may not be picked up.
        imageView.layoutParams = params
    }

    /**
     * 根据 dialogType 设置弹窗文字和按钮逻辑。
     */
    private fun setType() {
        // Default cancel behaviour is a plain dismiss; branch 35000 replaces this listener, since
        // setOnClickListener keeps only the last one. A type outside 35000–35004 gets only this
        // listener and leaves texts and visibility untouched.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { v ->
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        when (dialogType) {
            35000 -> {
                findViewById<TextView>(R.id.limitTitle).text = "直播打赏适龄提醒"
                findViewById<TextView>(R.id.limitContext).text =
                    context.getString(R.string.reward_limit_18)
                findViewById<TextView>(R.id.tvCancel).text = "未满18周岁"
                findViewById<TextView>(R.id.tvContinue).text = "我已成年"
                // For 35000 the under-18 button opens the youth-mode guide on the current top
                // activity, if there is one. It neither dismisses the dialog nor resets
                // limitShowing.
                findViewById<TextView>(R.id.tvCancel).setOnClickListener { v ->
                    val topActivity = ActivityManager.getInstance().getCurrentActivity()
                    if (topActivity != null) {
                        YoungthModeGuideActivity.startGuideActivity(topActivity)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                // Unlike 35001 and 35003, this path calls calculateLimitStatus with no argument.
                // The callback runs before preferences are written and before dismiss.
                findViewById<TextView>(R.id.tvContinue).setOnClickListener { v ->
                    // 「我已成年」→ 继续打赏
                    resendGift(RewardManager.calculateLimitStatus())
                    // 保存用户 ID
                    Preferences.currentEditor().putString(
                        "REWARD_LIMIT_CHILD",
                        UserUtils.getUserId().toString()
                    ).commit()
                    // The checkbox row is hidden for 35000 (see below), and saveCheckValue has no
                    // 35000 branch, so this call writes nothing.
                    saveCheckValue(findViewById<android.widget.ImageView>(R.id.imCheck).isSelected)
                    // Cleared just before dismiss on each continue path, so RewardManager sees the
                    // prompt as closed once the gift is resent.
                    RewardManager.limitShowing = false
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layShownNext).visibility = View.GONE
            }

            // Single-gift limit warning that still lets the user continue. The type 35001 is
            // passed through to calculateLimitStatus and decides which key saveCheckValue writes.
            35001 -> {
                findViewById<TextView>(R.id.limitTitle).text = "单次打赏限额提醒"
                findViewById<TextView>(R.id.limitContext).text =
                    context.getString(R.string.reward_limit_once_toast)
                findViewById<TextView>(R.id.tvCancel).text = "取消"
                findViewById<TextView>(R.id.tvContinue).text = "继续打赏"
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).setOnClickListener { v ->
                    // 重发礼物
                    resendGift(RewardManager.calculateLimitStatus(35001))
                    saveCheckValue(findViewById<android.widget.ImageView>(R.id.imCheck).isSelected)
                    RewardManager.limitShowing = false
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                // The "don't remind" row is shown only for 35001 and 35003, the two types
                // saveCheckValue actually stores.
                findViewById<LinearLayout>(R.id.layShownNext).visibility = View.VISIBLE
            }

            // Hard single-gift limit: only a confirm button remains, which dismisses without
            // calling resendGift or touching limitShowing.
            35002 -> {
                findViewById<TextView>(R.id.limitTitle).text = "单次打赏限额提醒"
                findViewById<TextView>(R.id.limitContext).text =
                    context.getString(R.string.reward_limit_once)
                // tvCancel keeps whatever text it had, because it is hidden on the next line.
                findViewById<TextView>(R.id.tvContinue).text = "确定"
                findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
                findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).setOnClickListener { v ->
                    this.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                findViewById<LinearLayout>(R.id.layShownNext).visibility = View.GONE
            }

            // Same flow as 35001, but it uses the daily body text and passes 35003, so the tick is
            // saved under REWARD_LIMIT_DAILY.
            35003 -> {
                findViewById<TextView>(R.id.limitTitle).text = "今日累计打赏限额提醒"
                findViewById<TextView>(R.id.limitContext).text =
                    context.getString(R.string.reward_limit_day_toast)
                findViewById<TextView>(R.id.tvCancel).text = "取消"
                findViewById<TextView>(R.id.tvContinue).text = "继续打赏"
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).setOnClickListener { v ->
                    resendGift(RewardManager.calculateLimitStatus(35003))
                    saveCheckValue(findViewById<android.widget.ImageView>(R.id.imCheck).isSelected)
                    RewardManager.limitShowing = false
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                findViewById<LinearLayout>(R.id.layShownNext).visibility = View.VISIBLE
            }

            35004 -> {
                // 今日累计打赏限额，按钮改为联系客服
                findViewById<TextView>(R.id.limitTitle).text = "今日累计打赏限额提醒"
                findViewById<TextView>(R.id.limitContext).text =
                    context.getString(R.string.reward_limit_day)
                findViewById<TextView>(R.id.tvCancel).text = "取消"
                findViewById<TextView>(R.id.tvContinue).text = "联系客服"
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
                // When logged in, the first click requests PermissionUtils.PERMISSIONS with
                // request code 5 and flips isFirstStartHelp. Only a later click on the same dialog
                // instance opens customer service, and since the dialog dismisses after each
                // click, that happens only if this instance is shown again.
                findViewById<TextView>(R.id.tvContinue).setOnClickListener { v ->
                    if (UserUtils.isLoggedIn()) {
                        SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A054b028")
                        if (isFirstStartHelp) {
                            // 第一次点：先申请权限，不直接打开客服
                            isFirstStartHelp = false
                            PermissionUtils.requestPermissions(context, PermissionUtils.PERMISSIONS, 5)
                        } else {
                            // 之后再点：打开客服页面
                            KefuUtil.openCustomerService(context,
                                com.welnotix.android.framework.KeyConfig.KF_SESSION_ONE)
                        }
                    } else {
                        // A logged-out user gets a toast instead, and the permission flag is left
                        // unchanged.
                        PromptUtils.showToast("请先登录...")
                    }
                    // Dismisses in every branch of this handler, logged in or not. It does not
                    // reset RewardManager.limitShowing.
                    this.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                // The checkbox row is hidden, so this type never stores a "don't remind" choice.
                findViewById<LinearLayout>(R.id.layShownNext).visibility = View.GONE
            }
        }
    }

    /**
     * 设置弹窗类型和重发礼物回调。
     * @param mdialogType  弹窗类型
     * @param resendGiftWithoutLimit  用户点「我已成年」或「继续打赏」时的回调
     */
    fun setDialogInfo(mdialogType: Int, resendGiftWithoutLimit: (Int) -> Unit) {
        // Both fields must be set before setType and setHeadPic run: both branch on dialogType,
        // and the registered handlers read dialogType and resendGift later. Calling this method
        // again re-runs setType, which replaces every button listener with those for the new type.
        this.dialogType = mdialogType
        this.resendGift = resendGiftWithoutLimit
        setType()
        setHeadPic()
    }
}
