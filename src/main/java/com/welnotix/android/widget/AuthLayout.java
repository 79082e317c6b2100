/*
 * Builds a horizontal row with a clearable text field for an image verification code and an image
 * that shows the code picture. Tapping the image calls refreshAuthCode, which requests a new
 * picture and key from PublicAPI and stores the key in authKey. While the layout is visible,
 * checkInput requires both that key and some typed text. setNeedAuth switches the row between
 * VISIBLE and GONE, and while it is GONE checkInput passes without checking either value.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.AuthCodeResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.ClearEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 功能描述：图片验证码输入布局
 */
public class AuthLayout extends LinearLayout {

    private static final int DEFAULT_SPACING = 8;

    private ClearEditText authCodeEdit;
    private ImageView authImageView;

    /**
     * Key that comes with the latest picture. It stays null until a refresh succeeds, and a failed
     * request leaves the previous key in place.
     */
    private String authKey;

    public AuthLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        initView(context);
    }
    public AuthLayout(Context context) {
        super(context);

        initView(context);
    }
    /**
     * Creates both children in code and adds them in order, field first and image second, so the
     * field sits on the left.
     */
    private void initView(Context context) {
        //noinspection ResourceType
        setMinimumHeight(getResources().getDimensionPixelSize(com.xiaoneng.xnchatui.R.dimen.widget_min_height));

        authCodeEdit = new ClearEditText(context);
        authCodeEdit.setGravity(Gravity.CENTER_VERTICAL);

        // A width of 0 with weight 1 lets the field take all the width the image leaves over.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        authCodeEdit.setLayoutParams(layoutParams);
        authCodeEdit.setHint("请输入验证码");
        authCodeEdit.setHintTextColor(context.getResources().getColor(R.color.disabled_black_text_color));
        authCodeEdit.setTextSize(14);

        // The image's minimum width equals the row's minimum height, so it has a tappable area
        // before any picture loads.
        authImageView = new ImageView(context);
        //noinspection ResourceType
        authImageView.setMinimumWidth(getResources().getDimensionPixelSize(com.xiaoneng.xnchatui.R.dimen.widget_min_height));

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        authImageView.setLayoutParams(layoutParams);
        // imageClickListener is set by an instance field initializer, which Java runs after
        // super() and before initView, so it is non-null here.
        authImageView.setOnClickListener(imageClickListener);

        setGravity(Gravity.CENTER_VERTICAL);

        addView(authCodeEdit);
        addView(authImageView);
    }

    /**
     * 功能描述：检测图片验证码框的合法性
     */
    public boolean checkInput() {
        // Validation only applies while the row is visible. A GONE row always returns true, so
        // callers can call this without checking visibility first.
        if (getVisibility() == VISIBLE) {
            // A missing key means no picture has loaded, so the toast asks the user to tap the
            // image to refresh rather than to type.
            if (StringUtils.isEmpty(authKey)) {
                PromptUtils.showToast("获取验证码失败，点击图片刷新！");
                return false;
            }
            if (StringUtils.isEmpty(getInputAuthCode())) {
                PromptUtils.showToast("请输入验证码！");
                return false;
            }
        }
        return true;
    }

    public boolean isAuthVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 功能描述：刷新验证码
     */
    public void refreshAuthCode() {
        // Nothing in this class sends the first request; a caller or a tap on the image must call
        // this. The failure callback does nothing, so the old picture and key stay.
        PublicAPI.getAuthCode().execute(new RequestCallback<AuthCodeResult>() {

            @Override
            public void onRequestSuccess(AuthCodeResult result) {
                ImageUtils.displayScaledImage(authImageView, result.getData().getAuthPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, 0);
                authKey = result.getData().getAuthKey();
            }

            @Override
            public void onRequestFailure(AuthCodeResult result) {
            }
        });
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            refreshAuthCode();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public String getAuthKey() {
        return authKey;
    }

    // 获取输入框实例，用以修改图片验证码输入框属性
    public EditText getEditText() {
        return authCodeEdit;
    }

    /**
     * Returns the raw, untrimmed text, so input made only of spaces still counts as non-empty in
     * checkInput.
     */
    public String getInputAuthCode() {
        return authCodeEdit.getText().toString();
    }

    public void setNeedAuth(boolean needAuth) {
        setVisibility(needAuth ? VISIBLE : GONE);
    }
}
