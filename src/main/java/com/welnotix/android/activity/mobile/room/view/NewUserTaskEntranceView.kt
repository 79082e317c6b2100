/*
 * Drives a live-room task entrance: a small icon with an animated overlay and a hint label that
 * switches between a new-user task look and a daily task look. On room load it fetches entry info,
 * maps it to one of five status codes through computeStatus, and then updateTaskUi,
 * applyTaskBackground and the tip bubble follow from that result. Room-wide notifications received
 * in onDataChanged start countdowns, report active-gift state or trigger a popup animation with
 * the winner's name. Observers are added in roomStartLoad and removed in roomStopLoad, and most
 * methods read the same shared fields (icon_status, mCurrentStatus, mJsActiveGiftInfo,
 * countDownWorker).
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.dailyTaskStatus
import com.welnotix.android.activity.mobile.room.controller.newUserTaskStatus
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.clearNewUserEnterInfo
import com.welnotix.android.framework.utils.fetchNewUserEnterInfo
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.applyColorSpan
import com.noober.background.drawable.DrawableCreator
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

class NewUserTaskEntranceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    /**
     * Last entry info from a successful fetch, including null when the request returned none.
     */
    var mCurrentResult: NewUserEnterInfo? = null
    /**
     * Latest active-gift state from ISSUE_HAS_ACTIVE_GIFT; stays null until the first such
     * notification, and several checks treat null as "not active".
     */
    var mJsActiveGiftInfo: Message.JsActiveGiftInfo? = null
    val TAG = "NewUserTaskEntranceView"
    val ICON_NEWUSER = R.drawable.newuser_heart_icon
    val ICON_DAILY = R.drawable.icon_user_day_task
    var iconTaskDrawable = ICON_DAILY
    /**
     * Selects which look the entrance uses; besides storing the value, the setter swaps the static
     * icon, the SVGA asset and the overlay offset, so anything that reads those must run after it.
     */
    var icon_status:Int = dailyTaskStatus()
        set(value) {
            field = value
            // Daily look sits the overlay at its normal place; the new-user look shifts it 10dp
            // down. Any other value only stores the field and leaves icon and asset unchanged.
            if (value == dailyTaskStatus()) {
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.translationY = DisplayUtils.dpToPx(0f).toFloat()
                iconTaskDrawable = ICON_DAILY
                svgaDrawable = SVGA_DAILY
            } else if (value == newUserTaskStatus()) {
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.translationY = DisplayUtils.dpToPx(10f).toFloat()
                iconTaskDrawable = ICON_NEWUSER
                svgaDrawable = SVGA_NEWUSER
            }
        }
    val SVGA_NEWUSER = "svga/newuser_task_anim.svga"
    val SVGA_DAILY = "svga/day_task_star.svga"
    /**
     * Asset path consumed by playTaskAnim, so the animation that plays depends on the icon_status
     * value at the time of the call.
     */
    var svgaDrawable = SVGA_DAILY

    /**
     * Status codes returned by computeStatus and kept in mCurrentStatus; the click handler and
     * updateTaskUi branch on them.
     */
    val WAIT_TO_GET = 1
    val COUNTDOWN_TO_GET = 2
    val ALREADY_TO_GET = 3
    val NONE_TO_GET = 4
    val NO_TASK_TODO = 5

    /**
     * Starts as NONE_TO_GET until the first successful fetch replaces it.
     */
    var mCurrentStatus = NONE_TO_GET

    var popStub = PopPlanStub(context)

    /**
     * At most one countdown runs at a time; startCountDown cancels the previous worker before
     * creating a new one.
     */
    private var countDownWorker: CountDownWorker? = null

    /**
     * True while no countdown is ticking; onTick clears it and onFinish or showGetMoreHint sets it
     * back.
     */
    var countDownFinish = true

    /**
     * Main-thread handler used only for the delayed tip bubble, which lets
     * removeCallbacksAndMessages(null) cancel every pending tip at once.
     */
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Chooses the hint text from active-gift info: new-user text when the gift is marked new-user
     * or when no gift info has arrived yet, daily text otherwise.
     */
    fun getTaskText(): String {
        mJsActiveGiftInfo?.let {
            return if (it.isNewuser()) {
                NEWUSER_TEXT
            }
            else
                DAILY_TEXT
        }
        return NEWUSER_TEXT
    }

    val DAILY_TEXT = "领星星"
    val NEWUSER_TEXT = "领礼物"
    val GET_MORE_TEXT = "做任务"

    /**
     * Maps entry info to a status code and, as a side effect, sets icon_status. Order of checks:
     * null gives NO_TASK_TODO with the daily look; a pending award gives ALREADY_TO_GET; otherwise
     * the first item decides between COUNTDOWN_TO_GET (watch_time 0 or more) and WAIT_TO_GET
     * (negative). With no items, index 0 gives NONE_TO_GET with the new-user look, and any other
     * index gives NO_TASK_TODO with the daily look.
     */
    private fun computeStatus(info: NewUserEnterInfo?): Int {
        if (info != null) {
            if (info.isHas_award()) {
                icon_status = newUserTaskStatus()
                return ALREADY_TO_GET
            } else {
                if (info.items.isNotEmpty()) {
                    // Only the first item is inspected; later items never affect the status.
                    val item = info.items[0]
                    if (item.watch_time >= 0) {
                        icon_status = newUserTaskStatus()
                        return COUNTDOWN_TO_GET
                    } else {
                        icon_status = newUserTaskStatus()
                        return WAIT_TO_GET
                    }
                }
                if (info.index == 0){
                    icon_status = newUserTaskStatus()
                    return NONE_TO_GET
                }else if(info.index == 1){
                    icon_status = dailyTaskStatus()
                    return NO_TASK_TODO
                }else{
                    icon_status = dailyTaskStatus()
                    return NO_TASK_TODO
                }
            }
        } else {
            icon_status = dailyTaskStatus()
            return NO_TASK_TODO
        }
    }

    /**
     * Shows the new-user tip bubble at most once per user, tracked by a per-user preference key.
     * With firstIn true and the flag unset, the bubble appears 10 seconds later and the flag is
     * written. With firstIn false, the bubble is hidden, any pending post is dropped and the flag
     * is written, so a click within those 10 seconds prevents the bubble from ever showing.
     */
    private fun showTip(firstIn: Boolean) {
        // Outside the new-user period the bubble is hidden and no preference is read or written.
        if (!UserUtils.isInNewUserPeriod()){
            findViewById<RelativeLayout>(R.id.layoutNewUserTip)?.visibility = View.GONE
            return
        }
        if (firstIn) {
            if (Preferences.getBoolean("NEWUSER_TIPBUBBLE_SHOW_V2"+UserUtils.getUserId(), false)) {
                findViewById<RelativeLayout>(R.id.layoutNewUserTip)?.visibility = View.GONE
            } else {
                // the tip bubble shows once per user, after a delay
                mHandler.postDelayed({
                    findViewById<RelativeLayout>(R.id.layoutNewUserTip)?.visibility = View.VISIBLE
                    Preferences.getEditor().putBoolean("NEWUSER_TIPBUBBLE_SHOW_V2"+UserUtils.getUserId(),true).commit()
                },10000)
            }
        } else {
            findViewById<RelativeLayout>(R.id.layoutNewUserTip)?.visibility = View.GONE
            mHandler.removeCallbacksAndMessages(null)
            Preferences.getEditor().putBoolean("NEWUSER_TIPBUBBLE_SHOW_V2"+UserUtils.getUserId(),true).commit()
        }
    }

    init {
        // Registers with the room router under the current room mode so the room lifecycle calls
        // (roomStartLoad, roomDataLoad, roomStopLoad) reach this view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.new_user_task_entrance_view, this)
        // Children are not clipped, so the overlay can be drawn past the view's bounds, for
        // example when it is shifted 10dp down in the new-user look.
        clipChildren = false
        clipToPadding = false
        // Click flow: require login, report the current status to analytics, close the tip bubble
        // for good, then broadcast ISSUE_SHOW_TASK_DIALOG so that another observer opens the task
        // dialog.
        setOnClickListener {
            if (!UserUtils.checkLogin()) {
                return@setOnClickListener
            }

            // Label used only as the analytics property value; the four known statuses map to
            // fixed strings and anything else uses the fallback.
            val contentText = when (mCurrentStatus) {
                WAIT_TO_GET -> ",待完成"
                COUNTDOWN_TO_GET -> "观看进行"
                ALREADY_TO_GET-> ":可领取"
                else -> "无任务"
            }
            // With no task, a click on a running animation stops it, shows the static icon and
            // stores the click time under a per-user key. The analytics event is sent whether or
            // not the animation was running.
            if (mCurrentStatus==NO_TASK_TODO){
                if (findViewById<SVGAImageView>(R.id.sivNewUserTask)?.isAnimating==true){
                    findViewById<SVGAImageView>(R.id.sivNewUserTask)?.stopAnimation(true)
                    findViewById<SVGAImageView>(R.id.sivNewUserTask)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.ivHeart)?.visibility = View.VISIBLE

                    Preferences.getEditor().putLong("DAY_TASK_STAR_SHOW"+UserUtils.getUserId(),System.currentTimeMillis()).commit()
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b029")
            }else
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b023","display_contents_concretely",contentText)
            showTip(false)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)

        }
        // When the task animation ends on its own after its loop count, the static icon comes
        // back, since playTaskAnim hid it.
        findViewById<SVGAImageView>(R.id.sivNewUserTask).callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                findViewById<ImageView>(R.id.ivHeart).visibility = View.VISIBLE
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
        // Ends the popup together with the plan animation, which showPlanAnim plays once.
        findViewById<SVGAImageView>(R.id.sivPlan).callback = object : SVGACallback {
            override fun onPause() {

            }

            override fun onFinished() {
                popStub.dismiss()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
    }

    /**
     * Decodes the asset picked by icon_status and plays it on the overlay. A successful decode
     * hides the static icon; a failed decode shows it, so one of the two is visible after either
     * path. With SVGAImageView, 0 loops repeats until stopped and 1 plays once.
     */
    fun playTaskAnim(times: Int) {
        LogUtils.error("newuser", "svga playTaskAnim loops" + times)
        SVGAParser.shareParser().decodeFromAssets(svgaDrawable, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.setImageDrawable(drawable)
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.setLoops(times)
                findViewById<SVGAImageView>(R.id.sivNewUserTask)?.startAnimation()
                findViewById<ImageView>(R.id.ivHeart).visibility = View.GONE
                LogUtils.error("newuser", "svga onComplete")
            }

            override fun onError() {
                LogUtils.error("newuser", "svga onError")
                findViewById<ImageView>(R.id.ivHeart).visibility = View.VISIBLE
            }

        })

    }

    /**
     * Plays any asset under the assets svga folder on the given view; path is relative to that
     * folder, and a decode error leaves the view as it was.
     */
    fun playSvga(view: SVGAImageView, path: String, times: Int) {
        SVGAParser.shareParser().decodeFromAssets("svga/" + path, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                view.setImageDrawable(drawable)
                view.setLoops(times)
                view.visibility = View.VISIBLE
                view.startAnimation()
            }

            override fun onError() {

            }

        })
    }

    /**
     * Shapes a winner's name for the popup by length: 1 char stays plain, 2 chars are tinted and
     * scaled to 0.83, 3 to 4 chars are split over two lines, and longer names are cut to their
     * first 4 chars. Example: "ABCDEF" becomes "AB\nCD" with the tint and scale.
     */
    fun buildNameSpan(name: String): SpannableStringBuilder? {
        val nameBuilder: SpannableStringBuilder?
        when {
            name.length == 1 -> {
                nameBuilder = SpannableStringBuilder(name)
            }
            name.length <= 2 -> {
                nameBuilder = buildHighlightText(name, 0.83f)
            }
            name.length <= 4 -> {
                nameBuilder = buildStackedName(name)
            }
            else -> {
                val stackedName = name.substring(0, 4)
                nameBuilder = buildStackedName(stackedName)
            }
        }
        return nameBuilder
    }

    // splits the name into two lines after its second character
    private fun buildStackedName(nickName: String): SpannableStringBuilder? {
        // Example: "ABC" gives "AB\nC"; a newline is added only after index 1, so a 4-char name
        // gives "AB\nCD".
        val sb = SpannableStringBuilder()
        for (i in nickName.indices) {
            sb.append(nickName[i])
            if (i == 1) {
                sb.append("\n")
            }
        }
        return buildHighlightText(sb.toString(), 0.83f)
    }

    /**
     * Applies one size span and one colour span over the whole text; propotion scales the text
     * against the paint size used for the layout.
     */
    fun buildHighlightText(text: String?, propotion: Float): SpannableStringBuilder? {
        return SpannableStringBuilder(text).apply {
            // 设置相对大小
            setSpan(
                RelativeSizeSpan(propotion),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 设置颜色
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FFE128")),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Shows the plan popup with the given name. The asset's text slot named by the key is replaced
     * with a vertical block: a white two-line prefix, the highlighted name and a white suffix, one
     * character per line. The text is laid out at 16dp, centred, in a 132-pixel-wide StaticLayout,
     * which keeps each character on its own line.
     */
    fun showPlanAnim(it: String) {
        SVGAParser.shareParser().decodeFromAssets(
            "svga/plan_star_notext.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntiry = SVGADynamicEntity()
                    val nameText = buildNameSpan(it)
                    val textBuilder = SpannableStringBuilder()
                    textBuilder.append("恭\n喜\n".applyColorSpan("#ffffff"))
                        .append(nameText)
                        .append("\n抽\n出\n大\n飞\n机".applyColorSpan("#ffffff"))
                    val textPaint = TextPaint()
                    textPaint.textSize = DisplayUtils.dpToPx(16f).toFloat()
                    var staticLayout =
                        StaticLayout(
                            textBuilder,
                            textPaint,
                            132,
                            Layout.Alignment.ALIGN_CENTER,
                            1.0f,
                            0.0f,
                            false
                        )
                    // The key must match a dynamic element in the asset; the text is bound before
                    // the drawable is built, because SVGADrawable takes the dynamic entity in its
                    // constructor.
                    dynamicEntiry.setDynamicText(staticLayout, "img_214")
                    val drawable = SVGADrawable(videoItem, dynamicEntiry)
                    findViewById<SVGAImageView>(R.id.sivPlan)?.setImageDrawable(drawable)
                    findViewById<SVGAImageView>(R.id.sivPlan)?.setLoops(1)
                    findViewById<SVGAImageView>(R.id.sivPlan)?.startAnimation()
                    // The popup opens only after a successful decode, anchored to the root layout
                    // and moved 180dp up. The sivPlan callback dismisses it when playback ends,
                    // and a decode error never opens it.
                    popStub.showAsDropDown(
                        findViewById<RelativeLayout>(R.id.llRoot),
                        0,
                        -DisplayUtils.dpToPx(180)
                    )
                    LogUtils.info("newuser", "sivPlan onComplete")
                }

                override fun onError() {
                    LogUtils.info("newuser", "sivPlan onError")
                }

            })
    }



    /**
     * Dispatches room notifications. A refresh refetches entry info, a plan event shows the name
     * popup, and each countdown event runs only when it matches the current look (the daily
     * countdown needs the daily look, the new-user countdown needs the new-user look). Payloads of
     * the wrong type are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH -> {
                requestEnterInfo()
            }
            IssueKey.ISSUE_DAILY_PLAN -> {
                if (data != null && data is String)
                    showPlanAnim(data)
            }
            IssueKey.ISSUE_DAILY_TASK_COUNTDOWN -> {
                if (data != null && data is Int) {
                    if (icon_status == dailyTaskStatus()) {
                        startCountDown(data)
                    }
                }
            }
            IssueKey.ISSUE_NEWUSER_TASK_COUNTDOWN -> {
                if (data != null && data is Int) {
                    if (icon_status == newUserTaskStatus()) {
                        startCountDown(data)
                    }
                }
            }
            // Active-gift update. When the gift is active, the looping animation starts unless it
            // is already running, and the hint changes only when no countdown is showing in the
            // new-user look. When the gift is inactive, the overlay is stopped and hidden, and the
            // hint is updated if no countdown is running.
            IssueKey.ISSUE_HAS_ACTIVE_GIFT -> {
                if (data != null && data is Message.JsActiveGiftInfo) {
                    LogUtils.info("newuser",data.toString())
                    mJsActiveGiftInfo = data
                    if (data.isStatus()) {
                        if (findViewById<SVGAImageView>(R.id.sivNewUserTask)?.isAnimating == false){
                            playTaskAnim(0)
                        }
                        // In the new-user look, a new-user gift shows getTaskText (the new-user
                        // text, since the gift info was just stored) and any other gift shows
                        // GET_MORE_TEXT.
                        if (icon_status == newUserTaskStatus()) {
                            if (canShowTaskHint()) {
                                if (data.isNewuser()) {
                                    findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvTaskHint)?.text = getTaskText()
                                } else {
                                    findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvTaskHint)?.text = GET_MORE_TEXT
                                }
                            }
                        } else if (icon_status == dailyTaskStatus()) {
                            // In the daily look the hint changes only for a gift not marked
                            // new-user, and getTaskText then yields the daily text. It is set even
                            // while a countdown runs, and the next tick does not overwrite it
                            // because daily ticks skip active gifts.
                            if (!data.isNewuser()) {
                                findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvTaskHint)?.text = getTaskText()
                            }
                        }
                    } else {
                        findViewById<ImageView>(R.id.ivHeart).visibility = View.VISIBLE
                        findViewById<SVGAImageView>(R.id.sivNewUserTask).stopAnimation(true)
                        findViewById<SVGAImageView>(R.id.sivNewUserTask).visibility = View.GONE
                        if (canShowTaskHint()){

                            if (icon_status == newUserTaskStatus()){
                                findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvTaskHint)?.text = GET_MORE_TEXT
                            }else{
                                if (icon_status == dailyTaskStatus()){
                                    findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.GONE
                                }
                            }

                        }

                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * True when no countdown text owns the hint label, either because the worker was cancelled or
     * because none has ticked since the last finish or reset. With no worker yet, countDownFinish
     * starts true, so the result is true.
     */
    fun canShowTaskHint(): Boolean {
        val workerCancelled = countDownWorker?.isCancelled ?: false
        return workerCancelled || countDownFinish
    }

    /**
     * Restarts the hint countdown from countTime seconds, ticking every second. Example: countTime
     * 90 gives 90000 ms, and a tick at 65500 ms left shows 65 seconds through formatSecondsClock.
     * A zero or negative value only cancels any running worker and starts nothing.
     */
    fun startCountDown(countTime: Int) {
        var time = countTime * 1000L
        if (countDownWorker != null) {
            countDownWorker!!.cancel()
        }
        if (time > 0) {
            countDownWorker = object : CountDownWorker(time, 1000L) {
                // At the end the hint shows the claim text for the current look, not
                // GET_MORE_TEXT.
                override fun onFinish() {
                    countDownFinish = true
                    if (icon_status == newUserTaskStatus()){
                        findViewById<TextView>(R.id.tvTaskHint)?.text = NEWUSER_TEXT
                    } else{
                        findViewById<TextView>(R.id.tvTaskHint)?.text = DAILY_TEXT
                    }
                }

                // Every tick marks the countdown as running, which blocks other hint updates that
                // check canShowTaskHint. In the new-user look the remaining time always shows. In
                // the daily look it shows only when no active gift is reported, so an active daily
                // gift keeps its own hint text.
                override fun onTick(millisUntilFinished: Long) {
                    countDownFinish = false
                    val giftStatus = mJsActiveGiftInfo?.isStatus() ?: false
                    val giftNewuser = mJsActiveGiftInfo?.isNewuser() ?: (icon_status == newUserTaskStatus())
                    if (icon_status == newUserTaskStatus()) {
                        if (millisUntilFinished > 0) {
                            findViewById<TextView>(R.id.tvTaskHint)?.setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tvTaskHint)?.text =
                                TimeUtils.formatSecondsClock((millisUntilFinished / 1000).toInt())
                        }
                    } else if (icon_status == dailyTaskStatus()) {
                        if (!giftStatus) {
                            if (millisUntilFinished > 0) {
                                findViewById<TextView>(R.id.tvTaskHint)?.setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.tvTaskHint)?.text =
                                    TimeUtils.formatSecondsClock((millisUntilFinished / 1000).toInt())
                            }
                        }
                    }
                }

            }
            countDownWorker!!.start(time)
        }
    }

    /**
     * Fetches entry info unless the entrance is disabled. When disabled, the view is hidden and
     * cached entry info is cleared, and the callback is never invoked. The request is tagged with
     * TAG so that roomStopLoad can cancel it.
     */
    fun requestEnterInfo(callback: RequestCallback<NewUserEnterInfo>? = null) {
        if (!LiveCommonData.isTaskEntranceEnabled()){
            visibility = View.GONE
            clearNewUserEnterInfo()
            return
        }
        fetchNewUserEnterInfo(TAG, 3, object : RequestCallback<NewUserEnterInfo> {
            override fun onRequestFailure(result: NewUserEnterInfo?) {
                setVisibility(View.GONE)
                callback?.onRequestFailure(result)
            }

            override fun onRequestSuccess(result: NewUserEnterInfo?) {
                // Order matters: computeStatus sets icon_status, which picks iconTaskDrawable and
                // the SVGA asset, and only then can updateTaskUi apply them.
                mCurrentResult = result
                mCurrentStatus = computeStatus(result)
                LogUtils.info("newuser", "status:" + mCurrentStatus)
                updateTaskUi(mCurrentStatus, result)
                setVisibility(View.VISIBLE)
                showTip(true)
                // The hint background follows the new-user period, not the icon_status just
                // computed, so the two can differ, for example a daily look with the new-user
                // background.
                if (UserUtils.isInNewUserPeriod())
                    applyTaskBackground(newUserTaskStatus())
                else
                    applyTaskBackground(dailyTaskStatus())
                // The caller's callback runs last, after the view is visible and the UI reflects
                // the new status.
                callback?.onRequestSuccess(result)
            }

        })
    }

    /**
     * Resets the overlay and applies the static icon chosen by icon_status, then sets the hint per
     * status. COUNTDOWN_TO_GET changes nothing here; the countdown notifications drive the hint
     * instead. ALREADY_TO_GET starts the looping animation again after clearAnimations.
     */
    private fun updateTaskUi(status: Int, currentResult: NewUserEnterInfo?) {
        findViewById<ImageView>(R.id.ivHeart).setImageResource(iconTaskDrawable)
        clearAnimations()
        when (status) {
            // 待完成
            WAIT_TO_GET -> {
                // Runs only when gift info has arrived and reports inactive; with null gift info
                // the hint keeps its current text.
                if (mJsActiveGiftInfo?.isStatus() == false) {
                    if (canShowTaskHint()){
                        findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvTaskHint)?.text = GET_MORE_TEXT
                    }
                }
            }
            // 倒计时中
            COUNTDOWN_TO_GET -> {
            }
            // 可领礼物
            ALREADY_TO_GET -> {
                playTaskAnim(0)
            }
            // 无任务
            NONE_TO_GET -> {
                findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTaskHint)?.text = GET_MORE_TEXT
            }
            NO_TASK_TODO -> {
                // With no task the static icon shows and the overlay is stopped and hidden. The
                // daily claim text appears only while an active gift is reported.
                findViewById<ImageView>(R.id.ivHeart).visibility = View.VISIBLE
                if(mJsActiveGiftInfo?.isStatus() == true) {
                    findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTaskHint)?.text = DAILY_TEXT
                }else{
                    findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.GONE
                }
                findViewById<SVGAImageView>(R.id.sivNewUserTask).stopAnimation(true)
                findViewById<SVGAImageView>(R.id.sivNewUserTask).visibility = View.GONE
            }
        }
    }

    /**
     * Builds a 7dp-rounded gradient background for the hint; the new-user look uses a 180-degree
     * gradient and the daily look a 270-degree one. Any other status leaves the background
     * unchanged.
     */
    fun applyTaskBackground(status: Int) {
        if (status == newUserTaskStatus()) {
            val bkg = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPx(7f).toFloat())
                .setGradientColor(
                    Color.parseColor("#FE3495"),
                    Color.parseColor("#FE345D")
                )
                .setGradientAngle(180)
                .build()
            findViewById<TextView>(R.id.tvTaskHint)?.background = bkg
        } else if (status == dailyTaskStatus())
        {

            val bkg = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPx(7f).toFloat())
                .setGradientColor(
                    Color.parseColor("#FD61FF"),
                    Color.parseColor("#9011F2")
                )
                .setGradientAngle(270)
                .build()
            findViewById<TextView>(R.id.tvTaskHint)?.background = bkg
        }
    }

    /**
     * Room data is ready: pending tips are dropped and the hint resets to GET_MORE_TEXT with any
     * countdown cancelled. The view is hidden when the room calls for it; otherwise entry info is
     * fetched.
     */
    override fun roomDataLoad(flag: Boolean) {
        mHandler.removeCallbacksAndMessages(null)
        showGetMoreHint(false)
        if (LiveCommonData.shouldHideTaskEntrance())
        {
            visibility = View.GONE
            return
        }
        requestEnterInfo(object: RequestCallback<NewUserEnterInfo>{
            override fun onRequestFailure(t: NewUserEnterInfo?) {
            }

            override fun onRequestSuccess(t: NewUserEnterInfo?) {
                // After a successful fetch the animation plays once, unless it is already running
                // or the status is ALREADY_TO_GET, whose looping animation updateTaskUi has
                // already started.
                if (!findViewById<SVGAImageView>(R.id.sivNewUserTask).isAnimating && mCurrentStatus != ALREADY_TO_GET) {
                    playTaskAnim(1)
                }
            }

        })
    }

    /**
     * Subscribes to every notification this view reacts to; roomStopLoad removes them all with one
     * call, so the two must be paired per room.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_CLOSE_USERTASK, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_DAILY_TASK_COUNTDOWN, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_NEWUSER_TASK_COUNTDOWN, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_DAILY_PLAN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HAS_ACTIVE_GIFT, this)
    }

    /**
     * Teardown: cancel the delayed tip, the tagged request and all subscriptions, stop both
     * animations and leave the hint in its default state with no countdown.
     */
    override fun roomStopLoad() {
        mHandler.removeCallbacksAndMessages(null)
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        clearAnimations()
        showGetMoreHint()
    }

    /**
     * Cancels any countdown and marks it finished before writing the hint, so a later tick cannot
     * overwrite GET_MORE_TEXT and canShowTaskHint returns true again.
     */
    fun showGetMoreHint(showTip: Boolean = true) {
        countDownWorker?.cancel()
        countDownFinish = true
        findViewById<TextView>(R.id.tvTaskHint)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTaskHint)?.text = GET_MORE_TEXT
    }

    /**
     * Stops and clears both the task overlay and the plan animation; stopAnimation(true) also
     * clears the drawn frame.
     */
    fun clearAnimations() {
        findViewById<SVGAImageView>(R.id.sivNewUserTask)?.stopAnimation(true)
        findViewById<SVGAImageView>(R.id.sivNewUserTask)?.clearAnimation()
        findViewById<SVGAImageView>(R.id.sivPlan)?.stopAnimation(true)
        findViewById<SVGAImageView>(R.id.sivPlan)?.clearAnimation()
    }

    override fun roomDestoryLoad() {
    }

}
