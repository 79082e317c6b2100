/*
 * A ConstraintLayout banner inflates its own layout, starts hidden and, right after construction,
 * fetches the user's sign-in progress to fill its title, progress text and button label. The view
 * becomes visible only when the server reports show as true and draw as false. Each result is
 * passed to an optional ScrollChangeListener and broadcast through DataChangeNotification under
 * ISSUE_DAILYSIGN_SHOW. Tapping the button opens a task-center page in BannerActivity. collapse()
 * moves the view up by its own height through a negative top margin, and release() undoes the
 * observer registration, request tag and listener when the view is discarded.
 */
package com.welnotix.android.widget.sign

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.OldUserSignInfoResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.applyColorSpan
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

class OlderSignDailyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), OnDataChangeObserver {

    /**
     * Used as the request tag, so that release() can cancel this view's pending requests through
     * RetrofitManager.unregister.
     */
    val TAG = "OlderSignDailyView"

    /**
     * Server flags: the view shows only while show is true and draw is false, and a failed request
     * sets them to false and true.
     */
    private var show: Boolean = false
    private var draw: Boolean = false

    var scrollListener: ScrollChangeListener? = null

    /**
     * The private setter tells the listener only when the value really changes, so setting the
     * current value again fires no callback.
     */
    var scrollStatus: Int = STATE_INIT
        private set(value) {
            if (field != value) {
                scrollListener?.onScrollStatusChanged(value)
            }
            field = value
        }


    init {

        LayoutInflater.from(context).inflate(R.layout.view_older_sign_daily_view, this)
        // Stays GONE until a successful response arrives with show true and draw false.
        this.visibility = View.GONE

        findViewById<TextView>(R.id.tvSignBut)?.setOnClickListener {
            openTaskCenter()
            SensorsAutoTrackUtils.getInstance().trackEvent(
                "A012b032",
                "display_contents_concretely",
                "未签到"
            )
        }

        // These registrations hold this view in the notification center until release() removes
        // them.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_YOUNGDIALOG_DISMISS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        // The request's handlers update show and draw and call onSignStateChanged before they
        // invoke this callback, so onSignInfoLoaded receives values that are already updated.
        requestSignInfo(object : RequestCallback<OldUserSignInfoResult> {
            override fun onRequestFailure(result: OldUserSignInfoResult?) {
                scrollListener?.onSignInfoLoaded(show, draw)
            }

            override fun onRequestSuccess(result: OldUserSignInfoResult?) {
                scrollListener?.onSignInfoLoaded(show, draw)
            }
        })
    }

    // Builds the background drawable from the configured colors; the result is not applied
    private fun setGradientBackground() {
        val colors = PropertiesUtils.getHomeNavColors()
        when (colors.size) {
            0 -> DrawableCreator.Builder()
                    .setGradientColor(Color.parseColor("#FF5D7E"), Color.parseColor("#FF504D"))
                    .setGradientAngle(180)
                    .build()
            1 -> DrawableCreator.Builder().setSolidColor(Color.parseColor(colors[0])).build()
            2 -> DrawableCreator.Builder()
                    .setGradientColor(Color.parseColor(colors[0]), Color.parseColor(colors[1]))
                    .setGradientAngle(180)
                    .build()
            else -> DrawableCreator.Builder()
                    .setGradientColor(Color.parseColor(colors[0]), Color.parseColor(colors[1]), Color.parseColor(colors[2]))
                    .setGradientAngle(180)
                    .build()
        }
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
    }


    /**
     * Removes the observers, cancels tagged requests and any animator, then drops the listener so
     * that late results reach no caller.
     */
    fun release() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(TAG)
        animator?.cancel()
        scrollListener = null
    }

    /**
     * No callback is passed, so onSignInfoLoaded fires only for the request made during
     * construction.
     */
    fun refresh() {
        requestSignInfo()
    }

    /**
     * 请求签到信息
     */
    fun requestSignInfo(callback: RequestCallback<OldUserSignInfoResult>? = null) {
        val request = RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java
        ).oldUserSignInfo().setClass(OldUserSignInfoResult::class.java)
        // Retries up to 3 times. A null result skips every UI and flag update, but
        // onRequestSuccess is still called with null.
        request.retry(3).setTag(TAG).enqueue({
            it?.let {
                findViewById<TextView>(R.id.tvTitle)?.text = it.title
                // Remaining sign-ins, for example gift_require 7 and time 5 give gap 2, shown as a
                // yellow " 2 " between white text. A gap of 0 or less shows the completed message
                // instead.
                val gap = it.gift_require - it.time
                if (gap > 0) {
                    val span = SpannableStringBuilder()
                    span.append("距离领取${it.mountName}还有".applyColorSpan("#ffffff"))
                        .append(" $gap ".applyColorSpan("#FFE41B"))
                        .append("次".applyColorSpan("#ffffff"))
                    findViewById<TextView>(R.id.tvGetSignCount)?.text = span
                } else {
                    findViewById<TextView>(R.id.tvGetSignCount)?.text = "已签到${it.time}次恭喜获得${it.mountName}"
                }

                findViewById<TextView>(R.id.tvSignBut)?.text = "前往签到"
                draw = it.isDraw
                show = it.isShow

                // The two conditions are exact opposites, so exactly one of hide() or show() runs,
                // and show() also checks enabled.
                if (draw || !show) {
                    hide()
                }
                if (show && !draw) {
                    show()
                }

                scrollListener?.onSignStateChanged(show, draw)
                // Lets other observers know whether the sign banner is shown.
                DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_DAILYSIGN_SHOW,
                        show
                )
            }
            callback?.onRequestSuccess(it)
        }, {
            // Only the flags and the listener are updated here, and the view's current visibility
            // is left as it is.
            draw = true
            show = false
            scrollListener?.onSignStateChanged(show, draw)
            callback?.onRequestFailure(it)
        }
        )
    }

    private var animDuration = 800L
    private var animator: ValueAnimator? = null

    fun collapse() {
        // Before the first measure pass measuredHeight is 0, so 97dp in pixels is used as the
        // height to hide.
        val height = if (measuredHeight == 0) {
            DisplayUtils.dpToPx(97)
        } else {
            measuredHeight
        }
        // A negative top margin equal to the height pushes the view fully above its original
        // position.
        setTopMargin(-height)
        scrollStatus = STATE_INIT
    }


    /**
     * 设置topMargin
     */
    fun setTopMargin(margin: Int) {
        val rootParams = layoutParams
        // The margin applies only under RelativeLayout params. Other params are reassigned
        // unchanged, which still requests a new layout.
        if (rootParams is RelativeLayout.LayoutParams) {
            rootParams.topMargin = margin
        }
        layoutParams = rootParams
    }

    private var enabled = true

    fun show() {
        // Guards against showing a banner the server marked as drawn or not to be shown.
        if (show && !draw && enabled) {
            visibility = View.VISIBLE
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * onSignStateChanged follows every completed request, while onSignInfoLoaded follows only the
     * initial one.
     */
    interface ScrollChangeListener {
        fun onScroll(scrollValue: Float)

        fun onScrollStatusChanged(scrollStatus: Int)

        fun onSignStateChanged(show: Boolean, draw: Boolean)

        fun onSignInfoLoaded(show: Boolean, draw: Boolean)
    }

    fun openTaskCenter() {
        // The task URL comes from stored configuration, and the extras set the title and hide the
        // action bar and share option in BannerActivity.
        val act2339Flint = PropertiesUtils.getAct2339Flint()
        val url = act2339Flint.usercenter_user_tasks
        val clickIntent = Intent(context, BannerActivity::class.java)
        clickIntent.putExtra("title", "任务中心")
        clickIntent.putExtra("click_url", url)
        clickIntent.putExtra("show_action_bar", false)
        clickIntent.putExtra("hide_share", true)
        clickIntent.putExtra("user_h5_title", true)
        context.startActivity(clickIntent)
    }

    companion object {
        /**
         * The scroll states held in scrollStatus. Within this file only STATE_INIT is ever
         * assigned.
         */
        val STATE_INIT = 0
        val STATE_EXPANDED = 1
        val STATE_HALF = 2
        val STATE_FULL = 3
    }
}
