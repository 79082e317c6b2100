/*
 * A divider strip inflated from a card-gap layout, with a settable background on its main layer
 * and top and bottom borders that can be hidden separately. Both constructors call init, which
 * inflates the layout into this LinearLayout and caches the two border views that the hide setters
 * use.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zallevan.android.R;

public class ItemGapView extends LinearLayout {
    public ItemGapView(Context context) {
        super(context);
        init(context);
    }

    private Context context;

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_card_div, this);

        upBorder = findViewById(R.id.up_border);
        downBorder = findViewById(R.id.down_border);
    }

    public void setBgColor(int color) {
        // Looks main_layer up on each call rather than caching it as the borders are.
        findViewById(R.id.main_layer).setBackgroundColor(color);
    }

    public void setDownBorderHide(boolean isHide) {
        if (isHide) {
            // INVISIBLE keeps the border's space, so hiding a border does not change this view's
            // height.
            downBorder.setVisibility(INVISIBLE);
        } else {
            downBorder.setVisibility(VISIBLE);
        }
    }

    public void setUpBorderHide(boolean isHide) {
        if (isHide) {
            upBorder.setVisibility(INVISIBLE);
        } else {
            upBorder.setVisibility(VISIBLE);
        }
    }

    private View upBorder;
    private View downBorder;

    public ItemGapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
