/*
 * Shows a web page inside a fragment. onCreate reads the URL from the arguments under the key from
 * getUrlKey. onViewCreated turns off caching, registers a JsApi bridge when an activity is
 * attached, and loads that URL. Every load is also passed to SensorsDataAutoTrackHelper.loadUrl2,
 * and the web view's pause, resume and destroy follow the fragment's lifecycle.
 */
package com.welnotix.android.widget.webView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R

class WebViewFragment : BaseFragment() {
    /**
     * Set only from the arguments in onCreate, so refresh reloads this value and not a URL passed
     * to loadUrl later.
     */
    private var url: String? = null

    /**
     * 刷新
     */
    fun refresh() {
        loadUrl(url)
    }

    /**
     * 加载页面
     * @param url String?
     */
    fun loadUrl(url: String?) {
        // A null or empty URL loads an empty string instead of going through UrlUtils.buildUrl.
        if (url.isNullOrEmpty()) {
            // requireView throws unless the view exists, so loading only works between
            // onCreateView and onDestroyView.
            requireView().findViewById<DX5WebView>(R.id.mWebView)?.apply {
                loadUrl("")
                SensorsDataAutoTrackHelper.loadUrl2(this, "")
            }
        } else {
            val realUrl = UrlUtils.buildUrl(url)
            requireView().findViewById<DX5WebView>(R.id.mWebView)?.apply {
                loadUrl(realUrl)
                SensorsDataAutoTrackHelper.loadUrl2(this, realUrl)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, url stays null and the first load goes through the empty-string
        // branch.
        arguments?.let {
            url = it.getString(getUrlKey())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<DX5WebView>(R.id.mWebView).destroy()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<DX5WebView>(R.id.mWebView).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<DX5WebView>(R.id.mWebView).onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DX5WebView>(R.id.mWebView).settings.apply {
            // LOAD_NO_CACHE makes every load and refresh ignore the cache and fetch from the
            // network.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // The bridge is registered only when an activity is attached, and it gets both the
        // activity and this fragment.
        activity?.apply {
            requireView().findViewById<DX5WebView>(R.id.mWebView)
                .addJavascriptObject(JsApi(this, this@WebViewFragment), null)
        }
        // The first load runs after the cache setting and bridge are in place, so the page starts
        // with both.
        loadUrl(url)
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String) =
            WebViewFragment().apply {
                // Stores the URL under the same key that onCreate reads it from.
                arguments = Bundle().apply {
                    putString(getUrlKey(), url)
                }
            }
    }
}
