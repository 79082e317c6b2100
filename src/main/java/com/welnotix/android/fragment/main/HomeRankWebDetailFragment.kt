/*
 * Shows one web page in a Tencent X5 WebView with a JavaScript bridge, switching to an empty view
 * with a retry button when loading fails. The URL travels from newInstance through the arguments
 * Bundle to onCreate, and onViewCreated then configures the WebView, registers for data-change
 * events and loads it. It reloads on the login-finished and refresh-home-rank events and tells the
 * parent tab host to hide or show its tabs based on scroll depth. onDestroyView removes the
 * observer and destroys the WebView.
 */
package com.welnotix.android.fragment.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.WebViewClientPlus
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_home_rank_web_detail.*

private const val urlKey: String = "url"

class HomeRankWebDetailFragment : BaseFragment(), OnDataChangeObserver {

    private var mParentFratment: Fragment? = null
    private var tabListener: TabWebViewScrollListener? = null
    /**
     * Scroll threshold fixed at creation to a third of the screen height, for example 1920 px
     * gives 640.
     */
    var minScrollY: Int = DisplayUtils.getScreenHeight() / 3

    /**
     * Replaced with the built URL on each load, so a retry passes the already built value through
     * UrlUtils.buildUrl again.
     */
    private var url: String? = ""

    private fun hideError() {
        emptyView.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    private fun showError() {
        emptyView.visibility = View.VISIBLE
        webView.visibility = View.GONE
    }

    /**
     * Any exception from building or loading is printed and swallowed, leaving the visible views
     * unchanged.
     */
    private fun load() {
        try {
            url = UrlUtils.buildUrl(url)
            webView.loadUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the current page instead of rebuilding the URL; does nothing if the view is gone.
     */
    private fun refresh() {
        webView?.reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the URL stays the empty string.
        arguments?.let {
            url = it.getString(urlKey)
        }
    }

    /**
     * Load errors reported by this client swap the WebView for the empty view; the retry button
     * reverses that.
     */
    private val client = object : WebViewClientPlus() {
        override fun onErrer() {
            showError()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_rank_web_detail, container, false)
    }

    /**
     * Only the two registered keys trigger a reload; any other key is ignored.
     */
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        when (key) {
            IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, IssueKey.ISSUE_REFRESH_HOME_RANK ->{
                refresh()
            }
            else -> {}
        }

    }

    /**
     * Pairs with the registrations in onViewCreated so events arriving after the view is gone do
     * not call refresh on a destroyed WebView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
        webView?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_HOME_RANK, this)
        webView
                .run {
                    addJavascriptObject(JsApi(activity,this@HomeRankWebDetailFragment), null)
                    this.isHorizontalScrollBarEnabled = false
                    this.isVerticalScrollBarEnabled = false
                    x5WebViewExtension?.run {
                        this.setScrollBarFadingEnabled(false)
                    }
                    val webSetting = settings
                    webSetting.javaScriptEnabled = true
                    webSetting.setSupportZoom(true) //支持缩放
                    webSetting.builtInZoomControls = true  //是否显示缩放按钮
                    webSetting.useWideViewPort = true  //调整到适合webView的大小
                    webSetting.loadWithOverviewMode = true  //缩放至屏幕的大小
                    webSetting.cacheMode = WebSettings.LOAD_DEFAULT
                    webSetting.userAgentString = EnvironmentUtils.getSystemUserAgent()
                    this.webViewClient = client
                    val mJsObject = ReactJSObject(null)
                    mJsObject.setJSObject(webView)
                    this.openCache()
                }
        // The client is attached before loading, so a failure on the first load already reaches
        // showError.
        load()
        tvRefreshNow.setOnClickListener { v ->
            hideError()
            load()
        }

        //滚动超过 minScrollY 时通知父 fragment 隐藏 tab，否则显示
        mParentFratment = parentFragment
        // If the parent does not implement the listener, tabListener stays null and scroll changes
        // have no effect on tabs.
        if (mParentFratment is TabWebViewScrollListener) {
            tabListener = mParentFratment as TabWebViewScrollListener
        }
        // View.setOnScrollChangeListener exists from API 23, so on older devices the tabs never
        // hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                LogUtils.error("aaaa", "scrollY:" + scrollY + "     oldScrollY:" + oldScrollY)
                mScrollY = scrollY
                // Runs on every scroll event: with a threshold of 640, scrollY 700 hides the tabs
                // and 300 shows them.
                if (mScrollY >= minScrollY){
                    tabListener?.onTabDismiss()
                }else{
                    tabListener?.onTabShow()
                }
            }

        }

    }

    /**
     * Last vertical offset seen by the scroll listener, kept so the tab state can be restored when
     * this page becomes visible again.
     */
    var mScrollY: Int = 0

    /**
     * When the pager brings this page forward, the tabs follow this page's own offset; for
     * example, leaving a page scrolled to 800 hid them, and arriving at a page at 0 shows them
     * again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (mScrollY >= minScrollY){
                tabListener?.onTabDismiss()
            }else{
                tabListener?.onTabShow()
            }
        }
    }

    /**
     * The URL passed here is read back in onCreate under the same key.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String): HomeRankWebDetailFragment = HomeRankWebDetailFragment().apply {
            arguments = Bundle().apply {
                putString(urlKey, param1)
            }
        }
    }

}
