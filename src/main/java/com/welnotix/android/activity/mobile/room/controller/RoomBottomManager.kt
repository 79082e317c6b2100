/*
 * Runs the bottom bar of a live room as one shared instance. register binds it to a context and
 * root view, builds the gift, message and sale-bag dialogs, creates a hidden task web view, and
 * subscribes to many IssueKey notifications and one bag-gifts-success command. onDataChanged is
 * the hub: each issue shows or dismisses a dialog, opens the task H5 window, or asks for a bag
 * refresh. The task web view normally sits as the bottom child of the root view with alpha 0 so it
 * can preload. It moves into the task popup window when shown and back to the root when that
 * window is dismissed. roomLoadData and roomStopLoad are per-room hooks, and unRegister drops
 * observers, dialogs, handler messages and the web view, which the shared instance would otherwise
 * keep holding.
 */
package com.welnotix.android.activity.mobile.room.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.BaseMessage
import com.welnotix.android.cloudapi.data.GiftUserInfo
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.storage.room.AppRoomSqlManager
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.framework.utils.fetchNewUserEnterInfo
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.hybrid.dsbridge.data.PublishData
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnComboListener
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.dialog.GameBagAlertDialog
import com.welnotix.android.widget.dialog.GameGiftBagDialog
import com.welnotix.android.widget.dialog.GameListDialog
import com.welnotix.android.widget.dialog.NewUserGetFreeGiftDialog
import com.welnotix.android.widget.dialog.PayLiveDialog
import com.welnotix.android.widget.dialog.RoomMultipleGiftDialog
import com.welnotix.android.widget.dialog.RoomSendMessageDialog
import com.welnotix.android.widget.dialog.RoomToolsBottomContainer
import com.welnotix.android.widget.dialog.SaleBagAlertDialog
import com.welnotix.android.widget.dialog.StarTipTaskDialog
import com.welnotix.android.widget.dialog.UserTaskDetailMenuDialog
import com.welnotix.android.widget.dialog_string.DialogString
import com.welnotix.android.widget.live.TaskJsActivityComWindow
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * @description 房间内底部栏的管理类
 */
class RoomBottomManager private constructor() : Handler.Callback, OnDataChangeObserver {

    /**
     * Set by register and cleared by unRegister; dialogs created later are built from it, so calls
     * made before register or after unRegister pass a null context.
     */
    private var context: Context? = null
    /**
     * Root view from register; the hidden task web view is inserted as its first child and H5
     * activity windows are attached to it.
     */
    private var rootView: ViewGroup? = null
    var mRoomMultipleGiftDialog: RoomMultipleGiftDialog? = null

    var mRoomSendMessageDialog: RoomSendMessageDialog? = null

    /**
     * Gift button view bound from outside; showBagRedCount looks up tvGiftRedTip inside it and the
     * gift guide uses it as its anchor.
     */
    var mGiftView: View? = null

    private var mPayLiveDialog: PayLiveDialog? = null
    var saleBagDialog: SaleBagAlertDialog? = null
    var starTipTaskDialog: StarTipTaskDialog? = null

    /**
     * The one task-center web view, shared between the root view (hidden, preloading) and the task
     * popup window (visible); it has a single parent at a time.
     */
    var mWebView: DX5WebView? = null

    private var mUserTaskMenuDialog: UserTaskDetailMenuDialog? = null

    var mToolsContainDialog: RoomToolsBottomContainer? = null

    private var mActivityH5Windows: TaskJsActivityComWindow? = null

    private var mGameListDialog: GameListDialog? = null

    /**
     * Handler whose callback is this manager; created in register and cleared together with its
     * pending messages in unRegister, so a delayed love-gift request cannot fire after unRegister.
     */
    private var mHandler: Handler? = null

    /**
     * Message codes posted to mHandler.
     */
    val SHOW_NEWUSERDIALOG = 1
    val SHOW_NEWUSER_LOVEGIFT = 2

    /**
     * Default-dispatcher scope for the database read in showBagRedCount; results are switched back
     * to Main before any view is touched.
     */
    var scope = CoroutineScope(Dispatchers.Default)

    /**
     * Minimum gap in milliseconds between two bag-gift requests sent by refreshBagGiftCount.
     */
    val MAX_REFRESH_BAG_TIME = 3000

    /**
     * Wall-clock milliseconds of the last bag-gift request; the starting value 0 lets the first
     * call through.
     */
    var refresh_bag_gift_time: Long = 0L

    /**
     * Load state of the current task page; replaced by a fresh default on every load and by an
     * error state when the main frame fails.
     */
    var webViewLoadResult = WebViewLoadResult()

    /**
     * The defaults mean "not failed"; isError is the flag showTaskH5Window checks, while isSuccess
     * is raised by onPageFinished only if no error was recorded.
     */
    class WebViewLoadResult(var isSuccess: Boolean = true, var isError: Boolean = false)

    companion object {

        private var mInstance: RoomBottomManager? = null

        // Double-checked creation: the outer null check skips the lock after the first call, and
        // the inner one keeps two threads that both passed the outer check from creating two
        // instances.
        @JvmStatic
        fun getInstance(): RoomBottomManager {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = RoomBottomManager()
                    }
                }
            }
            return mInstance!!
        }
    }

    /**
     * Records the failure so later showTaskH5Window calls show a toast instead of a blank page,
     * and closes the popup if the page fails while it is open.
     */
    private fun webViewLoadErrorAction() {
        webViewLoadResult = WebViewLoadResult(isSuccess = false, isError = true)
        if (mActivityH5Windows?.isShowing == true) {
            mActivityH5Windows?.dismiss()
        }
    }

    /**
     * Puts the web view back under the root view as its bottom-most child, invisible through alpha
     * 0. It must be detached first because a view can have only one parent. With doload true the
     * task URL is loaded again, which also resets the load state.
     */
    fun addWebViewToRoot(doload: Boolean) {
        removeWebViewParent()
        mWebView?.alpha = 0F
        rootView?.addView(mWebView, 0)
        if (doload) {
            loadTaskUrl()
        }
    }

    /**
     * While a new-user award is pending, the hint shows the nickname cut by StringUtils.truncate
     * with limit 6 plus a "(我)" suffix; otherwise it shows the default prompt.
     */
    fun bindBottomEditInfo(tv_hint: TextView?) {
        if (UserUtils.hasNewUserAward()) {
            tv_hint?.text = StringUtils.truncate(
                UserUtils.getUserInfoResult().getData()?.getNickName(),
                6
            ) + "(我)"
        } else {
            tv_hint?.text = "说点什么～"
        }
    }

    fun bindGiftView(view: View) {
        mGiftView = view
    }

    /**
     * Restarts a 5-second timer: because pending messages are removed first, several calls within
     * 5 s produce one love-gift request, 5 s after the last call.
     */
    fun checkLoveGift() {
        mHandler?.removeMessages(SHOW_NEWUSER_LOVEGIFT)
        mHandler?.sendEmptyMessageDelayed(SHOW_NEWUSER_LOVEGIFT, 5 * 1000L)
    }

    /**
     * Posts SHOW_NEWUSERDIALOG one second later, only when the camera is on.
     */
    fun checkRoomDialog() {
        //是否显示新用户弹框
        if (LiveCommonData.isCameraOn()) {
            mHandler?.sendEmptyMessageDelayed(SHOW_NEWUSERDIALOG, 1000L)
        }
    }

    /**
     * Only SHOW_NEWUSER_LOVEGIFT starts work here; returning false lets the Handler run its own
     * handleMessage as well.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            SHOW_NEWUSER_LOVEGIFT -> requestLoveGift()
        }
        return false
    }

    /**
     * Created once and reused. On dismiss, the listener returns the web view to the root without
     * reloading, asks for a throttled bag refresh and broadcasts ISSUE_TASK_DIALOG_DISMISS.
     */
    fun initTaskWindow() {
        if (mActivityH5Windows == null) {
            mActivityH5Windows = TaskJsActivityComWindow(context)
            mActivityH5Windows?.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            mActivityH5Windows?.height = ViewGroup.LayoutParams.MATCH_PARENT
            mActivityH5Windows?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mActivityH5Windows?.setOnDismissListener {
                addWebViewToRoot(false)
                refreshBagGiftCount()
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_TASK_DIALOG_DISMISS)
            }
        }
    }

    /**
     * Destroys any previous web view first, so every call builds a fresh one with a reset load
     * state. The task window is created before the JsApi so that JsApi can receive it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(context: Context) {
        webViewDestory()
        initTaskWindow()
        if (mWebView == null) {
            webViewLoadResult = WebViewLoadResult()
            mWebView = DX5WebView(context)
            mWebView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Caching is turned off here so each load fetches the task page again.
            mWebView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
            val activity = ActivityManager.getActivity(context)
            // The JS bridge, settings, user agent and client are set only when the context
            // resolves to an Activity; otherwise a bare web view is kept.
            if (activity != null) {
                mWebView?.addJavascriptObject(JsApi(activity, mActivityH5Windows), null)
                mWebView?.settings?.javaScriptEnabled = true
                mWebView?.settings?.domStorageEnabled = true
                mWebView?.openCache()
                // 设置WebView的userAgent
                val userAgentPrefix = EnvironmentUtils.getUserAgentPrefix()
                // The user agent is the environment prefix followed by the app's user-agent string
                // resource formatted with the version name.
                val userAgentSuffix = String.format(
                    BaseApplication.getApplication().getString(R.string.webview_user_agent),
                    EnvironmentUtils.Config.getVersionName()
                )
                mWebView?.settings?.userAgentString = userAgentPrefix + userAgentSuffix
                ReactJSObject(null).setJSObject(mWebView)
                mWebView?.settings?.javaScriptEnabled = true
                mWebView?.webViewClient = object : WebViewClient() {
                    // onPageFinished also fires after an error, so isSuccess is raised only when
                    // no error was recorded for this load.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        if (!webViewLoadResult.isError) {
                            webViewLoadResult.isSuccess = true
                        }
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        // Only main-frame failures count; a failed sub-resource such as an image
                        // does not mark the whole page as broken.
                        if (request != null && request.isForMainFrame) {
                            webViewLoadErrorAction()
                        }
                    }

                    // Older callback form without request details; it treats every error it
                    // reports as a page failure.
                    @Deprecated("")
                    override fun onReceivedError(
                        view: WebView?,
                        errorCode: Int,
                        description: String?,
                        failingUrl: String?
                    ) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        webViewLoadErrorAction()
                    }
                }
                // Transparent background so the page does not cover the room when displayed.
                mWebView?.setBackgroundColor(Color.TRANSPARENT)
                mWebView?.invalidate()
            }
        }
    }

    /**
     * Resets the load state before loading, so an earlier failure no longer blocks showing. The
     * URL comes from the user-tasks entry in properties, built through UrlUtils, and the load is
     * also reported to Sensors auto-tracking.
     */
    fun loadTaskUrl() {
        webViewLoadResult = WebViewLoadResult()
        val act2339Flint = PropertiesUtils.getAct2339Flint()
        val url = UrlUtils.buildUrl(act2339Flint.getUser_tasks())
        mWebView?.apply {
            loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }
    }

    /**
     * Single router for every subscribed issue; a null issue is ignored, and keys without a branch
     * fall into else and do nothing.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (issue == null) return
        when (issue) {
            IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE -> {       //关闭房间
                if (mRoomMultipleGiftDialog?.isShowing == true) {
                    mRoomMultipleGiftDialog?.dismiss()
                }
            }
            // Closes the gift panel first and stops if a pay dialog is already showing. Otherwise
            // a new PayLiveDialog is built on the current activity each time. The needed amount
            // comes from parseIntBeforeDot on the pay money's string form, or is 0 when data is
            // not a PayMoneyBean.
            IssueKey.ISSUE_SHOW_LIVE_PAY_DLG -> {      //弹出充值窗口
                if (mRoomMultipleGiftDialog?.isShowing == true) {
                    mRoomMultipleGiftDialog?.dismiss()
                }
                if (mPayLiveDialog?.isShowing == true) {
                    return
                }
                var money = 0
                val payMoneyBean = data as? PayMoneyBean
                if (payMoneyBean != null) {
                    money = UserUtils.parseIntBeforeDot(payMoneyBean.getPayMoney().toString())
                }
                // Without a current activity no pay dialog is shown, but the gift panel has
                // already been closed.
                val currentActivity = ActivityManager.getInstance().getCurrentActivity()
                if (currentActivity != null) {
                    val payLiveDialog = PayLiveDialog(currentActivity)
                    mPayLiveDialog = payLiveDialog
                    if (!payLiveDialog.isShowing) {
                        payLiveDialog.setNeedMoney(money)
                        payLiveDialog.show()
                    }
                }
            }
            IssueKey.ISSUE_OPEN_GIFT_DIALOG -> showGiftDialog(data)
            IssueKey.ISSUE_OPEN_TASK_MENU -> openUserTask()
            IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS -> {
                if (mUserTaskMenuDialog != null && mUserTaskMenuDialog?.isShowing() == true) {
                    mUserTaskMenuDialog?.dismiss()
                }
            }
            // Only data equal to the Int 1 starts the first guide step, and only once a gift view
            // is bound as the anchor.
            IssueKey.ISSUE_GIFT_GUIDE_STEP -> {
                if (data is Int && data == 1) {
                    val giftView = mGiftView
                    if (giftView != null) {
                        val roomActivity = ActivityManager.getActivity(context)
                        SendGiftGuideManager.showOneStepGuide(giftView, roomActivity)
                    }
                }
            }
            IssueKey.SELECT_SEND_GIFT -> showFirstSendGift(data)
            // Data is passed to GameUtils together with the current keyboard height; nothing
            // happens before register sets the root view.
            IssueKey.ISSUE_OPEN_HIBRID_WINDOW -> {
                val root = rootView
                if (root != null) {
                    GameUtils.showH5ActivityWindow(
                        context, root,
                        data, KeyboardHeightProvider.getKeyboardHeight(
                            context
                        )
                    )
                }
            }
            // Int data picks the task mode directly; any other data chooses the mode from whether
            // a new-user award is pending.
            IssueKey.ISSUE_SHOW_TASK_DIALOG -> {
                if (mRoomMultipleGiftDialog?.isShowing == true) {
                    mRoomMultipleGiftDialog?.dismiss()
                }
                if (data is Int) {
                    showTaskH5Window(data)
                } else {
                    showTaskByDefaultMode()
                }
            }
            IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH -> {
                refreshNewUserStatus()
            }
            // The dialog is created once and reused; String data rebinds the star info, and any
            // other data shows the previous binding again.
            IssueKey.ISSUE_STAR_NOTIFY_NEWUSER_TASK -> {
                if (starTipTaskDialog == null) {
                    starTipTaskDialog = StarTipTaskDialog(context)
                }
                if (data is String) {
                    starTipTaskDialog?.bindStarInfo(data)
                }
                starTipTaskDialog?.show()
            }
            // Shown only when the dialog exists and is not already showing; needRecodShow is set
            // to false before each show.
            IssueKey.ISSUE_STAR_NOTIFY_CHARGE_BOX -> {
                if (saleBagDialog?.isShowing == false) {
                    saleBagDialog?.needRecodShow = false
                    saleBagDialog?.show()
                }
            }
            // Both game-bag branches build a new dialog on every notification.
            IssueKey.ISSUE_STAR_NOTIFY_GAME_BAG -> {
                val gameBagAlertDialog = GameBagAlertDialog(context)
                gameBagAlertDialog.show()
            }
            IssueKey.ISSUE_GAME_BAG_SHOW -> {
                val gameGiftBagDialog = GameGiftBagDialog(context)
                gameGiftBagDialog.show()
            }
            // Both refresh branches go through the 3-second throttle in refreshBagGiftCount.
            IssueKey.ISSUE_PAY_SUCCESS_NOTIFY -> {
                refreshBagGiftCount()
            }
            IssueKey.ISSUE_SEND_GIFT_USER_SUCCESS -> {
                refreshBagGiftCount()
            }
            else -> {}
        }
    }

    /**
     * 背包数据请求成功后刷新红点
     */
    fun onRequestBagInfoSuccess() {
        // CommandCenter reaches this method by its name "onRequestBagInfoSuccess", registered in
        // register, so renaming it breaks that mapping.
        showBagRedCount()
    }

    /**
     * The dialog is created lazily once a context exists; with a null context, nothing is shown.
     */
    fun openUserTask() {
        if (mUserTaskMenuDialog == null) {
            context?.let { mUserTaskMenuDialog = UserTaskDetailMenuDialog(it) }
        }
        mUserTaskMenuDialog?.show()
    }

    /**
     * Throttle example: with the last request at 10000 ms, a call at 12000 sees 2000 < 3000 and is
     * dropped, while a call at 13000 sends REQUEST_BAG_GIFTS and records 13000. Dropped calls are
     * not retried.
     */
    fun refreshBagGiftCount() {
        if (System.currentTimeMillis() - refresh_bag_gift_time >= MAX_REFRESH_BAG_TIME) {
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
            refresh_bag_gift_time = System.currentTimeMillis()
        }
    }

    fun refreshNewUserStatus() {
        // The fetched result itself is not read. After a successful fetch it broadcasts true only
        // if a new-user award is available and the room mode is standard or audio/default,
        // otherwise false; a failure broadcasts nothing.
        fetchNewUserEnterInfo("", 0, object : RequestCallback<NewUserEnterInfo> {
            override fun onRequestSuccess(result: NewUserEnterInfo?) {
                if (UserUtils.isNewUserAwardAvailable()
                    && (LiveCommonData.getRoomMode() == LiveCommonData.modeStandard || LiveCommonData.isAudioOrDefaultMode())
                ) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_REFRESH_NEWUSERGIFTDIALOG, true)
                } else {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_REFRESH_NEWUSERGIFTDIALOG, false)
                }
            }

            override fun onRequestFailure(result: NewUserEnterInfo?) {}
        })
    }

    /**
     * 注册页面上的按钮.
     */
    fun register(context: Context, view: ViewGroup) {
        // Context and root must be stored before initWebView and the dialogs are built, since
        // those use them.
        this.context = context
        this.rootView = view
        initWebView(context)
        mRoomMultipleGiftDialog = RoomMultipleGiftDialog(context).apply {
            comBoListener = object : OnComboListener {
                override fun clickGiftButton() {
                    DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_CLICK_COMBOVIEW)
                }

                override fun showCombo(show: Boolean) {
                    DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_SHOW_COMBOVIEW, show)
                }
            }
        }
        mRoomSendMessageDialog = RoomSendMessageDialog(context)
        saleBagDialog = SaleBagAlertDialog(context)
        // Handler(Callback) binds to the calling thread's looper, so register is expected to run
        // on the main thread.
        mHandler = Handler(this)

        // A second registration with CommandCenter is reported as an exception, carrying star id
        // and room mode, instead of registering again; the observers below are still added.
        if (CommandCenter.getInstance().isRegistered(this)) {
            CrashHelper.reportException(
                    Exception(
                            "重复registerCommandMap" + "   roomId:" + LiveCommonData.getStarId() +
                                    "  extensionType:" + LiveCommonData.getRoomMode()
                    )
            )
        } else {
            // Maps REQUEST_BAG_GIFTS_SUCCESS to onRequestBagInfoSuccess by method name.
            CommandMapBuilder.create(this).add(
                    CommandID.REQUEST_BAG_GIFTS_SUCCESS,
                    "onRequestBagInfoSuccess"
            ).register()
        }
        //监听房间关闭
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)
        //弹出充值窗口
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)
        //弹出礼物面板
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GIFT_DIALOG, this)
        //menu
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_TASK_MENU, this)
        //设置赠送礼物
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this)
        //弹出h5 活动框
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this)
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS, this)
        //礼物引导回调
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_GUIDE_STEP, this)
        //任务中心
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_TASK_DIALOG, this)
        //刷新新手任务入口数据
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_NEWUSER_TASK_ENTER_REFRESH, this)
        //弹出新手任务弹框监听
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_STAR_NOTIFY_NEWUSER_TASK, this)
        //弹出热销礼包
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_STAR_NOTIFY_CHARGE_BOX, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_SEND_GIFT_USER_SUCCESS, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_STAR_NOTIFY_GAME_BAG, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_GAME_BAG_SHOW, this)

        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_SEND_GIFT_USER_SUCCESS, this)
    }

    /**
     * Detaches the web view from whichever parent holds it, root view or popup.
     */
    fun removeWebViewParent() {
        val parent: ViewParent? = mWebView?.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(mWebView)
        }
    }

    /**
     * On success, asks for bag gifts directly, bypassing the refreshBagGiftCount throttle, and
     * shows the free-gift dialog; failures are silent.
     */
    fun requestLoveGift() {
        val apiV2Url: String = APIConfig.getCryoliteApiV2Url()
        RetrofitManager.getApiService<ApiV2Service>(
                apiV2Url,
                ApiV2Service::class.java
        )
            .getNewUserFreeGift().enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
                    val newUserGetFreeGiftDialog = NewUserGetFreeGiftDialog(context)
                    newUserGetFreeGiftDialog.show()
                }

                override fun onRequestFailure(result: BaseResult?) {}
            })
    }

    /**
     * Per-room entry: closes the gift panel, reloads the task page into the root, clears the input
     * and checks the room type. It then acts on one-shot values in room extra info; each is
     * cleared after use so it acts only once.
     */
    fun roomLoadData() {
        if (mRoomMultipleGiftDialog != null && mRoomMultipleGiftDialog?.isShowing() == true) {
            mRoomMultipleGiftDialog?.dismiss()
        }
        addWebViewToRoot(true)
        mRoomSendMessageDialog?.clearInputText()
        mRoomMultipleGiftDialog?.checkRoomType()
        //如果有打开背包的逻辑
        if (LiveCommonData.getRoomExtraInfo().isNotifyGiftDialog) {
            showGiftDialog(null)
            LiveCommonData.getRoomExtraInfo().isNotifyGiftDialog = false;
        }
        // Packs the URL into JSON with type popupWindow and rebroadcasts it as
        // ISSUE_OPEN_HIBRID_WINDOW, which this manager's own observer handles through GameUtils.
        if (!LiveCommonData.getRoomExtraInfo().openPopupWebviewUrl.isNullOrEmpty()) {
            val jsonObj = JSONObject()
            jsonObj.put("type", "popupWindow")
            jsonObj.put("url", LiveCommonData.getRoomExtraInfo().openPopupWebviewUrl)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, jsonObj.toString())
            LiveCommonData.getRoomExtraInfo().openPopupWebviewUrl = ""
        }
        //响应IM跳转事件
        if (!LiveCommonData.getRoomExtraInfo().imJumpAction.isNullOrEmpty()){
            // The action is read, then cleared before the jump; imJumpUrl is passed in the
            // needLogin parameter position.
            val action = LiveCommonData.getRoomExtraInfo().imJumpAction
            val needLogin = LiveCommonData.getRoomExtraInfo().imJumpUrl
            LiveCommonData.getRoomExtraInfo().imJumpAction = ""
            ImProviderManager.jumpByAction(ActivityManager.getInstance().currentActivity,action,needLogin,null)
        }
        //刷新im总未读消息
        ImProviderManager.refreshTotalUnreadCount()
        //更新新手任务入口数据
        refreshNewUserStatus()
        //刷新背包数据
        refreshBagGiftCount()
    }

    fun roomStopLoad() {
        if (mRoomMultipleGiftDialog != null && mRoomMultipleGiftDialog?.isShowing() == true) {
            mRoomMultipleGiftDialog?.dismiss()
        }
    }

    /**
     * show=false hides the badge at once; otherwise the unseen count is read off the main thread.
     * A count over 99 shows "99+", one below 1 hides the badge, and 1 to 99 shows the number. For
     * example, 0 hides it, 42 shows "42" and 150 shows "99+".
     */
    fun showBagRedCount(show: Boolean = true) {
        mGiftView?.let {
            val tvGiftRedTip = it.findViewById<TextView>(R.id.tvGiftRedTip)
            if (tvGiftRedTip != null) {
                if (!show) {
                    tvGiftRedTip.visibility = View.GONE
                } else {
                    scope.launch {
                        val sumUnLookCount = AppRoomSqlManager.sumUnLookCount()
                        withContext(Dispatchers.Main) {
                            when {
                                sumUnLookCount > 99 -> {
                                    tvGiftRedTip.text = "99+"
                                    tvGiftRedTip.visibility = View.VISIBLE
                                }

                                1L > sumUnLookCount || 99 < sumUnLookCount -> {
                                    tvGiftRedTip.visibility = View.GONE
                                }

                                else -> {
                                    tvGiftRedTip.text = sumUnLookCount.toString()
                                    tvGiftRedTip.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One-time redirect: while IS_SHOW_SEND_GIFT_DIALOG is empty and a CURRENT_GET_GIFT_ID is
     * stored, it opens the panel on that gift with the tab set to "背包" and stores "1". Later calls
     * then open the panel with the passed object. toLong throws on a non-numeric stored id.
     */
    fun showFirstSendGift(`object`: Any?) {
        val isShow: String = SecretFileUtil.getInstance()
            .getString("IS_SHOW_SEND_GIFT_DIALOG", "")
        if (isShow.isEmpty()) {
            var giftId = SecretFileUtil.getInstance().getString("CURRENT_GET_GIFT_ID", "")
            //判断给房间用户点击礼盒物品后，弹出礼物面板
            if ( !giftId.isNullOrEmpty()) {
                val data = GiftUtils.findGiftById(giftId.toLong())
                data.tabName = "背包"
                showGiftDialog(data)
                SecretFileUtil.getInstance().putString2("IS_SHOW_SEND_GIFT_DIALOG", "1")
                return
            }
        }
        showGiftDialog(`object`)
    }

    /**
     * When logged in, the dialog is created lazily and shown if not already visible; when logged
     * out, the login selector opens instead. The tracking event is sent in both cases. context!!
     * throws if called before register.
     */
    fun showGameListDialog() {
        if (UserUtils.isLoggedIn()) {
            if (mGameListDialog == null) {
                mGameListDialog = GameListDialog(context!!)
            }
            if (!mGameListDialog!!.isShowing) {
                mGameListDialog?.show()
            }
        } else {
            LoginUtils.showLoginSelector(context, DialogString.getClickChatEdittextPrompt())
        }
        SensorsAutoTrackUtils.getInstance().trackEvent("A087b017")
    }

    fun showGiftDialog(`object`: Any?) {
        // The temporary recipient is cleared on every call. A To becomes the recipient, a Gift
        // preselects its tab and gift, and any other value, including null, just opens the panel.
        mRoomMultipleGiftDialog?.clearTempGiftUser()
        if (`object` is To) {
            val to: To = `object`
            val giftUserInfo = GiftUserInfo()
            giftUserInfo.setUserId(to.id)
            giftUserInfo.setNickName(to.nickName)
            giftUserInfo.setPicUrl(to.pic)
            mRoomMultipleGiftDialog?.setTempGiftUser(giftUserInfo)
        } else if (`object` is GiftListResult.Gift) {
            mRoomMultipleGiftDialog?.setTabAndGift(`object`, false)
        }
        if (mRoomMultipleGiftDialog != null && !mRoomMultipleGiftDialog!!.isShowing()) {
            mRoomMultipleGiftDialog!!.show()
        }
    }

    fun showTaskByDefaultMode() {
        if (UserUtils.hasNewUserAward()) {
            showTaskH5Window(newsTaskMode())
        } else {
            showTaskH5Window(dailyTaskMode())
        }
    }

    /**
     * 显示任务H5窗口
     * @param mode 任务模式
     */
    fun showTaskH5Window(mode: Int) {
        // Makes sure the popup exists even if it was never created since register.
        initTaskWindow()

        // A recorded failure blocks showing; only loadTaskUrl or a new initWebView resets it.
        if (webViewLoadResult.isError) {
            PromptUtils.showToast("页面加载失败")
            return
        }

        // The web view must leave the root view before the popup can host it, and alpha 1 undoes
        // the hidden preload state.
        removeWebViewParent()
        mActivityH5Windows?.setWebView(mWebView)
        mWebView?.alpha = 1F
        mActivityH5Windows?.run {
            // The popup is shown at the bottom of the activity's decor view; with no activity it
            // is not shown, but the messages below are still sent.
            val activity: Activity? = ActivityManager.getActivity(this@RoomBottomManager.context)
            val window = activity?.window
            window?.run {
                mActivityH5Windows?.showAtLocation(decorView, Gravity.BOTTOM, 0, 0)
            }
        }
        // Two messages go to the page: the first says the web view is now visible, and the second
        // switches the tab to "news" when mode equals newsTaskMode() and to "daily" for any other
        // value.
        run {
            val data = PublishData<Any>()
            data.action = "lib.message.publish"
            val baseMessage = BaseMessage<Any>()
            baseMessage.action = "bridge.webView.show"
            data.data = baseMessage
            mActivityH5Windows?.sendToJs(data)
        }

        run {
            val data = PublishData<Any>()
            data.action = "lib.message.publish"
            val baseMessage = BaseMessage<Any>()
            baseMessage.action = "bridge.userTasks.switchTab"
            baseMessage.data = SwitchTabBean().apply {
                type = if (mode == newsTaskMode()) "news" else "daily"
            }
            data.data = baseMessage
            mActivityH5Windows?.sendToJs(data)
        }
    }

    /**
     * 显示底部的工具栏dialog
     */
    fun showToolsContain() {
        if (mToolsContainDialog == null) {
            mToolsContainDialog = RoomToolsBottomContainer(context)
        }
        mToolsContainDialog?.show()
    }


    /**
     * 取消页面上的按钮.
     */
    fun unRegister() {
        // Command and notification subscriptions are dropped first, so no callback runs while
        // fields are being cleared. Pending handler messages are dropped next.
        CommandCenter.getInstance().unregister(this)
        DataChangeNotification.getInstance().removeObserver(this)
        GameUtils.closeWindow()
        context = null
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null

        mRoomMultipleGiftDialog?.dismiss()
        mRoomMultipleGiftDialog?.onDestory()
        mRoomMultipleGiftDialog = null

        mRoomSendMessageDialog?.dismiss()
        mRoomSendMessageDialog?.onDestory()
        mRoomSendMessageDialog = null

        mGameListDialog?.dismiss()
        mGameListDialog = null

        mPayLiveDialog?.dismiss()
        mPayLiveDialog = null

        mUserTaskMenuDialog?.dismiss()
        mUserTaskMenuDialog = null

        // The popup destroys the web view it holds; webViewDestory below then releases this
        // manager's own reference.
        mActivityH5Windows?.destroyWebView()
        mActivityH5Windows = null

        rootView = null

        mGiftView = null

        saleBagDialog?.dismiss()
        saleBagDialog = null

        starTipTaskDialog?.dismiss()
        starTipTaskDialog = null

        webViewDestory()

        mToolsContainDialog?.dismiss()
        mToolsContainDialog = null
    }

    /**
     * h5 页面的destory的操作
     */
    fun webViewDestory() {
        // 释放WebView
        if (mWebView != null) {
            // Detaches before destroying, and setting the field to null lets initWebView build a
            // new web view next time.
            removeWebViewParent()
            mWebView?.removeAllViews()
            mWebView?.destroy()
            mWebView = null
        }
    }
}
