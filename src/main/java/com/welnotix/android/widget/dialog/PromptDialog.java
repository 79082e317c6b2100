/*
 * Shows a single message text and one confirm button whose click closes the dialog. Callers set
 * the text and the button label after construction.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

/**
 * A message with one button that closes it.
 */
public class PromptDialog extends BaseDialog implements View.OnClickListener {

    private final TextView mPromptText;
    private final TextView mConfirmBtn;

    public PromptDialog(Context context) {
        super(context, R.layout.dialog_prompt);
        mPromptText = findViewById(R.id.tvPromptText);
        mConfirmBtn = findViewById(R.id.tvPromptConfirm);
        mConfirmBtn.setOnClickListener(this);
    }

    public void setPromptText(String text) {
        mPromptText.setText(text);
    }

    /**
     * Takes a string resource id, unlike setPromptText, which takes the text itself.
     */
    public void setConfirmBtnText(int resId) {
        mConfirmBtn.setText(resId);
    }

    /**
     * Only the confirm button uses this listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
