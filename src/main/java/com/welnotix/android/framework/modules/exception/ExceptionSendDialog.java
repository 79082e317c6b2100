/*
 * Builds a dialog on the standard_dialog layout that asks whether to send an exception report. Its
 * body always shows a fixed resource string; the title and message passed in are used only as the
 * report text. The confirm button sends that report to MobclickAgent, then finishes the host
 * Activity and shows a toast. The cancel button finishes the host without reporting. Optional
 * extra listeners, set through the two setters, run first on their buttons.
 */
package com.welnotix.android.framework.modules.exception;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

public class ExceptionSendDialog extends BaseDialog {

    private TextView confirmButton;

    private TextView cancelButton;
    /**
     * Both click handlers cast this to Activity, so the context passed in must be an Activity.
     */
    private Context context;

    private TextView contentText;

    private View.OnClickListener confirmClickListener;

    private View.OnClickListener negativeClickListener;

    public ExceptionSendDialog(Context context, final String title, final String message) {
        super(context, R.layout.standard_dialog, android.R.style.Animation_Dialog);

        this.context = context;

        this.confirmButton = (TextView) findViewById(R.id.btn_standard_dialog_confirm);
        this.cancelButton = (TextView) findViewById(R.id.btn_standard_dialog_cancel);
        this.contentText = (TextView) findViewById(R.id.txt_dialog_main_content_text);

        // With no live host Activity, or with any of the three views missing, the constructor
        // returns early and the buttons get no click handlers.
        Activity ctx = ActivityManager.getActivity(context);
        if (ctx == null || ctx.isFinishing()) {
            return;
        }


        if (this.contentText == null || this.cancelButton == null || this.confirmButton == null) {
            return;
        }


        // The body text comes from a resource, not from the message argument.
        this.contentText.setText(this.context.getString(R.string.exception_dialog_message));
        this.contentText.setVisibility(View.VISIBLE);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                ((Activity) ExceptionSendDialog.this.context).finish();

                // The listener is read at click time, so setNegativeClickListener can be called
                // after the constructor has run.
                if (ExceptionSendDialog.this.negativeClickListener != null) {
                    ExceptionSendDialog.this.negativeClickListener.onClick(view);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                if (ExceptionSendDialog.this.confirmClickListener != null) {
                    ExceptionSendDialog.this.confirmClickListener.onClick(view);
                }

                String mText = message;

                // Joins title and message with a newline into the Throwable's message, the same
                // format ExceptionSendActivity reports when the dialog fails to show.
                MobclickAgent.reportError(getContext(), new Throwable(new StringBuilder(title).append("\n").append(mText).toString()));
                dismiss();

                ((Activity) ExceptionSendDialog.this.context).finish();

                PromptUtils.showToast(R.string.exception_send_success);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }


    public void setConfirmClickListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }
}
