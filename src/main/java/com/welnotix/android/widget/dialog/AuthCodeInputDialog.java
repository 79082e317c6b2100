/*
 * Asks the user to type a verification code shown as an image loaded from the auth-code URL with
 * the cached access token appended. One of two layouts is used, the login-reward one or the plain
 * input one, and the change-image and later buttons are wired only when the chosen layout contains
 * them. Confirming by button or Enter key checks that the text is non-empty, then closes the
 * dialog and sends an AUTH_CODE_CONFIRM command with the code to the global module. Cancel and
 * later simply close it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 验证码弹窗
 */
public class AuthCodeInputDialog extends BaseDialog {

    /**
     * One listener serves every button; the clicked view's id selects the action.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            switch (view.getId()) {
                case com.xiaoneng.xnchatui.R.id.id_positive_button:
                    requestCheckAuthCode(view);
                    break;
                case R.id.id_positive_button_cancel:
                case R.id.id_later_get:
                    dismiss();
                    break;
                case R.id.id_change_textview:
                    // Reloads the image from the same URL and token, here passing the transparent
                    // color as the last argument where the constructor passes 0.
                    ImageUtils.loadAnimatedUrl((ImageView) findViewById(R.id.id_auth_code_imageview),
                            APIConfig.getAuthCodeUrl() + Cache.getAccessToken(), DisplayUtils.dpToPx(40),
                            DisplayUtils.dpToPx(40), com.faceunity.R.color.transparent);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * 验证码确认
     */
    private void requestCheckAuthCode(View view) {
        String authCode = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
        // Empty input only shows a hint and leaves the dialog open for another try.
        if (StringUtils.isEmpty(authCode)) {
            PromptUtils.showToast(R.string.auth_code_empty_hint);
        } else {
            // The dialog closes before the command is sent, so it is gone whatever the check's
            // outcome.
            dismiss();
            CommandCenter.getInstance().executeInModule(
                    new Command(CommandID.AUTH_CODE_CONFIRM, authCode), ModuleID.GLOBAL);
        }
    }

    /**
     * Casts straight to Button without a null check, so the current layout must contain
     * id_positive_button.
     */
    public void setPositiveButtonText(String text) {
        ((Button) findViewById(com.xiaoneng.xnchatui.R.id.id_positive_button)).setText(text);
    }

    public AuthCodeInputDialog(Context context, boolean isLoginReward) {
        super(context, isLoginReward ? R.layout.layout_login_reward
                : R.layout.layout_auth_code_input_dialog);
        setCanceledOnTouchOutside(false);
        ImageUtils.loadAnimatedUrl((ImageView) findViewById(R.id.id_auth_code_imageview),
                APIConfig.getAuthCodeUrl() + Cache.getAccessToken(), DisplayUtils.dpToPx(40),
                DisplayUtils.dpToPx(40), 0);
        findViewById(com.xiaoneng.xnchatui.R.id.id_positive_button).setOnClickListener(mClickListener);
        findViewById(R.id.id_positive_button_cancel).setOnClickListener(mClickListener);
        // These lookups are guarded because only some layouts include these views.
        if (findViewById(R.id.id_change_textview) != null) {
            findViewById(R.id.id_change_textview).setOnClickListener(mClickListener);
        }
        if (findViewById(R.id.id_later_get) != null) {
            findViewById(R.id.id_later_get).setOnClickListener(mClickListener);
        }
        // The Enter key in the input runs the same check as the confirm button.
        findViewById(R.id.id_auth_code_edittext).setOnKeyListener(new InputMethodUtils.OnEnterKeyDownListener() {
            @Override
            public void onEnterKeyDown(View v) {
                requestCheckAuthCode(v);
            }
        });
    }

    /**
     * Returns this for chaining, e.g. new AuthCodeInputDialog(context, false).setSureBtn().show().
     */
    public AuthCodeInputDialog setSureBtn() {
        TextView button = (TextView) findViewById(com.xiaoneng.xnchatui.R.id.id_positive_button);
        if (button != null) {
            button.setText(R.string.submit);
        }
        return this;
    }
}
