/*
 * Shows a bottom panel where a logged-in viewer joins the current star's love group for 200 coins,
 * and which can open a help web page. A join tap calls LoveGroupApi.sendLoveGift. On success it
 * notifies love-group observers, then fetches the group detail, stores it in LiveCommonData and
 * reports each stage through OnJoinListener. A not-enough-money failure opens a reused
 * PayLiveDialog with the recharge amount. Other failures show toasts when AppUtils.handleErrorCode
 * does not take the code. joinId and helpId are read at click time, so they can be set any time
 * after construction.
 */
package com.welnotix.android.widget

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.activity.settings.HelpWebActivity
import com.welnotix.android.cloudapi.LoveGroupApi
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.result.LoveDetailResult
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.PayLiveDialog
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * 加入真爱团底部弹窗
 */
class JoinLoveGroupBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BottomRelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Created lazily on the first not-enough-money failure and kept, so later failures reuse the
     * same dialog instance.
     */
    var mPayLiveDialog: PayLiveDialog? = null
    /**
     * Optional; when null, join and detail results still show toasts and post notifications but
     * nobody is called back.
     */
    var joinListener: OnJoinListener? = null

    /**
     * Filled once in init from the hosting activity's class name and passed as the second argument
     * to both LoveGroupApi calls.
     */
    var activityName: String = ""
    /**
     * 神策数据
     */
    var joinId: String = ""
    /**
     * Event id sent with the tracking call after the help page opens; like joinId, it stays empty
     * unless a caller assigns it.
     */
    var helpId: String = ""

    init {
        activityName = ActivityManager.getActivity(context)::class.java.simpleName
        LayoutInflater.from(context).inflate(R.layout.join_lovegroup_bottom_view, this, true)
        // A tap while logged out does nothing: no request is sent and no tracking event is
        // recorded.
        findViewById<RoundTextView>(R.id.tvJoinLoveGroup).setOnClickListener {
            if (UserUtils.isLoggedIn()) {
                joinLoveGroup()
                SensorsAutoTrackUtils.getInstance().trackEvent(joinId)
            }
        }
        findViewById<LinearLayout>(R.id.layoutFuli).setOnClickListener {
            val intent = Intent(context, HelpWebActivity::class.java)
            val url = Cache.getProperties().get("love_group_help")
            // When the love_group_help property is empty or missing, the tap neither opens the
            // page nor tracks helpId.
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("intent_url", url)
                intent.putExtra("intent_title", "真爱团说明")
                context.startActivity(intent)
                SensorsAutoTrackUtils.getInstance().trackEvent(helpId)
            }
        }
        // Draws a level-1 group badge at 14dp next to the room title as a fixed preview, not the
        // viewer's own level.
        LevelSpanUtils.setGroupLevel(context, findViewById<TextView>(R.id.tvLoveGroupIcon), 1, DisplayUtils.dpToPx(14), 8, LiveCommonData.getRoomTitle())
        val spannableStringBuilder = SpannableStringBuilder()
        // The highlighted "200" is display text only and must be kept in step with the 200L price
        // passed to getRechargeNeeded below.
        spannableStringBuilder.append(applyColorSpan("只需 ", "#ff333333"))
                .append(applyColorSpan("200", "#FF6B00"))
                .append(applyColorSpan(" 柠檬币，即可获得", "#ff333333"))
        findViewById<TextView>(R.id.tvTxt).text = spannableStringBuilder
    }

    private fun joinLoveGroup() {
        LoveGroupApi.sendLoveGift(LiveCommonData.getStarId(), activityName, object : RequestCallback<BaseResult> {
            override fun onRequestFailure(dataResult: BaseResult) {
                if (dataResult.code == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                    // The recharge amount is turned into a string and then parsed back by
                    // parseIntBeforeDot before it reaches the dialog.
                    val strMoney = "${UserUtils.getRechargeNeeded(200L)}"
                    val rechargeMoney = UserUtils.parseIntBeforeDot(strMoney)
                    if (null == mPayLiveDialog) {
                        mPayLiveDialog = PayLiveDialog(context)
                    }
                    // Skips setup when the dialog is already showing, so a repeated failure does
                    // not reset or re-show it.
                    if (null != mPayLiveDialog && !mPayLiveDialog!!.isShowing) {
                        mPayLiveDialog?.setNeedMoney(rechargeMoney)
                        mPayLiveDialog?.show()
                    }
                    //余额不足时，让奉献榜消失
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                } else {
                    // Codes that handleErrorCode handles get no toast here. 33005 gets a
                    // duplicate-join message, and anything else gets a generic failure toast.
                    if (!AppUtils.handleErrorCode(dataResult.code)) {
                        if (dataResult.code == 33005) {
                            PromptUtils.showToast("不能重复加入同一个真爱团！")
                        } else if (dataResult.code ==ResultCode.PERMISSION_DENIED.getCode()) {
                            PromptUtils.showToast(R.string.permission_denied);
                        } else {
                            PromptUtils.showToast("加入真爱团失败！")
                        }
                    }
                }
            }

            override fun onRequestSuccess(dataResult: BaseResult) {
                // Only code 1 counts as joined; any other code arriving on the success path is
                // silently ignored.
                if (dataResult.code == 1) {
                    joinListener?.onJoined()
                    PromptUtils.showToast("成功加入TA的真爱团！")
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_LOVE_GROUP)
                    // The detail is fetched only after a confirmed join. onJoined has already
                    // fired, so listeners must not expect LiveCommonData's love detail to be
                    // current until onDetailLoaded.
                    LoveGroupApi.getLoveDetail(LiveCommonData.getStarId(), activityName, object : RequestCallback<LoveDetailResult> {
                        override fun onRequestFailure(dataResult: LoveDetailResult) {
                            if (!AppUtils.handleErrorCode(dataResult.code)) {
                                if (!TextUtils.isEmpty(dataResult.message)) {
                                    PromptUtils.showToast(dataResult.message)
                                } else {
                                    PromptUtils.showToast("加入真爱团失败!")
                                }
                            }
                        }

                        override fun onRequestSuccess(dataResult: LoveDetailResult) {
                            if (dataResult.code == 1) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_LOVE_GROUP)
                                // Stored before onDetailLoaded so the listener can read the fresh
                                // detail from LiveCommonData.
                                LiveCommonData.setLoveDetail(dataResult)
                                joinListener?.onDetailLoaded()
                                GroupToastUtil.getInstance().triggerEntry(LiveCommonData.getOwnerId())//主动触发进入团等级展示
                            }
                        }

                    })
                }
            }
        })
    }

    /**
     * onJoined fires right after the join succeeds; onDetailLoaded fires later, only if the
     * follow-up detail request also returns code 1.
     */
    interface OnJoinListener {
        fun onJoined()
        fun onDetailLoaded()
    }

}
