/*
 * Shows a web page in a transparent, non-focusable PopupWindow and tears it down on dismissal. The
 * constructor registers for two DataChangeNotification keys, makes a DX5WebView the whole content,
 * attaches a JsApi bridge and calls loadUrl. A close notification calls dismiss. dismissListener
 * then unregisters the observer and destroys the web view, so a dismissed window has no live web
 * view left to show again.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.zallevan.android.R;

public class HybridActivityComWindow extends PopupWindow implements OnDataChangeObserver {
    public static final int REQUEST_CODE = 99;

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE)) {
            String result = (String) value;
        } else if (key.equals(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE)) {
            String state = (String) value;
        } else if (key.equals(IssueKey.ISSUE_NOTIFY_CLOSE_HYBRID_COM_WINDOWS)){
            dismiss();
        }
    }

    private StandardDialog dialog;

    private DX5WebView webView;
    private String url;

    public HybridActivityComWindow(Context context, String url) {
        super(context);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_CLOSE_HYBRID_COM_WINDOWS, this);

        this.context = context;
        webView = new DX5WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A background is set and outside touches are enabled, so a touch outside the popup
        // dismisses it.
        setFocusable(false);
        setOutsideTouchable(true);
        setTouchable(true);
        // The context is cast to Activity for JsApi, so passing a non-Activity Context throws
        // ClassCastException.
        webView.addJavascriptObject(new JsApi((Activity) context, this), null);
        this.url = url;
        // dismissListener is a field initializer, which Java runs before the constructor body, so
        // it is already non-null here.
        setOnDismissListener(dismissListener);
        loadUrl();
    }

    private Context context;

    /**
     * Reapplies the transparent web view background set in the constructor.
     */
    public void clearBackground() {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            CommandCenter.getInstance().unregister(this);
            DataChangeNotification.getInstance().removeObserver(HybridActivityComWindow.this);
            try {
                webView.removeAllViews();
                webView.destroy();
                // The clean-screen notification sits inside the try, after destroy. It is sent
                // only when cleanScreenMode is true and teardown threw nothing.
                if (cleanScreenMode){
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, true);

                }
            } catch (Exception e) {

            }
        }
    };

    private boolean cleanScreenMode = false;

    /**
     * Only URLs beginning with "http" (which includes "https") are loaded. Any other URL leaves
     * the web view blank with default settings.
     */
    private void loadUrl() {
        if (url.startsWith("http")) {
            // 2 = no cache
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // The user agent is EnvironmentUtils' suffix followed by the webview_user_agent
            // resource, formatted with the app version name.
            String ua = EnvironmentUtils.getUserAgentSuffix() + String.format(BaseApplication.getApplication().getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName());
            webView.getSettings().setUserAgentString(ua);
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }
}
