/*
 * Collects a line of text with cancel and send buttons and trims the input to a maximum length as
 * it is typed. Send passes the text to the confirm listener, hides the soft keyboard and
 * dismisses. Cancel only dismisses, unless a caller replaces its listener. The setters adjust the
 * hint, title, input type and button text on the views found in the constructor.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StandardInputDialog extends BaseDialog {

    /**
     * Default cap on the number of characters kept in the field.
     */
    private static final int DEFAULT_MAX_LENGTH = 10;

    private int maxLength = DEFAULT_MAX_LENGTH;

    private EditText inputEditText;

    private TextView titleView;

    private OnInputConfirmListener confirmListener;

    public interface OnInputConfirmListener {
        void onInputConfirm(String inputText);
    }

    private boolean inputEnabled;

    public StandardInputDialog(Context context) {
        super(context, R.layout.standard_input_dialog);
        this.inputEditText = (EditText) findViewById(R.id.id_edit_text);
        this.titleView = (TextView) findViewById(R.id.id_dialog_title);
        findViewById(R.id.btn_standard_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_standard_dialog_send).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener receives the raw text, which may be empty; the keyboard is
                    // hidden before dismissal, while the field is still attached.
                    confirmListener.onInputConfirm(inputEditText.getText().toString());
                }
                InputMethodUtils.hideSoftInputForView(inputEditText);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with maxLength 10 and 12 characters, overFlow is 2 and the last 2
                // characters are deleted, leaving 10. The delete and the setText call re-enter
                // this watcher, but overFlow is then not positive, so the recursion stops. A paste
                // that overshoots is trimmed from the end of the text, not from the cursor.
                int overFlow = s.length() - maxLength;
                if (overFlow > 0) {
                    s.delete(s.length() - overFlow, s.length());
                    inputEditText.setText(s);
                    // 将光标置于末尾
                    inputEditText.setSelection(s.length());
                }
            }
        });
    }

    public void setCancelButtonClickListener(View.OnClickListener l) {
        // Replacing this listener drops the default dismiss, so the new listener must dismiss the
        // dialog itself if that is wanted.
        findViewById(R.id.btn_standard_dialog_cancel).setOnClickListener(l);
    }

    public void setDismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
        this.setCanceledOnTouchOutside(dismissOnOutsideTouch);
    }

    public void setHintText(String content) {
        inputEditText.setHint(content);
    }

    public void setHintText(int resourceId) {
        setHintText(getContext().getResources().getString(resourceId));
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setMaxLength(int maxLength) {
        // Only later edits are checked against the new limit; text already in the field is not
        // trimmed.
        this.maxLength = maxLength;
    }

    public void setOnInputConfirmListener(OnInputConfirmListener l) {
        this.confirmListener = l;
    }

    public void setPositiveButtonText(String text) {
        // The send control must be a Button in the layout for this cast to succeed.
        Button button = (Button) this.findViewById(R.id.btn_standard_dialog_send);
        button.setText(text);
    }

    public void setPositiveButtonText3(int resourceID) {
        setPositiveButtonText(getContext().getResources().getString(resourceID));
    }

    public void setNumericInput(boolean isNumeric) {
        // Each input-type setter overwrites the whole type, so a later numeric or password call
        // undoes the earlier one.
        inputEditText.setInputType(isNumeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
    }

    public void setPasswordInput(boolean isPassword) {
        inputEditText.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
    }

    public void setTitleText(String text) {
        // Null or empty text clears the title.
        titleView.setText(StringUtils.isEmpty(text) ? "" : text);
    }

    public void setTitleText(int resourceId) {
        setTitleText(getContext().getResources().getString(resourceId));
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }
}
