/*
 * Keeps a FrameLayout at a fixed width-to-height ratio. Both constructor paths read the
 * orientation and ratio attributes. onMeasure then takes one side from the parent's measure spec,
 * derives the other from the ratio, and passes both to FrameLayout as EXACTLY specs, so children
 * are measured inside that box. setAspectRatio only stores the ratio; it takes effect on the next
 * measure pass, which this class does not request itself.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallevan.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <br> ClassName:   FixedAspectRatioFrameLayout
 * <br> Description: 保持一定的宽高比布局
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    // 模式：以宽为基准适配
    private static final int MODE_WIDTH = 0;

    // 模式：以高为基准适配
    private static final int MODE_HEIGHT = 1;

    // 默认宽高比
    private static final float DEFAULT_RATIO = 1f;

    // 宽高比
    private float aspectRatio = DEFAULT_RATIO;

    // 初始以宽为基准
    private int orientation = MODE_WIDTH;

    public FixedAspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Missing attributes, including the null attrs passed by the one-argument constructor, fall
     * back to width mode and ratio 1.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        orientation = typedArray.getInt(R.styleable.FixedAspectRatio_far_orientation, MODE_WIDTH);
        aspectRatio = typedArray.getFloat(R.styleable.FixedAspectRatio_far_aspectRatio, DEFAULT_RATIO);
        typedArray.recycle();
        setWillNotDraw(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float width = 0F;
        float height = 0F;

        // A ratio of zero or less skips resizing and passes the parent's specs through unchanged.
        // getSize ignores the spec mode, so an AT_MOST or UNSPECIFIED size is treated as exact.
        if (aspectRatio > 0) {
            switch (orientation) {
                case MODE_HEIGHT: {
                    // 以高为基准
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    width = aspectRatio * height;
                    break;
                }
                case MODE_WIDTH: {
                    // 以宽为基准
                    width = MeasureSpec.getSize(widthMeasureSpec);
                    // The ratio is width over height: width 300 and ratio 1.5 give height 200,
                    // while in height mode height 200 gives width 300.
                    height = width / aspectRatio;
                    break;
                }
            }
            // The int cast truncates, so width 100 and ratio 3 give height 33. An orientation
            // other than 0 or 1 matches neither case and forces an exact 0 by 0 size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
