package com.welnotix.android.widget.dialog;

import android.view.View;

/**
 * Told which item of a pay choice list (CustomPayDialog) was picked; the view is the one the
 * list was opened from.
 */
public interface OnPayItemClickListener {

    void onPayItemClick(View view, Object item);
}
