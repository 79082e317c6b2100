package com.welnotix.android.widget;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits of a number field with spaces while it is typed: a bank card in groups of
 * four ("6222 0212 3456 7890"), a mobile number as 3-4-4 ("138 1234 5678"), an identity number
 * as 6-8-4. It attaches itself to the field and limits its length (spaces included).
 * {@link #getNumber()} gives the digits without spaces.
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum SpaceType {
        /** Groups of four. */
        defaultType,
        bankCardNumberType,
        mobilePhoneNumberType,
        IDCardNumberType
    }

    private final EditText editText;
    private SpaceType spaceType = SpaceType.defaultType;
    private boolean formatting;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            editText.addTextChangedListener(this);
        }
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    /** The typed number without spaces. */
    public String getNumber() {
        return editText == null ? "" : editText.getText().toString().replace(" ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting || s == null) {
            return;
        }
        String raw = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            if (i > 0 && isGroupStart(i)) {
                formatted.append(' ');
            }
            formatted.append(raw.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            if (editText != null) {
                editText.setSelection(s.length());
            }
            formatting = false;
        }
    }

    private boolean isGroupStart(int index) {
        switch (spaceType) {
            case mobilePhoneNumberType:
                return index == 3 || index == 7;
            case IDCardNumberType:
                return index == 6 || index == 14;
            default:
                return index % 4 == 0;
        }
    }
}
