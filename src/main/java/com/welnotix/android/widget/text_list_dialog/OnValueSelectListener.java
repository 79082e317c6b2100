package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Selection in a text list dialog or pop-up menu. Whichever of dialog and popupWindow showed the
 * list is passed (the other is null).
 *
 * @param <T> type of the values attached to the items
 */
public interface OnValueSelectListener<T> {

    /**
     * @param position index of the item
     * @param text     the item's text
     * @param subText  the item's sub text, "" when none
     * @param id       the item's id, 0 when none
     * @param value    the item's value, null when none
     */
    void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String text, String subText, long id, T value);
}
