/*
 * Shows what a live room displays when its host is not broadcasting: an ended-broadcast panel, a
 * "host arriving" panel, or a multi-person PK panel that counts down and then jumps to the PK
 * room. loadRoomStatus makes the view visible and fetches the owner's room info. A successful
 * response is rendered by showRoomStatus; a failure falls back to the cached
 * LiveCommonData.getRoomStarResult(). The starInPKRoom flag is set by showPkRoomStatus and cleared
 * when the PK room is entered or showPkFinish runs. While it is set, showRoomStatus renders
 * nothing and the main button enters the PK room instead of calling the listener. roomStop drops
 * pending requests by TAG and cancels the countdown.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.activity.mobile.room.statusBarHeight
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.dp
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.widget.dialog.GameListDialog
import com.welnotix.android.widget.live.LevelSpanUtils
import com.noober.background.drawable.DrawableCreator

import com.zallevan.android.R

import java.text.SimpleDateFormat

import pl.droidsonroids.gif.GifSpan

/**
 * Implements ControllerProxy so the room lifecycle can reach it through RoomRouter; the two click
 * handlers are wired once in init.
 */
class RoomCloseStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy {

    /**
     * Serves as both the log tag and the request tag, which lets roomStop unregister any roomStar
     * call still in flight.
     */
    val TAG = RoomCloseStatusView::class.java.simpleName
    /**
     * Target PK room, written by showPkRoomStatus and read by the main button's click handler.
     */
    var roomId: Long = 0
    var listener: OnButClickListener? = null
    /**
     * At most one countdown is kept; it is replaced in showPkRoomStatus and cancelled by a button
     * click or by roomStop.
     */
    var countDownWorker: CountDownWorker? = null
    var starInPKRoom = false

    init {
        // Registers under the room mode current at construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(getContext()).inflate(R.layout.room_close_status_view, this, true)
        findViewById<TextView>(R.id.tvBackAndFollow).setOnClickListener {
            // In PK mode the button enters the PK room and clears the flag, so later status
            // results can render again.
            if (starInPKRoom) {
                PKRoomDialogManager.enterPkRoom(context, roomId)
                starInPKRoom = false
            } else {
                listener?.onFollowClick()
                // The event id is chosen by the current button label, so it distinguishes users
                // who already follow the host from those who are also following now.
                SensorsAutoTrackUtils.getInstance().trackEvent(if (findViewById<TextView>(R.id.tvBackAndFollow).text == "回到首页") "A087b048" else "A087b047")
            }
            // Cancelled on every click so the automatic five-second entry cannot fire after a
            // manual choice.
            countDownWorker?.cancel()
        }
        findViewById<LinearLayout>(R.id.layoutRefresh).setOnClickListener {
            listener?.onRefreshClick()
        }

    }

    /**
     * 根据主播开播状态显示相应的布局
     */
    private fun showRoomStatus(room: RoomStarResult.Room) {
        // Keeps an async roomStar response from overwriting a PK panel that is already showing.
        if (starInPKRoom) {
            return
        }
        if (LiveCommonData.getCoinsTotal() == LiveCommonData.getStarId()) {
            showPkFinish()
            return
        }
        findViewById<TextView>(R.id.tvFinish).text = "直播已结束"
        val msg = room.message
        // Both branches treat the leave message the same way; they differ only in the second line,
        // where mobile rooms show a fixed tip and other rooms show the last broadcast time.
        if (LiveCommonData.isMobileRoom()) {
            if (TextUtils.isEmpty(msg)) {
                findViewById<TextView>(R.id.tvLeaveWord).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvLeaveWord).setVisibleWithTag()
                findViewById<TextView>(R.id.tvLeaveWord).text = msg
            }
            val content = context.getString(R.string.gm_room_tip)
            findViewById<TextView>(R.id.tvlastLiveTime).text = content
        } else {
            if (TextUtils.isEmpty(msg)) {
                findViewById<TextView>(R.id.tvLeaveWord).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvLeaveWord).setVisibleWithTag()
                findViewById<TextView>(R.id.tvLeaveWord).text = msg
            }

            // Formats leaveMessageTime with the default locale into year-month-day plus hours and
            // minutes.
            val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(room.leaveMessageTime)
            val content: String = "上次开播时间: $sdf"
            findViewById<TextView>(R.id.tvlastLiveTime).text = content
        }
        if (FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
            findViewById<TextView>(R.id.tvBackAndFollow).text = "回到首页"
        } else {
            findViewById<TextView>(R.id.tvBackAndFollow).text = "关注并回到首页"
        }
        // Outlined style with a 22dp corner radius, a 1dp translucent white stroke, a transparent
        // fill and a 233dp width; it overrides the gradient style that showPkRoomStatus may have
        // applied.
        val drawable = DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPx(22).toFloat()).setStrokeColor(
            ContextCompat.getColor(context, R.color.color_a3ffffff)
        ).setSolidColor(ContextCompat.getColor(context, com.faceunity.R.color.transparent)).setStrokeWidth(DisplayUtils.dpToPx(1).toFloat()).build()
        findViewById<TextView>(R.id.tvBackAndFollow).run {
            layoutParams.width = DisplayUtils.dpToPx(233)
            // Reassigning layoutParams requests a new layout, so the width change takes effect.
            layoutParams = layoutParams
            background = drawable
        }
        // Hides the countdown label that the PK panel may have left visible.
        findViewById<TextView>(R.id.tvJumpTime).visibility = View.GONE

    }

    /**
     * Hides the view and clears the tag_remove and tag_keep tags used by the setVisibleWithTag
     * helpers.
     */
    fun resetView() {
        visibility = View.GONE
        setTag(R.id.tag_remove, null)
        setTag(R.id.tag_keep, null)
    }

    override fun roomStartLoad() {
    }

    override fun roomDataLoad(refresh: Boolean) {

    }

    fun loadRoomStatus() {
        setVisibleWithTag()
        // The request is retried up to three times before onRequestFailure runs.
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java)
            .roomStar(LiveCommonData.getOwnerId()).setTag(TAG).retry(3).enqueue(object : NetCallBack<RoomStarResult>() {
                override fun onRequestSuccess(result: RoomStarResult?) {
                    // A null result is ignored, leaving the panel as it was.
                    result?.run {
                        showRoomStatus(this.data.room)
                    }
                }

                override fun onRequestFailure(result: RoomStarResult?) {
                    LiveCommonData.getRoomStarResult().run {
                        showRoomStatus(this.data.room)
                    }
                }
            })
        // Sets the label right away so it is correct while the request is pending; showRoomStatus
        // applies the same rule again when the response arrives.
        if (FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
            findViewById<TextView>(R.id.tvBackAndFollow).text = "回到首页"
        } else {
            findViewById<TextView>(R.id.tvBackAndFollow).text = "关注并回到首页"
        }
    }

    override fun roomDestoryLoad() {
    }

    override fun roomStopLoad() {
    }


    override fun roomStop() {
        super.roomStop()
        RetrofitManager.unregister(TAG)
        countDownWorker?.cancel()
    }

    /**
     * 显示主播是否在多人PK
     */
    fun showPkRoomStatus(starId: Long, toRoomId: Long) {
        // Shows the PK panel and schedules automatic entry into toRoomId after five seconds.
        setVisibleWithTag()
        starInPKRoom = true
        roomId = toRoomId
        findViewById<TextView>(R.id.tvFinish).text = "主播正在多人PK"
        findViewById<TextView>(R.id.tvlastLiveTime).text = "前往战场，为TA助力"
        findViewById<TextView>(R.id.tvLeaveWord).visibility = View.GONE
        findViewById<TextView>(R.id.tvBackAndFollow).text = "立即前往"
        // The 112dp-plus-status-bar top margin applies only when the parent is a ConstraintLayout;
        // other parents keep their margin.
        layoutParams.run {
            if (this is ConstraintLayout.LayoutParams) {
                this.topMargin = DisplayUtils.dpToPx(112) + statusBarHeight
            }
        }
        layoutParams = layoutParams
        findViewById<TextView>(R.id.tvFinish).setVisibleWithTag()
        findViewById<TextView>(R.id.tvBackAndFollow).setVisibleWithTag()
        findViewById<TextView>(R.id.tvBackAndFollow).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.tvBackAndFollow).run {
            layoutParams.width = DisplayUtils.dpToPx(210)
            layoutParams = layoutParams
        }
        // Filled style: a horizontal gradient between two color resources with 22dp corners,
        // replacing the outlined style from showRoomStatus.
        val drawable = DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPx(22).toFloat()).setGradientAngle(0).setGradientColor(
            ContextCompat.getColor(context, R.color.color_FF5D7E), ContextCompat.getColor(context, R.color.color_FF504D)
        ).build()
        findViewById<TextView>(R.id.tvBackAndFollow).background = drawable
        findViewById<TextView>(R.id.tvJumpTime).setVisibleWithTag()
        if (countDownWorker != null) {
            countDownWorker?.cancel()
        }
        // Runs for 5000 ms with 1000 ms ticks. With 3400 ms left, 3400/1000 gives 3, so the label
        // reads "3s后自动进入". A tick with fewer than 1000 ms left gives 0 and leaves the label
        // unchanged.
        countDownWorker = object : CountDownWorker(5000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Stops callbacks that arrive after cancel() from changing text or navigating.
                if (isCancelled) {
                    return
                }
                val second = millisUntilFinished / 1000
                if (second > 0) {
                    findViewById<TextView>(R.id.tvJumpTime)?.text = "${second}s后自动进入"
                }
            }

            override fun onFinish() {
                if (isCancelled) {
                    return
                }
                // While a game is running, nothing happens at the end, starInPKRoom stays true,
                // and the button remains the only way in.
                if (!GameListDialog.isGameing) {
                    PKRoomDialogManager.enterPkRoom(context, toRoomId)
                    starInPKRoom = false
                }
            }
        }
        // The countdown is not started during a game, although the panel is still shown.
        if (!GameListDialog.isGameing) {
            countDownWorker?.start()
        }
    }

    fun showPkFinish() {
        starInPKRoom = false
        // The trailing space is the single character that the GIF span replaces.
        val str = SpannableStringBuilder("主播正在火速赶来中\n精彩即将继续 ")
        findViewById<TextView>(R.id.tvlastLiveTime).visibility = View.GONE
        findViewById<TextView>(R.id.tvLeaveWord).visibility = View.GONE
        findViewById<TextView>(R.id.tvJumpTime).visibility = View.GONE
        findViewById<TextView>(R.id.tvBackAndFollow).visibility = View.GONE
        findViewById<TextView>(R.id.tvFinish).visibility = View.VISIBLE
        try {
            // The drawable is looked up by name at run time. If the lookup or span creation
            // throws, the exception is logged and the text is shown without the animation.
            val gifId = context.resources.getIdentifier("star_loading", "drawable", context.packageName)
            val gifDrawable = LevelSpanUtils.getCachedGifDrawable(context.applicationContext, gifId, 30.dp())
            val gifSpan: GifSpan? = GifSpan(
                gifDrawable, findViewById<TextView>(R.id.tvFinish), 1, 30.dp(), 30.dp(), 3
            )
            // The span covers only the last character, the trailing space.
            str.setSpan(gifSpan, str.length - 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            LogUtils.logException(TAG, Exception("showPkFinishStatues gif span not found"))
        }
        findViewById<TextView>(R.id.tvFinish).text = str
    }

    /**
     * Implemented by the host. onFollowClick handles the main button outside PK mode, and
     * onRefreshClick handles the refresh layout.
     */
    interface OnButClickListener {
        fun onFollowClick()
        fun onRefreshClick()
    }
}
