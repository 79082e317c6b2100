/*
 * Shows a user's badge page in a web view. The user id from the launch intent is appended to the
 * H5 base URL, a JS bridge object is attached, and then the page is loaded.
 */
package com.welnotix.android.activity;

import android.os.Bundle;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class UserBadgeActivity extends BaseActivity {


    public static final String USER_ID = "user_id";

    public static final String IS_MYSELF = "is_myself";

    public static final String USER_TYPE = "user_type";

    /**
     * Static, so the latest onCreate values are shared by all instances; only mUserId is read in
     * this class.
     */
    private static long mUserId;

    private static boolean mIsMyself;

    private static int mUserType;

    private DX5WebView mWebView;

    private void initViewSetup(){
        // Example: id 42 gives the base URL followed by app/medal?id=42, and a missing extra gives
        // id=-1.
        String url = APIConfig.getH5Url() + "app/medal?id=" + mUserId;
        mWebView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(mWebView,url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getLongExtra(USER_ID,-1);
        mIsMyself = getIntent().getBooleanExtra(IS_MYSELF,true);
        mUserType = getIntent().getIntExtra(USER_TYPE,0);
        setContentView(R.layout.layout_webview);
        mWebView = findViewById(R.id.id_web_view);
        JsApi jsApi = new JsApi(this,this);
        // Attached before initViewSetup loads the page, so the page's scripts can reach the bridge
        // from the start.
        mWebView.addJavascriptObject(jsApi,null);
        initViewSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed only if onCreate got far enough to assign it.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
