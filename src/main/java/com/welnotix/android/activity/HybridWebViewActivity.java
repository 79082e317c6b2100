/*
 * Shows a web page in a bridged web view, taking the action bar title and the URL from the
 * launching intent. onCreate turns off caching, registers a JsApi object for script calls and
 * subscribes this activity to JS-to-native notifications. onDestroy undoes both registrations and
 * destroys the view. When the intent carries no URL, a fixed default page is loaded.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class HybridWebViewActivity extends ActionBarActivity implements OnDataChangeObserver {

    /**
     * Assigned in onCreate through findViewById and null-checked in onDestroy before it is
     * destroyed.
     */
    private DX5WebView dwebView;

    /**
     * The installed client defers every URL override decision to the base WebViewClient behaviour.
     */
    private void setWebView() {
        dwebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }




        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_call_native);
        dwebView = findViewById(R.id.ds_webview);
        // LOAD_NO_CACHE makes every load fetch from the network rather than from the cache.
        dwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式为只加载网络
        dwebView.addJavascriptObject(new JsApi(this,this), null);
        // This registration is paired with removeObserver in onDestroy; without it the hub would
        // keep a reference to the finished activity.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE, this);//通知JS调用Android方法
        final Intent intent = this.getIntent();
        // With a null intent no client is installed, no title is set and no page loads.
        if (intent != null) {
            setWebView();
            final String title = intent.getStringExtra("title");
            final String url = intent.getStringExtra("click_url");
            if (!TextUtils.isEmpty(title)) {
                getActionBarController().setTitleTextValue(title);
            }
            if (!TextUtils.isEmpty(url)) {
                dwebView.loadUrl(url);
                // Each load is also passed to SensorsDataAutoTrackHelper.loadUrl2 so the analytics
                // SDK sees the page.
                SensorsDataAutoTrackHelper.loadUrl2(dwebView, url);
                LogUtils.info("devuser","url="+url);
            } else {
                // Fallback address used when the click_url extra is empty or missing.
                String url1="http://test-hybrid.example/";
                dwebView.loadUrl(url1);
                SensorsDataAutoTrackHelper.loadUrl2(dwebView, url1);
                LogUtils.info("devuser","url1="+url1);
            }
        }
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE)) {
            // The value is cast to String, so anything posting under this key must supply a
            // String.
            String parmsCall = (String) value;
        } else if (key.equals(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE)) {
            String parmsCall = (String) value;

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both hub registrations are released before the web view is destroyed.
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
        if (dwebView != null) {
            dwebView.destroy();
        }
    }


}
