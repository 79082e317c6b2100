/*
 * Tip dialog with cancel and contact-help buttons. Callers may attach an optional listener to
 * each, which runs before the dialog dismisses itself. Either button closes the dialog whether or
 * not a listener was set.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class BadUserTipDlg extends BaseDialog implements View.OnClickListener {
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;

    public BadUserTipDlg(Context context) {
        super(context, R.layout.bad_user_tip);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.contact_help).setOnClickListener(this);
    }

    /**
     * Attached to the contact_help button; a later call replaces the earlier listener.
     */
    public void setPositiveButtonClickListener(final View.OnClickListener listener) {
        this.mConfirmListener = listener;
    }

    public void setNegativeButtonClickListener(final View.OnClickListener listener) {
        this.mCancelListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        final int viewId = v.getId();
        // Any other view id skips both cases and reaches only the tracking call.
        switch (viewId) {
            case R.id.cancel:
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.contact_help:
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
