/*
 * Hosts a transparent X5 web page as a FrameLayout that listens on the app's
 * DataChangeNotification bus. Construction registers six issue keys, inflates the layout,
 * configures the web view, and loads the page unless the companion flag isSkipAutoLoad is set.
 * Loading checks the hybrid config, attaches a JsApi bridge, installs a client that shows or hides
 * this view based on the page result, and loads the built URL. Later bus issues reload the page,
 * resize the web view, start a deferred load, or forward state to JavaScript as JSON messages
 * through callJs. The owner must call release() to unregister and destroy the web view.
 */
package com.welnotix.android.widget.live

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.cache.X5CacheWebViewClient
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.WebViewClientPlus
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.hybrid.dsbridge.api.callJs
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.GameUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebView
import com.zallevan.android.R
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class MobileHybridActivityView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver {
    private var hybridLayout: LinearLayout? = null
    /**
     * release() sets this to null, so every later use goes through safe calls and does nothing
     * after destruction.
     */
    private var webView: DX5WebView? = null

    /**
     * Returns null once release() has run.
     */
    val atyWebView: DX5WebView?
        get() = webView

    /**
     * Only loadHybridPage sets this to true, when the config enables the page; showHybridLayout
     * reveals the container only while it is true.
     */
    var HYBRID_VIEW_IS_VISIBLE = false

    private var webEnabled = false

    /**
     * Touch coordinates are in this view's own pixels, truncated to Int; down values from
     * ACTION_DOWN are compared with move values to find the dominant direction.
     */
    private var downX = 0
    private var downY = 0
    private var moveX = 0
    private var moveY = 0
    private var deltaX = 0
    private var deltaY = 0
    /**
     * True when the current gesture began in the bottom-right region; it keeps that value until
     * the next ACTION_DOWN.
     */
    var dealTouch = false

    /**
     * A press must land right of mostRight and below mostBottom to count. On a 1080 px wide screen
     * at density 3, 70 dp is 210 px, so mostRight is 870. The bounds are computed once from the
     * whole screen size.
     */
    var mostRight = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70)
    var mostBottom = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(178)


    init {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFLESH_HYBRID, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JS_TO_SET_HEIGHT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_BOX_JS_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_TASK_WINDOW_CONTROL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_START_LOAD_WEB, this)
        // Inflating with this view as root adds the layout's children directly here, so the
        // findViewById calls below can find them.
        View.inflate(context, R.layout.mobile_hybrid_activity_view, this)
        hybridLayout = findViewById(R.id.id_hybrid_layout)

        webView = findViewById<View>(R.id.id_wv_activity) as DX5WebView
        webView?.apply {
            // A transparent background with zoom, scroll bars and the scroll container turned off
            // lets the page sit over the content beneath it.
            setBackgroundColor(Color.TRANSPARENT)
            settings.builtInZoomControls = false
            settings.setSupportZoom(false)
            settings.displayZoomControls = false
            setVerticalScrollBarEnabled(false)
            setHorizontalScrollBarEnabled(false)
            setScrollContainer(false)
            // The user agent becomes the engine default followed by the environment suffix and the
            // string resource formatted with the config parameter.
            settings.userAgentString = settings.userAgentString + EnvironmentUtils.getUserAgentSuffix() + String.format(
                BaseApplication.getApplication().getString(R.string.webview_user_agent),
                EnvironmentUtils.Config.getUserAgentParam()
            )
        }

        // Because isSkipAutoLoad lives in the companion object, it applies to all instances; when
        // it is set, the page waits for ISSUE_START_LOAD_WEB.
        if (!isSkipAutoLoad) {
            loadHybridPage()
        }
    }

    private fun hideHybridLayout() {
        if (hybridLayout != null && hybridLayout?.visibility == View.VISIBLE) {
            hybridLayout?.visibility = View.GONE
        }
    }

    /**
     * When the config is missing, or open is not 1, the view is set to GONE. When open is 1,
     * visibility is left to the client callbacks. The return value is always false.
     */
    private fun loadHybridPage(): Boolean {
        val properties = PropertiesUtils.getHybridActivityConfig()
        if (properties != null) {
            if (properties.open == 1) {
                webEnabled = true

                // The context must be an Activity, or this cast throws ClassCastException.
                webView?.addJavascriptObject(JsApi(context as Activity, this), null)
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE, this)
                HYBRID_VIEW_IS_VISIBLE = true

                // The live_entry field is passed through UrlUtils.buildUrl, both here for logging
                // and below for loading.
                val webUrl = PropertiesUtils.getAct2339Flint().live_entry
                LogUtils.debug("webUrl", UrlUtils.buildUrl(webUrl))
                val client: WebViewClientPlus = object : WebViewClientPlus() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        // While the user is logged out, any navigation the page starts is
                        // cancelled by returning true, and login is requested instead.
                        return if (!UserUtils.isLoggedIn()) {
                            UserUtils.ensureLoggedIn()
                            true
                        } else {
                            super.shouldOverrideUrlLoading(view, url)
                        }
                    }

                    // The view is shown only if the page finished with the error flag clear, so a
                    // failed load stays hidden.
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        if (!isPageError) {
                            visibility = View.VISIBLE
                        }
                    }

                    // The client's error callback hides the whole view.
                    override fun onErrer() {
                        visibility = View.GONE
                    }
                }
                webView?.webViewClient = client
                // The flag is cleared after the client is installed, so each fresh load starts
                // without a stale error.
                client.isPageError = false

                webView?.x5WebViewExtension?.setScrollBarFadingEnabled(false)
                webView?.openCache()

                webView?.apply {
                    val url = UrlUtils.buildUrl(webUrl)
                    loadUrl(url)
                    // The same URL is also reported to the Sensors analytics helper.
                    SensorsDataAutoTrackHelper.loadUrl2(this, url)
                }
            } else {
                visibility = View.GONE
                webEnabled = false
            }
        } else {
            visibility = View.GONE
        }
        return false
    }

    private fun showHybridLayout() {
        if (HYBRID_VIEW_IS_VISIBLE) {
            if (hybridLayout != null) {
                hybridLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Always passes the event on through super, so children still get every event; only parent
     * interception changes. Example: a press at (900, 1800) with bounds 870 and 1700 sets
     * dealTouch. A move to (960, 1820) gives deltaX 60 > deltaY 20, so the parent is blocked. A
     * move to (910, 1900) gives 10 < 100, so the parent may intercept.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        LogUtils.info("webDispathc", "x:" + ev.x.toInt() + "   y:" + ev.y.toInt() + "   mostRight:" +mostRight+ "   mostBottom:" +mostBottom)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                dealTouch = downX > mostRight && downY > mostBottom
                LogUtils.info("webDispathc","dealTouch:" +dealTouch)
                if (dealTouch) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_MOVE -> if (dealTouch) {
                moveX = ev.x.toInt()
                moveY = ev.y.toInt()
                deltaX = abs(moveX - downX)
                deltaY = abs(moveY - downY)
                parent.requestDisallowInterceptTouchEvent(deltaX > deltaY)
            }

            // Each gesture end hands interception back to the parent, whatever dealTouch is.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * After this call, bus callbacks stop and atyWebView returns null.
     */
    fun release() {
        DataChangeNotification.getInstance().removeObserver(this)
        webView?.destroy()
        webView = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * The type of value depends on the issue, and each branch checks or casts it separately.
     */
    override fun onDataChanged(issue: IssueKey, value: Any?) {
        if (issue == IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE) {
        } else if (issue == IssueKey.ISSUE_REFLESH_HYBRID) {
            // Clears the error flag on the client, whether it is a WebViewClientPlus or an
            // X5CacheWebViewClient wrapping one, so that onPageFinished can show the view again
            // after the reload.
            if (webView != null) {
                if (webView != null) {
                    val webViewClient = webView?.webViewClient
                    if (webViewClient != null) {
                        if (webViewClient is WebViewClientPlus) {
                            webViewClient.isPageError = false
                        }
                        if (webViewClient is X5CacheWebViewClient) {
                            val client = webViewClient.getDelegate()
                            if (client is WebViewClientPlus) {
                                client.isPageError = false
                            }
                        }
                    }
                }
                webView?.reload()
                GameUtils.pauseWindow()
            }
        } else if (issue == IssueKey.ISSUE_NOTIFY_JS_TO_SET_HEIGHT) {
            try {
                // The value must be an Int pixel height; any other type throws, the exception is
                // logged, and the layout stays unchanged.
                val height = value as Int
                val params = webView?.layoutParams
                params?.height = height
                // Assigning layoutParams again triggers a layout pass with the new height.
                webView?.layoutParams = params
            } catch (e: Exception) {
                LogUtils.logException("exceptionStackTrace", e)
            }
        } else if (issue == IssueKey.ISSUE_NOTIFY_BOX_JS_MESSAGE) {
            // 空投宝箱状态
            if (webView != null) {
                try {
                    // Sends {"action":"bridge.liveEntry.freeBoxState","data":value} to the page;
                    // values that are not a JSONObject are ignored.
                    if (value is JSONObject) {
                        val param = JSONObject()
                        param.put("action", "bridge.liveEntry.freeBoxState")
                        param.put("data", value)
                        callJs(webView, param.toString())
                    }
                } catch (e: JSONException) {
                    LogUtils.logException("exceptionStackTrace", e)
                }
            }
        } else if (issue == IssueKey.ISSUE_TASK_WINDOW_CONTROL) {
            // 显示控制任务悬浮窗
            if (webView != null) {
                try {
                    // Sends {"action":"bridge.liveEntry.leftTop","data":{"isShow":value}}; values
                    // that are not Boolean are ignored.
                    if (value is Boolean) {
                        val param = JSONObject()
                        param.put("action", "bridge.liveEntry.leftTop")
                        val data = JSONObject()
                        data.put("isShow", value)
                        param.put("data", data)
                        callJs(webView, param.toString())
                    }
                } catch (e: JSONException) {
                    LogUtils.logException("exceptionStackTrace", e)
                }
            }
        } else if (issue == IssueKey.ISSUE_START_LOAD_WEB) {
            // Runs the whole load sequence again, config check included.
            loadHybridPage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    companion object {

        /**
         * Has an effect only if it is set before construction, since init reads it.
         */
        var isSkipAutoLoad = false
    }

}
