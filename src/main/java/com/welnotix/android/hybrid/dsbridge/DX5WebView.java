package com.welnotix.android.hybrid.dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 web view with the JS bridge: JsApi objects are added with addJavascriptObject, and the page
 * is called with callHandler. Script runs and storage is on from the start.
 */
public class DX5WebView extends WebView {

    private JsBridge bridge;

    public DX5WebView(Context context) {
        super(context);
        init();
    }

    public DX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bridge = new JsBridge(new JsBridge.ScriptRunner() {
            @Override
            public void runScript(String script) {
                evaluateJavascript(script, null);
            }

            @Override
            public Context getContext() {
                return DX5WebView.this.getContext();
            }
        });
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(bridge.getBridgeInterface(), JsBridge.BRIDGE_NAME);
    }

    /**
     * Adds an object whose @JavascriptInterface methods the page may call. A null namespace puts
     * the methods at the top level.
     */
    public void addJavascriptObject(Object object, String namespace) {
        bridge.addJavascriptObject(object, namespace);
    }


    public void callHandler(String method, Object[] args) {
        bridge.callHandler(method, args, null);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        bridge.callHandler(method, args, handler);
    }

    /**
     * Lets the page use the web cache, local storage and the database.
     */
    public void openCache() {
        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
    }
}
