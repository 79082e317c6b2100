/*
 * Presents a title, a message and two buttons whose click handlers are installed once in the
 * constructor and delegate to listeners that callers set later, so the setters may be called
 * before or after show. The confirm button dismisses only while dismissOnConfirm is true; the
 * cancel button always dismisses. Back-key and outside-touch cancellation are turned off, and the
 * search key is consumed.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MessageDialog extends BaseDialog {
    /**
     * Defaults to true; when false, the confirm button leaves the dialog open and closing it is up
     * to the caller.
     */
    private boolean dismissOnConfirm = true;

    private TextView titleView;

    private TextView contentView;

    private Button cancelButton;

    private Button confirmButton;

    private Context context;

    private View.OnClickListener positiveClickListener;

    private View.OnClickListener negativeClickListener;

    public MessageDialog(Context context) {
        super(context, R.layout.message_dialog);
        this.context = context;
        this.titleView = (TextView) findViewById(R.id.message_dialog_title);
        this.contentView = (TextView) findViewById(R.id.message_dialog_content);
        this.cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        this.confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The caller's listener runs before dismissal, so it still sees the dialog and its
                // views in their shown state.
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
                if (dismissOnConfirm) {
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(v);
                }
                // Cancel dismisses regardless of any flag, after the caller's listener has run.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Overrides the base default, so the back key no longer cancels the dialog.
        this.setCancelable(false);
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key; every other key passes on to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setDismissOnConfirm(boolean dismiss) {
        this.dismissOnConfirm = dismiss;
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    public void setNegativeButtonText(String text) {
        this.cancelButton.setText(text);
    }

    public void setNegativeButtonVisibility(int visibility) {
        this.cancelButton.setVisibility(visibility);
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    public void setPositiveButtonText(String text) {
        this.confirmButton.setText(text);
    }

    /**
     * Visibility takes the View constants VISIBLE, INVISIBLE or GONE.
     */
    public void setPositiveButtonVisibility(int visibility) {
        this.confirmButton.setVisibility(visibility);
    }

    public void setContentText(String text) {
        this.contentView.setText(text);
    }

    public void setTitleText(String text) {
        this.titleView.setText(text);
    }
}
