/*
 * Text variant of Action: its setters write a string resource, plain text or a color state list
 * straight onto the wrapped TextView.
 */
package com.welnotix.android.activity.base;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class TextAction extends Action<TextView> {

    public TextAction(TextView view) {
        super(view);
    }

    public void setTextResource(int resId) {
        getView().setText(resId);
    }

    public void setText2(CharSequence text) {
        getView().setText(text);
    }

    public void setTextColor2(ColorStateList colors) {
        getView().setTextColor(colors);
    }

}
