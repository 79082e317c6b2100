/*
 * Cycles video-wall messages through a vertical pager that the user cannot swipe. A one-second
 * timer drives it and runs only while the view is attached to a window. Each tick counts down the
 * current message's time, turns to the next page when that time runs out, and shows either a lock
 * countdown or a show-video button. Messages come from PPDataManager's queue when the adapter has
 * none cached, and live notifications are inserted at the current page. The host is asked for more
 * data through the request listener, and dataLoaded limits how often it is asked.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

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
import com.elvedor.android.adapter.PPVideoWallItemUserAdapter
import com.elvedor.android.base.PPDataManager
import com.zhpan.bannerview.provider.ReflectLayoutManager
import com.zallevan.android.R

class PPVideoWallHomeUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val rootView = inflate(context, R.layout.pp_layout_video_wall_user_home, this)
    private val pager: ViewPager2 = rootView.findViewById(R.id.pager_video_wall)
    private val showVideoText: TextView = rootView.findViewById(R.id.text_show_video)
    private val lockTimeText: TextView = rootView.findViewById(R.id.text_lock_time)
    /**
     * Stays null until setRequestDataListener is called. Without a listener the requests below do
     * nothing, but dataLoaded still flips.
     */
    private var requestDataListener: (() -> Unit)? = null
    private var dataLoaded = false
    private val adapter = PPVideoWallItemUserAdapter()

    private val dataChangeObserver = object : OnDataChangeObserver {
        override fun onDataChanged(key: IssueKey?, data: Any?) {
            // Live messages are flagged as instant and handed to the adapter with the current page
            // index.
            if (key == IssueKey.PP_VIDEO_WALL_MESSAGE && data != null && data is PPVideoWallMessage) {
                data.instantMessage = true
                adapter.insertMessage(pager.currentItem, data)
            }
        }
    }

    /**
     * Int.MAX_VALUE * 1000L is computed as a Long, giving a countdown long enough to tick every
     * second while the view is attached.
     */
    private val tickTimer = object : CountDownTimer(Int.MAX_VALUE * 1000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            updateCurrentItem()
        }

        override fun onFinish() {}
    }

    init {
        showVideoText.setOnClickListener { openVideoPage() }
        ReflectLayoutManager.reflectLayoutManager(pager, 500)
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.setPageTransformer(PageTransformer())
        // With input disabled, the timer's setCurrentItem is the only thing that changes pages.
        pager.isUserInputEnabled = false
        pager.adapter = adapter
    }

    private fun updateCurrentItem() {
        val currentItem = pager.currentItem
        // With an empty cache the queue is drained. If the queue is empty and no request is
        // pending, the host is asked once. Otherwise whatever was drained, possibly nothing, is
        // added and the flag is reset, so while nothing arrives the request repeats every other
        // tick.
        if (adapter.getCachedCount() == 0) {
            val messages = PPDataManager.drainVideoWallMessages()
            if (messages.isEmpty() && !dataLoaded) {
                requestDataListener?.invoke()
                dataLoaded = true
            } else {
                adapter.addMessages(messages.filterNotNull())
                dataLoaded = false
            }
        }
        val message = adapter.getMessage(currentItem)

        if (message != null) {
            // A null time counts as zero. For example, time 3 becomes 2 and the label reads "锁屏 2
            // 秒". At 0 the messages up to this page are removed and the pager animates to the next
            // page.
            if ((message.time ?: 0L) > 0) {
                message.time = message.time!! - 1
            } else {
                adapter.removeMessagesUpTo(currentItem)
                pager.setCurrentItem(currentItem + 1, true)
            }
            if (message.type == 1) {
                lockTimeText.visibility = View.VISIBLE
                showVideoText.visibility = View.GONE
                val builder = SpannableString("锁屏 ${message.time} 秒")
                // The span runs from index 2 to one before the end, coloring the space, the number
                // and the space before the last character.
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFD028")),
                    2,
                    builder.length - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                lockTimeText.text = builder
            } else {
                lockTimeText.visibility = View.GONE
                showVideoText.visibility = View.VISIBLE
            }

            // Data is fetched early when the adapter's cached count is down to one.
            if (adapter.getCachedCount() == 1 && !dataLoaded) {
                requestDataListener?.invoke()
                dataLoaded = true
            }
        }
    }

    private fun openVideoPage() {
        RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        )
            .getClientParams(
                UserUtils.getTokenKey(),
                UserUtils.getUserId().toString()
            )
            .setTag("MainActivity")
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {

                // Success stores be_on_tv, or false when it is absent, before opening the page. A
                // failure opens nothing.
                override fun onRequestSuccess(data: PickParamsResult?) {
                    UserUtils.initialized = data?.data?.be_on_tv ?: false
                    CommonWebActivity.open(context, PPConstant.wallUrl)
                }

                override fun onRequestFailure(data: PickParamsResult?) {
                }

            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_VIDEO_WALL_MESSAGE, dataChangeObserver)
        tickTimer.start()
    }

    /**
     * Removing the observer and cancelling the timer pairs with onAttachedToWindow, so a detached
     * view gets no ticks and no inserts.
     */
    override fun onDetachedFromWindow() {
        DataChangeNotification.getInstance().removeObserver(dataChangeObserver)
        tickTimer.cancel()
        super.onDetachedFromWindow()
    }

    fun setRequestDataListener(block: () -> Unit) {
        requestDataListener = block
    }

    private class PageTransformer : ViewPager2.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // Alpha fades linearly over half a page each way. Position 0 gives 1, ±0.25 gives 0.5,
            // and beyond ±0.5 the page is invisible.
            if (position < -0.5 || position > 0.5) {
                view.alpha = 0f
            } else if (position < 0) {
                view.alpha = 1 + 2 * position
            } else {
                view.alpha = 1 - 2 * position
            }
        }
    }
}
