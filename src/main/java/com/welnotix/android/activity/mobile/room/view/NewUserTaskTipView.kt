/*
 * Shows a banner in the live room that slides in from the left to promote new-user or daily tasks,
 * then slides back out by itself. Construction registers the view with RoomRouter. The room
 * lifecycle then drives it: roomStartLoad subscribes to three notification keys, roomDataLoad may
 * query the new-user task status, and roomStopLoad releases everything. Every display goes through
 * applyState for styling, then slideIn, which holds for holdTime on mHandler before slideOut and
 * finally hideTip. The isRunning flag is shared by all of these paths and keeps two showings from
 * overlapping.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.TASK_MODE_DAILY
import com.welnotix.android.activity.mobile.room.controller.TASK_MODE_NEW_USER
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.NewUserTaskData
import com.welnotix.android.cloudapi.result.NewUserTaskAlertConfig
import com.welnotix.android.cloudapi.result.NewUserTaskInfoResult
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

class NewUserTaskTipView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    /**
     * Both animations are built once, on the first slideIn, and then reused, so their travel
     * distance is fixed by totalWidth at that moment.
     */
    var tranInAnim: TranslateAnimation? = null
    var tranOutAnim: TranslateAnimation? = null
    /**
     * Set at the start of a slide-in and cleared only by hideTip; it makes slideIn a no-op and
     * lets slideOut act.
     */
    private var isRunning = false
    /**
     * Read only when the slide-in animation ends, so the value from the latest slideIn call
     * decides how long the banner stays.
     */
    private var holdTime = 0L
    /**
     * Chosen by the task status or by the notification that caused the showing; the click handler
     * uses it to pick between phone binding and the task dialog.
     */
    var needBindMobile = false
    val TAG = NewUserTaskTipView::class.java.simpleName
    var currentUiMode = TASK_MODE_NEW_USER
    lateinit var newUserTipConfig: NewUserTaskAlertConfig
    /**
     * Holds 214dp until onSizeChanged replaces it with the measured width.
     */
    var totalWidth: Int = DisplayUtils.dpToPx(214)
    /**
     * Created on the constructing thread's looper; every delayed show and hide is posted here, so
     * removeCallbacksAndMessages(null) cancels them all at once.
     */
    var mHandler = Handler()


    init {
        // Uses the room mode current at construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.newuser_task_tip_view, this)
        newUserTipConfig = PropertiesUtils.getNewUserTaskAlertConfig()
        findViewById<TextView>(R.id.tvTip).text = newUserTipConfig.alert
        setOnClickListener {
            if (needBindMobile) {
                // With no current activity nothing is started, but the banner still slides out.
                var act = ActivityManager.getInstance().getCurrentActivity()
                act?.apply {
                    val toIntent = Intent(this, QuickVerifySmsActivity::class.java)
                    toIntent.putExtra(bindMobileBackToMainKey, true)
                    toIntent.putExtra(showJumpKey, false)
                    toIntent.putExtra(showBackKey, false)
                    toIntent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
                    this.startActivity(toIntent)
                }
                slideOut()
            } else {
                // 显示任务中心弹窗
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG, currentUiMode)
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b006")
        }
        // Starts hidden; only slideIn makes it visible.
        visibility = View.GONE
    }

    /**
     * Any state other than TASK_MODE_NEW_USER gets the daily look. The text set here is the config
     * default, which showTip overwrites afterwards.
     */
    private fun applyState(state: Int) {
        currentUiMode = state
        if (currentUiMode == TASK_MODE_NEW_USER) {
            findViewById<ImageView>(R.id.ivTipHead).setImageResource(R.drawable.newuser_tip_heart)
            findViewById<TextView>(R.id.tvTip).text = newUserTipConfig.alert
            // Two of the four corners get a 50dp radius and the other two stay square, with a pink
            // gradient at 135 degrees.
            var llBg = DrawableCreator.Builder()
                .setCornersRadius(0F, DisplayUtils.dpToPxFloat(50F), 0F, DisplayUtils.dpToPxFloat(50F))
                .setGradientColor(Color.parseColor("#FE345D"), Color.parseColor("#FE3495"))
                .setGradientAngle(135)
                .build()
            findViewById<RelativeLayout>(R.id.llTip).background = llBg
            var tvBg = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(14F))
                .setSolidColor(Color.parseColor("#FFFFFF"))
                .build()
            findViewById<TextView>(R.id.tvGet).background = tvBg
            findViewById<TextView>(R.id.tvGet).setTextColor((Color.parseColor("#fffe3486")))
        } else {
            findViewById<ImageView>(R.id.ivTipHead).setImageResource(R.drawable.daily_tip_star)
            findViewById<TextView>(R.id.tvTip).text = newUserTipConfig.dailyTaskAlert
            var llBg = DrawableCreator.Builder()
                .setCornersRadius(0F, DisplayUtils.dpToPxFloat(50F), 0F, DisplayUtils.dpToPxFloat(50F))
                .setGradientColor(Color.parseColor("#C631EF"), Color.parseColor("#8A11F2"))
                .setGradientAngle(180)
                .build()
            findViewById<RelativeLayout>(R.id.llTip).background = llBg
            var tvBg = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(14F))
                .setGradientColor(Color.parseColor("#F0C63B"), Color.parseColor("#ffedc519"))
                .setGradientAngle(180)
                .build()
            findViewById<TextView>(R.id.tvGet).background = tvBg
            findViewById<TextView>(R.id.tvGet).setTextColor((Color.parseColor("#ffffffff")))
        }
    }

    /**
     * 是否允许显示当前任务贴
     */
    fun canShowForState(): Boolean {
        // In new-user mode this is true only while no banner is running. In daily mode it is
        // always true, because the caller hides the running banner first. Any other mode gives
        // false.
        return if (currentUiMode == TASK_MODE_NEW_USER) {
            !isRunning
        } else currentUiMode == TASK_MODE_DAILY
    }


    fun isRunning(): Boolean {
        return isRunning
    }

    fun setRunning(running: Boolean) {
        isRunning = running
    }

    /**
     * 释放
     */
    fun release() {
        // Cancels any task-info request still in flight, since the request is tagged with TAG.
        RetrofitManager.unregister(TAG)
        hideTip()
        DataChangeNotification.getInstance().removeObserver(this)
    }
    /**
     * 获取新手任务
     */
    fun fetchNewUserTasks() {
        // 是否已经展示过
        val hasShowNewuserTip = Preferences.getBoolean("NEWUSER_ENTERROOM_MOBILETIP" + UserUtils.getUserId(), false)
        if (hasShowNewuserTip)
            return
        RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
            .getNewUserInfo(UserUtils.getUserId(), UserUtils.getTokenKey())
            .setTag(TAG)
            .retry(3)
            .enqueue(object : RequestCallback<NewUserTaskInfoResult> {
                override fun onRequestSuccess(result: NewUserTaskInfoResult?) {
                    if (result == null)
                        return
                    // Only index 0 is handled; any other value leaves the view untouched.
                    if (result.index == 0) {
                        var tasksBean = result.tasks
                        var items: MutableList<NewUserTaskInfoResult.TasksBean.ItemsBean>? = null
                        // If several groups have type "tasks", the last one's items are used.
                        tasksBean?.forEach {
                            if (it.type == "tasks") {
                                items = it.items
                            }
                        }
                        items?.forEach {
                            if (it.type == "bind_mobile") {
                                when(it.status){
                                    // Status 0 means the phone is not bound. After 3s the bind
                                    // prompt appears only in normal mode and when nothing is
                                    // running; only then is the shown-flag written, so a skipped
                                    // prompt is retried on a later roomDataLoad.
                                    0->{
                                        mHandler.postDelayed({
                                            // 任务要求绑定手机号
                                            if (!LiveCommonData.isNormalMode())
                                                return@postDelayed
                                            if (isRunning)
                                                return@postDelayed
                                            needBindMobile = true
                                            showTip(TASK_MODE_NEW_USER, 10000L, "绑定手机号，领取免费礼物")
                                            Preferences.currentEditor().putBoolean("NEWUSER_ENTERROOM_MOBILETIP" + UserUtils.getUserId(), true).apply()
                                        }, 3000L)
                                    }
                                    1->{
                                        needBindMobile = false
                                        // Here isRunning is not checked, so a running banner is
                                        // restyled by applyState. slideIn then returns early, yet
                                        // the shown-flag is still written.
                                        mHandler.postDelayed({
                                            if (!LiveCommonData.isNormalMode())
                                                return@postDelayed
                                            // 任务完成 领取
                                            showTip(TASK_MODE_NEW_USER, 10000L, "任务已完成，可领取免费礼物")
                                            Preferences.currentEditor().putBoolean("NEWUSER_ENTERROOM_MOBILETIP" + UserUtils.getUserId(), true).apply()
                                        }, 3000L)
                                    }
                                    2->{
                                        // 任务完成 已领取
                                        needBindMobile = false
                                    }
                                }

                            }
                        }
                    }
                }

                // Failures are ignored and no flag is written, so the next roomDataLoad asks
                // again.
                override fun onRequestFailure(result: NewUserTaskInfoResult?) {

                }
            })
    }

    /**
     * 显示提示
     */
    fun showTip(state: Int, time: Long, tipText: String) {
        // Styling comes first because applyState sets the config text, which the tipText on the
        // next line must replace.
        applyState(state)
        findViewById<TextView>(R.id.tvTip)?.text = tipText
        slideIn(time)
    }

    /**
     * The default hold comes from config seconds; for example, time 5 gives a 5000ms hold after
     * the 400ms slide-in.
     */
    fun slideIn(time: Long = newUserTipConfig.time * 1000L) {
        if (isRunning)
            return
        visibility = View.VISIBLE
        holdTime = time
        if (tranInAnim == null) {
            // Moves from one full width left of its place (214dp by default) to its resting
            // position.
            tranInAnim = TranslateAnimation(-totalWidth.toFloat(), 0F, 0F, 0F)
            tranInAnim!!.duration = 400L
            tranInAnim!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }
                override fun onAnimationEnd(animation: Animation?) {
                    // The hold starts only after the 400ms entrance ends; hideTip or slideOut
                    // cancel it through mHandler.
                    mHandler.postDelayed({
                        slideOut()
                    }, holdTime)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
        if (tranOutAnim == null) {
            tranOutAnim = TranslateAnimation(0F, -totalWidth.toFloat(), 0F, 0F)
            tranOutAnim!!.duration = 400L
            tranOutAnim!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }
                override fun onAnimationEnd(animation: Animation?) {
                    hideTip()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
        // isRunning is set right after the animation starts, so a second call during the entrance
        // returns early.
        startAnimation(tranInAnim)
        isRunning = true
    }

    /**
     * Does nothing unless a banner is running. It drops the pending auto-hide so slideOut cannot
     * fire twice, and leaves isRunning set until the out-animation's end calls hideTip.
     */
    fun slideOut() {
        if (isRunning) {
            mHandler?.removeCallbacksAndMessages(null)
            clearAnimation()
            tranOutAnim?.apply {
                startAnimation(tranOutAnim)
            }

        }
    }

    fun hideTip() {
        isRunning = false
        // Clearing all messages also drops any 3s prompt still queued by fetchNewUserTasks.
        mHandler?.removeCallbacksAndMessages(null)
        clearAnimation()
        visibility = View.GONE
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {

        when (key) {
            IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH -> {
                // 当前是直播间正式环境
                if (!LiveCommonData.isNormalMode())
                    return
                // The type check alone already rejects null.
                if (value == null || value !is NewUserTaskData)
                    return
                // Refreshes whose call_from is "draw" never show the banner.
                if (value.call_from == "draw")
                    return
                needBindMobile = false
                applyState(TASK_MODE_NEW_USER)
                slideIn()
            }
            IssueKey.ISSUE_SHOW_TASK_DIALOG -> {
                slideOut()
            }
            // A running new-user banner blocks the daily one. A running daily banner is hidden at
            // once and shown again with the daily look.
            IssueKey.ISSUE_DAILY_TASK_COMPLETE -> {
                if (!LiveCommonData.isNormalMode())
                    return
                if (canShowForState()) {
                    if (isRunning) {
                        hideTip()
                    }
                    needBindMobile = false
                    applyState(TASK_MODE_DAILY)
                    slideIn()
                }
            }
            else -> {}
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Animations already built keep their old distance; only ones created after this use the
        // new width.
        totalWidth = w
    }

    override fun roomDataLoad(isRefresh: Boolean) {
        // 是否已经展示过
        val hasShowNewuserTip = Preferences.getBoolean("NEWUSER_ENTERROOM_MOBILETIP" + UserUtils.getUserId(), false)
        // Only users with a pending new-user award who have not yet seen the banner trigger the
        // request.
        if (UserUtils.hasNewUserAward() && !hasShowNewuserTip) {
            fetchNewUserTasks()
        }
    }

    override fun roomDestoryLoad() {

    }

    /**
     * Subscriptions are made here and removed in release through roomStopLoad, so notifications
     * reach the view only between these two calls.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_TASK_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DAILY_TASK_COMPLETE, this)
    }

    override fun roomStop() {
        // Falls through to the ControllerProxy default behaviour.
        super<ControllerProxy>.roomStop()
    }

    override fun roomStopLoad() {
        release()
    }
}
