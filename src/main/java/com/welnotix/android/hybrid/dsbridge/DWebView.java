/*
 * Platform WebView wired to JsBridge. init builds the bridge with a runner that evaluates script
 * on this view, turns on script and DOM storage, and registers the bridge under _dsbridge. After
 * that, the public methods just forward to the bridge.
 */
package com.welnotix.android.hybrid.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * System web view with the same JS bridge as DX5WebView.
 */
public class DWebView extends WebView {

    private JsBridge bridge;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bridge = new JsBridge(new JsBridge.ScriptRunner() {
            @Override
            public void runScript(String script) {
                // The null callback discards the script's own result; answers from the page come
                // back through the bridge instead.
                evaluateJavascript(script, null);
            }

            @Override
            public Context getContext() {
                return DWebView.this.getContext();
            }
        });
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // This registration happens during construction, before any page can be loaded into the
        // view.
        addJavascriptInterface(bridge.getBridgeInterface(), JsBridge.BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        bridge.addJavascriptObject(object, namespace);
    }

    public void callHandler(String method, Object[] args) {
        // With no handler, whatever the page answers is dropped.
        bridge.callHandler(method, args, null);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        bridge.callHandler(method, args, handler);
    }
}
