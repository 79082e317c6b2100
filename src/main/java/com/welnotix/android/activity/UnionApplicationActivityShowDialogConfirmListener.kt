/*
 * Click listener for the dialog's confirm button. It loads the URL typed into the text field into
 * the activity's web view. An empty field falls back to the union apply URL. The URL goes through
 * the activity's checkUrl so the token placeholder is filled, and the load and the click are
 * reported to Sensors analytics.
 */
package com.welnotix.android.activity

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class UnionApplicationActivityShowDialogConfirmListener constructor(private val activity: UnionApplicationActivity, private val text: EditText) : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface?, which: Int) {
        var url = text.text.toString()
        val realUrl = PropertiesUtils.getUnionApplyUrl()
        // TextUtils.isEmpty treats an empty field as missing, but a field holding only spaces is
        // used as typed.
        if (TextUtils.isEmpty(url)) {
            url = realUrl
        }
        val webView = activity.findViewById<View>(R.id.mWebView) as DX5WebView
        val checkedUrl = activity.checkUrl(url)
        webView.loadUrl(checkedUrl)
        SensorsDataAutoTrackHelper.loadUrl2(webView, checkedUrl)
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
