/*
 * Drives the bottom control bar of a live room. It inflates the bar's buttons, wires their clicks
 * and applies a theme. It also keeps free-gift, task and guide state in line with server queries
 * and app-wide notifications. One handler runs all timed work as numbered messages: the free-gift
 * countdown, the three-step gift button shake, delayed guide pops and the voice level reset. Guide
 * pops are not shown directly; they are queued by type number into PopManager, whose listener,
 * registered on attach, anchors each type to a button. Detaching cancels every pending message and
 * undoes the attach-time registrations.
 */
package com.welnotix.android.widget.live.bottom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bonree.sdk.agent.engine.external.Instrumented
import com.bonree.sdk.agent.engine.external.MethodInfo
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation
import com.welnotix.android.activity.mobile.show.MobileLiveNewActivity
import com.welnotix.android.activity.mobile.show.MyLiveInfoActivity
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.TaskApi
import com.welnotix.android.cloudapi.result.FreeGiftQueryResult
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult
import com.welnotix.android.cloudapi.result.TaskCanReceiveResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.LiveModule
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.SmallGiftManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.theme_manager.OnThemeChangeObserver
import com.welnotix.android.theme_manager.ThemeColor
import com.welnotix.android.theme_manager.ThemeEnum
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.BagGiftPopWindow
import com.welnotix.android.widget.dialog.DoubleGiftPopWindow
import com.welnotix.android.widget.dialog.GameListDialog
import com.welnotix.android.widget.dialog.NewUserRedPacketDialog
import com.welnotix.android.widget.dialog.PopManager
import com.welnotix.android.widget.dialog.RoomSendMessageDialog
import com.welnotix.android.widget.dialog.UserTaskDetailMenuDialog
import com.welnotix.android.widget.dialog_string.DialogString
import com.welnotix.android.widget.sign.SignGiftDialog
import com.welnotix.android.widget.sign.SignUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.welnotix.android.cloudapi.result.ReceiveFreeGiftResult
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.dialog.ShareSelectDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Bottom bar view that listens for clicks, app-wide data notifications and theme changes; its
 * state is driven by the attach and detach callbacks and by the uiHandler messages below.
 */
@Instrumented
class OperControlBottomVew(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), OnDataChangeObserver, View.OnClickListener, OnThemeChangeObserver {
    /**
     * Wait in milliseconds, 20 s, from the last shake step until giftShakeActive is cleared; the
     * click analytics read that flag, so a click within this window is reported as a click during
     * the shake.
     */
    private val CLICK_GIFT_DELAY: Int = 20000
    /**
     * Kept from the constructor argument and used for inflation, dialogs and the Activity casts in
     * request callbacks and onDataChanged, so those paths need it to be an Activity.
     */
    private val context: Context?
    var mMyLiveInfoBtn: RoundImageView? = null
    var mMessageBtn: TextView? = null
    var mGiftBtn: SVGAImageView? = null
    var mLianMaiBtn: RoundImageView? = null
    var mSettingBtn: RoundImageView? = null
    var mShareBtn: RoundImageView? = null
    var mGameBtn: RoundImageView? = null
    var mGameStageTips: ImageView? = null
    var mLiveRoomOperBottomLayout: RelativeLayout? = null
    var mGameBtnLayout: RelativeLayout? = null
    var voiceProgressBar: ProgressBar? = null
    var mFreeGiftIcon: RelativeLayout? = null
    var mFreeGiftCounterTv: TextView? = null
    var mFreeGiftRdLayout: RelativeLayout? = null
    var mFreeGiftRdTv: TextView? = null
    var mSmallGift: ImageView? = null
    var mTaskBtnLayout: RelativeLayout? = null
    var mTaskRedPoint: ImageView? = null
    /**
     * Maximum music stream volume, read in initVolume; it starts at 1 so updateVoiceProgress has a
     * nonzero divisor before that runs.
     */
    private var maxVolume = 1
    /**
     * Seconds left on the current free-gift box. getFreeGiftInfo sets it from
     * giftCountdownSeconds, and each MSG_FREE_GIFT_COUNTDOWN tick lowers it by one; it is also the
     * payload of ISSUE_SHOW_FREE_GIFT_DLG.
     */
    private var freeGiftCountdown = 0
    /**
     * Box id of the first item with status 3, sent to receiveFreeGift when the countdown reaches
     * zero.
     */
    private var freeGiftBoxId = 0
    /**
     * Message codes for uiHandler; each code selects one branch of handleMessage, and
     * removeMessages uses the same codes to cancel pending work.
     */
    private val MSG_VOICE_PROGRESS_RESET = 1
    private val MSG_SIGN_DIALOG = 2
    private val MSG_FREE_GIFT_COUNTDOWN = 3
    private val MSG_NEW_USER_RED_PACKET = 4
    private val MSG_POP_SEND_MSG = 5
    private val MSG_FIRST_ROBOT_MSG = 6
    private val MSG_CLEAR_GUIDE = 7
    private val MSG_BAG_GIFT_GUIDE = 8
    private var taskDetailDialog: UserTaskDetailMenuDialog? = null
    /**
     * Queues pop type 5, which the PopManager listener anchors to the task button; posted only
     * after a task-finish refresh finds a receivable task, and removed by stopAnimations.
     */
    private val taskPopRunnable = Runnable { PopManager.getInstance().addQueue(5) }
    /**
     * Shake timing in milliseconds: the first shake waits 15 s after the animation loads or after
     * stopGiftShake, then each further step follows 7 s later.
     */
    private val GIFT_SHAKE_LONG_DELAY = 15000
    private val GIFT_SHAKE_DELAY = 7000
    /**
     * Message codes for the gift shake chain, run in the order SHAKE, START, NEXT, CLICK_RESET;
     * they are kept apart from the 1 to 8 range above because both sets share the one handler.
     */
    private val MSG_GIFT_SHAKE = 1000
    private val MSG_GIFT_SHAKE_START = 1001
    private val MSG_GIFT_SHAKE_NEXT = 1002
    private val MSG_GIFT_CLICK_RESET = 1003
    private var smallGiftManager: SmallGiftManager? = null
    /**
     * True when the room was entered with neither the sign dialog nor the new-user red packet
     * pending; only then does the first decoded video frame queue the free-gift box pop, since
     * otherwise those dialogs' dismiss paths queue it.
     */
    var notNewUserAndSignEnter = false
    /**
     * Set only when the first robot message arrives; needSendMsgGuide returns false until then, so
     * the send-message guide cannot be queued earlier.
     */
    private var sendMsgGuideEnabled = false
    /**
     * True from the first shake step until MSG_GIFT_CLICK_RESET or stopGiftShake; sent with the
     * gift button click analytics.
     */
    private var giftShakeActive = false
    var newUserRedPacketDialog: NewUserRedPacketDialog? = null
    var mRoomSendMessageDialog: RoomSendMessageDialog? = null
    private var audioManager: AudioManager? = null
    private var gameListDialog: GameListDialog? = null

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view; every branch touches views or pops.
     */
    private val uiHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_VOICE_PROGRESS_RESET) {
                voiceProgressBar?.progress = 0
            } else if (msg.what == MSG_SIGN_DIALOG) {
                //是否显示签到礼物对话框
                SignUtils.showGiftDialogWithCallback(context as Activity?, object : SignGiftDialog.DismissCallBack {
                    // When the sign gift dialog closes, the free-gift box pop is queued if the
                    // new-user box alert still applies.
                    override fun onDismiss() {
                        queueFreeGiftPop()
                    }
                })
            } else if (msg.what == MSG_FREE_GIFT_COUNTDOWN) {
                // Countdown tick: at zero the label is hidden and the box is claimed instead of
                // rescheduling, which ends the chain. Starting from 300, the label shows 300 down
                // to 1 over 300 s, and the claim is made on the 301st tick.
                if (freeGiftCountdown <= 0) {
                    mFreeGiftCounterTv?.visibility = View.GONE
                    requestReceiveFreeGift()
                    return
                }
                mFreeGiftCounterTv?.text = DateUtils.formatSeconds(freeGiftCountdown)
                freeGiftCountdown--
                sendEmptyMessageDelayed(MSG_FREE_GIFT_COUNTDOWN, 1000)
            } else if (msg.what == MSG_NEW_USER_RED_PACKET) {
                // Shows the new-user red packet. Only a dismiss with type 2 queues the follow-up
                // pops, in order: type 1 anchored to the gift button, then the send-message guide,
                // then the box alert, each subject to its own check.
                newUserRedPacketDialog = NewUserRedPacketDialog(context)
                newUserRedPacketDialog?.showNewUserRedPacket(2)
                newUserRedPacketDialog?.setOnRedPacketDismissListener { type, di ->
                    if (type == 2) {
                        PopManager.getInstance().addQueue(1)
                        if (needSendMsgGuide()) {
                            PopManager.getInstance().addQueue(2)
                        }
                        if (needNewUserBoxAlert()) {
                            PopManager.getInstance().addQueue(3)
                        }
                    }
                }

            } else if (msg.what == MSG_FIRST_ROBOT_MSG) {
                // Enables the send-message guide, then checks it through MSG_POP_SEND_MSG, which
                // adds pop type 2 only if needSendMsgGuide passes.
                sendMsgGuideEnabled = true
                sendEmptyMessage(MSG_POP_SEND_MSG)
            } else if (msg.what == MSG_POP_SEND_MSG) {
                if (needSendMsgGuide()) {
                    PopManager.getInstance().addQueue(2)
                }
            } else if (msg.what == MSG_BAG_GIFT_GUIDE) {
                // Runs 20 s after attach unless a gift button click removed it; pop type 4 is
                // anchored to the gift button, and clicks are routed to BagGiftPopWindow while it
                // shows.
                if (hasBagGiftGuide()) {
                    PopManager.getInstance().addQueue(4)
                }
            } else if (msg.what == MSG_GIFT_SHAKE) {
                // First shake step: it needs the SVGA drawable from loadShakeGiftSvga and stops
                // the chain if the gift button was ever clicked. It raises the stored shake count,
                // which loadShakeGiftSvga and stopGiftShake read, so no new chain starts once
                // three runs have been shown.
                if (mGiftBtn != null && mGiftBtn?.drawable is SVGADrawable) {
                    if (Preferences.getBoolean("is_click_gift", false)) {
                        return
                    }
                    mGiftBtn?.startAnimation()
                    giftShakeActive = true
                    var showNumber = Preferences.getInt("show_shake_number", 0)
                    Preferences.getEditor().putInt("show_shake_number", showNumber + 1).commit()
                    reportViewTrack()
                    sendEmptyMessageDelayed(MSG_GIFT_SHAKE_START, GIFT_SHAKE_DELAY.toLong())
                }
            } else if (msg.what == MSG_GIFT_SHAKE_START) {
                // Second and third steps replay the animation 7 s apart; if a click happened
                // meanwhile, the step skips the animation and only schedules the reset.
                if (Preferences.getBoolean("is_click_gift", false)) {
                    sendEmptyMessageDelayed(MSG_GIFT_CLICK_RESET, CLICK_GIFT_DELAY.toLong())
                } else {
                    mGiftBtn?.startAnimation()
                    reportViewTrack()
                    sendEmptyMessageDelayed(MSG_GIFT_SHAKE_NEXT, GIFT_SHAKE_DELAY.toLong())
                }
            } else if (msg.what == MSG_GIFT_SHAKE_NEXT) {
                if (Preferences.getBoolean("is_click_gift", false)) {
                    sendEmptyMessageDelayed(MSG_GIFT_CLICK_RESET, CLICK_GIFT_DELAY.toLong())
                } else {
                    mGiftBtn?.startAnimation()
                    reportViewTrack()
                    // After the third play the chain ends with the reset 20 s later, so one full
                    // run is three plays, and giftShakeActive clears 34 s after the first play.
                    sendEmptyMessageDelayed(MSG_GIFT_CLICK_RESET, CLICK_GIFT_DELAY.toLong())
                }
            } else if (msg.what == MSG_GIFT_CLICK_RESET) {
                giftShakeActive = false
            }
        }
    }

    companion object {
        private val TAG: String = OperControlBottomVew::class.java.name
        /**
         * Countdown seconds for each free-gift box, picked by the item's position in the query
         * result: the first two boxes wait 300 s, the third and fourth 600 s.
         */
        var giftCountdownSeconds: IntArray = intArrayOf(300, 300, 600, 600)
    }

    /**
     * context is stored before initView because inflation uses it.
     */
    init {
        this.context = context
        OperControlBottomVewInit()
        this.initView()
    }

    private fun OperControlBottomVewInit() {
        mMyLiveInfoBtn = findViewById(R.id.A087b014)
        mMessageBtn = findViewById(R.id.A087b015)
        mGiftBtn = findViewById(R.id.A087b016)
        mLianMaiBtn = findViewById(R.id.lianmai_btn)
        mSettingBtn = findViewById(R.id.setting_btn)
        mShareBtn = findViewById(R.id.id_star_share)
        mGameBtn = findViewById(R.id.A087b017)
        mGameStageTips = findViewById(R.id.id_game_stage_property_tips)
        mLiveRoomOperBottomLayout = findViewById(R.id.live_room_oper_bottom_layout)
        mGameBtnLayout = findViewById(R.id.game_btn_layout)
        voiceProgressBar = findViewById(R.id.id_voice_progress)
        mFreeGiftIcon = findViewById(R.id.A087b024)
        mFreeGiftCounterTv = findViewById(R.id.free_gift_icon_counter_down)
        mFreeGiftRdLayout = findViewById(R.id.free_gift_point)
        mFreeGiftRdTv = findViewById(R.id.free_gift_point_tv)
        mSmallGift = findViewById(R.id.ivSmallGift)
        mTaskBtnLayout = findViewById(R.id.A087b018)
        mTaskRedPoint = findViewById(R.id.id_task_stage_property_tips)
        maxVolume = 1
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // Inflates the bar layout into this view and takes each child from it; the send-message
        // dialog is built here so it exists before any click.
        val view = XMLParseInstrumentation.inflate(context, R.layout.live_room_oper_control_bottom, this)
        mMyLiveInfoBtn = view.findViewById(R.id.A087b014)
        mMessageBtn = view.findViewById(R.id.A087b015)
        mGiftBtn = view.findViewById(R.id.A087b016)
        mLianMaiBtn = view.findViewById(R.id.lianmai_btn)
        mSettingBtn = view.findViewById(R.id.setting_btn)
        mShareBtn = view.findViewById(R.id.id_star_share)
        mGameBtn = view.findViewById(R.id.A087b017)
        mGameStageTips = view.findViewById(R.id.id_game_stage_property_tips)
        mLiveRoomOperBottomLayout = view.findViewById(R.id.live_room_oper_bottom_layout)
        mGameBtnLayout = view.findViewById(R.id.game_btn_layout)
        voiceProgressBar = view.findViewById(R.id.id_voice_progress)
        mFreeGiftIcon = view.findViewById(R.id.A087b024)
        mFreeGiftCounterTv = view.findViewById(R.id.free_gift_icon_counter_down)
        mFreeGiftRdLayout = view.findViewById(R.id.free_gift_point)
        mFreeGiftRdTv = view.findViewById(R.id.free_gift_point_tv)
        mSmallGift = view.findViewById(R.id.ivSmallGift)
        mTaskBtnLayout = view.findViewById(R.id.A087b018)
        mTaskRedPoint = view.findViewById(R.id.id_task_stage_property_tips)
        mRoomSendMessageDialog = RoomSendMessageDialog(getContext())
        LogUtils.info(TAG, "OperControlBottomVew.initView")
        refreshGameBtnVisibility()

        // Self live takes the full-screen look; otherwise the stored theme type picks black or
        // light white, and any other value leaves the layout's own styling.
        when {
            LiveCommonData.isSelfLive() -> {
                applyFullScreenTheme()
            }
            Preferences.getInt("live_theme_type", 0) == ThemeEnum.Black.value -> {
                applyBlackTheme()
            }
            Preferences.getInt("live_theme_type", 0) == ThemeEnum.LightWhite.value -> {
                applyLightWhiteTheme()
            }
        }
        //添加闪动效果
        loadShakeGiftSvga()
    }

    /**
     * Reads the maximum music stream volume used to scale voice levels into 0 to 100; called from
     * onFinishInflate.
     */
    private fun initVolume() {
        audioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        voiceProgressBar?.progress = 0
    }

    /**
     * Each theme sets the same four things: the game icon, the message field background and text
     * color, and the voice bar drawable.
     */
    private fun applyBlackTheme() {
        mGameBtn?.setImageResource(R.drawable.game_btn_icon)
        mMessageBtn?.setBackgroundResource(R.drawable.msg_edit_bg)
        mMessageBtn?.setTextColor(getContext().resources.getColor(R.color.color_white_20))
        voiceProgressBar?.progressDrawable = getResources().getDrawable(R.drawable.layer_progress_voice_control)
    }

    private fun applyLightWhiteTheme() {
        mGameBtn?.setImageResource(R.drawable.game_btn_icon)
        mMessageBtn?.setBackgroundResource(R.drawable.msg_edit_white_bg)
        mMessageBtn?.setTextColor(getContext().resources.getColor(R.color.color_black_20))
        voiceProgressBar?.progressDrawable = getResources().getDrawable(R.drawable.layer_progress_voice_white_control)
    }

    private fun applyFullScreenTheme() {
        mGameBtn?.setImageResource(R.drawable.game_btn_icon)
        mMessageBtn?.setBackgroundResource(R.drawable.msg_edit_fullscreen_bg)
        mMessageBtn?.setTextColor(getContext().resources.getColor(R.color.color_white_50))
        voiceProgressBar?.progressDrawable = getResources().getDrawable(R.drawable.layer_progress_voice_control)
    }

    /**
     * Shows the game stage tips mark only when cached stage info exists and reports at least one
     * prop; later changes arrive through ISSUE_SHOW_GAME_STAGE_TIPS.
     */
    private fun updateGameStageTips() {
        val stageInfo = Cache.getGameStageInfo()
        if (stageInfo != null && stageInfo.getTotal_prop_num() > 0) {
            mGameStageTips?.visibility = View.VISIBLE
        } else {
            mGameStageTips?.visibility = View.GONE
        }
    }

    /**
     * 上报闪动埋点
     */
    private fun reportViewTrack() {
        // Reports one view event per shake play; exceptions from the tracking helper are printed
        // and ignored, so the shake chain continues.
        try {
            SensorsReportHelper().put("\$url", "Aef001")
                    .track("custom_view")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets single-loop playback that keeps the last frame, then decodes the shake animation from
     * assets. On success the first shake is scheduled 15 s later, unless the gift button was
     * clicked or three runs were already shown. On failure a static icon is used, and since the
     * drawable is then not SVGA, the shake is not scheduled.
     */
    private fun loadShakeGiftSvga() {
        mGiftBtn?.setClearsAfterStop(false)
        mGiftBtn?.setLoops(1)
        var mSVGAParser: SVGAParser? = SVGAParser.shareParser()
        mSVGAParser?.decodeFromAssets("svga/live_room_shake_gift.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                mGiftBtn?.setImageDrawable(drawable)
                mGiftBtn?.stopAnimation()
                if (!Preferences.getBoolean("is_click_gift", false) && Preferences.getInt("show_shake_number", 0) < 3) {
                    uiHandler.sendEmptyMessageDelayed(MSG_GIFT_SHAKE, GIFT_SHAKE_LONG_DELAY.toLong())
                }
            }

            override fun onError() {
                mGiftBtn?.setImageResource(R.drawable.icon_new_gift)
            }
        })
    }

    /**
     * Claims the box whose countdown ended. On success, and on a failure with code 2803, the box
     * list is queried again, which can start the next countdown; other failures leave the counter
     * hidden. Both callbacks do nothing once the host Activity is finishing.
     */
    private fun requestReceiveFreeGift() {
        LiveAPI.receiveFreeGift(UserUtils.getTokenKey(), freeGiftBoxId, LiveCommonData.getStarId())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<ReceiveFreeGiftResult> {
                    override fun onRequestFailure(result: ReceiveFreeGiftResult?) {
                        if (context != null && !(context as Activity).isFinishing) {
                            if (result != null && result.getCode() == 2803) {
                                getFreeGiftInfo()
                            }
                        }
                    }

                    override fun onRequestSuccess(result: ReceiveFreeGiftResult?) {
                        if (context != null && !(context as Activity).isFinishing) {
                            getFreeGiftInfo()
                        }
                    }
                })
    }

    /**
     * Stores the free-gift amount in LiveModule.freeGiftCont; failures and null results leave the
     * previous value.
     */
    private fun getFreeGiftCount() {
        LiveAPI.getMyFreeGiftInfo(UserUtils.getTokenKey())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<MyFreeGiftInfoResult> {
                    override fun onRequestSuccess(result: MyFreeGiftInfoResult?) {
                        if (result != null) {
                            var freeGiftStatus = result.getFreeGiftStatus()
                            LiveModule.freeGiftCont = freeGiftStatus.getAmount()
                        }

                    }

                    override fun onRequestFailure(result: MyFreeGiftInfoResult?) {
                    }
                })
    }

    /**
     * Full box query, used on entry, on room change and after a claim. It sets the red dot from
     * boxes with status 2 and starts the countdown for the first box with status 3.
     */
    private fun getFreeGiftInfo() {
        LiveAPI.queryFreeGift(UserUtils.getTokenKey(), LiveCommonData.getStarId())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<FreeGiftQueryResult> {
                    override fun onRequestFailure(result: FreeGiftQueryResult?) {
                        mFreeGiftRdLayout?.visibility = View.GONE
                        // The server message is toasted only when handleErrorCode returns false
                        // and the message is not empty.
                        if (!AppUtils.handleErrorCode(result!!.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                            PromptUtils.showToast(result.getServerMsg())
                        }
                    }

                    override fun onRequestSuccess(result: FreeGiftQueryResult?) {
                        if (context != null && !(context as Activity).isFinishing) {
                            var isShowRedDot = false
                            var isShowFreeGift = false
                            var receiveCount = 0
                            if (result == null || result.getItems().isEmpty()) {
                                mFreeGiftRdLayout?.visibility = View.GONE
                                return
                            }

                            // The loop stops at the first status 3 box, so only status 2 boxes
                            // before it are counted. For statuses 2, 2, 3, 1 the dot shows 2, and
                            // the countdown starts from giftCountdownSeconds[2], 600 s, for the
                            // third box.
                            for (i in 0 until result.getItems().size) {
                                var item = result.getItems().get(i)
                                if (item.getStatus() == 2) {
                                    isShowRedDot = true
                                    receiveCount += 1
                                }
                                if (item.getStatus() == 3) {
                                    isShowFreeGift = true
                                    freeGiftCountdown = giftCountdownSeconds[i]
                                    freeGiftBoxId = item.getBao_xiang_id()
                                    break
                                }
                            }
                            if (isShowRedDot) {
                                mFreeGiftRdLayout?.visibility = View.VISIBLE
                                mFreeGiftRdTv?.text = "" + receiveCount.toString()
                            } else {
                                mFreeGiftRdLayout?.visibility = View.GONE
                            }
                            //倒计时处理
                            mFreeGiftCounterTv?.visibility = if (isShowFreeGift) View.VISIBLE else View.GONE
                            // sendEmptyMessage fires the first tick at once, showing the full
                            // time; refreshFreeGiftStatus removes pending ticks before calling
                            // here, so only one tick chain runs.
                            if (isShowFreeGift) {
                                mFreeGiftCounterTv?.text = DateUtils.formatSeconds(freeGiftCountdown)
                                uiHandler.sendEmptyMessage(MSG_FREE_GIFT_COUNTDOWN)
                            }
                            //按需弹出领取宝箱提示
                            if (LiveCommonData.isShowFreeGiftPop()) {
                                LiveCommonData.setShowFreeGiftPop(false)
                                showFreeGiftPopAndTrack()
                            }
                        }
                    }
                })
    }

    /**
     * 通知显示宝箱弹窗，并关闭正在显示的宝箱引导
     */
    private fun showFreeGiftPopAndTrack() {
        // Asks listeners to open the box dialog with the seconds left. If the type 3 box guide is
        // showing, it is tracked as a click and dismissed, so the guide and the dialog are not
        // shown together.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_FREE_GIFT_DLG, freeGiftCountdown)
        val popController = PopManager.getInstance().getPopController(3)
        if (popController != null && popController.checkIsShow()) {
            val properties = JSONObject()
            try {
                properties.put("\$element_id", "A087b027")
                properties.put("display_contents_concretely", if (UserUtils.isInNewUserPeriod()) "新用户" else "老用户")
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            popController.dismissControl()
        }
    }

    /**
     * 关闭正在显示的任务弹窗
     */
    private fun dismissTaskPop() {
        // Dismisses pop type 5 only if PopManager has a controller for it and it is currently
        // showing.
        val popController = PopManager.getInstance().getPopController(5)
        if (popController != null && popController.checkIsShow()) {
            popController.dismissControl()
        }
    }

    /**
     * Registers for the notification keys below, which onDataChanged dispatches. It then schedules
     * the entry pops one second after attach: the sign dialog, the new-user red packet, or
     * neither, in which case notNewUserAndSignEnter is set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.HIDDEN_OPER_BOTTOM_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOW_OPER_BOTTOM_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ONKEY_BACK, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECEIVE_FREE_GIFT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_FIRST_ROBOTMSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_TASK_SHOW_FREE_GIFT_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_TASK_SHOW_FINISH_POP, this)
        LogUtils.info(TAG, "OperControlBottomVew.onAttachedToWindow")
        if (!LiveCommonData.isShowSignDialog() && !LiveCommonData.isShowNewUserRedPacket()) {
            notNewUserAndSignEnter = true
        }
        if (LiveCommonData.isShowSignDialog()) {
            uiHandler.sendEmptyMessageDelayed(MSG_SIGN_DIALOG, 1000L)
        }
        if (LiveCommonData.isShowNewUserRedPacket()) {
            uiHandler.sendEmptyMessageDelayed(MSG_NEW_USER_RED_PACKET, 1000L)
        }
        // Auto gift selection is one-shot: the flag is cleared before SELECT_SEND_GIFT is sent.
        if (LiveCommonData.isAutoSelectGift()) {
            LiveCommonData.setAutoSelectGift(false)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
        }
        // The bag gift guide check runs 20 s after attach; a gift click before then cancels it.
        uiHandler.sendEmptyMessageDelayed(MSG_BAG_GIFT_GUIDE, 20000L)
        //小礼物显示
        smallGiftManager = SmallGiftManager()
        smallGiftManager?.init(context)
        // Swaps the small gift icon by manager status. Statuses 100, 200, 300 and 500 load fixed
        // gift ids, 400 loads the manager's last gift if there is one, and other statuses leave
        // the image; each load falls back to the rose drawable.
        smallGiftManager?.setStatusListener(object : SmallGiftManager.OnStatusListener {
            override fun onStatusChanged(status: Int) {

                if (status == 100) {
                    ImageUtils.loadUrlWithMaxSize(mSmallGift,
                            GiftUtils.getGiftPicUrl(827),
                            R.drawable.icon_rose)
                } else if (status == 200) {
                    ImageUtils.loadUrlWithMaxSize(mSmallGift,
                            GiftUtils.getGiftPicUrl(828),
                            R.drawable.icon_rose)
                } else if (status == 300) {
                    ImageUtils.loadUrlWithMaxSize(mSmallGift,
                            GiftUtils.getGiftPicUrl(2340),
                            R.drawable.icon_rose)
                } else if (status == 400) {
                    var gift = smallGiftManager?.getLastGift()
                    if (gift != null) {
                        ImageUtils.loadUrlWithMaxSize(mSmallGift,
                                GiftUtils.getGiftPicUrl(gift.getId()),
                                R.drawable.icon_rose)
                    }
                } else if (status == 500) {
                    ImageUtils.loadUrlWithMaxSize(mSmallGift,
                            GiftUtils.getGiftPicUrl(6),
                            R.drawable.icon_rose)
                }
            }
        })
        // Pop types map to anchors: 1 and 4 to the gift button, 3 to the free-gift icon, 5 to the
        // task button, and 2 has no anchor; other types are ignored.
        PopManager.getInstance().register(context, object : PopManager.OnPopUpListener {
            override fun onPopUp(type: Int, controller: PopManager.PopController) {
                if (type == 1) {
                    controller.showControl(mGiftBtn)
                } else if (type == 2) {
                    controller.showControl(null)
                } else if (type == 3) {
                    controller.showControl(mFreeGiftIcon)
                } else if (type == 5) {
                    controller.showControl(mTaskBtnLayout)
                } else if (type == 4) {
                    controller.showControl(mGiftBtn)
                }
            }
        })
        //每次进入直播间，都刷新红点
        refreshTaskRedPoint(false)
    }

    /**
     * 背包礼物引导弹窗
     **/
    fun hasBagGiftGuide(): Boolean {
        // True only in the new-user period, when the guide has not been shown today and the bag
        // gift list has items; the show time key is per user id.
        var lastShowTime = Preferences.getLong("show_guide_bag_gift_time" + UserUtils.getUserId(), 0L)
        var intValue = GiftUtils.getBagGiftList()
        return UserUtils.isInNewUserPeriod() && !TimeUtils.isToday(lastShowTime) && intValue != null && intValue.size > 0
    }


    /**
     * 第一条消息引导弹窗
     **/
    fun needSendMsgGuide(): Boolean {
        //用户是否已有发送消息
        var hasSendMsg = Preferences.getBoolean("send_msg_by_SndMsgPutView" + UserUtils.getUserId(), false)
        //引导上次显示时间
        var lastShowTime = Preferences.getLong("show_guide_send_msg_time" + UserUtils.getUserId(), 0L)
        // All four conditions must hold: no message sent yet, guide not shown today, new-user
        // period, and sendMsgGuideEnabled set by the first robot message; both stored keys end
        // with the user id.
        return !hasSendMsg && !TimeUtils.isToday(lastShowTime) && UserUtils.isInNewUserPeriod() && sendMsgGuideEnabled
    }

    /**
     * 新用户宝箱引导弹窗
     **/
    fun needNewUserBoxAlert(): Boolean {
        // Outside the new-user period the alert is never queued; inside it, the alert is queued
        // until the per-user flag is set.
        if (!UserUtils.isInNewUserPeriod()) return false
        //用户已显示过宝箱弹窗
        return !Preferences.getBoolean("show_newuser_box_alert" + UserUtils.getUserId(), false)
    }

    /**
     * 更新直播间模式
     **/
    fun updateLiveModeView() {
        // mLianMaiBtn and mSettingBtn are shown only for self live, where the game entry is
        // hidden; in other rooms the game entry follows refreshGameBtnVisibility.
        if (LiveCommonData.isSelfLive()) {
            mLianMaiBtn?.visibility = View.VISIBLE
            mLianMaiBtn?.setOnClickListener(this)
            mSettingBtn?.visibility = View.VISIBLE
            mGameBtnLayout?.visibility = View.GONE
        } else {
            mLianMaiBtn?.visibility = View.GONE
            mLianMaiBtn?.setOnClickListener(this)
            mSettingBtn?.visibility = View.GONE
            refreshGameBtnVisibility()
        }
    }

    /**
     * Lighter query run after ISSUE_RECEIVE_FREE_GIFT_SUCCESS: it updates only the red dot count
     * from status 2 boxes and leaves the countdown alone. A result that arrives when the live room
     * is not the top activity is dropped, and a failure hides the dot.
     */
    private fun refreshFreeGiftInfoRequest() {
        LiveAPI.queryFreeGift(UserUtils.getTokenKey(), LiveCommonData.getStarId())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<FreeGiftQueryResult> {
                    override fun onRequestFailure(result: FreeGiftQueryResult?) {
                        mFreeGiftRdLayout?.visibility = View.GONE
                    }

                    override fun onRequestSuccess(result: FreeGiftQueryResult?) {
                        if (!ActivityManager.getInstance().isLiveRoomTop()) {
                            return
                        }
                        if (result == null || result.getItems().isEmpty()) {
                            mFreeGiftRdLayout?.visibility = View.GONE
                            return
                        }
                        var isShowRedDot = false
                        var receiveCount = 0
                        for (item in result.getItems()) {
                            if (item.getStatus() == 2) {
                                isShowRedDot = true
                                receiveCount += 1
                            }
                        }
                        if (isShowRedDot) {
                            mFreeGiftRdLayout?.visibility = View.VISIBLE
                            mFreeGiftRdTv?.text = "" + receiveCount.toString()
                        } else {
                            mFreeGiftRdLayout?.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Only for self live: cancels pending countdown ticks and hides the free-gift icon; other
     * rooms keep the counter.
     */
    fun stopFreeGiftCounter() {
        if (LiveCommonData.isSelfLive()) {
            uiHandler.removeMessages(MSG_FREE_GIFT_COUNTDOWN)
            mFreeGiftIcon?.visibility = View.GONE
        }
    }

    /**
     * 隐藏任务入口
     */
    fun hideTaskBtnLayout() {
        mTaskBtnLayout?.visibility = View.GONE
    }

    /**
     * 重置礼物按钮闪动计时
     */
    fun stopGiftShake() {
        // Cancels the whole shake chain and, if shaking is still allowed, starts it again from the
        // 15 s wait; the stored run count stops this once three runs have been shown.
        giftShakeActive = false
        uiHandler.removeMessages(MSG_GIFT_CLICK_RESET)
        uiHandler.removeMessages(MSG_GIFT_SHAKE)
        uiHandler.removeMessages(MSG_GIFT_SHAKE_START)
        uiHandler.removeMessages(MSG_GIFT_SHAKE_NEXT)
        if (mGiftBtn?.drawable is SVGADrawable && !Preferences.getBoolean("is_click_gift", false) && Preferences.getInt("show_shake_number", 0) < 3) {
            uiHandler.sendEmptyMessageDelayed(MSG_GIFT_SHAKE, GIFT_SHAKE_LONG_DELAY.toLong())
        }
    }

    /**
     * 语音输入音量显示
     */
    fun updateVoiceProgress(volume: Int) {
        voiceProgressBar?.let {
            //音量百分比
            var progress = (volume.toFloat() / maxVolume * 100).toInt()
            it.progress = (progress)
            uiHandler.removeMessages(MSG_VOICE_PROGRESS_RESET)
            uiHandler.sendEmptyMessageDelayed(MSG_VOICE_PROGRESS_RESET, 2000)
        }
    }

    /**
     * 消息条满版时
     **/
    fun adjustMessageBtnLayout() {
        // Hides the avatar and widens the message field to 210 dp with a 12 dp left margin; the
        // field's layout params must be LinearLayout params, or the cast throws.
        mMyLiveInfoBtn?.visibility = View.GONE
        var params = mMessageBtn?.layoutParams as LinearLayout.LayoutParams
        params.width = DisplayUtils.dpToPx(210)
        params.leftMargin = DisplayUtils.dpToPx(12)
        mMessageBtn?.layoutParams = params
    }

    /**
     * 分享入口展示
     **/
    fun showShareBtn() {
        mShareBtn?.visibility = View.VISIBLE
    }

    /**
     * 点击分享
     */
    private fun showShareDialog() {
        // Share data comes from the current star's fields; the picture URL fills both the content
        // URL and the description, and the type is 0.
        var shareInfo = ShareInfoResult()
        shareInfo.setContentUrl(LiveCommonData.getStarPicUrl())
        shareInfo.setDesc(LiveCommonData.getStarPicUrl())
        shareInfo.setRoomId(LiveCommonData.getStarId())
        shareInfo.setContent(LiveCommonData.getStarNickName())
        shareInfo.setSubtitle(LiveCommonData.getLiveTitle())
        shareInfo.setType(0)
        // The dialog opens only in the image path callback; an empty path shares without an image.
        // The room id is stored before opening, and the dialog uses the current top activity
        // rather than this view's context.
        ImageUtils.loadImagePath(context, LiveCommonData.getStarPicUrl(), object : ImageUtils.ImagePathCallback {
            override fun setImagePath(imagePath: String) {
                if (!TextUtils.isEmpty(imagePath)) {
                    shareInfo.setImagePath(imagePath)
                }
                Preferences.getEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply()
                val currentActivity = ActivityManager.getInstance().getCurrentActivity()
                ShareSelectDialog(currentActivity, shareInfo, 0).show()
            }
        })
    }

    /**
     * 根据开关显示游戏入口按钮
     */
    fun refreshGameBtnVisibility() {
        // Visibility depends only on UserUtils.isGameEntryVisible; called at init and from
        // updateLiveModeView for rooms that are not self live.
        mGameBtnLayout?.visibility = if (UserUtils.isGameEntryVisible()) View.VISIBLE else View.GONE
    }

    /**
     * 点击引导弹出领取宝箱
     */
    fun queueFreeGiftPop() {
        // Queues pop type 3, anchored to the free-gift icon, when the new-user box alert still
        // applies; called after the sign dialog closes and on first frame decode.
        if (needNewUserBoxAlert()) {
            PopManager.getInstance().addQueue(3)
        }
    }

    /**
     * 停止各类动画和循环
     */
    fun stopAnimations() {
        // Stops the gift animation and drops a posted task pop; pending handler messages are left
        // to onDetachedFromWindow.
        mGiftBtn?.let {
            it.stopAnimation()
            it.clearAnimation()
        }
        mTaskBtnLayout?.let {
            it.removeCallbacks(taskPopRunnable)
        }
    }

    /**
     * 加载用户头像
     */
    fun loadUserAvatar() {
        // Loads the user's picture into the avatar button with a default fallback; it reads the
        // stored user info, which onFinishInflate does only when logged in.
        ImageUtils.loadUrlWithMaxSize(mMyLiveInfoBtn, UserUtils.getUserInfoResult().getData().getPicUrl(), R.drawable.default_user_bg)
    }

    /**
     * 刷新红点等信息
     */
    fun refreshFreeGiftStatus() {
        // Skipped for self live. Pending countdown ticks are removed first; otherwise the new
        // query would start a second tick chain beside the old one, and the count would drop twice
        // per second.
        if (!LiveCommonData.isSelfLive()) {
            uiHandler.removeMessages(MSG_FREE_GIFT_COUNTDOWN)
            getFreeGiftCount()
            getFreeGiftInfo()
        }
    }

    /**
     * Runs after the constructor when this view is inflated from XML, so the children found in
     * initView are already set; click listeners, volume setup and the first free-gift query start
     * here. Stage info is requested only when logged in.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (UserUtils.isLoggedIn()) {
            loadUserAvatar()
        }
        mGiftBtn?.setOnClickListener(this)
        mGameBtn?.setOnClickListener(this)
        mShareBtn?.setOnClickListener(this)
        mMessageBtn?.setOnClickListener(this)
        mMyLiveInfoBtn?.setOnClickListener(this)
        LogUtils.info(TAG, "OperControlBottomVew.onFinishInflate")
        updateGameStageTips()
        mLianMaiBtn?.setOnClickListener(this)
        mSettingBtn?.setOnClickListener(this)
        mFreeGiftIcon?.setOnClickListener(this)
        mSmallGift?.setOnClickListener(this)
        mTaskBtnLayout?.setOnClickListener(this)
        initVolume()
        if (UserUtils.isLoggedIn()) {
            //如果已登录，请求游戏阶段信息
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_GAME_STAGE_INFO, UserUtils.getTokenKey()))
        }
        //刷新红点等信息
        refreshFreeGiftStatus()
    }

    /**
     * A current FullScreen theme wins over the passed theme; other theme values change nothing.
     */
    override fun onThemeChange(themeEnum: ThemeEnum) {
        if (ThemeColor.getInstance().getCurrentTheme() == ThemeEnum.FullScreen) {
            applyFullScreenTheme()
        } else if (themeEnum == ThemeEnum.Black) {
            applyBlackTheme()
        } else if (themeEnum == ThemeEnum.LightWhite) {
            applyLightWhiteTheme()
        }
    }


    /**
     * Routes clicks by comparing the view with each button. Every return path ends with
     * onClickEventEnd and trackViewOnClick, which pair with the onClickEventEnter call at the
     * start.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        MethodInfo.onClickEventEnter(v, OperControlBottomVew::class.java)
        if (v == mGiftBtn) {
            // The clicked flag is saved first and persists, so loadShakeGiftSvga schedules no
            // shake on later entries; giftShakeActive in the analytics tells whether the click
            // came during a shake.
            Preferences.getEditor().putBoolean("is_click_gift", true).commit()
            try {
                val properties = JSONObject()
                properties.put("\$element_id", "A087b016")
                properties.put("element_content", "button:送礼按钮")
                properties.put("display_contents_concretely", giftShakeActive)
                SensorsAutoTrackUtils.getInstance()
                        .trackViewClick(v, properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (InputMethodUtils.isSoftInputShown()) {
                InputMethodUtils.hideSoftInputForView(this)
            }
            // If the type 1 or type 4 gift pop is showing, the click goes to that pop instead of
            // opening gift selection, and the bag guide message stays scheduled.
            val controller = PopManager.getInstance().getPopController(1)
            if (controller != null && controller.checkIsShow()) {
                (controller as DoubleGiftPopWindow).sendAction()
                MethodInfo.onClickEventEnd()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            val bagGiftControl = PopManager.getInstance().getPopController(4)
            if (bagGiftControl != null && bagGiftControl.checkIsShow()) {
                (bagGiftControl as BagGiftPopWindow).clickAction()
                MethodInfo.onClickEventEnd()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            // 点击礼物
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
            uiHandler.removeMessages(MSG_BAG_GIFT_GUIDE)
        } else if (v == mGameBtn) {
            // 如果未登录，先去登录
            if (UserUtils.isLoggedIn()) {
                try {
                    val properties = JSONObject()
                    properties.put("client_type", "Android")
                    properties.put("type", SensorsConfig.LiveMobileRoomType.MORE_GAME.getValue())
                    SensorsUtils.track2("live_mobile_room", properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //登录状态下
                if (gameListDialog == null) {
                    gameListDialog = GameListDialog(getContext())
                }
                if (!gameListDialog!!.isShowing()) {
                    gameListDialog?.show()
                }
            } else {
                LoginUtils.showLoginSelector(getContext(), DialogString.getPleaseLoginFirst())
            }
        } else if (v === mMessageBtn) {
            // The message field click only posts INPUT_METHOD_OPENED; whoever handles that key
            // opens the input.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
        } else if (mMyLiveInfoBtn === v) {
            getContext().startActivity(Intent(getContext(), MyLiveInfoActivity::class.java))
        } else if (mShareBtn === v) {
            showShareDialog()
        } else if (mLianMaiBtn === v) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_SELECT)
        } else if (mSettingBtn === v) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_STAR_LIVE_SETTING)
        } else if (mFreeGiftIcon === v) {
            showFreeGiftPopAndTrack()
        } else if (mSmallGift === v) {
            smallGiftManager?.showDialog()
        } else if (mTaskBtnLayout === v) {
            // A task click closes the task pop before showing the reused task dialog.
            dismissTaskPop()
            if (taskDetailDialog == null) {
                taskDetailDialog = UserTaskDetailMenuDialog(getContext())
            }
            taskDetailDialog?.show()
        }
        MethodInfo.onClickEventEnd()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Dispatches notifications by key; keys not listed here are ignored.
     */
    override fun onDataChanged(key: IssueKey, value: Any?) {
        // Restores the bar after back is pressed or a show request. The bottom margin equals the
        // system navigation bar height when one is present, else 0; then soft input is marked
        // hidden and room scrolling is re-enabled.
        if (key === IssueKey.SHOW_OPER_BOTTOM_VIEW || key === IssueKey.ISSUE_ONKEY_BACK) {
            var bottomMargin = 0
            val navigationBarHeightId: Int = getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android")
            val navigationBarHeight = getResources().getDimensionPixelSize(navigationBarHeightId)
            var layoutParams: RelativeLayout.LayoutParams? = getLayoutParams() as RelativeLayout.LayoutParams

            if (!KeyboardHeightProvider.hasNavigationBar(getContext(), (getContext() as Activity).getWindow())) {
                bottomMargin = 0
                layoutParams?.bottomMargin = (bottomMargin)
            } else {
                bottomMargin = navigationBarHeight
                layoutParams?.bottomMargin = (bottomMargin)
            }
            mLiveRoomOperBottomLayout?.visibility = View.VISIBLE
            MobileLiveNewActivity.isSendMsgShow = false
            setLayoutParams(layoutParams)
            InputMethodUtils.setSoftInputShown(false)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL)
        } else if (key === IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS) {
            // The value must be a Boolean for this key; the cast throws otherwise.
            var isShow = value as Boolean
            if (isShow) {
                mGameStageTips?.visibility = View.VISIBLE
            } else {
                mGameStageTips?.visibility = View.GONE
            }
        } else if (key === IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION) {
            // 获取赠送按钮位置
            val location = IntArray(2)
            // A y beyond the screen is pulled to 50 dp above the bottom: with a 2340 px screen at
            // 3x density, 2500 becomes 2340 - 150 = 2190. The array is sent back through
            // ISSUE_SET_GIFT_VIEW_LOCATION.
            mGiftBtn?.getLocationOnScreen(location)
            //超出屏幕高度时修正
            if (location[1] > DisplayUtils.getScreenHeight()) {
                location[1] = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(50)
            }
            LogUtils.error(TAG, location[0].toString() + "  按钮位置  " + location[1])
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, location)
        } else if (key === IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM) {
            // Scrolling to another room clears pending countdown ticks and queries the new star's
            // boxes.
            refreshFreeGiftStatus()
        } else if (key === IssueKey.ISSUE_USER_TASK_SHOW_FINISH_POP) {
            // 完成任务后刷新红点，并弹出窗口
            refreshTaskRedPoint(true)
        } else if (key === IssueKey.ISSUE_RECEIVE_FREE_GIFT_SUCCESS) {
            refreshFreeGiftInfoRequest()
        } else if (key === IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS) {
            // 首帧解码完成
            if (notNewUserAndSignEnter) {
                queueFreeGiftPop()
            }
        } else if (key == IssueKey.ISSUE_SEND_FIRST_ROBOTMSG) {
            // A robot message enables the send-message guide one second later, through
            // MSG_FIRST_ROBOT_MSG.
            uiHandler.sendEmptyMessageDelayed(MSG_FIRST_ROBOT_MSG, 1000L)
        } else if (key === IssueKey.ISSUE_USER_TASK_SHOW_FREE_GIFT_DIALOG) {
            showFreeGiftPopAndTrack()
        }
    }

    /**
     * 更新红点标记
     * animateAction 是否触发执行完成任务动画
     **/
    private fun refreshTaskRedPoint(animateAction: Boolean) {
        // Dismisses any showing task pop before the request; the red dot then follows the result,
        // and a failure or false status hides it. With animateAction true and a receivable task,
        // the task pop is posted onto the task button.
        dismissTaskPop()
        TaskApi.fetchCanReceiveTask()
                .execute(UserUtils.getTokenKey(), object : RequestCallback<TaskCanReceiveResult> {
                    override fun onRequestFailure(result: TaskCanReceiveResult?) {
                        mTaskRedPoint?.visibility = View.GONE
                    }

                    override fun onRequestSuccess(result: TaskCanReceiveResult?) {
                        if (result == null || !result.getStatus()) {
                            mTaskRedPoint?.visibility = View.GONE
                            return
                        }
                        if (animateAction) {
                            mTaskBtnLayout?.post(taskPopRunnable)
                        }
                        mTaskRedPoint?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Passing null to removeCallbacksAndMessages clears every pending message, which ends the
     * countdown, the shake chain and the delayed pops; observers, the small gift manager and the
     * pop listener are then released.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        uiHandler.removeCallbacksAndMessages(null)
        CommandCenter.getInstance().unregister(this)
        DataChangeNotification.getInstance().removeObserver(this)
        smallGiftManager?.release()
        PopManager.getInstance().unRegister()
        LogUtils.info(TAG, "OperControlBottomVew.onDetachedFromWindow")
    }

    /**
     * Empty; this view does not act on activity results.
     */
    override fun onActivityResult(code: Int, resultCode: Int, data: Intent?) {

    }
}
