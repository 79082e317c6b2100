/*
 * Renders a recommendation dialog from a ShenHaoMessageResult on top of BaseShenhaoDialog. The
 * constructor stores the data and wires the recommend and close buttons. fillContent, an override
 * of the base method, fills the user and room avatars, names and levels, and picks the gift or
 * privilege layout by recomType. It then starts a one-second CountDownWorker whose remaining time
 * comes from the data's duration and initTime. When the countdown ends, the dialog closes itself
 * and posts a refresh notification; the overridden dismiss cancels the worker on each dismissal.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.result.ShenHaoMessageResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.DinProTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

/**
 * layoutResID must be non-null, because it is unwrapped with !! before it reaches the base
 * constructor.
 */
class ShenhaoFightDialog @JvmOverloads constructor(
    context: Context?, layoutResID: Int? = R.layout.shenhao_fight_dialog,
    data: ShenHaoMessageResult? = null
) : BaseShenhaoDialog(context, layoutResID!!) {
    init {
        this.data = data
        // When the current user owns the live room, the tap is refused with a toast. Only
        // otherwise does startRecommend run and the click get tracked.
        findViewById<TextView>(R.id.one_key_recommendation_view).setOnClickListener {
            if (LiveCommonData.isOwnerMe()) {
                PromptUtils.showToast("不可推荐自己")
                return@setOnClickListener
            }
            startRecommend()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc080b003")
        }
        // closeImg comes from the base class and may be null. A tap on it dismisses the dialog,
        // which also cancels the countdown.
        closeImg?.setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc079b005")
        }
        questId = "Atc080b001"
    }

    /**
     * The base fillContent runs first, and then its views are overwritten with this data. Every
     * field is read through null-safe calls, so null data leaves level 0, empty names and a zero
     * countdown.
     */
    override fun fillContent() {
        super.fillContent()
        val userImg = findViewById<View>(R.id.shenhao_user_img) as ImageView
        ImageUtils.loadUrlWithMaxSize(userImg, data?.user?.pic, R.drawable.shenhao_default_avatar)
        val starImg = findViewById<RoundImageView>(R.id.shenhao_star_img) as ImageView
        ImageUtils.loadUrlWithMaxSize(starImg, data?.room?.pic, R.drawable.shenhao_default_avatar)
        // Levels come from coinSpendTotal via LevelUtils, and a missing total counts as 0. The
        // user gets setLevelSpan, while the room gets setLevelDefault.
        LevelSpanUtils.setLevelSpan(
            context,
            findViewById<TextView>(R.id.user_icon_tv),
            LevelUtils.getLevelInfo(data?.user?.coinSpendTotal ?: 0L).level.toInt(),
            DisplayUtils.dpToPx(12),
            10
        )
        LevelSpanUtils.setLevelDefault(
            context,
            findViewById<TextView>(R.id.star_icon_tv),
            LevelUtils.getLevelInfo(data?.room?.coinSpendTotal ?: 0L).level.toInt(),
            DisplayUtils.dpToPx(12),
            10
        )
        findViewById<TextView?>(R.id.user_name_tv)?.text =
            StringUtils.nullToEmpty(data?.user?.nickname)
        findViewById<TextView?>(R.id.star_name_tv)?.text =
            StringUtils.nullToEmpty(data?.room?.nickname)

        // recomType 为 1 时是特权推荐，否则为送礼推荐
        if (data?.recomType?.toInt() != 1) {
            findViewById<TextView?>(R.id.recommend_title)?.text = "送礼推荐"
            findViewById<LinearLayout?>(R.id.privilege_layout)?.visibility = View.GONE
            findViewById<LinearLayout?>(R.id.gift_layout)?.visibility = View.VISIBLE
            // A recomGiftCount of 10 displays 9, and a null count displays 0.
            findViewById<DinProTextView?>(R.id.before_gift_count_tv)?.text = context.resources.getString(
                R.string.shenhao_gift_count,
                StringUtils.formatCount(
                    (data?.recomGiftCount?.let {
                        (it - 1)
                    }) ?: 0L
                ) // 需要显示-1的数值
            )

            // The coin total is the gift's coinPrice times (recomGiftCount - 1), so price 100 with
            // count 10 gives 900. An unknown giftId or a null count yields 0.
            findViewById<DinProTextView?>(R.id.before_pay_count_tv)?.text =
                StringUtils.formatCount(
                    GiftUtils.findGiftById(data?.giftId ?: 0L)?.let { gift ->
                        gift.coinPrice * (data?.recomGiftCount?.let { it - 1 } ?: 0L)
                    } ?: 0L
                )
            findViewById<RoundTextView>(R.id.message_tv).text =
                "抢位成功后倒计时将被重置为${mShenHaoCongfig?.duration}秒"
        } else {
            findViewById<TextView?>(R.id.recommend_title)?.text = "特权推荐"
            findViewById<LinearLayout?>(R.id.privilege_layout)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.gift_layout)?.visibility = View.GONE
            // Both branches show the same reset message, built from mShenHaoCongfig's duration.
            findViewById<RoundTextView>(R.id.message_tv).text =
                "抢位成功后倒计时将被重置为${mShenHaoCongfig?.duration}秒"
        }
        // With no user in the message, the anonymous avatar and name replace what was loaded
        // above, and both level views are hidden. This block must run after those loads for its
        // values to stay.
        data?.user ?: let {
            findViewById<ImageView?>(R.id.shenhao_user_img)?.setImageResource(R.drawable.shenhao_secret_people_avatar)
            findViewById<TextView?>(R.id.user_name_tv)?.text = "神秘人"
            findViewById<TextView?>(R.id.user_icon_tv)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvDigitalLevelIcon).visibility = View.GONE
        }


        val countDownTime: Long
        val duration = data?.duration
        // The remaining time is duration seconds minus the time elapsed since initTime, clamped at
        // zero. For example, duration 30 with initTime 5 s ago gives 25000 ms. A null initTime
        // counts as no elapsed time, and a null duration gives 0.
        countDownTime = if (duration != null) {
            (duration * 1000L - (System.currentTimeMillis() - (data?.initTime ?: System.currentTimeMillis()))).coerceAtLeast(
                0L
            )
        } else {
            0
        }
        // The worker is created only once and then reused. A repeated fillContent cancels the
        // running countdown and restarts it with the newly computed time.
        mCountDownWorker?.cancel()
        if (mCountDownWorker == null) {
            mCountDownWorker = object : CountDownWorker(countDownTime, 1000) {
                // On expiry, the dialog closes and ISSUE_SHENHAO_RECOMMED_REFRESH is posted with
                // true.
                override fun onFinish() {
                    this@ShenhaoFightDialog.dismiss()
                    DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH,
                        true
                    )
                }

                // Integer division floors the label, so 25999 ms shows 25秒.
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.count_down_view).apply {
                        text = "${millisUntilFinished / 1000}秒"
                    }
                }
            }
        }
        mCountDownWorker?.start(countDownTime)
        // With a room id, the room is entered only when inLive() is false; while live, only the
        // room owner sees a toast. The channel type, tracking and dismiss run on every tap, even
        // when there is no room id.
        findViewById<TextView?>(R.id.go_to_watch)?.setOnClickListener {
            data?.room?.id?.toLong()?.let { roomId ->
                if (inLive()) {
                    if (LiveCommonData.isOwnerMe()) {
                        PromptUtils.showToast(" 开播中无法查看其他直播间，请在结束后查看 ")
                    }
                } else {
                    ShowUtils.enterRoomById(roomId, context)
                }
            }
            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.GO_TO_WATCH.getValue()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc080b002")
            dismiss()
        }
        // The screen view is reported again on each fillContent call.
        SensorsUtils.currentInstance.reportScreenView( "Atc080")
    }


    var mCountDownWorker: CountDownWorker? = null
    /**
     * super.dismiss runs before cancel. The worker's own onFinish also ends up here.
     */
    override fun dismiss() {
        super.dismiss()
        mCountDownWorker?.cancel()
    }

}
