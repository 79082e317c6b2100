/*
 * Drives the anchor's pre-broadcast screen and the early part of a mobile live. Construction
 * inflates the layout, starts the camera preview, loads the room summary and location, and sets up
 * beauty filters and the accelerometer. Cover pictures go from PickImageHelper to uploadHandler to
 * the server, and loadRoomInfo turns the returned audit status into labels, cover flags and
 * whether the start button starts the stream. Once attached, the view handles
 * DataChangeNotification issues for live start and stop, closing, camera switching and multi-PK
 * invites, and it releases its managers when the room is destroyed.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.faceunity.FURenderer
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.MutiRandowPkManager
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.AnchorExanInfoResult
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.InvitePKData
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.fragment.live.mobile.LiveStarManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.LiveIntentBuilder
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.lbs.BDLBSManager
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.begin_live
import com.welnotix.android.framework.utils.report.start_live
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.LianmaiHelper
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.OnActivityResultListener
import com.welnotix.android.utils.PickImageHelper
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.beauty.BeautyHelperManager
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.video.LianmaiVideoView
import com.sensetime.SenseTimeManagerForFilter
import com.zallevan.android.R
import kotlin.math.abs

/**
 * Hosts the camera preview and start form, observes app-wide issues, follows BroadCastRoomActivity
 * through lifecycle callbacks to receive activity results, and feeds accelerometer readings into
 * face tracking.
 */
class RoomStarVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, Application.ActivityLifecycleCallbacks,
    SensorEventListener, PickImageHelper.Callback, OnActivityResultListener {
    private val logTag = "RoomStarVideoView"
    private lateinit var liveStarManager: LiveStarManager
    private lateinit var lianmaiHelper: LianmaiHelper
    /**
     * Taken from ZegoApiManager during init; stays null if the manager exposes none, so every use
     * goes through safe calls.
     */
    private var senseTimeFilterManager: SenseTimeManagerForFilter? = null
    /**
     * Public so the renderer can be read from outside; filled only when ISSUE_LIVE_FU_MODULE_LOAD
     * arrives, so orientation updates before that are dropped.
     */
    var mFURenderer: FURenderer? = null
    private var sensorManager: SensorManager? = null
    /**
     * Despite its name, initSensor fills this with the default accelerometer, and onSensorChanged
     * reads only accelerometer events.
     */
    private var lightSensor: Sensor? = null

    /**
     * Audit-status codes compared against auditAppPicStatus in loadRoomInfo; statusFirstLive is a
     * var but is only ever read, as 0.
     */
    private var statusFirstLive = 0
    private val statusRejected = 1
    private val statusPassed = 2
    private val statusAuditing = 3
    /**
     * Set while a location request is in flight so repeated getLocation calls don't start a second
     * listener; cleared in the listener callback.
     */
    private var locating = false
    private var startRequested = false
    /**
     * True while an uploaded cover waits for review; with a non-null coverUrl it blocks the cover
     * picker, and loadRoomInfo resets it on each load.
     */
    private var coverUnderReview = false
    /**
     * Set only by the rejected branch of loadRoomInfo and cleared after a new upload succeeds; it
     * decides the toast shown when starting without an approved cover.
     */
    private var coverRejected = false
    private var coverUploaded = false
    private var coverUrl: String? = null
    private var locationCity: String? = null
    /**
     * Shown in the location label while the location is hidden; the hide/show toggle compares the
     * label text with this value to decide which way to switch.
     */
    private var defaultRoomName: String = "神秘小镇"
    var inviteDialog: MultipStarInviteInfotDialog? = null

    /**
     * Runs in declaration order with the property initializers, so properties declared below this
     * block, such as uploadHandler, pickImageHelper and localCoverPath, are still unset here and
     * are used only from later callbacks.
     */
    init {
        // Inflates into this FrameLayout first, because every findViewById below depends on the
        // layout being present.
        LayoutInflater.from(context).inflate(R.layout.room_star_videoview, this)

        ZegoApiManager.getInstance().resetSdk(true)
        // Runs without starting the stream, so a successful response only fills the form and
        // enables the start button.
        loadRoomInfo(false)
        BaseApplication.application.registerActivityLifecycleCallbacks(this)
        ZegoApiManager.getInstance().setupVideoFactories()

        liveStarManager = LiveStarManager()
        lianmaiHelper = LianmaiHelper(context)
        lianmaiHelper.setVideoView(findViewById(R.id.mLianmaiVideo))
        lianmaiHelper.queryLianmaiStatus()

        // Must be attached before the preview calls below, which run against this activity.
        liveStarManager.attachActivity(ActivityManager.getActivity(context))

        liveStarManager.setPreviewView2(findViewById<LianmaiVideoView>(R.id.mLianmaiVideo).getCameraPreView())
        liveStarManager.startPreview2()
        getLocation()

        BeautyHelperManager.initHelper()

        senseTimeFilterManager = ZegoApiManager.getInstance().senseTimeManager
        senseTimeFilterManager?.init()
        senseTimeFilterManager?.setBeautyEnabled(true)
        senseTimeFilterManager?.enableSticker(true)
        // Receives the filter manager only after it has been initialised and had beauty and
        // stickers turned on.
        BeautyHelperManager.init(context, senseTimeFilterManager)
        liveStarManager.setVideoEnabled(true)
        initSensor()
        sensorManager?.registerListener(this, lightSensor, 3)
        setupClickListeners()

        // setOnClickListener makes a view clickable, so this line has to come after
        // setupClickListeners; the button stays unclickable until applyCoverImage sets a cover.
        findViewById<Button>(R.id.btnStartLive).isClickable = false
        SensorsUtils.currentInstance.reportCustomView("A158")
        checkAnchorExam()
    }

    private fun setupClickListeners() {
        // Sets the title only when the topic box has text, then reloads the room and starts only
        // if the fresh audit state allows it.
        findViewById<Button>(R.id.btnStartLive).setOnClickListener {

            val editText = findViewById<EditText>(R.id.tvTopic)
            if (editText.text.isNotEmpty()) {
                liveStarManager.setRoomTitle(findViewById<EditText>(R.id.tvTopic).text.toString())
            }

            loadRoomInfo(true)

            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b010")
        }

        // Leaves by finishing the current foreground activity, not necessarily the one holding
        // this view.
        findViewById<ImageView>(R.id.imgComeBack).setOnClickListener {
            ActivityManager.getInstance().getCurrentActivity()?.finish()
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b001")
        }

        // Opens the picker unless a cover is already known and under review; the helper is created
        // on first use and posts upload results to uploadHandler.
        findViewById<RelativeLayout>(R.id.rlCover).setOnClickListener {
            if (coverUrl != null && coverUnderReview) {
                PromptUtils.showToast("封面审核中，请稍后再试")
                return@setOnClickListener
            }

            if (pickImageHelper == null) {
                pickImageHelper = PickImageHelper(ActivityManager.getInstance().getCurrentActivity(), uploadHandler)
            }
            pickImageHelper?.setCropSize(400, 400)
            pickImageHelper?.setCallback(this)
            pickImageHelper?.onPickRequest("")
            SensorsUtils.currentInstance.reportScreenView("Atc088")

            // The tracking id depends on whether the label still shows the first-upload text, as
            // set by loadRoomInfo.
            if (findViewById<RoundTextView>(R.id.tvConverEdit).text.toString() == "上传封面") {
                SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b002")
            } else {
                SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b003")
            }
        }

        findViewById<ImageView>(R.id.imgEdit).setOnClickListener {
            InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.tvTopic))
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b004")
        }

        // Swaps between public and hidden location by testing the label text: on defaultRoomName
        // it makes the room public and shows locationCity if known, otherwise it hides the
        // location and shows defaultRoomName.
        findViewById<RoundTextView>(R.id.tvHideLovation).setOnClickListener {
            if (findViewById<TextView>(R.id.tvLocation).text == defaultRoomName) {
                liveStarManager.setPublicRoom(true)
                findViewById<RoundTextView>(R.id.tvHideLovation).text = "隐藏位置"
                if (locationCity != null) {
                    findViewById<TextView>(R.id.tvLocation).text = locationCity
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b006")
            } else {
                liveStarManager.setPublicRoom(false)
                findViewById<RoundTextView>(R.id.tvHideLovation).text = "显示位置"
                findViewById<TextView>(R.id.tvLocation).text = defaultRoomName
                SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A158b007")
            }
        }

        findViewById<ImageView>(R.id.imgProps).setOnClickListener {
            BeautyHelperManager.showStickerDialog()
        }

        findViewById<ImageView>(R.id.imgFilter).setOnClickListener {
            BeautyHelperManager.applyFilterBeauty()
        }

        findViewById<ImageView>(R.id.imgBeauty).setOnClickListener {
            BeautyHelperManager.applyBaseBeauty()
        }
    }

    /**
     * Asks the server for the anchor's exam state; failures are ignored and the tip stays hidden.
     */
    private fun checkAnchorExam() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .anchorExamInfo()
            .setClass(AnchorExanInfoResult::class.java)
            .enqueue(object : RequestCallback<AnchorExanInfoResult> {
                override fun onRequestFailure(result: AnchorExanInfoResult?) {
                }

                override fun onRequestSuccess(result: AnchorExanInfoResult?) {
                    if (result != null) {
                        // Shows the tip only to anchors who joined the exam but haven't formally
                        // passed; tapping it finishes the current activity and opens the exam page
                        // in BannerActivity without an action bar.
                        if (result.isJoin_exam && !result.isFormal_pass) {
                            findViewById<TextView>(R.id.tvTipUnit).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvTipUnit).setOnClickListener {
                                ActivityManager.getInstance().getCurrentActivity()?.finish()
                                val intent = Intent(context, BannerActivity::class.java)
                                intent.putExtra("show_action_bar", false)
                                intent.putExtra("click_url", PropertiesUtils.getH5_2339Flint().starExam)
                                context?.startActivity(intent)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Looks two levels up the hierarchy, so it needs the view attached under a ViewGroup
     * grandparent when called, or the cast fails.
     */
    private fun findParentView(id: Int): View {
        return (parent.parent as ViewGroup).findViewById<View>(id)
    }

    private fun initSensor() {
        sensorManager = BaseApplication.appContext
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        lightSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    /**
     * Called when the start button's reload finds an approved cover; it only asks the live manager
     * for star info.
     */
    private fun stopLiveStream() {
        liveStarManager.requestStarInfo()
    }

    /**
     * Handler() binds to the looper of the constructing thread. A message counts as a successful
     * upload only with what == 1 and a non-null obj, which is read as the remote cover URL.
     */
    private val uploadHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            PromptUtils.dismissProgressDialog()

            if (msg.what == 1 && msg.obj != null) {
                coverUrl = msg.obj as String
                // Saves the new URL as the room's cover; only after the server accepts it does the
                // UI switch to the review state.
                LiveAPI.editRoomAppPicUrl(UserUtils.getTokenKey(), UserUtils.getUserId(), coverUrl)
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(result: BaseResult?) {
                            PromptUtils.dismissProgressDialog()
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            // Marks the cover uploaded and under review, so the picker stays
                            // blocked until loadRoomInfo sees a new status.
                            coverUploaded = true
                            coverRejected = false
                            coverUnderReview = true
                            findViewById<RoundTextView>(R.id.tvConverEdit).text =
                                "审核中"
                            findViewById<TextView>(R.id.tvHint).text =
                                "审核大概需要30分钟"
                            PromptUtils.dismissProgressDialog()
                            PromptUtils.showToast(
                                if (coverUnderReview) "上传成功，审核通过后自动更新"
                                else "上传成功，审核通过后开播"
                            )
                            // Shows the just-picked local file first, and uses the remote URL only
                            // if decoding fails.
                            try {
                                val bitmap = BitmapFactory.decodeFile(localCoverPath)
                                    ?: throw IllegalStateException("cover decode returned null")
                                findViewById<NiceImageView>(R.id.imgCover).setImageBitmap(bitmap)
                            } catch (e: Exception) {
                                ImageUtils.loadImage(
                                    findViewById<NiceImageView>(R.id.imgCover),
                                    coverUrl,
                                    DisplayUtils.getScreenWidth(),
                                    DisplayUtils.getScreenWidth(),
                                    R.drawable.icon_star_cover
                                )
                            }
                        }
                    })
            } else {
                PromptUtils.showToast(R.string.upload_pic_failure)
            }
        }
    }

    /**
     * Shows a progress dialog, fetches the room summary and, on success, refreshes the cover,
     * topic and counts. It reads audit status 1 as rejected, 2 as passed, 3 as auditing and 0 as
     * first live; other values count as passed only when a cover exists. When startLiveAfter is
     * true, it then decides whether to go live.
     */
    private fun loadRoomInfo(startLiveAfter:Boolean) {
        PromptUtils.showProgressDialog(context, R.string.requesting)
        LiveAPI.getRoomStarSummary(UserUtils.getUserId())
            .execute(object : RequestCallback<RoomStarResult> {
                // Only hides the progress dialog, so after a failed first load the start button
                // stays unenabled.
                override fun onRequestFailure(result: RoomStarResult) {
                    PromptUtils.dismissProgressDialog()
                }

                override fun onRequestSuccess(result: RoomStarResult) {
                    PromptUtils.dismissProgressDialog()

                    // Prefers the picture under audit, e.g. appPicUrl "a.jpg" with auditAppPicUrl
                    // "b.jpg" gives coverUrl "b.jpg"; an empty audit URL keeps "a.jpg".
                    coverUrl = result.data.room.appPicUrl
                    if (!TextUtils.isEmpty(result.data.room.auditAppPicUrl)) {
                        coverUrl = result.data.room.auditAppPicUrl
                    }
                    val uploadCoverUrl = result.data.room.auditAppPicUrl
                    val picStatus = result.data.room.auditAppPicStatus

                    val room = result.data.room
                    LiveCommonData.setPicUrl2(coverUrl)

                    LiveCommonData.setVisitorCount(room.realVisitorCount)
                    LiveCommonData.setFollowersCount(result.data.user.followersCount.toLong())
                    var content = result.data.room.message
                    if (content != null) {
                        (findParentView(R.id.tvTopic) as EditText).setText(content)
                    }

                    // Resets the cover flags and label before the status switch, so each branch
                    // starts from a known state.
                    coverUnderReview = false
                    coverRejected = false
                    findViewById<RoundTextView>(R.id.tvConverEdit).text = "修改封面"

                    when (picStatus) {
                        statusRejected -> {
                            // On rejection, falls back to the last approved picture as coverUrl,
                            // and the label asks for an upload or a change depending on whether an
                            // approved picture exists.
                            coverUrl = result.data.room.appPicUrl
                            applyCoverImage(uploadCoverUrl)
                            coverRejected = true
                            if (TextUtils.isEmpty(result.data.room.appPicUrl)) {
                                findViewById<RoundTextView>(R.id.tvConverEdit).text = "上传封面"
                                findViewById<TextView>(R.id.tvHint).text =
                                    "封面审核未通过，请重新上传"
                            } else {
                                findViewById<RoundTextView>(R.id.tvConverEdit).text = "修改封面"
                                findViewById<TextView>(R.id.tvHint).text = "封面审核未通过，请重新修改"
                            }
                            coverUnderReview = false
                        }
                        statusAuditing -> {
                            findViewById<RoundTextView>(R.id.tvConverEdit).text = "审核中"
                            coverUnderReview = true
                            if (!TextUtils.isEmpty(coverUrl)) {
                                findViewById<TextView>(R.id.tvHint).text = "封面审核中，审核成功自动替换"
                            } else {
                                findViewById<TextView>(R.id.tvHint).text = "封面审核未通过，请重新上传"
                            }
                            applyCoverImage(uploadCoverUrl)
                        }
                        statusPassed -> {
                            markCoverPending()
                            coverUnderReview = false
                        }
                        // First broadcast: marks the cover pending only if one exists, then always
                        // asks for an upload.
                        statusFirstLive -> {
                            if (!TextUtils.isEmpty(coverUrl)) {
                                markCoverPending()
                            }
                            startRequested = false
                            findViewById<RoundTextView>(R.id.tvConverEdit).text = "上传封面"
                            findViewById<TextView>(R.id.tvHint).text = "首次开播，请上传直播间封面"
                        }
                        else -> {
                            if (!TextUtils.isEmpty(coverUrl)) {
                                markCoverPending()
                            }
                        }
                    }

                    // Decides start from appPicUrl, the approved picture. Rejected with no
                    // approved picture gives the reupload toast; any approved picture starts via
                    // stopLiveStream; no approved picture otherwise gives the under-review toast.
                    if (startLiveAfter) {
                        val coverEmpty = TextUtils.isEmpty(result.data.room.appPicUrl)
                        if (coverRejected && coverEmpty) {
                            PromptUtils.showToast("封面未通过审核，请重新上传")
                        } else if (!coverEmpty) {
                            stopLiveStream()
                        } else {
                            PromptUtils.showToast("封面审核中，请稍后再试")
                        }
                    } else {
                        findViewById<Button>(R.id.btnStartLive).isEnabled = true
                    }
                }
            })
    }

    /**
     * Shared by the passed, first-live and default branches: flags the cover pending and shows it,
     * which also makes the start button usable.
     */
    private fun markCoverPending() {
        startRequested = true
        coverUnderReview = true
        applyCoverImage(coverUrl)
    }

    /**
     * Makes the start button clickable with its live background and loads the current coverUrl at
     * screen width, with icon_star_cover as placeholder.
     */
    private fun applyCoverImage(picUrl: String?) {
        findViewById<Button>(R.id.btnStartLive).isClickable = true
        findViewById<Button>(R.id.btnStartLive).setBackgroundResource(R.drawable.icon_star_live)
        ImageUtils.loadImage(
            findViewById<NiceImageView>(R.id.imgCover),
            coverUrl,
            DisplayUtils.getScreenWidth(),
            DisplayUtils.getScreenWidth(),
            R.drawable.icon_star_cover
        )
    }

    /**
     * Handles only the sensitive-words result code, showing a tip dialog that its button closes;
     * other codes show nothing.
     */
    private fun showErrorDialog(result: BaseResult) {
        if (result.code == ResultCode.MODIFY_NICKNAME_ILLEGAL.code) {
            var dialog = BaseDialog(context, R.layout.layout_sensitive_words_tips)
            dialog.show()
            dialog.findViewById<View>(R.id.btnKonw).setOnClickListener { dialog.dismiss() }
        }
    }

    private fun showStartPanel() {
        // Looks up stopView from the window's root view, so the panel can live outside this
        // FrameLayout.
        rootView.findViewById<View>(R.id.stopView).visibility = View.VISIBLE
    }

    /**
     * Path of the last picked image, set in onImagePicSuccess and decoded for a quick preview once
     * the upload is saved.
     */
    private var localCoverPath: String? = null

    /**
     * 加载当前位置
     */
    private fun getLocation() {
        // Single-flight guard, so a second call while locating returns at once.
        if (locating) {
            return
        }
        locating = true
        val manager = BDLBSManager.getInstance(BaseApplication.getAppContext())
        manager.start(object : BDLocationListener {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                locating = false
                if (manager.isValidLocation(bdLocation)) {
                    findViewById<RoundTextView>(R.id.tvHideLovation).text = "显示位置"
                    var province = bdLocation.province
                    var city = bdLocation.city
                    val district = bdLocation.district
                    // Strips the province or municipality suffix and the city suffix before
                    // building the label, e.g. province "广东省" and city "广州市" become "广东" and "广州".
                    if (!StringUtils.isEmpty(province)) {
                        if (province.endsWith("省")) {
                            province = province.replace("省", "")
                        } else if (province.endsWith("市")) {
                            province = province.replace("市", "")
                        }
                    }
                    if (!StringUtils.isEmpty(city)) {
                        if (city.endsWith("市")) {
                            city = city.replace("市", "")
                        }
                    }
                    LogUtils.debug(logTag, "$province=$city=$district")
                    val param: String
                    // Municipalities and Hong Kong have the city at province level, so the
                    // district is used instead, e.g. "北京" gives "$city-$district" while "广东" gives
                    // "广东-广州".
                    if (!StringUtils.isEmpty(province) && (province.contains("北京") || province.contains(
                            "天津"
                        ) || province.contains("上海") || province.contains(
                            "重庆"
                        ) || province.contains("香港"))
                    ) {
                        param = "$city-$district"
                    } else {
                        param = "$province-$city"
                    }
                    // Stores the fix in SecretFileUtil so later screens can read the last known
                    // position.
                    SecretFileUtil.getInstance().putString2("last_province", province)
                    SecretFileUtil.getInstance().putString2("last_city", city)
                    SecretFileUtil.getInstance().putString2("last_district", district)
                    SecretFileUtil.getInstance().putString2(
                        "last_longitude",
                        bdLocation.longitude.toString() + ""
                    )
                    SecretFileUtil.getInstance().putString2(
                        "last_latitude", bdLocation.latitude.toString() + ""
                    )

                    LiveCommonData.setCity(param)
                    // Kept so the hide/show toggle can restore the city after hiding it.
                    locationCity = city
                } else {
                    locating = false
                    manager.stop()
                    // Without a valid fix the toggle reads as a retry prompt, and locationCity
                    // stays unchanged.
                    findViewById<RoundTextView>(R.id.tvHideLovation).text = "获取位置"
                }
                manager.stop()
            }
        })
    }

    /**
     * Flips the microphone and broadcasts the new state as a Boolean on ISSUE_DEVICE_STATUS;
     * toggleMicStatus flips it without notifying anyone.
     */
    fun toggleDeviceStatus() {
        if (liveStarManager.isMicEnabled()) {
            liveStarManager.setMicEnabled(false)
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_DEVICE_STATUS,
                java.lang.Boolean.FALSE
            )
        } else {
            liveStarManager.setMicEnabled(true)
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_DEVICE_STATUS,
                java.lang.Boolean.TRUE
            )
        }
    }

    /**
     * 收麦/开麦：切换主播麦克风
     */
    fun toggleMicStatus() {
        liveStarManager.setMicEnabled(!liveStarManager.isMicEnabled())
    }

    fun toggleAudio() {
        if (liveStarManager.isAudioEnabled()) {
            liveStarManager.setAudioEnabled(false)
        } else {
            liveStarManager.setAudioEnabled(true)
        }
    }

    fun toggleVideoOption() {
        if (liveStarManager.isVideoEnabled()) {
            liveStarManager.setVideoEnabled(false)
        } else {
            liveStarManager.setVideoEnabled(true)
        }
    }

    /**
     * Uses the longer message that warns about ongoing co-hosting when LiveCommonData reports
     * adjusted time. Confirming stops the stream and shows the start panel, and any dismissal,
     * confirmed or not, fires the second tracking event.
     */
    fun showCloseDialog() {
        var content = resources.getString(R.string.stop_live_dialog_content)
        if (LiveCommonData.isTimeAdjusted()) {
            content = "确认结束直播，如有连麦进行中将全部断开"
        }
        val dialog = UiAlertDialog(context).apply {
            setMessage(content)
            setPositiveButton(
                "确认",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    liveStarManager.stopStreaming()
                    showStartPanel()
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc093b001")
                }
            )

            setOnDismissListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc093b002")
            }
        }
        dialog.show()
        SensorsUtils.currentInstance.reportCustomView("Atc093")
    }

    /**
     * Observers are added on each attach and removed in onDetachedFromWindow, and also when the
     * room is destroyed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_STOP, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_FU_MODULE_LOAD, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BEAUTY_VIEW_HIDE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SWITCH_CAMERA, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_CLICK_CLOSE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIANMAIHELP_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_AUDIO_CHAT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_INVITE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_INVITE_CANCEL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_NO_HOST_CANCEL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_PROGRESS_FAILURE, this)
    }

    /**
     * 接收消息
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            // Tears down everything init set up: streaming, co-hosting helper, location,
            // observers, lifecycle callbacks and beauty helpers.
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                //停止直播
                liveStarManager.stopStreaming()
                liveStarManager.destroy()
                lianmaiHelper.release()
                inviteDialog = null
                BDLBSManager.getInstance(BaseApplication.getAppContext())?.stop()
                DataChangeNotification.getInstance().removeObserver(this)
                BaseApplication.application.unregisterActivityLifecycleCallbacks(this)
                BeautyHelperManager.release()
            }

            // Going live hides the form and describes the anchor's own room as a list entry; it
            // travels through an Intent into LiveCommonData, then other observers are told to
            // scroll to it and adjust their views.
            IssueKey.ISSUE_LIVE_START -> {
                MutiRandowPkManager.registerObservers()
                setBackgroundResource(0)
                BDLBSManager.getInstance(BaseApplication.getAppContext())?.stop()
                findViewById<ConstraintLayout>(R.id.clContent).visibility = View.GONE
                val room = RoomListResult.Data()
                room.setIsLive(true)
                room.setXyStarId(UserUtils.getUserId())
                room.setId(UserUtils.getUserId())
                room.setNickName(UserUtils.getUserInfoResult().data.nickName)
                room.setLiveType(RoomType.MOBILE.value)

                val intent = Intent()
                val builder =
                    LiveIntentBuilder(
                        intent
                    )
                builder.putLiveInfo(
                    room.isLive,
                    room.id,
                    room.xyStarId,
                    room.nickName,
                    room.l,
                    room.picUrl,
                    room.coverUrl,
                    room.realVisitorCount,
                    if (room.location != null) room.location.city else "",
                    room.vtype,
                    room.liveType,
                    room.followers
                )
                builder.setNearEntry(room.isShowNearEntry)

                LiveCommonData.parseIntent(intent)

                //通知滚动列表跳到此房间
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, room)
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_ADJUST_ROOMVIDEO_INDEX, java.lang.Boolean.FALSE)

                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_START_LOAD_WEB, java.lang.Boolean.FALSE)

                //上报
                val param = EventParam()
                param.event = start_live
                param.event_type = begin_live
                param.content = room.id.toString() + ""
                MemeReporter.getInstance().i(param)

                SensorsUtils.currentInstance.reportCustomView("A159")
            }

            IssueKey.ISSUE_LIVE_STOP -> {
                // Returns early if the host activity is finishing; otherwise it hides this view,
                // marks the room invisible and shows the start panel again.
                if (ActivityManager.getActivity(context)?.isFinishing!!) return
                setVisibility(View.GONE)
                LiveCommonData.setRoomVisible(false)
                setBackgroundResource(0)
                showStartPanel()
                MutiRandowPkManager.unregisterObservers()
            }

            IssueKey.ISSUE_LIVE_FU_MODULE_LOAD -> {
                mFURenderer = ZegoApiManager.getInstance()
                    .fuControlListener as FURenderer?
            }

            IssueKey.ISSUE_SHOW_BEAUTY_VIEW_HIDE -> {
                // Brings the form back after the beauty panel closes, but only while the room view
                // isn't showing.
                if (!LiveCommonData.isRoomVisible()) {
                    findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                }
            }

            IssueKey.ISSUE_SWITCH_CAMERA -> {
                liveStarManager.toggleFrontCam()
            }

            IssueKey.ISSUE_LIVE_CLICK_CLOSE -> {
                showCloseDialog()
            }

            // The anchor's close (back, the more panel's 关闭): a live asks to end it, a preview just leaves.
            IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM -> {
                // A running live asks for confirmation through showCloseDialog; a preview leaves
                // at once.
                if (liveStarManager.isLiveStarted()) showCloseDialog() else ActivityManager.getActivity(context)?.finish()
            }

            IssueKey.ISSUE_SHOW_LIANMAIHELP_DIALOG -> {
                lianmaiHelper.showDialog()
            }

            // 观众连麦：主播的流已在推，直接开启语音连麦（混流后通知服务器）
            IssueKey.ISSUE_STAR_AUDIO_CHAT_START -> DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS)
            IssueKey.ISSUE_MULTI_PK_ENTER_ROOM -> {
                // Data must be a room id whose toString parses as a Long, or toLong throws; the
                // local stream stops before the broadcast room opens.
                data?.let {
                    liveStarManager.stopStreaming()
                    PKRoomDialogManager.startBroadCastRoom(context, it.toString().toLong())
                }
            }

            IssueKey.ISSUE_MULTI_PK_INVITE -> {
                // Dismisses any open invite first, so a new or malformed notification always
                // clears the old dialog before the type check.
                inviteDialog?.takeIf { !it.isDismiss }?.dismiss()
                if (null == data || data !is InvitePKData) return
                inviteDialog = PKRoomDialogManager.showInviteDialog(context, data)
            }

            IssueKey.ISSUE_MULTI_PK_INVITE_CANCEL -> {
                // Unlike the invite case, malformed data returns before anything is dismissed.
                if (null == data || data !is InvitePKData) return
                inviteDialog?.takeIf { !it.isDismiss }?.dismiss()
                PKRoomDialogManager.showCancelInviteDialog(context, data)
            }

            IssueKey.ISSUE_MULTI_PK_NO_HOST_CANCEL -> {
                PKRoomDialogManager.showErrorHint(context, null, "暂无可接单的多人pk房\n明天再来吧~")
            }

            IssueKey.ISSUE_MULTI_PK_PROGRESS_FAILURE -> {
                PKRoomDialogManager.showErrorHint(
                    context,
                    "很遗憾",
                    "主持人遇到了突发情况，无法正常\n开启PK，请明天再来吧～"
                )
            }
            else -> {

            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Maps the device's dominant tilt to a face-tracking orientation. If neither x nor y exceeds
     * 3, the last orientation stays; otherwise the larger axis wins, e.g. x=5, y=1 gives 270, x=-5
     * gives 90, y=8 gives 0 and y=-8 gives 180.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        val sensor = event!!.sensor
        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val values = event.values
            val threshold = 3.0
            val x = values[0]
            val y = values[1]
            val z = values[2]
            if (abs(x) > threshold || abs(y) > threshold) {
                if (abs(x) > abs(y)) {
                    if (x > 0) {
                        mFURenderer?.setTrackOrientation(270)
                    } else {
                        mFURenderer?.setTrackOrientation(90)
                    }
                } else {
                    if (y > 0) {
                        mFURenderer?.setTrackOrientation(0)
                    } else {
                        mFURenderer?.setTrackOrientation(180)
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * While a BroadCastRoomActivity is resumed, its activity results come to this view through
     * onActivityResult, and the filter manager resumes.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity is BroadCastRoomActivity) {
            activity.resultListener = this
            senseTimeFilterManager?.onResume2()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Stops accelerometer updates once the broadcast activity stops.
     */
    override fun onActivityStopped(activity: Activity) {
        if (activity is BroadCastRoomActivity) {
            sensorManager?.unregisterListener(this)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Drops the listener reference so the destroyed activity no longer calls into this view.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is BroadCastRoomActivity) {
            activity.resultListener = null
        }
    }

    private var pickImageHelper: PickImageHelper? = null
    override fun onImagePicFail() {
        PromptUtils.showToast(R.string.upload_star_pic_failed)
    }

    /**
     * Keeps the local path for the preview, then uploads; the result arrives as a message to
     * uploadHandler.
     */
    override fun onImagePicSuccess(filePath: String?) {
        PromptUtils.showProgressDialog(context, R.string.upload_image)
        localCoverPath=filePath
        pickImageHelper?.uploadImage(
            filePath,
            11
        )
    }

    /**
     * Forwards results only while the picker reports itself available, so it ignores results
     * before the first cover tap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (pickImageHelper?.isAvailable == true) {
            pickImageHelper?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
