/*
 * Asks for a keyword in a full-width, content-high dialog centered on screen, with two buttons
 * that each notify and then close. The left button hands the current EditText text to
 * OnConfirmListener, and the right one calls OnCancelListener. Either listener may be null, in
 * which case its button only dismisses.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class InputKeywordDialog extends BaseDialog {
    public InputKeywordDialog(Context context, final OnConfirmListener onConfirmListener, final OnCancelListener onCancelListener) {
        super(context, R.layout.layout_input_keyword_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Touches outside do not close it, so the dialog normally ends through one of the two
        // buttons, the only paths that call a listener.
        setCanceledOnTouchOutside(false);
        final EditText inputText = (EditText) findViewById(R.id.id_input_text);
        findViewById(R.id.id_left_btn).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The text is read at click time and passed as is, so an empty field gives an
                // empty string; the listener runs before dismiss.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(inputText.getText().toString());
                }
                InputKeywordDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.id_right_btn).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                InputKeywordDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm(String str);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
