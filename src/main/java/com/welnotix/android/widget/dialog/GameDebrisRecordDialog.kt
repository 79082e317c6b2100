/*
 * Hosts a full-screen web page of the user's fragment records inside a dialog with a close button.
 * The constructor sets up the web view as a fixed, transparent panel and registers the JS bridge.
 * show() then loads the page, so each opening fetches the content again.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class GameDebrisRecordDialog(context: Context) : BaseDialog(context, R.layout.dialog_game_debris_recode, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), View.OnClickListener {

    init {
        findViewById<ImageView>(R.id.image_close).setOnClickListener(this)
        // The transparent background lets the dialog layout show through until the page paints.
        // Zoom, scrollbars and scroll-container behaviour are turned off so the page acts as a
        // fixed panel.
        findViewById<DX5WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT)
        findViewById<DX5WebView>(R.id.webview).settings.builtInZoomControls = false
        findViewById<DX5WebView>(R.id.webview).settings.setSupportZoom(false)
        findViewById<DX5WebView>(R.id.webview).settings.displayZoomControls = false
        findViewById<DX5WebView>(R.id.webview).isVerticalScrollBarEnabled = false
        findViewById<DX5WebView>(R.id.webview).isHorizontalScrollBarEnabled = false
        findViewById<DX5WebView>(R.id.webview).isScrollContainer = false

        // The bridge is added only when an activity can be found from the context. Otherwise the
        // page runs without JsApi. The object is registered with a null namespace.
        ActivityManager.getActivity(context)?.let {
            findViewById<DX5WebView>(R.id.webview).addJavascriptObject(JsApi(it, this), null)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Matches on the view id, and v may be null. Any other id only records the click for
        // analytics.
        when(v?.id) {
            R.id.image_close -> {
                dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun show() {
        // Loaded before super.show(), so every show() reloads the page: the current user's records
        // on the environment's H5 host.
        findViewById<DX5WebView>(R.id.webview).run {
            // Plain string concatenation adds no separator. With an H5 base ending in a slash and
            // user id 42, the address becomes the base followed by fragment-logs?uid=42.
            val url = APIConfig.getH5Url() + "fragment-logs?uid=" + UserUtils.getUserId()
            loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }

        super.show()
    }
}
