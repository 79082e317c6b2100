/*
 * Builds a scrolling, vertical list of text rows entirely from XML attributes when the view is
 * constructed. The three-argument constructor reads the item texts, text color, row bottom margin
 * and text size, and falls back to a color resource when no color is given. It then calls
 * populate, which inflates one vertical container, adds it as the ScrollView's child and calls
 * addItem once per item. Each row is a horizontal layout wrapping one TextView, and a row click is
 * only reported to the analytics auto-track helper.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;

public class HintListView extends ScrollView {

    /**
     * Null or empty leaves the view with no child at all, because populate returns before
     * inflating the container.
     */
    private CharSequence[] items;
    private LinearLayout itemContainer;
    private ColorStateList textColor;
    private int textSize;
    private int itemBottomMargin;
    /**
     * Holds items.length as a float; populate compares its int loop counter against it.
     */
    private float itemCount;

    public HintListView(Context context) {
        this(context, null);
    }

    private void addItem(LinearLayout layout, final int i) {
        LinearLayout tmpLayout = new LinearLayout(getContext());
        tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tmpParams.bottomMargin = itemBottomMargin;
        TextView label = new TextView(getContext());

        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        // Leaves the label empty instead of throwing for an index past the end; populate only
        // passes indexes below items.length.
        if (items.length-1 >= i) {
            label.setText(items[i]);
        }

        tmpLayout.addView(label, tmpParams);
        layout.addView(tmpLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tmpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void populate() {
        itemCount = (items == null) ? 0 : items.length;
        if (itemCount == 0)
            return;
        itemContainer = (LinearLayout) View.inflate(getContext(),
                R.layout.scrollable_tab, null);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so every row goes into this container rather
        // than into the view itself.
        addView(itemContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < itemCount; i++) {
            addItem(itemContainer, i);
        }
    }

    public HintListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.zallevan.android.R.styleable.HintListView);
        items = a.getTextArray(R.styleable.HintListView_hlv_items);
        textColor = a.getColorStateList(R.styleable.HintListView_hlv_textColor);
        itemBottomMargin = a
                .getDimensionPixelSize(
                        2,
                        2);
        // The default is 12sp in pixels: at density 2 and font scale 1 that comes to 24 px.
        textSize = a.getDimensionPixelSize(
                R.styleable.HintListView_hlv_textSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        a.recycle();

        if (textColor == null)
            textColor = getResources().getColorStateList(com.zallevan.android.R.color.xml_rank_tab_text_color);

        // Runs last because addItem reads items, textColor, textSize and itemBottomMargin, which
        // are all set above.
        populate();
    }

}
