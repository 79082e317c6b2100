/*
 * Builds the dialog's content in code: a white column holding a hidden title and a ListView, in a
 * 280dp-wide window with a transparent background that closes on outside touches. A
 * TextListControler owns the list. It receives this dialog and a null pop-up window, which is what
 * OnValueSelectListener passes on. The title appears only once a non-empty title is set.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Dialog with an optional title over a list of texts; tapping an item reports it to the
 * {@link OnValueSelectListener} and closes the dialog. The items are set through
 * {@link #getListControler()}.
 */
public class TextListDialog<T> extends Dialog {

    private final TextView titleView;
    private final TextListControler<T> listControler;

    public TextListDialog(Context context, OnValueSelectListener<T> listener) {
        super(context);
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (14 * density);
        titleView.setPadding(padding, padding, padding, padding);
        // Hidden until setTitle receives non-empty text.
        titleView.setVisibility(TextView.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 280dp wide, so 840px at density 3, with a height that fits the content.
            getWindow().setLayout((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);

        // Passing null for the pop-up marks this list as shown by the dialog.
        listControler = new TextListControler<>(listView, this, null);
        listControler.setOnValueSelectListener(listener);
    }

    /** Items, their values and the list's look. */
    public TextListControler<T> getListControler() {
        return listControler;
    }

    public void setTitleRes(int resId) {
        // getString returns a String, so this calls setTitle(CharSequence) and does not loop back
        // into setTitle(int).
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(int titleId) {
        setTitleRes(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or "" hides the title row, and any other text shows it.
        titleView.setVisibility(title == null || title.length() == 0 ? TextView.GONE : TextView.VISIBLE);
    }

    /** Shows or hides the title (View.VISIBLE / View.GONE). */
    public void setTitleVisibility(int visibility) {
        // Sets visibility directly, without checking whether the title has text.
        titleView.setVisibility(visibility);
    }
}
