/*
 * Shows a full-width login message sheet at the bottom of an Activity, with a title and hint that
 * callers fill in through setTitle and setHint. The close view and login_message_bt both dismiss
 * the dialog, and login_message_bt also finishes the Activity passed in.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LoginMessageDialog extends BaseDialog implements View.OnClickListener {
    private Activity mActivity;
    private TextView mTitleView;
    private TextView mHintView;

    public LoginMessageDialog(Activity activity) {
        super(activity, R.layout.login_message_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        Window window = getWindow();
        // The window uses the mobileGiftDialogWindowAnim style and a dimAmount of 0.0, so the
        // screen behind is not darkened.
        window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0.0f;
        window.setAttributes(attr);
        this.mActivity = activity;
        findViewById(R.id.login_message_close).setOnClickListener(this);
        findViewById(R.id.login_message_bt).setOnClickListener(this);
        this.mTitleView = (TextView) findViewById(R.id.login_message_title);
        this.mHintView = (TextView) findViewById(R.id.login_message_hint);
    }

    /**
     * Dismiss runs first for either view; only login_message_bt then finishes mActivity, while the
     * close view just closes the dialog.
     */
    @SensorsDataInstrumented
    public void onClick(View v) {
        this.dismiss();
        if (v.getId() == R.id.login_message_bt) {
            this.mActivity.finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both text views are looked up in the constructor, so these setters can be called before or
     * after show.
     */
    public void setHint(String hint) {
        this.mHintView.setText(hint);
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }
}
