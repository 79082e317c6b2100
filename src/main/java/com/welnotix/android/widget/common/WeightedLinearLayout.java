/*
 * Caps the size of a LinearLayout to a share of the screen when its parent gives it an AT_MOST
 * width. In portrait, width is limited to 90% and height to 85% of the screen; in landscape the
 * ratios swap. It measures normally first, then measures again with exact sizes only if a cap was
 * exceeded.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout {

    private static final float LARGER_RATIO = 0.9f;

    private static final float SMALLER_RATIO = 0.85f;

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        // Orientation is judged from the display metrics, not from the layout's own size; a square
        // display counts as landscape.
        boolean portrait = screenWidth < screenHeight;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean handled = false;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // A dimension that is not capped keeps its first measured size, as an exact spec, in the
        // second pass.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        float widthRatio = portrait ? LARGER_RATIO : SMALLER_RATIO;
        float heightRatio = portrait ? SMALLER_RATIO : LARGER_RATIO;

        // Both caps, the height cap included, apply only when the width mode is AT_MOST. Example:
        // in portrait 1080x1920, a first width of 1040 exceeds 972, so the width becomes exactly
        // 972.
        if (widthMode == MeasureSpec.AT_MOST) {
            if (widthRatio > 0.0f) {
                int max = (int) (screenWidth * widthRatio);
                if (w > max) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                    handled = true;
                }
            }

            if (heightRatio > 0.0f) {
                int max = (int) (screenHeight * heightRatio);
                if (h > max) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                    handled = true;
                }
            }
        }

        // The second pass measures the children again at the capped exact sizes; without a cap,
        // the first result stands.
        if (handled) {
            super.onMeasure(childWidthSpec, childHeightSpec);
        }
    }
}
