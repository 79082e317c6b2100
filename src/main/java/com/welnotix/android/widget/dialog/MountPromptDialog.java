/*
 * Two-button prompt dialog built on the layout_upgrade_vip_dialog layout: cancel only closes it,
 * while confirm closes it and hands the object given to the constructor back to the listener.
 * After construction, callers may replace the confirm label and the id_pay_coin text. Both setters
 * skip empty or null input, so the layout's own text stays.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class MountPromptDialog extends BaseDialog {
    private OnConfirmBuyMountListener mListener;

    public MountPromptDialog(Context context, Object data, OnConfirmBuyMountListener listener) {
        super(context, R.layout.layout_upgrade_vip_dialog);
        mListener = listener;
        // Touching outside also dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses before calling back, so the listener runs with the dialog already
                // closing; with a null listener the click only closes it.
                dismiss();
                if (mListener != null) {
                    // data is captured from the constructor argument, so every confirm passes the
                    // same object.
                    mListener.onConfirmBuyMountListener(data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setPositiveText(String text) {
        if (!StringUtils.isEmpty(text)) {
            ((Button) findViewById(R.id.id_sure)).setText(text);
        }
    }

    public void setTextContent(CharSequence charSequence) {
        if (charSequence != null) {
            ((TextView) findViewById(R.id.id_pay_coin)).setText(charSequence);
        }
    }

    /**
     * Receives the constructor's data when the user confirms.
     */
    public interface OnConfirmBuyMountListener {
        void onConfirmBuyMountListener(Object data);
    }
}
