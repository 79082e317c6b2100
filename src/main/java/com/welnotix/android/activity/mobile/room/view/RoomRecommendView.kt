/*
 * A ViewAnimator that shows a room's paid recommendation state in four pages: child 0 empty, 1
 * start, 2 banner and 3 success with a countdown. The view registers itself for several IssueKey
 * events and turns them into a fetch, a start request, a kick-out tip or dialog, or a click
 * action. Each fetch stores the result in data, stamps initTime and calls updateView, which picks
 * the page and sets images, tip text and the countdown from that result. The three clickable
 * layouts and the start event share handleRecommendClick, which opens a dialog based on the child
 * shown. release, run on room destroy, cancels the tagged requests, the observer and both posted
 * runnables.
 */
package com.welnotix.android.activity.mobile.room.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.annotation.RequiresApi
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.ShenhaoRequestInfo
import com.welnotix.android.cloudapi.result.ShenHaoMessageResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.sendSingleGift
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.common.countdown.CountdownView
import com.welnotix.android.widget.dialog.shenhao.ShenHaoTipWindow
import com.welnotix.android.widget.dialog.shenhao.ShenhaoFightDialog
import com.welnotix.android.widget.dialog.shenhao.ShenhaoKickOutDialog
import com.welnotix.android.widget.dialog.shenhao.ShenhaoResultDialog
import com.welnotix.android.widget.dialog.shenhao.StartRecommendDialog
import com.zallevan.android.R

/**
 * Inflates its layout into itself, so the pages are the children of room_recommend_layout in the
 * order the child indices use.
 */
@Deprecated("神豪推荐下线")
class RoomRecommendView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : ViewAnimator(context, attrs), OnDataChangeObserver {
    /**
     * Last fetched result; null until a fetch returns, and replaced even by a failed fetch's
     * result.
     */
    var data: ShenHaoMessageResult? = null
    /**
     * Used as the request tag, so release can cancel every call this view enqueued.
     */
    val TAG = RoomRecommendView::class.java.simpleName
    /**
     * Posted by showBannerPage to move from the banner page to the success page after 3000 ms.
     */
    var task: Runnable = Runnable {
        showSuccessPage()
    }
    /**
     * Posted once on attach so the view redraws from data one second after it reaches the window.
     */
    private val attachUpdate: Runnable = Runnable {
        updateView(false)
    }
    var mShenHaoConfig = PropertiesUtils.getShenHaoConfig()
    /**
     * Wrap-content size; init sets 100 dp by 40 dp, and onMeasure then resets the width for the
     * child shown.
     */
    var defaultWidth = 0
    var defaultHeight = 0
    @RequiresApi(16)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postOnAnimationDelayed(attachUpdate, 1000)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.room_recommend_layout, this, true)
        // Each key registered here is handled in onDataChanged; removeObserver in release drops
        // them all.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_REQUEST, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_KICK_OUT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_SHOW_KICK_OUT_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHENHAO_RECOMMED_START, this)
        // Starts on child 0 until a fetch produces data.
        showEmptyPage()
        setInAnimation(context, R.anim.enter_from_right)
        setOutAnimation(context, R.anim.exit_from_left)
        val timeText = findViewById<CountdownView>(R.id.count_down_view)
        timeText?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onEnd(cv: CountdownView?) {
                val starId = LiveCommonData.getStarId()
                // Posts the feed message only when the room being watched is the room that was
                // recommended.
                if (data?.room?.id != null && starId == data?.room?.id!!) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.PUBLIC_SHENHAO_FEED_MESSAGE, "神壕推荐已结束")
                }
                // Shows the tip only to the user who paid for the recommendation, anchored under
                // the start button.
                if (data?.user?.id != null && data?.user?.id!! == UserUtils.getUserId()) {
                    context?.let {
                        ShenHaoTipWindow(
                            it, null, "您的神豪推荐已结束"
                        ).showAsDropDown(
                            findViewById(R.id.shenhao_none_tv),
                            0,
                            DisplayUtils.dpToPx(5)
                        )
                    }
                }
                // Marking data as none keeps later updateView calls on the start page until a
                // fetch replaces data.
                showStartPage()
                data?.none = true
            }

        })
        // Fetches once at construction only when the config switch is on; otherwise the first
        // fetch waits for an event or a click.
        if (PropertiesUtils.isHoweSwitchOpen()) {
            loadShenhaoInfo(null, showBanner = false, handleClick = false)
        }

        findViewById<RoundTextView>(R.id.shenhao_none_tv).setOnClickListener {
            handleRecommendClick()
        }
        findViewById<RoundRelativeLayout>(R.id.count_down_layout).setOnClickListener {
            handleRecommendClick()
        }
        findViewById<RoundRelativeLayout>(R.id.show_success_layout).setOnClickListener {
            handleRecommendClick()
        }
        defaultWidth = DisplayUtils.dpToPx(100)
        defaultHeight = DisplayUtils.dpToPx(40)
    }

    /**
     * kickOutId, showBanner and handleClick choose what follows a successful fetch; at most one of
     * the click handling, the kick-out dialog and the refresh-dialog event runs, in that order of
     * priority.
     */
    private fun loadShenhaoInfo(
        kickOutId: Long? = null, showBanner: Boolean = false, handleClick: Boolean = false
    ) {
        val cryoliteHost = APIConfig.getCryoliteBaseUrl()
        // Up to three retries; results come back through NetCallBack and touch views directly.
        RetrofitManager.getApiService(cryoliteHost, ApiV2Service::class.java)
            .requestShenhaoInfo().setTag(TAG).retry(3)
            .enqueue(object : NetCallBack<ShenHaoMessageResult>() {
                override fun onRequestSuccess(t: ShenHaoMessageResult?) {
                    // notChange stays true when there was no earlier result, and otherwise is the
                    // negation of data equals t.
                    var notChange = true
                    if (data != null) {
                        notChange = !data!!.equals(t)
                    }
                    data = t
                    // initTime anchors the countdown: updateView subtracts the time since this
                    // stamp from the server duration.
                    data?.initTime = System.currentTimeMillis()
                    updateView(showBanner)
                    if (handleClick) {
                        // Runs click handling only after data holds the fresh result, then stops
                        // so no dialog event follows.
                        handleRecommendClick()
                        return
                    }
                    if (kickOutId != null) {
                        // Opens the kick-out dialog with the new data and the id taken from the
                        // event value.
                        ShenhaoKickOutDialog(
                            context, null, data, true, kickOutId
                        ).show()
                        return
                    }
                    if (notChange) {
                        DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH_DIALOG, data
                        )
                    }
                }

                override fun onRequestFailure(t: ShenHaoMessageResult?) {
                    // A failed result still replaces data; if it is null, updateView leaves the
                    // current page as it is.
                    data = t
                    updateView(false)
                }
            })
    }

    /**
     * Sends the start request with the user token; the follow-up depends on recomType in the
     * request.
     */
    private fun startRecommend(shenhaoRequestInfo: ShenhaoRequestInfo) {
        val cryoliteHost = APIConfig.getCryoliteBaseUrl()
        val apiService =
            RetrofitManager.getApiService(cryoliteHost, ApiV2Service::class.java)
        val startShenhaoRecommend =
            apiService.startShenhaoRecommend(shenhaoRequestInfo, UserUtils.getTokenKey()).retry(3)
        startShenhaoRecommend.setTag(TAG).enqueue(object : NetCallBack<BaseResult>() {
            override fun onRequestSuccess(t: BaseResult?) {
                // recomType 1 needs no gift: success is shown at once and a fetch with showBanner
                // true moves the view to the banner page. recomType must be non-null here or the
                // call throws.
                if (shenhaoRequestInfo.recomType!!.toInt() == 1) {
                    showResultDialog(true)
                    loadShenhaoInfo(null, showBanner = true, handleClick = false)
                } else {
                    // For other types the gift is sent to the room owner with the requested count,
                    // and the result dialog follows the gift outcome; the gift id comes from data,
                    // or -1 when data or its giftId is null.
                    sendSingleGift(
                        LiveCommonData.getOwnerId(),
                        GiftUtils.findGiftById(data?.giftId ?: -1L),
                        shenhaoRequestInfo.recomGiftCount,
                        object : RequestCallback<BaseResult> {
                            override fun onRequestFailure(failureResult: BaseResult?) {
                                showResultDialog(false)
                            }

                            override fun onRequestSuccess(result: BaseResult?) {
                                showResultDialog(true)
                            }

                        })
                }
            }

            override fun onRequestFailure(t: BaseResult?) {
                showResultDialog(false)
            }

            // The error text is parsed as a BaseResult JSON body, and its serverMsg, when present,
            // is shown as a toast.
            override fun onError(error: String) {
                super.onError(error)
                if (!StringUtils.isEmpty(error)) {
                    val result = JSONUtils.fromJson(error, BaseResult::class.java)
                    if (result != null) {
                        val serverMsg = result.serverMsg
                        if (serverMsg != null) {
                            PromptUtils.showToast(serverMsg)
                        }
                    }
                }
            }
        })
    }

    /**
     * Banner page needs postOnAnimationDelayed, which is API 16; older devices go straight to the
     * success page.
     */
    private fun showBannerPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (displayedChild != 2) {
                displayedChild = 2
            }
            // Sends 3500 ms as the banner refresh value, 500 ms longer than the 3000 ms before the
            // success page replaces the banner.
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH_BANNER,
                3000 + 500.toLong()
            )
            postOnAnimationDelayed(task, 3000)
        } else {
            showSuccessPage()
        }
    }

    private fun showSuccessPage() {
        if (displayedChild != 3) {
            displayedChild = 3
        }
    }

    private fun showStartPage() {
        if (displayedChild != 1) {
            displayedChild = 1
        }
    }

    private fun showFightDialog() {
        ShenhaoFightDialog(context, null, data).show()
    }

    /**
     * Notifies the result event before opening the dialog, whether or not the start succeeded.
     */
    private fun showResultDialog(success: Boolean) {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHENHAO_RECOMMED_RESULT)
        ShenhaoResultDialog(context, null, success).show()
    }

    private fun showStartRecommendDialog() {
        // Without an access token nothing is shown.
        if (UserUtils.hasAccessToken()) {
            StartRecommendDialog(context, R.layout.shenhao_pay_dialog, data).show()
        }
    }

    /**
     * The fetch started here is asynchronous, so the choice below uses the data held before it;
     * nothing happens while data is null or child 0 is shown.
     */
    private fun handleRecommendClick() {
        loadShenhaoInfo(null, showBanner = false, handleClick = false)
        if (data != null) {
            if (displayedChild != 1) {
                // Banner and success pages open the fight dialog; the tracked event depends on
                // whether the success tip contains the countdown marker text.
                if (displayedChild == 2 || displayedChild == 3) {
                    showFightDialog()
                    val successTv = findViewById<TextView>(R.id.recommend_success_tip)
                    val text = successTv.text
                    if (text.isNotEmpty() && text.contains("倒计时")) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b034")
                    } else {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b033")
                    }
                }
            } else {
                // On the start page the click opens the pay dialog instead.
                showStartRecommendDialog()
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b032")
            }
        }
    }

    /**
     * Cancels requests tagged with TAG, stops listening for events, and drops the pending
     * success-page switch and the delayed attach update. Runs on ISSUE_ROOM_ONDESTORY.
     */
    fun release() {
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        removeCallbacks(task)
        removeCallbacks(attachUpdate)
    }

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    fun updateView(showBanner: Boolean) {
        // Null data leaves the current page unchanged.
        if (data != null) {
            // none means no active recommendation, so only the start page is shown and the images,
            // tip and countdown stay as they were.
            if (data!!.none) {
                showStartPage()
            } else {
                val recommendHead2 = findViewById<ImageView>(R.id.recommed_user_head2)
                ImageUtils.loadUrlWithMaxSize(
                    recommendHead2, data!!.user?.pic, R.drawable.shenhao_default_avatar
                )
                val recommendHead =
                    findViewById<ImageView>(R.id.recommed_user_head)
                ImageUtils.loadUrlWithMaxSize(
                    recommendHead, data!!.user?.pic, R.drawable.shenhao_default_avatar
                )
                val recommendStarHead2 =
                    findViewById<RoundImageView>(R.id.recommend_star_head2)
                ImageUtils.loadUrlWithMaxSize(
                    recommendStarHead2, data!!.room?.pic, R.drawable.shenhao_default_avatar
                )
                val recommendStarHead =
                    findViewById<RoundImageView>(R.id.recommend_star_head)
                ImageUtils.loadUrlWithMaxSize(
                    recommendStarHead, data!!.room?.pic, R.drawable.shenhao_default_avatar
                )
                val recommendGift = findViewById<ImageView>(R.id.recommed_gift)
                ImageUtils.loadUrlWithMaxSize(
                    recommendGift,
                    GiftUtils.getGiftPicUrl(data!!.giftId ?: 0), R.drawable.shenhao_default_avatar
                )
                // With no user in the result, both user images use the secret avatar in place of
                // the loaded picture.
                if (data!!.user == null) {
                    recommendHead2.setImageResource(R.drawable.shenhao_secret_people_avatar)
                    recommendHead.setImageResource(R.drawable.shenhao_secret_people_avatar)
                }

                // recomType 1 hides the send label and gift image and fills the tip with the
                // configured duration as an integer.
                if (data!!.recomType != null && data!!.recomType!!.toInt() == 1) {
                    findViewById<TextView>(R.id.send)?.visibility = View.GONE
                    recommendGift.visibility = View.GONE
                    findViewById<TextView>(R.id.recommend_success_tip)?.text =
                        context.resources.getString(
                            R.string.shenhao_pri_success_tip,
                            mShenHaoConfig?.duration?.toInt()
                        )
                } else {
                    findViewById<TextView>(R.id.send)?.visibility = View.VISIBLE
                    recommendGift.visibility = View.VISIBLE
                    // The gift tip uses recomGiftCount minus one and a verb chosen by whether the
                    // start page is showing when this runs.
                    findViewById<TextView>(R.id.recommend_success_tip)?.text =
                        context.resources.getString(
                            R.string.shenhao_success_tip, data?.recomGiftCount?.minus(1),
                            if (displayedChild == 1) "开启" else "刷新", mShenHaoConfig?.duration
                        )
                }
                //推荐剩余时间倒计时
                val countDowView = findViewById<CountdownView>(R.id.count_down_view)
                // Remaining milliseconds are duration seconds times 1000 minus the time since
                // initTime, floored at zero. For example, duration 60 fetched 5 s ago gives 60000
                // - 5000 = 55000 ms; a null duration starts it at 0.
                countDowView?.start(Math.max(0L,
                    if (data?.duration != null) (data?.duration!! * 1000) - (System.currentTimeMillis() - (data?.initTime
                        ?: System.currentTimeMillis())) else 0L))
                // showBanner passes through the banner page first; otherwise the success page
                // shows at once.
                if (showBanner) {
                    showBannerPage()
                } else {
                    showSuccessPage()
                }
            }
        }
    }


    fun showEmptyPage() {
        if (displayedChild != 0) {
            displayedChild = 0
        }
    }


    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                release()
            }
            IssueKey.ISSUE_SHENHAO_RECOMMED_REFRESH -> {
                loadShenhaoInfo(
                    null, showBanner = true, handleClick = (value as? Boolean) == true
                )
            }
            IssueKey.ISSUE_SHENHAO_RECOMMED_KICK_OUT -> {
                (value as? Message.ShenhaoKickout)?.let {
                    context?.let { ctx ->
                        ShenHaoTipWindow(
                            ctx, it
                        ).showAsDropDown(
                            findViewById(R.id.count_down_layout), 0, DisplayUtils.dpToPx(2)
                        )
                    }
                }
            }

            IssueKey.ISSUE_SHENHAO_RECOMMED_SHOW_KICK_OUT_DIALOG -> {
                (value as? Long)?.let {
                    loadShenhaoInfo(it, showBanner = false, handleClick = false)
                }
            }
            IssueKey.ISSUE_SHENHAO_RECOMMED_START -> {
                handleRecommendClick()
            }

            IssueKey.ISSUE_SHENHAO_RECOMMED_REQUEST -> {
                (value as? ShenhaoRequestInfo)?.let {
                    startRecommend(it)
                }
            }
            else -> {}
        }
    }

    /**
     * super measures the children first; the size is then replaced only when a dimension is
     * WRAP_CONTENT.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Wrap-content width per page: 85 dp for empty and start, 230 dp for banner, 115 dp for
        // success, 100 dp otherwise.
        when (displayedChild) {
            0 -> defaultWidth = DisplayUtils.dpToPx(85)
            1 -> defaultWidth = DisplayUtils.dpToPx(85)
            2 -> defaultWidth = DisplayUtils.dpToPx(230)
            3 -> defaultWidth = DisplayUtils.dpToPx(115)
            else -> defaultWidth = DisplayUtils.dpToPx(100)
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Both wrap uses the defaults; one wrap keeps the spec size for the other dimension,
        // whatever its mode.
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(defaultWidth, defaultHeight)
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(defaultWidth, heightSize)
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // When neither dimension is WRAP_CONTENT, no branch runs and the size measured by
            // super stands.
            setMeasuredDimension(widthSize, defaultHeight)
        }
    }
}
