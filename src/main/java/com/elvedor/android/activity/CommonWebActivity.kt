/*
 * Hosts a web page inside a hybrid web view and passes events between that page and native
 * features. open() starts the activity and puts the URL and an H5Type into its extras. initViews()
 * sets up the web view, registers this activity for a group of app-wide data-change keys and for
 * network status, and then loads the URL. Native events arrive in onDataChanged. Some are sent to
 * the page as JSON action strings through callJs. Others start native work: payment and share
 * dialogs, a permission request, or the jump to PPLiveActivity. The H5Type decides how the back
 * key and network loss are handled, and onDestroy undoes all the registrations and destroys the
 * web view.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import com.welnotix.android.cloudapi.data.PPMessageData
import com.welnotix.android.cloudapi.data.PPPushStreamData
import com.welnotix.android.cloudapi.data.PPSpeedData
import com.welnotix.android.cloudapi.data.PickInviteData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.helper.PayManager
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.callJs
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.base.hasPermission
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.elvedor.android.bean.PPLiveCommend
import com.elvedor.android.dialog.PPShareChannelDialog
import com.elvedor.android.dialog.PPSharePosterDialog
import com.elvedor.android.dialog.PPShareTypeDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.sensetime.utils.NetworkUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R
import java.math.BigDecimal
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class CommonWebActivity : LocalActivity(), OnDataChangeObserver, NetConnectStatusManager.OnNetListener {
    override fun getLayoutId() = R.layout.activity_evaluate


    /**
     * Cleared and set to null in releaseWeb.
     */
    var mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Read once, on first access, from the "type" extra that open() writes. It holds an H5Type
     * name and is compared against those names in beforeBackPressed and onLost.
     */
    val type: String? by lazy { intent?.getStringExtra("type") }
    /**
     * Read once, on first access, from the "REQUEST_URL" extra that open() writes; load() passes
     * it to the web view.
     */
    val url: String? by lazy { intent?.getStringExtra("REQUEST_URL") }
    /**
     * Set to true only by ISSUE_PAY_SUCCESS_NOTIFY. While it is true, the pay dialog's dismiss
     * listener sends nothing to the page.
     */
    var paySuccess = false
    /**
     * Updated by the network callbacks. In LOT_MATCHING mode it decides whether the back key is
     * passed to the page.
     */
    var isConnectNet = true
    /**
     * Holds the value of the last PP_H5_RELOAD event. onResume reloads the page only when it
     * equals "1", then sets it back to "0".
     */
    var reload: String? = "0"
    /**
     * Both camera and microphone are needed before the matching page is opened.
     */
    private var wheatPermission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    /**
     * The result map is not read. The callback reopens the matching page and then checks each
     * permission again itself. If either one is still denied, it shows a toast that names both
     * permissions.
     */
    val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->

            open(this, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            if (!hasPermission(this, Manifest.permission.CAMERA) || !hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                val cameraName = PermissionUtils.getPermissionName(Manifest.permission.CAMERA)
                val audioName = PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)
                PromptUtils.showToast("我们需要${cameraName}和${audioName}权限才能进行${cameraName}和${audioName}的开关")
            }
        }


    companion object {

        @JvmStatic
        fun open(context: Context?, url: String?, type: H5Type = H5Type.DEFAULT) {
            // A null or empty URL, or a null context, only shows an error toast and starts
            // nothing.
            if (url.isNullOrEmpty() || context == null) {
                PromptUtils.showToast("URL解析错误")

            } else {
                // Stores the type in shared static state as well as in the intent. releaseWeb puts
                // it back to DEFAULT when this screen is destroyed.
                PPLiveCommend.h5Type = type.name
                val intent = Intent(context, CommonWebActivity::class.java)
                intent.putExtra("REQUEST_URL", url)
                intent.putExtra("type", type.name)
                context.startActivity(intent)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, together with the enter transition, so both take effect
        // before the base class builds the screen.
        orientation()
        overridePendingTransition(
            com.xiaoneng.xnchatui.R.anim.pp_live_left_in,
            com.xiaoneng.xnchatui.R.anim.pp_live_left_out
        )
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        // The transition is set after super.finish() so that it is used for the closing animation.
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(
                com.xiaoneng.xnchatui.R.anim.pp_live_left_in,
                com.xiaoneng.xnchatui.R.anim.pp_live_left_out
            )
        }
    }


    override fun beforeBackPressed(): Boolean {
        // In LOT_MATCHING mode the back key goes to the page. If the network is down it returns
        // false and nothing is sent. If the network is up it sends bridge.fate.back and returns
        // true.
        return if (type == H5Type.LOT_MATCHING.name) {
            if (!isConnectNet) {
                false
            } else {
                val jsonObject = JSONObject()
                jsonObject.put("action", "bridge.fate.back")
                val action = jsonObject.toString()
                callJs(mDXWeb, action)
                true
            }
        } else if (H5Type.PP_SOCIETY.name == type && mDXWeb.canGoBack()) {
            mDXWeb.goBack()
            true
        } else {
            super.beforeBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        mDXWeb.onPause()
    }

    override fun onResume() {
        super.onResume()
        mDXWeb.onResume()
        // A pending reload is done only once per PP_H5_RELOAD "1" event, because the flag is reset
        // straight after.
        if ("1" == reload) {
            mDXWeb.reload()
            reload = "0"
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // While isRequestedOrientation() reports true, every orientation request is ignored.
        if (isRequestedOrientation()) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    /**
     * Created on first access, filling its parent. initViews adds it to mFMRoot, so lifecycle
     * calls made before that would still create it.
     */
    val mDXWeb: DX5WebView by lazy {
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        DX5WebView(this).apply { layoutParams = params }
    }

    override fun initViews() {
        // Each key registered here is handled in onDataChanged. Any other key falls through to the
        // else branch and is ignored.
        DataChangeNotification.getInstance().addObserver(IssueKey.SPEED_MATCH_RESULT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MATCHING_PUSH_STREAM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_ALI_PAY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_ALI_WHECHAT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_SHARE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_TO_LOT_MATCHING, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_LINK_SHARE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_POSTER_SHARE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_H5_RELOAD, this)
        NetConnectStatusManager.addListener(this)
        val webSetting = mDXWeb.settings
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes JsApi to page scripts, with this activity passed as both constructor arguments.
        // The script bridge is registered before JavaScript is enabled and before the page loads.
        mDXWeb.addJavascriptObject(JsApi(this, this), null)
        webSetting.javaScriptEnabled = true
        val userAgent = webSetting.userAgentString
        // Appends the app's suffix to the default user agent, so the page can tell it is running
        // inside the app.
        webSetting.userAgentString = userAgent + EnvironmentUtils.getUserAgentSuffix()
        val reactJSObject = ReactJSObject(null)
        reactJSObject.setJSObject(mDXWeb)
        mDXWeb.webViewClient = object : WebViewClient() {
            // A progress dialog covers each page load from start to finish.
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                PromptUtils.showProgressDialog(this@CommonWebActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                PromptUtils.dismissProgressDialog()
            }

        }

        mDXWeb.openCache()
        // The view is attached before load(), so the page loads into a visible container.
        findViewById<FrameLayout>(R.id.mFMRoot).addView(mDXWeb)
        load()
        // Takes the current state once; onAvailable and onLost keep it up to date after that.
        isConnectNet = NetworkUtils.isNetworkAvailable(this)
        PayManager.getInstance().register(this)
    }

    private fun load() {
        val url = url
        try {
            // Any exception from loading or from the tracking call is printed and otherwise
            // ignored, so the screen stays open without a page.
            mDXWeb.loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(mDXWeb, url)
            return
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when (issueKey) {
            IssueKey.SPEED_MATCH_RESULT -> {
                (data as PPSpeedData?)?.let {
                    // A null or empty match list sends nothing to the page.
                    val list = it.list ?: return@let
                    if (list.isNotEmpty()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("action", "bridge.fate.on")
                        // The whole PPSpeedData object, not just its list, is converted to JSON
                        // and sent as the data of bridge.fate.on.
                        val json = JSONUtils.convertJSONObject(it)
                        jsonObject.put("data", JSONObject(json))
                        val action = jsonObject.toString()
                        callJs(mDXWeb, action)
                    }
                }
            }

            IssueKey.MATCHING_PUSH_STREAM -> {
                LogUtils.info("PPLive", "receive MATCHING_PUSH_STREAM 1")
                // When video chat is blocked the push is dropped. The page is not told and no live
                // screen opens.
                if (UserTaskManager.isVideoChatBlocked()) {
                    return
                }
                // A missing body or user ends the handler without doing anything.
                val pushStreamData = (data as PPMessageData<PPPushStreamData?>).body ?: return
                val user = pushStreamData.user ?: return

                val jsonObject = JSONObject()
                jsonObject.put("action", "bridge.fate.pick")
                val json = JSONUtils.convertJSONObject(user)
                jsonObject.put("data", JSONObject(json))
                val action = jsonObject.toString()
                callJs(mDXWeb, action)

                // The push data is kept in shared static state so the live screen can read it. The
                // page is told about the pick first, and then this screen starts the live screen
                // and closes itself.
                PPLiveCommend.pushStreamData = pushStreamData
                val pickInviteData = PickInviteData()
                pickInviteData.user = user
                LogUtils.info("PPLive", "receive MATCHING_PUSH_STREAM start")
                val intent = Intent(this, PPLiveActivity::class.java)
                intent.putExtra("EXTRA_INVITE_DATA", pickInviteData)
                intent.putExtra("EXTRA_INVITE_ID", pushStreamData.pick_id)
                intent.putExtra("EXTRA_USER_ACTIVE", false)
                intent.putExtra("EXTRA_SYSTEM_PROXY", true)
                intent.putExtra("IS_SOON_OPEN", true)
                startActivity(intent)
                finish()
                return
            }

            IssueKey.ISSUE_SHOW_LIVE_PAY_DLG -> {
                // The dialog is created once and reused. It is shown only while this activity is
                // alive and the dialog is not already on screen; a repeated event while it is
                // showing does nothing. The dismiss listener is attached again each time the
                // dialog is shown.
                if ((mPayLiveDialog == null || !mPayLiveDialog!!.isShowing) && ActivityManager.getInstance().isActivityAlive(this)) {
                    if (mPayLiveDialog == null) {
                        mPayLiveDialog = PPUnifyPayDialog(this)
                    }
                    if (!mPayLiveDialog!!.isShowing) {
                        mPayLiveDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialogInterface: DialogInterface?) {
                                // If the payment succeeded, nothing is sent. Otherwise the page
                                // receives bridge.pay.result with isSuccess false.
                                if (paySuccess) {
                                    return
                                }
                                val jsonObject = JSONObject()
                                jsonObject.put("action", "bridge.pay.result")
                                val dataObject = JSONObject()
                                dataObject.put("isSuccess", paySuccess)
                                jsonObject.put("data", dataObject)
                                val action = jsonObject.toString()
                                callJs(mDXWeb, action)
                            }

                        })
                        mPayLiveDialog!!.show()
                    }
                    return
                }
            }

            IssueKey.ISSUE_PAY_SUCCESS_NOTIFY -> {
                // The flag is set before the dialog is dismissed, so the dismiss listener sees
                // true and does not send a failure result to the page.
                paySuccess = true
                if (mPayLiveDialog != null && mPayLiveDialog!!.isShowing) {
                    mPayLiveDialog!!.dismiss()
                    return
                }
            }

            IssueKey.PP_H5_ALI_PAY -> {
                // The event data must be the price as a String; aliPay and weChatPay parse it.
                aliPay(data as String)
            }

            IssueKey.PP_H5_ALI_WHECHAT -> {
                weChatPay(data as String)
            }

            IssueKey.ISSUE_CLOSE_RECHARGE -> {
                // Reports success for the request created by the most recent aliPay or weChatPay
                // call. If no payment has been started, nothing happens.
                if (payBuilder == null) {
                    return
                }
                PayManager.getInstance().onPaySuccess(payBuilder)
            }

            IssueKey.PP_H5_SHARE -> {
                PPShareTypeDialog().show(supportFragmentManager, "PPSharePosterDialog")
            }

            IssueKey.PP_H5_LINK_SHARE -> {
                PPShareChannelDialog().show(supportFragmentManager, "PPShareChannelDialog")
            }

            IssueKey.PP_H5_POSTER_SHARE -> {
                PPSharePosterDialog().show(supportFragmentManager, "PPShareTypeDialog")
            }


            IssueKey.PP_TO_LOT_MATCHING -> {
                // With both permissions already granted, the matching page opens straight away.
                // Otherwise the system request runs, and its callback opens the page.
                if (hasPermissions(this, wheatPermission)) {
                    open(this, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
                } else {
                    requestPermission.launch(wheatPermission)
                }
            }


            IssueKey.PP_H5_RELOAD -> {
                reload = data as String?
            }

            else -> return
        }
    }

    /**
     * Each aliPay or weChatPay call replaces this with a new request, so only the latest payment
     * can be reported by ISSUE_CLOSE_RECHARGE.
     */
    private var payBuilder: PayBuilder? = null

    //微信
    private fun weChatPay(price: String) {
        payBuilder = PayBuilder()
        payBuilder!!.bigDecimal = BigDecimal.valueOf(price.toDouble())
        PayManager.getInstance().payByWeChat(payBuilder)
    }

    //支付宝

    private fun aliPay(price: String) {
        payBuilder = PayBuilder()
        payBuilder!!.bigDecimal = BigDecimal.valueOf(price.toDouble())
        // The result comes back through the listener; on success it is reported with the same
        // request object that was created here.
        PayManager.getInstance().payByAlipay(payBuilder, object : PayManager.onPayStatusListener {
            override fun onSuccess() {
                PayManager.getInstance().onPaySuccess(payBuilder)
            }

            override fun onFailed() {

            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the notification center; releaseWeb handles the web view,
        // network listener and pay manager.
        DataChangeNotification.getInstance().removeObserver(this)
        releaseWeb()
    }

    private fun releaseWeb() {
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        // The web view is destroyed before the container's children are removed. The safe call on
        // findViewById covers a layout with no mFMRoot.
        mDXWeb.destroy()
        findViewById<FrameLayout>(R.id.mFMRoot)?.removeAllViews()
        NetConnectStatusManager.removeListener(this)
        PayManager.getInstance().unregister()
        // Puts back the shared type that open() set.
        PPLiveCommend.h5Type = H5Type.DEFAULT.name
    }

    override fun onAvailable() {
        isConnectNet = true
    }

    override fun onLost() {
        isConnectNet = false
        // The network-lost toast appears only in matching mode, although the flag changes in every
        // mode.
        if (H5Type.LOT_MATCHING.name == type) {
            PromptUtils.showToast("网络连接已断开")
        }
    }

    override fun onCapabilitiesChanged(type: NetConnectStatusManager.NetConnectType) {
    }

    /**
     * Created on the first ISSUE_SHOW_LIVE_PAY_DLG event and reused after that.
     * ISSUE_PAY_SUCCESS_NOTIFY dismisses it if it is showing.
     */
    private var mPayLiveDialog: PPUnifyPayDialog? = null

}
