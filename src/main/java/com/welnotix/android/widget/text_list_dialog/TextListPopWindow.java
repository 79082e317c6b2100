package com.welnotix.android.widget.text_list_dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down menu listing texts under an anchor view; tapping an item reports it to the
 * {@link OnValueSelectListener} and closes the menu. The items are set through
 * {@link #getTextList()}.
 */
public class TextListPopWindow<T> extends PopupWindow {

    private final TextListControler<T> textList;

    public TextListPopWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textList = new TextListControler<>(listView, null, this);
    }

    /** Items, their values and the list's look. */
    public TextListControler<T> getTextList() {
        return textList;
    }

    /**
     * Shows the menu under the anchor's right edge.
     *
     * @param anchor  view the menu hangs from
     * @param yOffset vertical offset from the anchor's bottom
     * @param width   menu width in px
     * @param xOffset horizontal offset
     */
    public void showMenu(View anchor, int yOffset, int width, int xOffset) {
        setWidth(width);
        showAsDropDown(anchor, xOffset, yOffset, Gravity.END);
    }
}
