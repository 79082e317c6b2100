package com.welnotix.android.widget.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number while it is typed as 3-4-4 digit groups ("138 1234 5678");
 * {@link #getContent()} gives the digits without the spaces.
 */
public class PhoneTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** The typed number without the group spaces. */
    public String getContent() {
        return editText.getText().toString().replace(" ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            int selection = editText.getSelectionEnd();
            int digitsBefore = s.subSequence(0, Math.min(selection, s.length())).toString().replace(" ", "").length();
            s.replace(0, s.length(), formatted);
            // Keeps the cursor behind the same digit it was behind before the spaces moved.
            int pos = digitsBefore + (digitsBefore > 7 ? 2 : (digitsBefore > 3 ? 1 : 0));
            editText.setSelection(Math.min(pos, s.length()));
            formatting = false;
        }
    }
}
