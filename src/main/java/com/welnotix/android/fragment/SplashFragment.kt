/*
 * This fragment is the splash screen. It withholds app start until the user accepts the privacy
 * terms, then runs the launch sequence and sends the user to the main page or to login.
 * onViewCreated calls handleData, which calls showDialog. If agreement is already stored, or the
 * user taps agree, init registers observers, reports start analytics and reaches prepareLaunch.
 * prepareLaunch starts LauncherController and posts toNextPage. mHandle dispatches the numbered
 * message codes: LAUNCH runs toNextPage, FINISH runs showMainPage, and UPDATE shows the ad image
 * with a countdown. toNextPage holds navigation back while the launcher dialog or the countdown is
 * active, unless jump2login is already set.
 */
package com.welnotix.android.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.LaunchImageData
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.fragment.login.LoginRecommFragment
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.TimeStatisticsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.helper.LauncherController
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.AgreementPopHelper
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.window.FloatWindowManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.taobao.sophix.SophixManager
import com.zallevan.android.R
import org.json.JSONObject
import java.lang.reflect.Method
import android.content.DialogInterface

class SplashFragment : BaseFragment(), OnDataChangeObserver {

    private val TAG = "SplashFragment"
    private var appearAnimation: AlphaAnimation? = null

    /**
     * Message codes dispatched by mHandle's handleMessage. They must stay distinct, because
     * removeMessages drops every pending message with a matching code.
     */
    private val MESSAGE_DELAY_LAUNCH = 16
    private val MESSAGE_DELAY_FINISH = 32
    private val MESSAGE_DELAY_UPDATE = 48
    /**
     * One countdown tick, 1000 ms; showTime re-posts its runnable at this interval.
     */
    private val MESSAGE_DELAY_LAUNCH_TIME: Int = (1000 * 1.0f).toInt()
    /**
     * Set as 3000 ms in realDelayTime when the ad is shown, matching the three-tick countdown
     * started by showTime.
     */
    private val MESSAGE_DELAY_LAUNCH_TIME_3: Int = (1000 * 3.0f).toInt()

    private var realDelayTime: Int = 0

    /**
     * 30 days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000. That exceeds Int's
     * maximum of 2,147,483,647, which is why the first factor is a Long.
     */
    private val CLEAR_CACHE_INTERVAL = (30L * 24 * 60 * 60 * 1000)

    /**
     * True only after an ad tap has actually routed somewhere. gotoConfigActivity resets it at
     * entry and sets it again on each branch that navigates.
     */
    private var mImageClicked = false
    private var mImageData: LaunchImageData? = null
    private var mRoomID: Long = 0L
    @Volatile
    private var goRequestPermissions = false
    /**
     * Once true, toNextPage skips the launcher-dialog and countdown gates and prepareLaunch no
     * longer starts the launcher. It is set just before the login screen is opened.
     */
    private var jump2login: Boolean = false
    /**
     * When true, onLoginFinished opens room mRoomID instead of calling toNextPage.
     */
    private var toRoom: Boolean = false
    /**
     * Created in init. toNextPage and prepareLaunch dereference it with !!, so both must run after
     * init.
     */
    private var launcherController: LauncherController? = null
    private var PROMOTER_ID = ""
    private var PROMOTER_USER_ID: String = ""
    private var skipAd: Boolean = false
    /**
     * 消息回调
     */
    @SuppressLint("HandlerLeak")
    private val mHandle = object : Handler() {

        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so every branch runs on that thread and can touch views.
        override fun handleMessage(msg: Message) {
            if (MESSAGE_DELAY_LAUNCH == msg.what) {
                toNextPage()
            } else if (MESSAGE_DELAY_FINISH == msg.what) {
                showMainPage()
            } else if (MESSAGE_DELAY_UPDATE == msg.what) {
                // Dropping a pending LAUNCH keeps an earlier launch-complete message from cutting
                // the ad short. The countdown then decides when to navigate.
                this.removeMessages(MESSAGE_DELAY_LAUNCH)
                LogUtils.info(TAG, "MESSAGE_DELAY_UPDATE")
                this@SplashFragment.realDelayTime = MESSAGE_DELAY_LAUNCH_TIME_3
                showTime()
                val viewById = requireView().findViewById<ImageView>(R.id.network_imageview)
                if (viewById != null && viewById.getContext() != null) {
                    val imageView =  requireView().findViewById<ImageView>(R.id.network_imageview)
                    // Loads the locally cached ad image without disk caching, with the theme
                    // background as placeholder. mImageData must be set before UPDATE is sent, or
                    // the !! throws.
                    ImageUtils.loadUrlWithCacheStrategy(imageView, mImageData!!.localPath, R.drawable.img_entry_theme_bg, DiskCacheStrategy.NONE)
                    // The next button appears only when the ad has a target; tapping it records
                    // the touch and routes through gotoConfigActivity.
                    if (!StringUtils.isEmpty(mImageData!!.gotoVal)) {
                        val roundRelativeLayout =
                            requireView().findViewById<RoundRelativeLayout>(R.id.rlNext)
                        roundRelativeLayout?.visibility = View.VISIBLE
                        requireView().findViewById<RoundRelativeLayout>(R.id.rlNext)?.setOnClickListener { v ->
                            mImageClicked = true
                            touchAdvertisement()
                            gotoConfigActivity(mImageData!!)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    }
                }
                val relativeLayout =
                    requireView().findViewById<RelativeLayout>(R.id.id_entry_advertising_layout)
                relativeLayout?.visibility = View.VISIBLE
                relativeLayout?.startAnimation(appearAnimation)
            }
        }
    }

    /**
     * Callback for getClickSpan, so the span code stays separate from what each link opens.
     */
    interface ClickSpanNotification {
        fun onWidgetClick(widget: View?)
    }

    /**
     * Builds the consent text. Two spans in #17a6ea open the user agreement and the privacy policy
     * through AgreementPopHelper, using the current activity.
     */
    private fun buildMessage(): SpannableStringBuilder {
        val message = SpannableStringBuilder()
        message.append("感谢您使用此APP，欢迎您点击查看")
            .append(getClickSpan("《用户协议》", "#17a6ea", object : ClickSpanNotification {
                override fun onWidgetClick(widget: View?) {
                    AgreementPopHelper.Companion.showUserAgreement(activity)
                }
            })).append("和")
            .append(getClickSpan("《隐私政策》", "#17a6ea", object : ClickSpanNotification {
                override fun onWidgetClick(widget: View?) {
                    AgreementPopHelper.Companion.showPrivacyPolicy(activity)
                }
            })).append("，如您同意，请点击“同意\"并接受我们的服务，感谢您的信任！我们非常重视隐私和个人信息保护。在您使用的过程中，我们可能会对您部分个人信息进行收集、使用和共享。\n" +
                    "1、我们可能会申请系统设备权限收集设备信息、日志信息、用户信息推送和安全风控，并申请存储权限用户下载及缓存相关文件。\n" +
                    "2、我们可能会申请位置权限、用于帮助你在发布的信息中展示位置。\n" +
                    "3、上述权限以及摄像头、麦克风、相册、存储空间、GPS等敏感权限均不会默认或强制开启收集信息。\n" +
                    "4、未经您同意，我们不会出售或出租您的任何信息。\n" +
                    "5、您可以访问、更正、删除个人信息，我们也提供账号注销、投诉方式。")
        return message
    }

    private fun getClickSpan(
        message: String,
        color: String,
        clickSpanNotification: ClickSpanNotification
    ): SpannableStringBuilder {
        // The span covers the whole string, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE stops
        // text appended next to it in buildMessage from being absorbed into the link.
        val style = SpannableStringBuilder(message)
        style.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                clickSpanNotification.onWidgetClick(widget)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            // Replaces the default link look with the given color and removes the underline and
            // shadow. Color.parseColor throws IllegalArgumentException on a malformed color
            // string.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds);
                ds.color = Color.parseColor(color)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 0, style.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return style
    }

    /**
     * Routes an ad tap by gotoType: 0 opens BannerActivity with the title and gotoVal as
     * click_url, 1 opens a live room, 3 hands gotoVal to ACTION_VIEW. Each branch that navigates
     * removes the pending LAUNCH and sends FINISH, so the main page loads behind the new screen.
     */
    private fun gotoConfigActivity(imageConfigData: LaunchImageData) {
        mImageClicked = false
        if (imageConfigData.gotoType == 0L) {
            if (!StringUtils.isEmpty(imageConfigData.gotoVal) && context != null) {
                val it = Intent(context, BannerActivity::class.java)
                it.putExtra("title", imageConfigData.title)
                it.putExtra("click_url", imageConfigData.gotoVal)
                startActivity(it)
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH)
                mImageClicked = true
            }
        } else if (imageConfigData.gotoType == 1L) { //房间
            // Room ads need a logged-in user. Otherwise the method returns with mImageClicked
            // still false and nothing opens.
            if (!UserUtils.isLoggedIn()) return
            mImageClicked = true
            try {
                // If gotoVal is not a valid Long room ID, no room is opened.
                mRoomID = java.lang.Long.parseLong(imageConfigData.gotoVal)
            } catch (e: NumberFormatException) {
                mImageClicked = false
                return
            }

            if (UserUtils.isLoggedIn()) {
                enterLiveRoom(mRoomID)
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH)
            } else {
                toRoom = true
            }
        } else if (imageConfigData.gotoType == 2L) {
            if (!StringUtils.isEmpty(imageConfigData.gotoVal)) {

            }
        } else if (imageConfigData.gotoType == 3L) { //跳网页
            if (!StringUtils.isEmpty(imageConfigData.gotoVal)) {
                // Hands the URL to whichever installed app handles ACTION_VIEW for it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(imageConfigData.gotoVal)))
                mImageClicked = true
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH)
            }
        }
    }

    /**
     * The controller is created before setBackgroundSafely reaches prepareLaunch, which calls
     * launcherController!!.start(). Observers are registered before the launch begins, so its
     * completion notification reaches onDataChanged.
     */
    private fun init() {
        this.launcherController = LauncherController(requireContext())
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        reportInfo()
        setBackgroundSafely()
    }

    private fun reportInfo() {

        // Everything runs through Manager.executeOnCalculation, and any exception is caught and
        // printed, so a reporting failure never blocks the launch.
        Manager.getInstance().executeOnCalculation {
            try {
                var versionCode = 0
                try {
                    versionCode =
                        activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                // The key carries the version code, so each app version gets its own flag;
                // versionCode 120 gives "show_main_page_new_guide120". If the package lookup
                // fails, the key ends in 0.
                val key = "show_main_page_new_guide$versionCode"
                // The flag defaults to true, so the first run of each version flips it to false
                // and later runs leave it alone.
                if (Preferences.getBoolean(key, true)) {
                    Preferences.currentEditor().putBoolean(key, false).commit()
                }
                val properties = JSONObject()
                val sharedPreferences = activity!!.getSharedPreferences(
                    "com.sensorsdata.analytics.android.sdk.SensorsDataAPI",
                    Context.MODE_PRIVATE
                )
                // A missing or empty first_start value in the Sensors SDK's own preferences marks
                // this start as a new user.
                if (sharedPreferences.getString("first_start", "") == "") {
                    properties.put(SensorsConfig.NewUser, SensorsConfig.ResultType.YES.getValue())
                } else {
                    properties.put(SensorsConfig.NewUser, SensorsConfig.ResultType.NO.getValue())
                }
                // The user id is attached only when it is positive, that is, for a signed-in user.
                if (UserUtils.getUserId() > 0) {
                    properties.put("user_memeid", UserUtils.getUserId().toString())
                }
                SensorsUtils.track2("start_app", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun setBackgroundSafely() {
        prepareLaunch()
    }

    /**
     * Asks observers to load the main activity and hides the host activity's laySplash container.
     * It does nothing to this fragment's own state.
     */
    private fun showMainPage() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOAD_MAIN_ACTIVITY)
        activity?.findViewById<View>(R.id.laySplash)?.visibility = View.GONE
    }

    /**
     * The remaining seconds live in the skip button's tag, starting at 3. Ticks at 1 s, 2 s and 3
     * s set it to 2, 1 and 0. The tick at 4 s sees 0 and calls toNextPage. Later labels come from
     * the entry_time_line string plus the number.
     */
    private fun showTime() {
        requireView().findViewById<RoundTextView>(R.id.A001b002)?.visibility = View.VISIBLE
        requireView().findViewById<RoundTextView>(R.id.A001b002)?.text = "跳过 3";
        requireView().findViewById<RoundTextView>(R.id.A001b002)?.tag = 3;
        requireView().findViewById<RoundTextView>(R.id.A001b002)
            ?.setOnClickListener { v ->
                requireView().findViewById<RoundTextView>(R.id.A001b002)?.tag = 0;
                toNextPage()
                mHandle.removeCallbacksAndMessages(null)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        val r: Runnable = object : Runnable {
            override fun run() {
                val tag = requireView().findViewById<RoundTextView>(R.id.A001b002)?.tag as Int
                if (tag == 0) {
                    toNextPage();
                    mHandle.removeCallbacksAndMessages(null)
                    return
                }
                val num = tag - 1;
                requireView().findViewById<RoundTextView>(R.id.A001b002)?.text =
                    resources.getString(R.string.entry_time_line) + " " + num.toString()
                requireView().findViewById<RoundTextView>(R.id.A001b002)?.tag = num;
                mHandle.postDelayed(this, MESSAGE_DELAY_LAUNCH_TIME.toLong());
            }
        }
        mHandle.postDelayed(r, MESSAGE_DELAY_LAUNCH_TIME.toLong())
    }

    /**
     * Sets the analytics server URL, then applies the gates unless jump2login is set. In the full
     * version it may enable the float window, and it returns while the launcher dialog shows. It
     * also returns while the countdown button is visible with a nonzero tag. A valid login leads
     * to the main page; otherwise the login screen opens.
     */
    private fun toNextPage() {
        val sa = SensorsDataAPI.sharedInstance()
        sa?.setServerUrl(APIConfig.getSaUrl());
        if (!jump2login) {
            if (EnvironmentUtils.Config.isFullVersion()) {
                if (Preferences.getBoolean("OPEN_FLOATING_WINDOW", false)) {
                    FloatWindowManager.enableFloatWindow(getActivity())
                }
                if (launcherController!!.isDialogShowing) return
            }
            // Every caller (launch messages, prepareLaunch's post, login completion) is held here
            // until the countdown reaches 0 or the skip button is tapped.
            if ((requireView().findViewById<RoundTextView>(R.id.A001b002) != null) && requireView().findViewById<RoundTextView>(
                    R.id.A001b002
                ).getVisibility() == View.VISIBLE && (requireView().findViewById<RoundTextView>(R.id.A001b002).tag != null) && requireView().findViewById<RoundTextView>(
                    R.id.A001b002
                ).getTag() as Int != 0
            ) {
                return
            }
        }
        if (UserUtils.isLoggedIn() && UserUtils.isLoginValid()) {
            showMainPage()
        } else {
            // Set before starting login, so later calls to toNextPage and prepareLaunch skip the
            // gates and the launcher.
            jump2login = true
            UserUtils.setLoggingOut(false)
            try {
                if (activity != null) {
                    val intent = Intent(activity, EntryLoginActivity::class.java)
                    intent.putExtra(EntryLoginActivity.REPLACEFRAGMENT, LoginRecommFragment::class.java.simpleName)
                    startActivity(intent)
                } else {
                    val intent = Intent(BaseApplication.getAppContext(), EntryLoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(EntryLoginActivity.REPLACEFRAGMENT, LoginRecommFragment::class.java.simpleName)
                    BaseApplication.getAppContext().startActivity(intent)
                }
                // Stops pending countdown and launch work once login has been opened. Any failure
                // in this block is logged rather than rethrown.
                finish()
            } catch (e: Exception) {
                LogUtils.logException("exceptionStackTrace", e, true)
            }

        }
    }

    /**
     * Reports the ad touch with the user id when there is one, plus a view click under the same
     * element id as the ad. Failures are swallowed.
     */
    private fun touchAdvertisement() {
        try {
            val properties = JSONObject()
            if (UserUtils.getUserId() > 0) {
                properties.put("user_memeid", UserUtils.getUserId().toString())
            }
            SensorsUtils.track2("touch_advertisement", properties)
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A001b001")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun enterLiveRoom(roomID: Long) {
        // Tags the room entry as coming from the splash for analytics. roomID fills both id slots
        // of StarRoomInfo, and the remaining fields are empty or zero.
        SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.SPLASH_ENTER.getValue()
        val info =
            StarRoomInfo(true, roomID, roomID, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null)
        ShowUtils.startLiveActivity(activity, info, BroadCastRoomActivity::class.java)
        finish()
    }

    /**
     * Does not close the fragment. It only cancels every pending handler callback and leaves
     * CommandCenter; the DataChangeNotification observers stay until onDestroy.
     */
    fun finish() {
        mHandle.removeCallbacksAndMessages(null)
        CommandCenter.getInstance().unregister(this)
    }

    fun getJump2login(): Boolean {
        return jump2login
    }

    fun setJump2login(jump2login: Boolean) {
        this.jump2login = jump2login
    }

    fun getPROMOTER_ID(): String {
        return PROMOTER_ID
    }

    fun setPROMOTER_ID(PROMOTER_ID: String) {
        this.PROMOTER_ID = PROMOTER_ID
    }

    fun getPROMOTER_USER_ID(): String {
        return PROMOTER_USER_ID
    }

    fun setPROMOTER_USER_ID(PROMOTER_USER_ID: String) {
        this.PROMOTER_USER_ID = PROMOTER_USER_ID
    }

    fun getSkipAd(): Boolean {
        return skipAd
    }

    fun setSkipAd(skipAd: Boolean) {
        this.skipAd = skipAd
    }

    /**
     * If the activity was only brought to the front, pending handler work is cancelled after
     * showDialog has run.
     */
    fun handleData() {
        LogUtils.info(TAG, "handleData")
        showDialog()
        val launchIntent = activity?.getIntent()
        if (launchIntent != null && (launchIntent.getFlags() and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
        }
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_entry, container, false)
    }

    /**
     * Both issues collapse into one immediate LAUNCH. Removing first means repeated notifications
     * never queue more than one toNextPage.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        if (IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE == issue) {
            mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
            mHandle.sendEmptyMessage(MESSAGE_DELAY_LAUNCH)
        } else if (IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN == issue) {
            mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
            mHandle.sendEmptyMessage(MESSAGE_DELAY_LAUNCH)
        }
    }

    /**
     * Cancels the animation and every pending message, and clears the static cachedLaunchImage, so
     * no callback touches this fragment's view after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
        appearAnimation?.cancel()
        mHandle.removeCallbacksAndMessages(null)
        view?.findViewById<RelativeLayout>(R.id.id_entry_advertising_layout)?.clearAnimation()
        LauncherController.cachedLaunchImage = null
    }

    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        // LOGIN_FINISHED is mapped to onLoginFinished by its name string through reflection.
        // Renaming that method breaks delivery without any compile error.
        CommandMapBuilder.create(this, commandMap).add(CommandID.LOGIN_FINISHED, "onLoginFinished")
    }

    fun onLoginFinished(commonResult: CommonResult<*, *>?) {
        // toRoom routes to the saved room and shows the main page behind it; otherwise the normal
        // gated navigation runs.
        if (toRoom) {
            enterLiveRoom(mRoomID)
            mHandle.removeMessages(MESSAGE_DELAY_LAUNCH)
            mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH)
        } else {
            toNextPage()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request is recorded for code 1000 whatever the answer. The launch proceeds only when
        // every permission is granted.
        if (requestCode == 1000) {
            Preferences.currentEditor().putBoolean("LAUNCH_HAS_REQUEST_PERMISSION", true).commit()
            if (PermissionUtils.isAllGranted(grantResults)) {
                prepareLaunch()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older systems skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        handleData()
    }

    /**
     * Starts the application's deferred init, marks timing and starts the launcher unless login is
     * already under way. It then posts toNextPage to the main thread. On any exception it acts as
     * if launch completed, so a LAUNCH message still follows.
     */
    fun prepareLaunch() {
        try {
            com.welnotix.android.Application.application.startDeferredInit()
            TimeStatisticsUtils.markElapsed("activity prepareLaunch", "startApp")
            if (!jump2login) {
                launcherController!!.start()
            }
            Manager.getInstance().postToMainThread(Runnable {
                toNextPage()
            })
        } catch (e: Exception) {
            e.printStackTrace()
            onDataChanged(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE, null)
            Log.e(TAG, "prepareLaunch" + e.message)
        }


    }

    /**
     * Returns false when agreement is already stored, running init at once, and true when the
     * dialog is shown instead. Agree stores the flag and runs init; refuse kills the process.
     * Because the dialog cannot be cancelled, only these buttons close it.
     */
    fun showDialog(): Boolean {
        TimeStatisticsUtils.markElapsed("showDialog", "startApp")
        if (Preferences.getBoolean("USER_AGREE_AGREEMENT", false)) {
            init()
            return false;
        }
        val dialog = UiAlertDialog(activity)
            .setPositiveButton(
                "同意",
                DialogInterface.OnClickListener { dialog, which ->
                    run {
                        Preferences.currentEditor()
                            .putBoolean("USER_AGREE_AGREEMENT", true).commit()
                        init()
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
            .setMessageTopMargin(12)
            .setNegativeButton(
                "拒绝",
                DialogInterface.OnClickListener { dialog, which ->
                    run {
                        SophixManager.getInstance().killProcessSafely()
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
            .setTitleText("个人信息保护指引")
        dialog.setCancelable(false)
        dialog.show()
        // The global user-guide flag stays true while this dialog is open and is cleared when it
        // is dismissed.
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            BaseActivity.setShowUserGuildDialog(
                false
            )
        })
        BaseActivity.setShowUserGuildDialog(true)
        dialog.setScrollViewHeight(260)
        val tvMessage = dialog.findViewById<TextView>(com.xiaoneng.xnchatui.R.id.tvMessage)
        tvMessage.text = buildMessage()
        // A movement method is required for the ClickableSpan links in the message to receive
        // taps.
        tvMessage.setMovementMethod(com.welnotix.android.widget.LinkMovementClickMethod.getInstance())
        tvMessage.setGravity(Gravity.LEFT)
        // The advertising layout is made visible behind the consent dialog.
        requireView().findViewById<RelativeLayout>(R.id.id_entry_advertising_layout).visibility =
            View.VISIBLE

        return true;
    }


}
