/*
 * Hosts a help or notice web page whose URL comes from the launching Intent, with a JavaScript
 * bridge, a load progress bar and a close URL the page can navigate to. onCreate reads the URL,
 * title and action-bar flag, builds the web view and registers for the multi-PK enter-room
 * notification. onDataChanged enters that room and releases the main interface on an IO thread.
 * onDestroy destroys the web view, sends a close-page bundle through a binder from
 * RemoteBinderPool, dismisses any enter-PK dialog and unregisters the observer.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;

import com.welnotix.android.IMainAidlInterface;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager;
import com.welnotix.android.aidl.RemoteBinderPool;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.multipstarpk.EnterPkRoomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose
public class HelpWebActivity extends ActionBarActivity implements OnDataChangeObserver {
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_ACTIONBAR_SHOW = "intent_actionbar_show";
    
    private DX5WebView helpWeb;
    private ProgressBar mProgressBar;

    /**
     * Defaults to true; callers pass false under INTENT_ACTIONBAR_SHOW to hide the action bar.
     */
    private boolean showActionBar = true;

    /**
     * The field is static, and every onCreate overwrites it with the Intent's URL, so its initial
     * value is replaced on each launch. A launch without INTENT_URL sets it to null.
     */
    private static String WEB_URL = "http://www.notice-site.example/notice/104?f=3g";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_center);
        Intent intent = getIntent();
        WEB_URL = intent.getStringExtra(INTENT_URL);
        String title = intent.getStringExtra(INTENT_TITLE);
        showActionBar = intent.getBooleanExtra(INTENT_ACTIONBAR_SHOW, true);

        getActionBarController().getActionBarView().setVisibility(showActionBar ? View.VISIBLE : View.GONE);
        // An empty or missing title keeps whatever title the action bar already has.
        if(!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.id_help_progressbar);
        initWebView();
        // The observer is added here and removed at the end of onDestroy, so notifications reach
        // this page only while it exists.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, this);

    }


    private void initWebView() {
        helpWeb = (DX5WebView) findViewById(R.id.id_help_center_webview);
        JsApi jsApi = new JsApi(this, this);
        // The JsApi object is exposed to page scripts before any page is loaded.
        helpWeb.addJavascriptObject(jsApi, null);
        WebSettings setting = helpWeb.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The user agent is the environment prefix followed by the webview_user_agent format
        // string, filled with the version name plus a trailing dot.
        helpWeb.getSettings().setUserAgentString(
                EnvironmentUtils.getUserAgentPrefix() + String.format(getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName() + "."));
        helpWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar stays visible from page start until onPageFinished hides it.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page can close this activity by navigating to the close URL. Returning true
                // stops the web view from trying to load that URL.
                if (url.equals("android://close")) {
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        new ReactJSObject(null).setJSObject(helpWeb);
        // Any exception from loading or from the analytics URL hook is printed, and onCreate
        // continues.
        try {
            helpWeb.loadUrl(WEB_URL);
            SensorsDataAutoTrackHelper.loadUrl2(helpWeb,WEB_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key == IssueKey.ISSUE_MULTI_PK_ENTER_ROOM ){
            // value is the room id as a Long; a null value is ignored.
            if (value != null) {
                PKRoomDialogManager.INSTANCE.enterPkRoom(this,(Long)value,"Aj066");
                // The remote release call runs on an IO thread. When no main interface is
                // available, the call is only logged and skipped.
                Manager.getInstance().executeOnIo(() -> {
                    try {
                        if(PKRoomDialogManager.INSTANCE.obtainMainAidl() == null){
                            LogUtils.error("helpWebActivity","getMainBinder ==null");
                            return;
                        }
                        PKRoomDialogManager.INSTANCE.obtainMainAidl().release();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helpWeb != null) {
            helpWeb.destroy();
        }
        try {
            // The interface is fetched on the current thread, but the bundle is sent on an IO
            // thread. A null interface sends nothing, and any exception while fetching is only
            // printed.
            IMainAidlInterface mainInterface = IMainAidlInterface.Stub.asInterface(RemoteBinderPool.getInstance(this).queryBinder(2));
            Bundle bundle = new Bundle();
            // The bundle carries IssueKey.ISSUE_CLOSE_GANME_PAGE under "issuekey_key" for the
            // receiving side.
            bundle.putSerializable("issuekey_key", IssueKey.ISSUE_CLOSE_GANME_PAGE);
            Manager.getInstance().executeOnIo(() -> {
                if (mainInterface != null) {
                    try {
                        mainInterface.sendBundle(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        EnterPkRoomDialog dialog = PKRoomDialogManager.INSTANCE.getEnterPkRoomDialog();
        if (dialog!=null){
            // The dialog is dismissed only when it is currently added; otherwise there is nothing
            // to close.
            if (dialog.isAdded())dialog.dismiss();
        }
        DataChangeNotification.getInstance().removeObserver(this);
    }

}
