/*
 * First step of the star application flow: it shows a notice page in a JavaScript-enabled WebView
 * under an agree and a not-agree button. Only the agree button is enabled and wired to this
 * activity's click handler. That handler opens ApplyStarDetailActivity and passes along the email
 * received from the launching intent.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;

public class ApplyStarActivity extends ApplyStarBaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private Button mBtnNotAgree;
    private Button mBtnAgree;
    private String mEmail;

    private void initView() {
        mWebView = (WebView) this.findViewById(R.id.star_detail_wv);
        mBtnNotAgree = (Button) this.findViewById(R.id.not_agree);
        mBtnAgree = (Button) this.findViewById(R.id.agree);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The address is built from APIConfig.getWwwUrl(), so the page follows whatever host that
        // config returns; JavaScript and DOM storage are enabled just above, before loading.
        String promotionCodeUrl = new String(APIConfig.getWwwUrl() + "/mobile/notice/351");
        mWebView.loadUrl(promotionCodeUrl);
        SensorsDataAutoTrackHelper.loadUrl2(mWebView, promotionCodeUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        mBtnAgree.setEnabled(true);
        mBtnAgree.setOnClickListener(this);
        mBtnAgree.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.selector_apply_star_btn);
        // The not-agree button is disabled and given the gray background, leaving agree as the
        // only button that reacts.
        mBtnNotAgree.setEnabled(false);
        mBtnNotAgree.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.shape_gray_corners_bg);
    }

    private void toNextStep() {
        final Intent mIntent = new Intent(this, ApplyStarDetailActivity.class);
        // The email extra is forwarded only when non-empty, so otherwise the next screen receives
        // no such key at all.
        if (!TextUtils.isEmpty(mEmail)) {
            mIntent.putExtra(INTENT_KEY_EMAIL, mEmail);
        }
        startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_apply_star);
        mEmail = this.getIntent().getStringExtra(INTENT_KEY_EMAIL);
        initView();
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {

        // Every click is tracked, but only the agree id advances to the next step.
        if (view.getId() == R.id.agree) {
            this.toNextStep();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
