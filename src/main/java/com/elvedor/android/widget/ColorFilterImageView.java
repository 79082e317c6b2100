/*
 * Rounded image view that darkens its picture while pressed by applying a translucent black colour
 * filter.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆角图片，按下时蒙一层半透明黑色作为点击反馈，松开后恢复。
 */
public class ColorFilterImageView extends RoundedImageView {

    private static final int PRESSED_COLOR = Color.parseColor("#33000000");

    public ColorFilterImageView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any state other than pressed clears the filter.
        if (isPressed()) {
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
