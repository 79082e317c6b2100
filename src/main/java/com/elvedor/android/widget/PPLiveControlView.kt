/*
 * Hosts the live-room overlay: it inflates the control layout, links the room feed message view to
 * IM and data-change notifications, and switches the bottom area between a control view and a text
 * input panel. A bus event shows the input panel, and hideInputPanel, called back through
 * InputPanelListener, brings the bottom bar back. The gift-bag animation is shown or hidden from
 * the result of getClientParams, and tapping it opens the first-pay page. startCountdown,
 * hideVideoDuration and showMoreVideoDuration toggle the video-duration area. onDetachedFromWindow
 * undoes the listeners, observers, pending handler posts and timer set up in init.
 */
package com.elvedor.android.widget

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.listener.InputPanelListener
import com.elvedor.android.view.PPAnchorBottomControlView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_view_live_control.view.*

class PPLiveControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InputPanelListener {

    // Kept as a field so the same instance can be removed from the bus in onDetachedFromWindow.
    val inputLayoutObserver = InputLayoutClass()
    var mHandler: Handler = Handler()

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_live_control, this, true)
        // Feed subscriptions and the IM listener are added only inside this init callback, not
        // directly here.
        roomFeedMessageView?.setPPZhiboInit {
            subscribeFeedMessages()
            ImHelper.addListener(roomFeedMessageView)
        }
        roomFeedMessageView?.roomStartLoad()
        // Posts the two policy notices into the feed 2 seconds after construction.
        roomFeedMessageView?.postDelayed(PolicyNoticeRunnable, 2000)
        mInputMessageView?.inputPanelListener = this
        // observeForever has no lifecycle owner, so this observer only ends when it is removed in
        // onDetachedFromWindow.
        LiveEventBus.get<Any>(PPConstant.showInputLayoutEvent).observeForever(inputLayoutObserver)

        mCanVideoDuration.onChronometerTickListener =
            object : CustomChronometer.OnChronometerTickListener {
                override fun onCountDownFinish() {
                    mCanVideoDuration.visibility = View.GONE
                }

                override fun onChronometerTick(customChronometer: CustomChronometer?) {
                }
            }
        mLottieGiftBag.setOnClickListener(FirstPayClickListener(context))
    }

    // Remainder of the chronometer's times modulo 60; for example, 125 gives 5.
    fun getSeconds(): Long {
        return mCanVideoDuration.times % 60
    }

    private fun subscribeFeedMessages() {
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, roomFeedMessageView)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_MESSAGE, roomFeedMessageView)
    }

    private fun updateGiftBag(result: PickParamsResult?) {
        // A null result, null data or null pay_num also compares unequal to 0 and hides the bag,
        // so only pay_num exactly 0 shows it.
        if (result?.data?.pay_num != 0) {
            mLottieGiftBag?.visibility = View.GONE
        } else {
            mLottieGiftBag?.visibility = View.VISIBLE
            mLottieGiftBag?.setImageAssetsFolder("pp_gift_bag")
            mLottieGiftBag?.setAnimation("pp_gift_bag/pp_tab_gift_bag.json")
            // Playback is posted so that it starts after the animation set above has been applied
            // on the next UI pass.
            mLottieGiftBag?.post {
                mLottieGiftBag?.playAnimation()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        roomFeedMessageView?.roomStopLoad()
        roomFeedMessageView?.roomDestoryLoad()
        ImHelper.removeListener(roomFeedMessageView)
        LiveEventBus.get<Any>(PPConstant.showInputLayoutEvent).removeObserver(inputLayoutObserver)
        // Drops the pending focusInputBox call queued by InputLayoutClass.
        mHandler.removeCallbacksAndMessages(null)
        mCanVideoDuration?.stopTimer()
        mInputMessageView?.inputPanelListener = null
    }

    // isPeiPei chooses the anchor bottom view, otherwise the user one; each call adds one more
    // child to mFMBottomControl.
    fun addBottomControl(isPeiPei: Boolean, user: PPLiveUser?) {
        if (isPeiPei) {
            val view = PPAnchorBottomControlView(context)
            view.setUserInfo(user)
            mFMBottomControl?.addView(view)
        } else {
            val view = PPUserBottomControlView(context)
            view.setUserInfo(user)
            mFMBottomControl?.addView(view)
        }
    }


    inner class InputLayoutClass : Observer<Any> {
        override fun onChanged(t: Any?) {
            mFMBottomControl?.visibility = View.GONE
            mInputMessageView?.visibility = View.VISIBLE
            // The input box gets focus 200 ms after the panel is made visible.
            mHandler?.postDelayed({
                mInputMessageView?.focusInputBox()
            }, 200)
        }
    }

    override fun hideInputPanel() {
        mInputMessageView?.visibility = View.GONE
        mFMBottomControl?.visibility = View.VISIBLE
    }

    fun startCountdown(duration: Long) {
        mTVMoreVideoDuration.visibility = View.GONE
        mCanVideoDuration.visibility = View.VISIBLE
        mCanVideoDuration.isCountDown = true
        // duration is in seconds; base is the end time in elapsed-realtime milliseconds, so 90
        // gives now + 90000.
        mCanVideoDuration.base = SystemClock.elapsedRealtime() + duration * 1000
        mCanVideoDuration.startTimer()
    }

    fun hideVideoDuration() {
        mCanVideoDuration.stopTimer()
        mCanVideoDuration.visibility = View.GONE
        mTVMoreVideoDuration.visibility = View.GONE
    }

    fun showMoreVideoDuration() {
        mCanVideoDuration.stopTimer()
        mCanVideoDuration.visibility = View.GONE
        mTVMoreVideoDuration.visibility = View.VISIBLE
    }

    /**
     * 获取礼包入口配置
     */
    fun getClientParams() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString()).setTag("PPLiveFragment")
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {
                // A failed request hides the gift bag, the same result as a non-zero pay_num.
                override fun onRequestFailure(result: PickParamsResult?) {
                    mLottieGiftBag?.visibility = GONE
                }

                override fun onRequestSuccess(result: PickParamsResult?) {
                    updateGiftBag(result)
                }

            })
    }
}
