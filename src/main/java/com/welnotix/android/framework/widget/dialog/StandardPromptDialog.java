/*
 * Shows prompt text with a single sure button that closes the dialog and then notifies the
 * listener given to the constructor. The prompt setters write to a main text view and a deputy
 * text view, and the deputy view is revealed only when text is set for it.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StandardPromptDialog extends BaseDialog {
    private OnPositiveButtonClickListener positiveClickListener;

    private boolean forceSure = false;


    public StandardPromptDialog(Context context, OnPositiveButtonClickListener l) {
        super(context, R.layout.layout_standard_prompt_dialog);
        this.positiveClickListener = l;
        findViewById(R.id.id_sure_btn).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener runs after the dialog has been told to
                // close.
                dismiss();
                if (positiveClickListener != null) {
                    positiveClickListener.onClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setDismissible(boolean forceSure) {
        this.forceSure = forceSure;
    }

    public void setSureButtonText(int resourceID) {
        ((Button) findViewById(R.id.id_sure_btn)).setText(resourceID);
    }

    public void setSureButtonText(String content) {
        // Empty or null text leaves the current button label.
        if (!StringUtils.isEmpty(content)) {
            ((Button) findViewById(R.id.id_sure_btn)).setText(content);
        }
    }

    public void setSureButtonVisible(boolean visible) {
        // GONE removes the button from layout rather than leaving a gap.
        findViewById(R.id.id_sure_btn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDeputyPromptText(CharSequence prompt) {
        if (prompt != null) {
            ((TextView) findViewById(R.id.id_deputy_prompt)).setText(prompt);
            findViewById(R.id.id_deputy_prompt).setVisibility(View.VISIBLE);
        }
    }

    public void setBuyingPromptText(CharSequence prompt) {
        // A null prompt is ignored; setPromptText writes the same view from a resource id.
        if (prompt != null) {
            ((TextView) findViewById(R.id.id_buying_prompt)).setText(prompt);
        }
    }

    public void setPromptText(int resourceID) {
        ((TextView) findViewById(R.id.id_buying_prompt)).setText(resourceID);
    }

    public interface OnPositiveButtonClickListener {
        /**
         * Takes no arguments and is called once the dialog is already dismissing.
         */
        public void onClick();
    }

    // ---------------------------------------------------------------- 调用方使用的其他名字

    /** 只有一个确认按钮（本对话框只有确认按钮，保证它可见） */
    public void setSingleButton(boolean single) {
        // Passing false leaves the button as it is; true only makes it visible.
        if (single) {
            setSureButtonVisible(true);
        }
    }
}
