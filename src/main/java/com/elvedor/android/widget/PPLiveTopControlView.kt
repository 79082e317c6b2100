/*
 * Shows the top bar of a live private chat: the peer's avatar, name and follow or look-up icon,
 * plus buttons to switch camera, report the user or swap video surfaces, and a shared text line
 * for free-time or income notes and a recharge countdown. setUserInfo stores the PPLiveUser in
 * data, resets any user-card dialog and starts an async load that fills personInfoData, which the
 * avatar and attention taps need before they open the card. Balance-low and pay-success events
 * arrive through onDataChanged after init registers this view, and the chat timer and runway
 * helpers are driven by the host screen.
 */
package com.elvedor.android.widget

import android.Manifest
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPBalanceNotEnough
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.RoundImageView
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.PPDataManager
import com.elvedor.android.activity.UserReportActivity
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.PPUserCradDialog
import com.elvedor.android.helper.hasPermission
import com.elvedor.android.view.PPRunWayView
import com.zallevan.android.R

import org.json.JSONObject

/**
 * Inflating in init must come before initClickListeners, because every lookup there uses a
 * non-null view type and would fail on a missing child.
 */
class PPLiveTopControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver {
    /**
     * Peer shown now; stays null until setUserInfo is called, so the tracking and report taps send
     * a null user id until then.
     */
    var data: PPLiveUser? = null
    /**
     * Built lazily on the first tap once personInfoData is loaded; setUserInfo dismisses it and
     * sets it back to null.
     */
    var ppUserCradDialog: PPUserCradDialog? = null
    /**
     * Filled only by a successful getPersonInfo response; while it is null the avatar and
     * attention taps open nothing.
     */
    var personInfoData: PersonInfoData? = null

    init {
        inflate(context, R.layout.pp_view_live_top_control, this)
        initClickListeners()
        registerObservers()
    }

    private fun initClickListeners() {
        findViewById<LinearLayout>(R.id.mLLConvertCamera).setOnClickListener {
           onConvertCameraClicked()
        }
        findViewById<LinearLayout>(R.id.mLLReport).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b004",data?.user_id)
            reportUser(data?.user_id, data?.nickname)
        }
        findViewById<FrameLayout>(R.id.mFMUserCamera).setOnClickListener {  DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRIVATE_CHAT_SWITCH_TEXTURE)}
        findViewById<ImageView>(R.id.mIVAttention).setOnClickListener {
            if (isPeiPei()){
                if (personInfoData!=null){
                    // A second tap while the card is open returns here, so the card is not shown
                    // twice.
                    if (ppUserCradDialog?.isShowing==true){
                        return@setOnClickListener
                    }
                    // The dialog is built once per user and reused, so it keeps the PersonInfoData
                    // it was built with until setUserInfo is called again.
                    if (ppUserCradDialog==null){
                        ppUserCradDialog = PPUserCradDialog(context, personInfoData)
                    }
                    ppUserCradDialog?.show()
                }
            }else{
                // A null follow counts as not followed, so the event posts true, a request to
                // follow; a follow of true posts false.
                val followFlag = data?.follow ?: false
                LiveEventBus.get("PP_EVENT_ATTENTION_USER", Boolean::class.java).post(!followFlag)

            }
        }
        // Same card logic as the PeiPei branch of the attention icon, but it runs in both modes
        // and records a tracking event first.
        findViewById<RoundImageView>(R.id.mAnchorAvatar)?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b001",data?.user_id)
            if (personInfoData!=null){
                if (ppUserCradDialog?.isShowing==true){
                    return@setOnClickListener
                }
                if (ppUserCradDialog==null){
                    ppUserCradDialog = PPUserCradDialog(context, personInfoData)
                }
                ppUserCradDialog?.show()
            }

        }
    }

    /**
     * The camera switch is only broadcast when the CAMERA permission is granted; otherwise the
     * user just sees a toast and nothing is switched.
     */
    private fun onConvertCameraClicked() {
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b003",data?.user_id)
        //检查摄像头权限
        if (hasPermission(context, Manifest.permission.CAMERA)) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRIVATE_CHAT_CONVERT_CAMERA)
        } else {
            PromptUtils.showToast("您还没有开启摄像头权限")
        }
    }

    private fun registerObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_BALANCE_NOT_ENOUGH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
    }

    /**
     * Setting a new user clears the previous user's card and profile before starting a fresh load,
     * so a card built for the old user can never be reused.
     */
    fun setUserInfo(data: PPLiveUser?) {
        this.data = data
        ImageUtils.loadUrlWithMaxSize(findViewById(R.id.mAnchorAvatar), data?.pic, R.drawable.default_room_user)
        findViewById<TextView>(R.id.mTVName).text = data?.nickname
        // In PeiPei mode the attention icon becomes a fixed look-up image and the follow state is
        // not applied.
        if (isPeiPei()){
            findViewById<ImageView>(R.id.mIVAttention).setImageResource(R.drawable.pp_icon_peipei_look_user)
        }else{
            setAttention(data?.follow == true)
        }
        ppUserCradDialog?.dismiss()
        ppUserCradDialog = null
        personInfoData = null
        loadPersonInfo(data?.user_id)
    }

    /**
     * A failed request leaves personInfoData null, and nothing retries, so the card stays
     * unavailable until setUserInfo runs again.
     */
    private fun loadPersonInfo(user_id: Long?) {
        PPAPIService::class.java.let {
            RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), it).getPersonInfo(UserUtils.getTokenKey(),user_id).enqueue(object :
                RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    personInfoData = result?.data
                }

                override fun onRequestFailure(result: PersonInfoResult?) {
                }
            }
            )
        }
    }


    /**
     * Three outcomes: a null id (profile not loaded yet) shows a loading toast, a logged-in user
     * opens the report screen, and a guest gets the log-in prompt.
     */
    private fun reportUser(mUserId: Long?, mUserName: String?) {
        context?.let {
            if (mUserId == null) {
                PromptUtils.showToast("正在加载数据...")
            } else if (UserUtils.isLoggedIn()) {
                context?.let {
                    UserReportActivity.start(it, mUserId.toString(), mUserName)

                    /**
                     * 神策埋点：观星区使用情况
                     */
                    try {
                        // The entry event is only tracked when the reported id differs from the
                        // signed-in user's id; any exception while building or sending it is
                        // caught and printed, so the report screen is already open either way.
                        if (UserUtils.getUserId() != mUserId) {
                            val properties = JSONObject()
                            properties.put(
                                "client_type",
                                "Android"
                            )
                            properties.put("type", SensorsConfig.StarZoneEntryType.ACCUSE_STAR.value)
                            SensorsUtils.track2("star_zone_entry", properties)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            } else {
                PromptUtils.showToast(R.string.please_login)
            }
        }
    }

    /**
     * Only toggles the icon's selected state; the drawable is expected to tell the two states
     * apart.
     */
    fun setAttention(data: Boolean) {
        findViewById<ImageView>(R.id.mIVAttention).isSelected = data
    }

    override fun onDataChanged(issue: IssueKey?, range: Any?) {
        issue?.let {
            when (issue) {
                IssueKey.PP_ISSUE_BALANCE_NOT_ENOUGH -> {
                    // The payload is read as PPBalanceNotEnough; a null payload or a null
                    // surplus_time gives 0. The value is multiplied by 1000 before it reaches the
                    // countdown, so a surplus_time of 45 passes 45000.
                    val leftDuration = (range as PPBalanceNotEnough?)?.surplus_time ?: 0
                    context?.let {
                        showRechargeHint(leftDuration * 1000L)
                    }
                }
                // Stops the countdown and then hides the hint container, undoing what
                // showRechargeHint turned on.
                IssueKey.ISSUE_PAY_SUCCESS_NOTIFY -> {
                    context?.let {
                        hideRechargeHint()
                        findViewById<FrameLayout>(R.id.mRechargeHint).visibility = View.GONE
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Moves the base to the current elapsed-realtime clock and replaces any earlier tick listener
     * before starting, so calling it again restarts the count.
     */
    fun startChatTimer() {
        findViewById<CustomChronometer?>(R.id.mTVChatDuration)?.setBase(SystemClock.elapsedRealtime())
        findViewById<CustomChronometer?>(R.id.mTVChatDuration)?.setOnChronometerTickListener(object :CustomChronometer.OnChronometerTickListener{
            override fun onChronometerStop() {

            }

            override fun onChronometerTick(customChronometer: CustomChronometer) {
                // every 90 ticks ask for a pick status check
                if (customChronometer.getTimes() % 90 == 0L){
                    LiveEventBus.get<Any>("ACTION_USER_PRESENT").post("CHECK_PICK_STATUS")
                }
            }

        })
        findViewById<CustomChronometer?>(R.id.mTVChatDuration)?.startTimer()
    }

    fun stopChatTimer() {
        findViewById<CustomChronometer?>(R.id.mTVChatDuration)?.stopTimer()
    }

    /**
     * Uses the same text view as setCome, so whichever of the two runs last decides the text
     * shown.
     */
    fun showFreeChargeHint() {
        if (findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).visibility == View.GONE) {
            findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).text = "正在使用免费热聊时间"
    }

    /**
     * Makes the shared text view visible if it was hidden and puts the coin income after the
     * label, so 12 is shown as the label followed by 12.
     */
    fun setCome(come: Int) {
        if (findViewById<TextView?>(R.id.mTVUserFreeOfChargeDuration) != null && findViewById<TextView?>(R.id.mTVUserFreeOfChargeDuration)?.visibility == View.GONE) {
            findViewById<TextView?>(R.id.mTVUserFreeOfChargeDuration)?.visibility = View.VISIBLE
        }
        findViewById<TextView?>(R.id.mTVUserFreeOfChargeDuration)?.text = "柠檬币收益 $come"
    }

    fun setRunWayLifecycle(viewLifecycleOwner: LifecycleOwner) {
        findViewById<PPRunWayView?>(R.id.view_run_way)?.setLifecycle(viewLifecycleOwner)
    }

    fun hideFreeChargeHint() {
        if (findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).visibility = View.GONE
        }
    }

    /**
     * The free-time or income line is hidden first, because the recharge countdown takes its
     * place.
     */
    private fun showRechargeHint(leftDuration: Long) {
        findViewById<TextView>(R.id.mTVUserFreeOfChargeDuration).visibility = View.GONE
        findViewById<PPRechargeHintView>(R.id.mRechargeHint).visibility = View.VISIBLE
        findViewById<PPRechargeHintView>(R.id.mRechargeHint).startCountDown(leftDuration)
    }

    fun hideRechargeHint() {
        findViewById<PPRechargeHintView?>(R.id.mRechargeHint)?.stopCountDown()
    }

    /**
     * Drops the runway messages still queued, so none is shown once the call has ended.
     */
    fun cancelRunwayQueue() {
        // The loop body is empty; each pollRunWayMessage call is the work, repeated until it
        // returns null.
        while (PPDataManager.pollRunWayMessage() != null) {
        }
    }

    /**
     * Removing this view as an observer here keeps the notifier from calling a view that is off
     * screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
