/*
 * Shows a collapsible panel for a PK between one pos entry and a list of neg entries, with a
 * countdown and two score bars. showPk stores the message, clears pending handler work and starts
 * the countdown in setPkTime, which ticks once per TIME_MINUTE. It then expands the panel through
 * updateVisibility, which binds rows in setPkContent and sizes the bars in updateScoreBars.
 * mHandler is shared by the countdown and a 10-minute auto-hide, so hide, a zero countdown and
 * detaching all clear it. Whenever the panel is made GONE, ISSUE_BROKER_STAR_LIST_BTN is notified
 * with true.
 */
package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.utils.MathUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.TimeUtils
import com.zallevan.android.R

class PlatformPkView @JvmOverloads constructor(
        private val context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    lateinit var requestList: ArrayList<Request<out BaseResult>>
    /**
     * Handler() binds to the looper of the constructing thread. The countdown and auto-hide
     * runnables both queue here, so removeCallbacksAndMessages(null) cancels both at once.
     */
    val mHandler = Handler()
    val TIME_MINUTE = 1000L
    /**
     * 1000 * 60 * 10 = 600000 ms, the delay before the hide() that showPk posts.
     */
    val TIME_MINUTE_10: Long = TIME_MINUTE * 60 * 10
    /**
     * Set only by showPk. Every binding and scoring method reads it, and updateVisibility hides
     * the view when it, its pos or its neg is null.
     */
    private var pkInfo: Message.MessageQunXiongPk? = null

    init {
        inflater.inflate(R.layout.layout_platform_pk, this)
        requestList = ArrayList()

        findViewById<LinearLayout>(R.id.Atc065b001).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The arrow is visible only while the panel is collapsed, so isShow true means the
                // click should expand and false means collapse.
                val isShow = findViewById<ImageView>(R.id.imgDowm).visibility == View.VISIBLE
                // hide() acts only when one of the LiveCommonData flags holds; otherwise it
                // returns and only the toggle below takes effect.
                if (isShow) {
                    hide()
                }
                updateVisibility(this@PlatformPkView, isShow)
                try {
                    // 埋点
                    SensorsReportHelper().put("\$element_id", "Atc065b001").track("custom_click")
                } catch (e: Exception) {
                    // A tracking failure is printed and swallowed so the click itself is not
                    // affected.
                    e.printStackTrace()
                }
            }
        })
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A down event reaching this view collapses the panel. Returning false leaves the
                // event unconsumed for further handling.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    setPkContent(false)
                }
                return false
            }
        })
    }

    private inline fun updateVisibility(view: PlatformPkView, isShow: Boolean) {
        with(view) {
            // Missing data cannot be bound, so the view is removed and the star list button is
            // notified instead of expanding.
            if (pkInfo == null || pkInfo!!.neg == null || pkInfo!!.pos == null) {
                this.visibility = View.GONE
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BROKER_STAR_LIST_BTN, true)
            } else {
                this.setPkContent(isShow)
                this.updateScoreBars()
            }
        }
    }

    /**
     * Only RelativeLayout rows get a listener, and each call replaces any earlier one. The room id
     * fills both id fields of StarRoomInfo before BroadCastRoomActivity opens.
     */
    fun bindRoomClick(view: View, roomId: Long) {
        if (view is RelativeLayout) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var roomInfo = StarRoomInfo(true, roomId, roomId, null, "",
                            null, 0, 0, "", 0,
                            0, 0L, 0, 0, null)
                    ShowUtils.startLiveActivity(context, roomInfo, BroadCastRoomActivity::class.java)
                }
            })
        }
    }

    fun bindItem(view: View, isEnd: Boolean, url: String, name: String, num: Int) {
        ImageUtils.loadUrlWithMaxSize(view.findViewById(R.id.imgHeader), url, R.drawable.default_user_bg)
        view.findViewById<TextView>(R.id.tvName).text = name
        view.findViewById<TextView>(R.id.tvCount).text = num.toString()
        // The separator is only ever set GONE here and never restored, so a row once marked last
        // keeps it hidden.
        if (isEnd) {
            view.findViewById<View>(R.id.itemLine).visibility = View.GONE
        }
    }

    /**
     * Cancels every tracked request and then empties the list so the same requests are not
     * cancelled twice.
     */
    fun cancelRequests() {
        for (request in requestList) {
            request.cancel()
        }
        requestList.clear()
    }

    /**
     * 隐藏
     */
    fun hide() {
        // Returns without hiding unless the room is interrupted, shows the live badge, is
        // host-linked or is a mobile room.
        if (!LiveCommonData.isInterrupted() && !LiveCommonData.isShowLiveBadge() && !LiveCommonData.isHostLinked() && !LiveCommonData.isMobileRoom()) {
            return
        }
        mHandler?.removeCallbacksAndMessages(null)
        this.visibility = View.GONE
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BROKER_STAR_LIST_BTN, true)
    }

    fun setPkContent(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.imgDowm).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPK).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlPK).visibility = View.VISIBLE
            // Child 0 always holds the pos entry; neg entries fill the children from index 1 on.
            val ivChild = findViewById<LinearLayout>(R.id.llPlatformPkItems).getChildAt(0)
            findViewById<ImageView>(R.id.imgHeaderFrame).setBackgroundResource(R.drawable.bg_platform_header_guard)
            val star = pkInfo!!.pos
            bindItem(ivChild, false, star.pic, star.nick_name, star.score)
            bindRoomClick(ivChild, star._id)
            val fan = pkInfo!!.neg
            val userSize = fan.size
            if (userSize >= 1) {
                // Row i shows neg[i-1]. The loop stops at the last child, which is never bound, or
                // after userSize rows. Example: with 5 children and 4 neg entries, rows 1 to 3 are
                // bound and row 3 (childCount - 2) hides its separator. With 2 neg entries, rows 1
                // and 2 are bound and neither is marked last.
                for (i in 1..(userSize + 1)) {
                    if (i == (findViewById<LinearLayout>(R.id.llPlatformPkItems).childCount - 1)) {
                        break
                    }
                    val child = findViewById<LinearLayout>(R.id.llPlatformPkItems).getChildAt(i)
                    var fanData = fan[i - 1]
                    bindItem(child, i == (findViewById<LinearLayout>(R.id.llPlatformPkItems).childCount - 2), fanData.pic, fanData.nick_name, fanData.score)
                    bindRoomClick(child, fanData._id)
                    if (i == userSize) {
                        break
                    }
                }
            }
        } else {
            findViewById<ImageView>(R.id.imgDowm).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llPK).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlPK).visibility = View.GONE
        }
    }

    fun updateScoreBars() {
        if (pkInfo == null) return
        val totalScore = pkInfo!!.pos_score + pkInfo!!.neg_score
        // Before layout the container has height 0, so it gets 8dp-wide, centered, match-parent
        // params and an unspecified measure to produce a measuredHeight.
        if (findViewById<LinearLayout>(R.id.llPKContent).height == 0) {
            val params = RelativeLayout.LayoutParams(DisplayUtils.dpToPx(8), RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            findViewById<LinearLayout>(R.id.llPKContent).layoutParams = params
            findViewById<LinearLayout>(R.id.llPKContent).measure(0, 0)
        }
        // Each bar can use up to half the container height. For example, a measured 200px gives
        // each side a base of 100px, which MathUtils.scaledValue scales by that side's score
        // against the total.
        val measuredHeight = findViewById<LinearLayout>(R.id.llPKContent).measuredHeight / 2
        val guardHeight = MathUtils.scaledValue(measuredHeight, pkInfo!!.pos_score, totalScore)
        findViewById<View>(R.id.vGuard).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, guardHeight)
        val attackHeight = MathUtils.scaledValue(measuredHeight, pkInfo!!.neg_score, totalScore)
        findViewById<View>(R.id.vAttack).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attackHeight)
    }

    fun showPk(data: Message.MessageQunXiongPk) {
        pkInfo = data
        // Clearing first stops an earlier countdown from ticking alongside the new one.
        mHandler?.removeCallbacksAndMessages(null)
        setPkTime(data.remaining)
        updateVisibility(this, true)
        mHandler?.postDelayed(object : Runnable {
            override fun run() {
                hide()
            }
        }, TIME_MINUTE_10)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown and auto-hide from touching the view after it leaves the window.
        mHandler?.removeCallbacksAndMessages(null)
    }

    fun setPkTime(time: Long) {
        findViewById<TextView>(R.id.tvPkTime).text = TimeUtils.formatTime(time)
        // The remaining time is kept in the tag so each tick reads the latest value and posts time
        // - 1 after TIME_MINUTE. Reaching 0 clears the handler and hides the view.
        findViewById<TextView>(R.id.tvPkTime).tag = time
        if (time == 0L) {
            mHandler?.removeCallbacksAndMessages(null)
            this.visibility = View.GONE
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BROKER_STAR_LIST_BTN, true)
            return
        }
        mHandler?.postDelayed(object : Runnable {
            override fun run() {
                val increaseTime = findViewById<TextView>(R.id.tvPkTime).tag as Long
                setPkTime(increaseTime - 1)
            }
        }, TIME_MINUTE)
    }
}
