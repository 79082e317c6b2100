/*
 * Shows the discover page in an X5 WebView, with a JS bridge object attached and an error view
 * that swaps in when loading fails. A sliding-up gesture either reloads the page after an error or
 * asks the loaded page to refresh itself through a JSON bridge message. The first time the
 * fragment becomes visible, a logged-in user may be asked for location permission. That request is
 * limited by a timestamp kept in Preferences, and a granted permission triggers a location upload
 * command. A location-report-success notification also makes the page refresh.
 */
package com.welnotix.android.fragment.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.WebViewClientPlus
import com.welnotix.android.hybrid.dsbridge.api.callJs
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_home_find.*
import org.json.JSONObject

class HomeFindFragment : BaseFragment(), OnSlidingUpListener, OnDataChangeObserver {

    private val TAG = "HomeFindFragment"

    /**
     * Preferences key holding the time, in milliseconds, of the last location permission request
     * made here.
     */
    val SaveTag = "MAIN_HAS_REQUEST_PERMISSION_TIME" + "_" + "location_time"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_find, container, false)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
                .titleBar(webView)
                .statusBarDarkFont(true)
                .init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bridge object and the settings are set up before load(), so the first page load
        // already has JavaScript and the JS API.
        webView.addJavascriptObject(JsApi(activity, this), null)
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.x5WebViewExtension?.setScrollBarFadingEnabled(false)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.userAgentString = EnvironmentUtils.getSystemUserAgent()
        // The custom client calls onErrer on a load failure, which sets isLoadError and swaps in
        // the error view.
        webView.webViewClient = client
        ReactJSObject(null).setJSObject(webView)
        webView.openCache()
        load()
        tvRefreshNow.setOnClickListener {
            hideError()
            load()
        }
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOCATION_REPORT_SUCCESS, this)

        // Adds bottom padding to the page: 40 dp on full-screen devices and 30 dp on others.
        if (DisplayUtils.isFullScreenDevice()) {
            webView.setPadding(0, 0, 0, DisplayUtils.dpToPx(40))
        } else {
            webView.setPadding(0, 0, 0, DisplayUtils.dpToPx(30))
        }
    }

    /**
     * Makes the location check run only the first time this fragment instance becomes visible.
     */
    var isFirstVisible = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !isFirstVisible) {
            isFirstVisible = true
            // 上报逻辑
            val lastRequestPermissionTime = Preferences.getLong(SaveTag, 0);
            if (UserUtils.isLoggedIn() && DateUtils.isOlderThanTwoDays(lastRequestPermissionTime)) {
                // The timestamp is saved before asking for permission, so the throttle applies
                // whether or not the user grants it.
                Preferences.currentEditor().putLong(SaveTag, System.currentTimeMillis());
                // The callback runs only when location permission is held. It then dispatches the
                // UPLOAD_USER_LOCATION command.
                PermissionUtils.requestPermissions(context, PermissionUtils.LOCATION_PERMISSIONS, 3, object : PermissionUtils.PermissionRequestSuccessCallBack {
                    override fun onHasPermission() {
                        CommandCenter.getInstance().execute(Command(CommandID.UPLOAD_USER_LOCATION))
                    }
                })
            }
        }
    }

    /**
     * Loads the configured discover URL and reports it to the Sensors analytics helper. Any
     * exception is only printed, which leaves the current page as it is.
     */
    private fun load() {
        try {
            val discoverUrl = PropertiesUtils.getH5_2339Flint().discoverUrl
            webView.loadUrl(discoverUrl)
            SensorsDataAutoTrackHelper.loadUrl2(webView, discoverUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the page the message {"action":"bridge.finds.refresh"} through callJs, so the page
     * refreshes itself without a full reload.
     */
    private fun refresh() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("action", "bridge.finds.refresh")
            callJs(webView, jsonObject.toString())
        } catch (e: Exception) {
            LogUtils.logStackTrace(e)
        }
    }

    /**
     * Set by the client on a load failure. slidingUp reads it and clears it to decide between a
     * reload and a refresh.
     */
    var isLoadError = false

    private fun hideError() {
        emptyView.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    private fun showError() {
        emptyView.visibility = View.VISIBLE
        webView.visibility = View.GONE
    }

    private var client: WebViewClientPlus = object : WebViewClientPlus() {
        override fun onErrer() {
            isLoadError = true
            showError()
        }

    }

    /**
     * After a failed load, slidingUp hides the error view, calls load() again and clears the flag.
     * Otherwise it only sends the refresh message to the page.
     */
    override fun slidingUp() {
        if (isLoadError) {
            hideError()
            load()
            isLoadError = false
        } else {
            //上滑刷新
            refresh()
        }
    }

    /**
     * Destroys the WebView together with the view hierarchy it belongs to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (webView != null) {
            webView.destroy()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Matches the addObserver call in onViewCreated, so the notification center no longer
        // calls back into this fragment after it is detached.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        // Other issue keys are ignored. Only a location-report success triggers the page refresh.
        if (IssueKey.ISSUE_LOCATION_REPORT_SUCCESS == issue) {
            refresh()
        }
    }
}
