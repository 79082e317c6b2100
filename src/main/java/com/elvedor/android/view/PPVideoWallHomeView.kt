/*
 * Runs a vertically paged, auto-advancing wall of PPVideoWallMessage items that the user cannot
 * swipe. A once-per-second timer drives tickCurrentMessage, which refills the adapter from
 * PPDataManager or asks the host for data, counts down the current message's time and moves to the
 * next page when it reaches zero. Messages pushed through DataChangeNotification are inserted at
 * the current position, and selecting a page starts the fireworks. The observer, page callback and
 * timer are bound on attach and released on detach, and tapping the underlined text fetches client
 * params before opening the wall web page.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPVideoWallMessage
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.adapter.PPVideoWallItemAdapter
import com.elvedor.android.base.PPDataManager
import com.zallevan.android.R
import com.zhpan.bannerview.provider.ReflectLayoutManager

class PPVideoWallHomeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val root: View

    private lateinit var pager: ViewPager2
    private val textShowVideo: TextView
    private val textLockTime: TextView
    private lateinit var lottieFireworks: LottieAnimationView

    private val adapter = PPVideoWallItemAdapter()

    private var loadingDone = false
        set(value) {
            field = value
        }

    private val dataObserver = object : OnDataChangeObserver{
        override fun onDataChanged(key: IssueKey?, o: Any?) {
            if (key == IssueKey.PP_VIDEO_WALL_MESSAGE) {
                (o as? PPVideoWallMessage)?.let {
                    it.instantMessage = true
                    adapter.insertMessage(pager.currentItem, it)
                }
            }
        }
    }

    /**
     * Called by tickCurrentMessage when the adapter is empty with nothing drained, or is down to
     * its last message; until it is set, new messages arrive only through PPDataManager or the
     * observer.
     */
    private var requestDataListener: (() -> Unit)? = null

    fun setRequestDataListener(block: () -> Unit) {
        requestDataListener = block
    }

    // Ticks once per second for as long as the view is attached
    private val wallTimer = object : CountDownTimer((Integer.MAX_VALUE) * 1000L, 1000) {
        override fun onFinish() {
        }

        override fun onTick(millisUntilFinished: Long) {
            onTimerTick()
        }

    }

    private fun onTimerTick() {
        tickCurrentMessage()
    }

    private fun onTextClicked() {
        openPickPage()
    }

    private val pageListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            var message = adapter.getMessage(position)
            message?.let {
                // Type 1 messages loop the fireworks for as long as the page stays selected; any
                // other type plays them once, since a repeat count of 0 means a single run.
                if (it.type == 1) {
                    lottieFireworks.repeatCount = LottieDrawable.INFINITE
                } else {
                    lottieFireworks.repeatCount = 0
                }
                lottieFireworks.playAnimation()
            }
        }
    }

    init {
        root = View.inflate(context, R.layout.pp_layout_video_wall_home, this)

        pager = root.findViewById(R.id.pager_video_wall)

        textShowVideo = root.findViewById(R.id.text_show_video)
        textLockTime = root.findViewById(R.id.text_lock_time)

        lottieFireworks = root.findViewById(R.id.lottie_fireworks)

        textShowVideo.paint.run {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }

        textShowVideo.setOnClickListener { onTextClicked() }

        ReflectLayoutManager.reflectLayoutManager(pager, 500)
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL

        pager.setPageTransformer(PageTransformer())
        pager.isUserInputEnabled = false
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(pageListener)
    }

    // Fades pages out as they move more than half a page away from the center
    private class PageTransformer : ViewPager2.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < -0.5 || position > 0.5) {
                view.alpha = 0f
            } else {
                // Alpha falls linearly to 0 at half a page on either side: position -0.25 gives 1
                // + (-0.5) = 0.5, and position 0.5 gives 0.
                if (position < 0) {
                    view.alpha = (1 + position * 2).toFloat()
                } else {
                    view.alpha = (1 - position * 2).toFloat()
                }
            }
        }

    }

    private fun tickCurrentMessage() {
        var currentItem = pager.currentItem

        // With an empty adapter and an empty drain, ticks alternate between requesting and
        // clearing loadingDone: tick 1 invokes the listener and sets the flag, tick 2 takes the
        // else branch with an empty list and clears it, and tick 3 requests again.
        if (adapter.getMessageCount() == 0) {
            var messages = PPDataManager.drainVideoWallMessages()
            if (messages.isEmpty() && !loadingDone) {
                requestDataListener?.invoke()
                loadingDone = true
            } else {
                adapter.addMessages(messages.filterNotNull())
                loadingDone = false
            }
        }

        adapter.getMessage(currentItem)?.let {
            // A null time counts as 0, so such a message expires on the first tick it is current.
            var time = it.time ?: 0L
            if (time > 0) {
                it.time = time - 1
            } else {
                // On expiry the adapter drops messages up to the current index and the pager moves
                // to currentItem + 1, both using the index read at the start of the tick.
                adapter.removeMessagesUpTo(currentItem)
                pager.setCurrentItem(currentItem + 1, true)
            }

            if (it.type == 1) {
                textLockTime.visibility = View.VISIBLE
                textShowVideo.visibility = View.GONE
                // The span runs from index 2 to length - 1, so it colours only the number between
                // the two-character prefix and the one-character suffix; for time 5 the string has
                // 4 characters and the span covers index 2.
                var showString = SpannableString("锁屏${it.time}秒")
                showString.setSpan(ForegroundColorSpan(Color.parseColor("#FFD028")),2,showString.length-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                textLockTime.text = showString

            } else {
                textLockTime.visibility = View.GONE
                textShowVideo.visibility = View.VISIBLE
            }

            // When only one message is left, more data is requested ahead of time; loadingDone
            // stops this from repeating on each tick until a later drain clears it.
            if (adapter.getMessageCount() == 1 && !loadingDone) {
                requestDataListener?.invoke()
                loadingDone = true
                return
            }
        }
    }

    private fun openPickPage() {
        // Records be_on_tv in UserUtils.isInizlized, false when the result or field is null, and
        // only then opens the wall web page; a failed request opens nothing.
        APIConfig.getPebbleApiV1Url().let {
            RetrofitManager.getApiService(it, PPAPIService::class.java)
                    .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
                    .setTag("MainActivity")
                    .setClass(PickParamsResult::class.java)
                    .enqueue(object : RequestCallback<PickParamsResult> {
                        override fun onRequestSuccess(result: PickParamsResult?) {
                            UserUtils.isInizlized = result?.data?.be_on_tv ?: false
                            CommonWebActivity.open(context, PPConstant.wallUrl)
                        }

                        override fun onRequestFailure(result: PickParamsResult?) {
                        }

                    })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_VIDEO_WALL_MESSAGE, dataObserver)
        // init already registered pageListener, so it is removed first to keep a single
        // registration when the view is attached again after a detach.
        pager.unregisterOnPageChangeCallback(pageListener)
        pager.registerOnPageChangeCallback(pageListener)
        wallTimer.start()
    }

    override fun onDetachedFromWindow() {
        DataChangeNotification.getInstance().removeObserver(dataObserver)
        wallTimer.cancel()
        pager.unregisterOnPageChangeCallback(pageListener)
        super.onDetachedFromWindow()
    }
}
