/*
 * Shows a popup listing the top ranked users of one of two rankings, chosen by isHeadTop, plus a
 * row for the current user's own standing and a countdown. Opening through showAsDropDown fires a
 * request whose result goes to bindResult, which fills the rows and starts the countdown. When the
 * countdown finishes it requests the list again, so the chain of request, bind and countdown
 * repeats until the popup is dismissed. The timer field is the state shared across these steps,
 * and dismiss cancels it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.result.HeadlineStarsResult
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * isHeadTop picks the ranking type, and every later branch depends on it: decoration images, the
 * notice page opened from the caption, the countdown formula, highlight colours and tracking
 * values.
 */
class HeadStarListPopWindow(context: Context?, isHeadTop: Boolean) : PopupWindow(context) {

    /**
     * 3600 - 2700 gives 900 seconds. For the head-top ranking the remaining time is this total
     * minus the elapsed duration from the server.
     */
    private val headTopTotalTime = 3600 - 60 * 45
    /**
     * Used both as the tick period and as the seconds-to-milliseconds factor, so changing it also
     * changes how the countdown converts seconds.
     */
    private val tickInterval = 1000L
    private var timer: CountDownTimer? = null
    /**
     * Ranked rows in llContent start at child index 2, and the last child is excluded from the
     * loop in bindResult.
     */
    private val listStartIndex = 2  //与视图结构有关
    private var headTop = true

    /**
     * The hex value does not fit in an Int literal, so it is written as a Long and truncated to
     * the signed ARGB Int that setTextColor takes.
     */
    private val headTopColor = 0xFFFE8700L.toInt()
    private val hourRankColor = 0xFFFF3184L.toInt()

    init {
        // The popup is focusable and touchable outside, and has a transparent background, so a tap
        // outside it dismisses it.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_head_star_list_pop, null, false)
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        headTop = isHeadTop
        contentView.findViewById<ImageView>(R.id.imgHide).setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        if (!isHeadTop) {
            contentView.findViewById<ImageView>(R.id.imgDecorationLeft).setImageResource(R.drawable.icon_hour_list_decoration)
            contentView.findViewById<ImageView>(R.id.imgDecorationRight).setImageResource(R.drawable.icon_hour_list_decoration)
        }
        contentView.findViewById<ImageView>(R.id.imgCaption).setOnClickListener {
            it.context.startActivity(Intent(it.context, BannerActivity::class.java).apply {
                this.putExtra("click_url", APIConfig.getWwwUrl() + if (isHeadTop) {
                    "/mobile/notice/10153"
                } else {
                    "/mobile/notice/10152"
                })
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Minutes are not capped at 59. For example, 125 gives "02分05秒" and 3700 gives "61分40秒". Zero
     * or negative input shows all zeros.
     */
    private fun formatRestTime(restSeconds: Long): String {
        return if (restSeconds > 0) {
            "倒计时：${padTwoDigits((restSeconds / 60).toInt())}分${padTwoDigits((restSeconds % 60).toInt())}秒"
        } else {
            "倒计时：00分00秒"
        }
    }

    /**
     * Only 0 to 9 get a leading zero, so negative values come out unpadded.
     */
    private fun padTwoDigits(i: Int): String {
        return (if (i in 0..9) "0" else "") + i
    }

    private fun bindResult(result: HeadlineStarsResult?) {
        // Listeners are notified before the null check, so they also receive null when the request
        // returned nothing.
        result?.isHeadTop = headTop
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIST_REFRESH, result)
        if (result == null) {
            return
        }

        contentView.findViewById<DinNumTextView>(R.id.tvRankTime).apply {
            // Head-top example: a duration of 300 gives 900 - 300 = 600 seconds, shown as
            // "10分00秒". For the hourly ranking the duration is already the remaining time.
            this.text = formatRestTime(if (result.isHeadTop) (headTopTotalTime - result.duration) else result.duration)
        }
        startCountdown(if (result.isHeadTop) (headTopTotalTime - result.duration) else result.duration)
        var listVisitIndex = 0
        // With 8 children, rows 2 to 6 are filled and index 7 is left alone.
        for (i in listStartIndex until contentView.findViewById<LinearLayout>(R.id.llContent).childCount - 1) {
            val child = contentView.findViewById<LinearLayout>(R.id.llContent).getChildAt(i)
            if (child != null) {
                child.findViewById<TextView>(R.id.tvNickName).setTextColor(Color.WHITE)
                // Rows beyond the returned entries show a placeholder and lose their click
                // handler, so stale entries from an earlier bind can't be tapped.
                if (listVisitIndex >= result.dataList.size) {
                    child.findViewById<TextView>(R.id.tvNickName).setText("虚位以待")
                    child.findViewById<TextView>(R.id.tvGiftNum).setText("-")
                    child.findViewById<RoundImageView>(R.id.imgTopAvatar).setImageResource(R.drawable.icon_room_avatar)
                    child.setOnClickListener(null)
                } else {
                    val data = result.dataList[listVisitIndex]
                    child.findViewById<TextView>(R.id.tvNickName).setText(data.nickname)
                    child.findViewById<TextView>(R.id.tvGiftNum).setText(StringUtils.formatCount(data.giftNum))
                    ImageUtils.loadUrlWithMaxSize(child.findViewById<RoundImageView>(R.id.imgTopAvatar), data.avatar, R.drawable.icon_room_avatar)
                    child.setOnClickListener {
                        // The popup closes first. If the current user owns the room, the tapped
                        // user's archive is fetched and shown in a user dialog; otherwise the app
                        // enters that user's room and records the ranking type.
                        dismiss()
                        if (LiveCommonData.isOwnerMe()) {
                            UserSystemAPI.getUserArchive(data.id).execute(object : RequestCallback<UserArchiveResult?> {
                                override fun onRequestFailure(result: UserArchiveResult?) {
                                    PromptUtils.showToast("信息加载失败！")
                                }

                                override fun onRequestSuccess(userArchiveResult: UserArchiveResult?) {
                                    userArchiveResult?.data?.apply {
                                        val chatUserInfo = ChatUserInfo(this.id, this.cuteNum, this.nickName, this.picUrl, this.vipType, this.type,0,false,this.family)
                                        UserInfoDialogNew(it.context).showOperatePanel(chatUserInfo,true)
                                    }
                                }
                            })
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        } else {
                            ShowUtils.enterRoomById(data.id, it.context)
                            SensorsAutoTrackUtils.getInstance().trackEvent(if (result.isHeadTop) "A087b044" else "A087b043")
                            SensorsConfig.videoChannelType = if (result.isHeadTop) SensorsConfig.VideoChannelType.ALL_NET_FIRST.value else SensorsConfig.VideoChannelType.HOUR_RANK.value
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                    }
                }
                // The rank number is set for every visited row, placeholders included, so it runs
                // from 1 to the number of rows.
                child.findViewById<DinNumTextView>(R.id.tvRank).setText((++listVisitIndex).toString())
            }
        }
        //处理个人榜单
        result.starRank.ranking.let { ranking ->
            var distinceGiftNum = 1L
            // By default the personal entry overwrites the last row the loop fills, at childCount
            // - 2. A ranking of 1 to 5 moves it onto the matching row. For example, ranking 3
            // gives index 2 + 3 - 1 = 4.
            var rankingIndex = contentView.findViewById<LinearLayout>(R.id.llContent).childCount - 2
            if (ranking in 1..5) {
                rankingIndex = listStartIndex + ranking.toInt() - 1
            }
            val personalRankChild = contentView.findViewById<LinearLayout>(R.id.llContent).getChildAt(rankingIndex)
            personalRankChild?.let {
                personalRankChild.findViewById<TextView>(R.id.tvNickName).setTextColor(if (result.isHeadTop) headTopColor else hourRankColor)
                // distinceGiftNum stays 1 when the list is too short to compute a gap. Rank 1
                // shows the lead over second place, ranks 2 to 5 the gap to first, and anything
                // else the gap to the last listed entry.
                if (ranking != 1L) {
                    if (ranking in 2..5) {
                        // Example: the first entry has 5000 gifts and the user has 3200, so the
                        // row shows 1800.
                        distinceGiftNum = result.dataList[0].giftNum - result.starRank.giftNum
                        personalRankChild.findViewById<TextView>(R.id.tvNickName).setText("距第一名")
                    } else {
                        // Rankings of 0, negative or above 5 land here and are shown as "5+".
                        if (!CheckUtils.isEmpty(result.dataList) && result.dataList.size >= 5) {
                            distinceGiftNum = result.dataList[result.dataList.size - 1].giftNum - result.starRank.giftNum
                        }
                        personalRankChild.findViewById<DinNumTextView>(R.id.tvRank).setText("5+")
                        personalRankChild.findViewById<TextView>(R.id.tvNickName).setText("距上榜还需")
                    }
                } else {
                    if (result.dataList.size >= 2) {
                        distinceGiftNum = result.starRank.giftNum - result.dataList[1].giftNum
                    }
                    personalRankChild.findViewById<TextView>(R.id.tvNickName).setText("超第二名")
                    personalRankChild.findViewById<TextView>(R.id.tvGiftNum).setText(StringUtils.formatCount(distinceGiftNum))
                }
                ImageUtils.loadUrlWithMaxSize(personalRankChild.findViewById<RoundImageView>(R.id.imgTopAvatar), LiveCommonData.getAppPicUrl2(), R.drawable.icon_room_avatar)
                // The row chosen for the personal entry must be a RoundRelativeLayout, or this
                // cast throws.
                val roundLayout = personalRankChild as RoundRelativeLayout
                roundLayout.delegate.setStrokeWidth(1)
                roundLayout.delegate.setCornerRadius(2)
                roundLayout.delegate.setBackgroundPressColor(Color.parseColor(if (result.isHeadTop) "#FFFEC400" else "#FFFF3184"))
                personalRankChild.findViewById<TextView>(R.id.tvGiftNum).setText(StringUtils.formatCount(distinceGiftNum))
                // The personal row is not tappable, even when it replaced a ranked entry.
                personalRankChild.setOnClickListener(null)
            }

        }
    }

    private fun requestHeadlineStars() {
        PublicAPI.getHeadlineStars(LiveCommonData.getOwnerId(), headTop).execute(object : RequestCallback<HeadlineStarsResult> {
            override fun onRequestSuccess(result: HeadlineStarsResult?) {
                bindResult(result)
            }

            // A failed request leaves the previous content and any running countdown untouched.
            override fun onRequestFailure(result: HeadlineStarsResult?) {
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        // Stopping the timer here keeps onFinish from starting new requests after the popup is
        // gone.
        timer?.cancel()
    }

    override fun showAsDropDown(anchor: View?) {
        // The request is asynchronous, so the popup appears first with its previous or layout
        // content until bindResult runs.
        requestHeadlineStars()
        super.showAsDropDown(anchor, 0, 0)
    }

    private fun startCountdown(time: Long) {
        // The old timer is cancelled first so that only one countdown updates the label at a time.
        timer?.cancel()
        // No timer is started when no time remains, so the automatic refresh stops until the popup
        // is shown again.
        if (time <= 0L) {
            return
        }
        timer = object : CountDownTimer(time * tickInterval, tickInterval) {
            override fun onFinish() {
                contentView?.findViewById<DinNumTextView>(R.id.tvRankTime)?.apply {
                    this.setText(formatRestTime(0))
                }
                // Refetching leads to bindResult, which starts the next countdown from the new
                // duration.
                requestHeadlineStars()
            }

            override fun onTick(millisUntilFinished: Long) {
                contentView?.findViewById<DinNumTextView>(R.id.tvRankTime)?.apply {
                    // Whole seconds are found by integer division. For example, 59999 ms shows as
                    // 59 seconds.
                    this.setText(formatRestTime(millisUntilFinished / tickInterval))
                }
            }
        }.start()
    }
}
